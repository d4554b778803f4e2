// Stand-in for the Firestore SDK's FirebaseFirestore: one database instance, with the members this library calls.
package com.google.firebase.firestore;

import android.content.Context;
import base.Pair;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import core.StoreClient;
import firestore.tasks.DispatchRunnable;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    public final Context context;
    public final String database;
    public final String persistenceKey;
    // first makes the client, second holds it once made.
    public final Pair clientHolder = new Pair((Callable) StoreClient::new, null);

    public FirebaseFirestore(Context context, String database, String persistenceKey) {
        this.context = context;
        this.database = database;
        this.persistenceKey = persistenceKey;
    }

    private StoreClient client() throws Exception {
        synchronized (this.clientHolder) {
            this.clientHolder.ensureReady();
            return (StoreClient) this.clientHolder.second;
        }
    }

    public Task clearPersistence() {
        TaskCompletionSource source = new TaskCompletionSource();
        // Runs the clearing on the calling thread before returning, unlike the SDK, which queues
        // it on a background worker.
        new DispatchRunnable(10, this, source).run();
        return source.getTask();
    }

    /**
     * Declares checked exceptions, unlike the SDK method.
     */
    public Task waitForPendingWrites() throws Exception {
        StoreClient client = client();
        client.verifyActive();
        TaskCompletionSource source = new TaskCompletionSource();
        client.queue.enqueue(Executors.callable(new DispatchRunnable(13, client, source)));
        return source.getTask();
    }

    public Task terminate() throws Exception {
        return client().terminate();
    }
}
