/*
 * Holds the future whose cancellation the tests pass on to another future.
 */
package work;

import futures.BaseFuture;

public final class JobRunner {
    public final BaseFuture future = new BaseFuture();
}
