/*
 * Runs Callables one at a time, in submission order, on a single pool thread, and reports each one
 * through a Task. enqueue wraps the callable with a fresh TaskCompletionSource in a kind 29
 * DispatchRunnable; the tests show that kind completing the source with the callable's result or
 * its exception. The queue is unbounded, so enqueue does not block.
 */
package core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import firestore.tasks.DispatchRunnable;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskQueue {
    // One daemon thread runs the queued callables in order; it ends after a second idle.
    private final ThreadPoolExecutor thread = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
        Thread daemon = new Thread(runnable);
        daemon.setDaemon(true);
        return daemon;
    });

    public TaskQueue() {
        this.thread.allowCoreThreadTimeOut(true);
    }

    public Task enqueue(Callable callable) {
        TaskCompletionSource source = new TaskCompletionSource();
        this.thread.execute(new DispatchRunnable(29, source, callable));
        return source.getTask();
    }
}
