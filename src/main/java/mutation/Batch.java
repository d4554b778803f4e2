/*
 * A write batch: its id, which MutationQueue compares, and the changes it holds.
 */
package mutation;

import java.util.List;

public final class Batch {
    public final int id;
    // mutation.Change items.
    public final List changes;

    public Batch(int id, List changes) {
        this.id = id;
        this.changes = changes;
    }
}
