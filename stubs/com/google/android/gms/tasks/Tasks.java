// Stand-in for Google Play services' Tasks: waits for a Task.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    // The result, or an ExecutionException whose cause is the failure.
    public static Object await(Task task) throws ExecutionException, InterruptedException {
        // No main-thread check, unlike Play services.
        return task.future.get();
    }
}
