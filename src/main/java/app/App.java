/*
 * Named application handle kept in the static AppRegistry map: the constructor registers it, named
 * looks it up, and dispose removes it. A later App with the same name replaces the earlier one in
 * the map.
 */
package app;

import android.content.Context;
import checks.Check;
import registry.AppRegistry;

public final class App {
    public final String name;
    public final Context context;

    public App(String name, Context context) {
        this.name = name;
        this.context = context;
        AppRegistry.instances.put(name, this);
    }

    public static App named(String name) {
        App app = (App) AppRegistry.instances.get(name);
        // Throws IllegalStateException when no app of that name is registered or it was disposed.
        Check.state("No app named " + name, app != null);
        return app;
    }

    public void dispose() {
        AppRegistry.instances.remove(this.name);
    }
}
