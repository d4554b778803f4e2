/*
 * Encodes channel messages to ByteBuffers and decodes answers back; MessageChannel uses the shared
 * INSTANCE in both directions. Messages must therefore be Serializable, as TileCoordinate is.
 */
package maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

// Messages as Java serialization; null stays null.
public final class MapsCodec {
    public static final MapsCodec INSTANCE = new MapsCodec();

    public ByteBuffer encode(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        } catch (IOException e) {
            // Serialization failures, such as a non-Serializable message, surface as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    public Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Copies only the bytes between position and limit. Reading them moves the position to the
        // limit, so the same buffer cannot be decoded again without rewinding it.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
