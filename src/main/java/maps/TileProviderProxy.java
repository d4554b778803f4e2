package maps;

import base.Pair;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TileProviderProxy {
    // first: the tile overlay id, second: a support.ChannelConfig.
    public final Pair pair;
    /**
     * Sent with each tile request, after the overlay id and the coordinate.
     */
    public final int id;
    // Completed by the reply to a tile request.
    public final TaskCompletionSource result = new TaskCompletionSource();

    public TileProviderProxy(Pair pair, int id) {
        this.pair = pair;
        this.id = id;
    }
}
