/*
 * ByteArrayOutputStream subtype that the tests hand to a Handle to be emptied and kept for reuse.
 */
package buffers;

import java.io.ByteArrayOutputStream;

public final class Buffer extends ByteArrayOutputStream {
}
