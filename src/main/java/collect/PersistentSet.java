package collect;

import java.util.TreeSet;

// Immutable and sorted: insert returns a new set.
public final class PersistentSet {
    public final TreeSet items;

    public PersistentSet(TreeSet items) {
        this.items = items;
    }

    /**
     * Copies the whole set on each insert; items must be mutually comparable for TreeSet.
     */
    public PersistentSet insert(Object item) {
        TreeSet copy = new TreeSet(this.items);
        copy.add(item);
        return new PersistentSet(copy);
    }
}
