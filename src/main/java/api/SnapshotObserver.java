/*
 * Callback given either a value or a StoreException; ChangeObserver extends it.
 */
package api;

public interface SnapshotObserver {
    void dispatch(Object value, StoreException error);
}
