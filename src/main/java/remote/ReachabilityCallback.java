/*
 * Network callback that turns each available or lost event into a kind 28 dispatch on the
 * RemoteSync, run on the calling thread. The tests show a reachability change resetting an enabled
 * sync's tracker to unknown, and leaving a disabled sync's tracker as it is.
 */
package remote;

import android.net.ConnectivityManager;
import android.net.Network;
import firestore.tasks.DispatchRunnable;

public final class ReachabilityCallback extends ConnectivityManager.NetworkCallback {
    public final RemoteSync remote;

    public ReachabilityCallback(RemoteSync remote) {
        this.remote = remote;
    }

    @Override
    public void onAvailable(Network network) {
        new DispatchRunnable(28, this.remote, Reachability.REACHABLE).run();
    }

    @Override
    public void onLost(Network network) {
        new DispatchRunnable(28, this.remote, Reachability.UNREACHABLE).run();
    }
}
