package firestore;

import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.List;
import maps.TileProviderProxy;
import support.MessageChannel;

public final class ReplyHandler implements MessageChannel.Reply {
    // Picks the reply's job; 3, the only one, answers a tile request: target the proxy, argument the channel name.
    public final int kind;
    public final Object target;
    public final Object argument;

    public ReplyHandler(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void reply(Object reply) {
        TaskCompletionSource result = ((TileProviderProxy) this.target).result;
        // A null reply or a non-list reply, such as a bare string, fails and names the channel.
        if (!(reply instanceof List list)) {
            result.setException(new IllegalStateException("No reply on channel " + this.argument));
        } else if (list.size() > 1) {
            // An error: its code, then its message.
            result.setException(new IllegalStateException(list.get(0) + ": " + list.get(1)));
        } else {
            // An empty list throws IndexOutOfBoundsException here.
            result.setResult(list.get(0));
        }
    }
}
