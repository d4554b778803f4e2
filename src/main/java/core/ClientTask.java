/*
 * Callable that switches a client's network on or off when its TaskQueue runs it. Any mode other
 * than 1 turns the network off: it clears networkEnabled, stops both streams and marks the online
 * tracker offline (3), and the call always returns null.
 */
package core;

import java.util.concurrent.Callable;
import remote.RemoteSync;

public final class ClientTask implements Callable {
    public final StoreClient client;
    // 1 turns the network on, 2 turns it off.
    public final int mode;

    public ClientTask(StoreClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public Object call() {
        RemoteSync remote = this.client.sync.remoteSync;
        if (this.mode == 1) {
            remote.enable();
        } else {
            remote.networkEnabled = false;
            remote.disable();
            remote.onlineTracker.setState(3);
        }
        return null;
    }
}
