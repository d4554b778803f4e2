/*
 * Plugin with a static per-app cache and its own listener map, which teardown empties.
 */
package plugin;

import java.util.HashMap;

public final class AppPlugin {
    public static final HashMap cache = new HashMap();
    public final HashMap listeners = new HashMap();

    public void teardown() {
        this.listeners.clear();
    }
}
