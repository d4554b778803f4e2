/*
 * Holds a Context and the ConnectivityManager obtained from it, used to register and unregister
 * reachability watchers.
 */
package support;

import android.content.Context;
import android.net.ConnectivityManager;

public final class ReachabilityHost {
    public final Context context;
    public final ConnectivityManager connectivity;

    public ReachabilityHost(Context context) {
        this.context = context;
        this.connectivity = context.getSystemService(ConnectivityManager.class);
    }
}
