// Stand-in for Google Play services' TaskCompletionSource: completes its Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource {
    private final Task task = new Task();

    public Task getTask() {
        return this.task;
    }

    public void setResult(Object result) {
        // A second result is dropped here; Play services throws IllegalStateException.
        this.task.future.complete(result);
    }

    public void setException(Exception e) {
        this.task.future.completeExceptionally(e);
    }
}
