/*
 * Runs each named task on the calling thread, one at a time per runner, after logging a debug
 * line.
 */
package storage;

import support.Logger;

public final class TransactionRunner {
    public synchronized void execute(String name, Runnable task) {
        Logger.log(1, "TransactionRunner", "Starting transaction: %s", name);
        task.run();
    }
}
