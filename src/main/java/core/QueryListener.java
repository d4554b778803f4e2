/*
 * Wraps the SnapshotListener that a Subscription's snapshots are delivered to.
 */
package core;

import api.SnapshotListener;

public final class QueryListener {
    public final SnapshotListener target;

    public QueryListener(SnapshotListener target) {
        this.target = target;
    }
}
