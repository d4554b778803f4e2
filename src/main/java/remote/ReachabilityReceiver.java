/*
 * Broadcast receiver that, for any broadcast, reads the active network from ConnectivityManager
 * and forwards its reachability to the RemoteSync as a kind 28 dispatch on the calling thread.
 */
package remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import firestore.tasks.DispatchRunnable;

public final class ReachabilityReceiver extends BroadcastReceiver {
    public final RemoteSync remote;

    public ReachabilityReceiver(RemoteSync remote) {
        this.remote = remote;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network counts as unreachable, and so does one that is present but not
        // connected.
        boolean connected = network != null && network.isConnected();
        new DispatchRunnable(28, this.remote, connected ? Reachability.REACHABLE : Reachability.UNREACHABLE).run();
    }
}
