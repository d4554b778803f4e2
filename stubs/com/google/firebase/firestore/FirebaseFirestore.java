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
    public final Context b;
    public final String c;
    public final String d;
    // first makes the client, second holds it once made.
    public final Pair k = new Pair((Callable) StoreClient::new, null);

    public FirebaseFirestore(Context b, String c, String d) {
        this.b = b;
        this.c = c;
        this.d = d;
    }

    private StoreClient client() throws Exception {
        synchronized (this.k) {
            this.k.ensureReady();
            return (StoreClient) this.k.second;
        }
    }

    // Clears persistence.
    public Task a() {
        TaskCompletionSource source = new TaskCompletionSource();
        new DispatchRunnable(10, this, source).run();
        return source.getTask();
    }

    // Waits for pending writes.
    public Task l() throws Exception {
        StoreClient client = client();
        client.verifyActive();
        TaskCompletionSource source = new TaskCompletionSource();
        client.queue.enqueue(Executors.callable(new DispatchRunnable(13, client, source)));
        return source.getTask();
    }

    // Terminates.
    public Task j() throws Exception {
        return client().terminate();
    }
}
