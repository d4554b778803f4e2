/*
 * Plugin that enters itself in the static registry by name when built and again on restart,
 * replacing any plugin already under that name.
 */
package service;

import java.util.HashMap;

public final class ServicePlugin {
    // Running plugins by name.
    public static final HashMap registry = new HashMap();
    public final String name;

    public ServicePlugin(String name) {
        this.name = name;
        restart();
    }

    public void restart() {
        registry.put(this.name, this);
    }
}
