package local;

import auth.User;
import java.util.ArrayList;
import java.util.HashMap;
import saved.SavedRecords;
import storage.TransactionRunner;

public final class LocalCache {
    public final TransactionRunner runner = new TransactionRunner();
    public final DocumentCache documents = new DocumentCache();
    public final SavedRecords savedRecords = new SavedRecords();
    public User user;
    // The current user's, taken from the two maps below by StartupTask.
    public MutationQueue mutations;
    public ArrayList indexes;
    // Every user's mutation queue and index list, by user.
    final HashMap queues = new HashMap();
    final HashMap indexLists = new HashMap();

    public LocalCache(User user) {
        // The user must be set before both startup tasks, which key the indexes and the queue by
        // it.
        switchUser(user);
        // 0 picks the index list, then 1 picks the mutation queue.
        new StartupTask(this, 0).run();
        new StartupTask(this, 1).run();
    }

    public void switchUser(User user) {
        this.user = user;
    }
}
