/*
 * Callback that receives Snapshot values; a QueryListener wraps one as its target.
 */
package api;

public interface SnapshotListener {
    void deliver(Snapshot snapshot);
}
