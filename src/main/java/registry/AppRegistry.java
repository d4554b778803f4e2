/*
 * Static registry of apps by name, which App fills, reads and removes from.
 */
package registry;

import java.util.HashMap;

public final class AppRegistry {
    // App name -> app.App.
    public static final HashMap instances = new HashMap();
}
