/*
 * Two-slot holder whose second value can be filled lazily from a Callable held in first, so
 * ensureReady must run before second is read.
 */
package base;

import java.util.concurrent.Callable;

public final class Pair {
    public final Object first;
    public Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    // Makes second with the Callable in first, once.
    public void ensureReady() throws Exception {
        if (this.second == null) {
            // A Callable that returns null leaves second null, so the next ensureReady calls it
            // again.
            this.second = ((Callable) this.first).call();
        }
    }
}
