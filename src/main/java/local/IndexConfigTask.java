/*
 * For kind 1, replaces the contents of the cache's current index list with the given indexes; any
 * other kind does nothing. The list is cleared and refilled in place, so the per-user entry it
 * came from sees the change.
 */
package local;

import java.util.List;

public final class IndexConfigTask implements Runnable {
    public final LocalCache cache;
    public final List indexes;
    // 1 configures the indexes.
    public final int kind;

    public IndexConfigTask(LocalCache cache, List indexes, int kind) {
        this.cache = cache;
        this.indexes = indexes;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 1) {
            this.cache.indexes.clear();
            this.cache.indexes.addAll(this.indexes);
        }
    }
}
