package core;

import auth.User;
import java.util.HashMap;
import java.util.Map;
import local.LocalCache;
import remote.RemoteSync;

public final class SyncCoordinator {
    public final LocalCache localCache;
    public final RemoteSync remoteSync;
    public User user;
    // Batch id -> list of TaskCompletionSource.
    public final HashMap pendingWrites = new HashMap();
    // Document key -> document; null for a document that is gone.
    public final HashMap view = new HashMap();

    public SyncCoordinator(LocalCache localCache, RemoteSync remoteSync, User user) {
        this.localCache = localCache;
        this.remoteSync = remoteSync;
        this.user = user;
    }

    /**
     * Keys in documents overwrite the view, with null marking a gone document. Keys absent from
     * documents keep their old entry.
     */
    public void applyChanges(Map documents, Object remoteEvent) {
        this.view.putAll(documents);
    }
}
