/*
 * Sends messages on one named channel through a Messenger. The outgoing message is encoded with
 * the codec, and the answer is decoded with the same codec before it reaches the Reply.
 */
package support;

import channels.Messenger;
import java.nio.ByteBuffer;
import maps.MapsCodec;

public final class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final MapsCodec codec;

    // The task queue only serves incoming messages, which this code has none of.
    public MessageChannel(Messenger messenger, String name, MapsCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, Reply reply) {
        // The raw answer must be a ByteBuffer or null; anything else fails the cast inside the
        // callback.
        this.messenger.send(this.name, this.codec.encode(message), answer -> reply.reply(this.codec.decode((ByteBuffer) answer)));
    }

    public interface Reply {
        void reply(Object reply);
    }
}
