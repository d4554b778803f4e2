/*
 * Points the cache's current index list or mutation queue at the entry stored for the cache's
 * user. An empty entry is created on first use, so each user keeps its own list and queue across
 * user switches.
 */
package local;

import java.util.ArrayList;

public final class StartupTask implements Runnable {
    public final LocalCache cache;
    // 0 starts the index manager, 1 the mutation queue, for the current user.
    public final int part;

    public StartupTask(LocalCache cache, int part) {
        this.cache = cache;
        this.part = part;
    }

    @Override
    public void run() {
        // Any part other than 0 sets the mutation queue.
        if (this.part == 0) {
            this.cache.indexes = (ArrayList) this.cache.indexLists.computeIfAbsent(this.cache.user, user -> new ArrayList());
        } else {
            this.cache.mutations = (MutationQueue) this.cache.queues.computeIfAbsent(this.cache.user, user -> new MutationQueue());
        }
    }
}
