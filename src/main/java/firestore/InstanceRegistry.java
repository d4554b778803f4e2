/*
 * Keeps one FirebaseFirestore per InstanceKey in a static map and creates it on first request from
 * the named App's context and name. Lookup scans the map's values, so its cost grows with the
 * number of instances. The whole look-up-or-create step holds the map's lock, so concurrent
 * callers with equal keys get the same instance.
 */
package firestore;

import app.App;
import com.google.firebase.firestore.FirebaseFirestore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class InstanceRegistry {
    // FirebaseFirestore -> InstanceKey.
    public static final HashMap instances = new HashMap();
    // Name -> api.Subscription.
    public final HashMap listeners = new HashMap();

    public static FirebaseFirestore firestoreFor(InstanceKey key) {
        synchronized (instances) {
            for (Map.Entry entry : (Set<Map.Entry>) instances.entrySet()) {
                if (key.equals(entry.getValue())) {
                    return (FirebaseFirestore) entry.getKey();
                }
            }
            // Throws IllegalStateException, through App.named, when no App has the key's app name.
            App app = App.named(key.app());
            FirebaseFirestore firestore = new FirebaseFirestore(app.context, key.database(), app.name);
            instances.put(firestore, key);
            return firestore;
        }
    }

    public static void remove(FirebaseFirestore firestore) {
        instances.remove(firestore);
    }

    public void reset() {
        this.listeners.clear();
    }
}
