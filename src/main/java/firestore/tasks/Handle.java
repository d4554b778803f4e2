/*
 * Pairs a remote Stream with a concurrent deque of Buffers kept for reuse; the tests route header
 * logging and stream closing through it.
 */
package firestore.tasks;

import java.util.concurrent.ConcurrentLinkedDeque;
import remote.Stream;

public final class Handle {
    public final Stream stream;
    // Buffers ready for reuse.
    public final ConcurrentLinkedDeque pending = new ConcurrentLinkedDeque();

    public Handle(Stream stream) {
        this.stream = stream;
    }
}
