/*
 * Value that a cancelled BaseFuture holds, recording whether interruption was asked for.
 */
package futures;

public final class Cancellation {
    public final boolean interrupt;

    public Cancellation(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
