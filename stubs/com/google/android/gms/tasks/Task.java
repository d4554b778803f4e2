// Stand-in for Google Play services' Task: a result that completes once.
package com.google.android.gms.tasks;

import java.util.concurrent.CompletableFuture;

public class Task {
    final CompletableFuture<Object> future = new CompletableFuture<>();
}
