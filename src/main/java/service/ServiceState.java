/*
 * Clears every registered ServicePlugin from the static registry.
 */
package service;

public final class ServiceState {
    public static void reset() {
        ServicePlugin.registry.clear();
    }
}
