/*
 * Client that gives its LocalCache and SyncCoordinator one shared signed-out User, turns the
 * network on at construction, and runs its work on its own TaskQueue. terminate sets the volatile
 * terminated flag at once, so verifyActive fails from then on even on other threads. It then
 * queues the network-off ClientTask, and the returned Task completes once that task has run.
 */
package core;

import auth.User;
import checks.Check;
import com.google.android.gms.tasks.Task;
import local.LocalCache;
import remote.RemoteSync;

public final class StoreClient {
    public final TaskQueue queue = new TaskQueue();
    public final LocalCache localCache;
    public final ListenerHub listenerHub = new ListenerHub();
    public SyncCoordinator sync;
    private volatile boolean terminated;

    // Starts signed out, with the network on.
    public StoreClient() {
        User user = new User(null);
        this.localCache = new LocalCache(user);
        this.sync = new SyncCoordinator(this.localCache, new RemoteSync(), user);
        this.sync.remoteSync.enable();
    }

    public void verifyActive() {
        Check.state("The client is terminated", !this.terminated);
    }

    public Task terminate() {
        this.terminated = true;
        return this.queue.enqueue(new ClientTask(this, 2));
    }
}
