/*
 * Holds the QueryListener that owns a subscription; the tests deliver snapshots through it.
 */
package api;

import core.QueryListener;

public final class Subscription {
    public final QueryListener owner;

    public Subscription(QueryListener owner) {
        this.owner = owner;
    }
}
