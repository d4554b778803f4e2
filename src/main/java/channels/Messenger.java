/*
 * Sends an encoded message on a named channel and passes the raw answer to a Reply.
 */
package channels;

import java.nio.ByteBuffer;
import support.MessageChannel;

public interface Messenger {
    void send(String channel, ByteBuffer message, MessageChannel.Reply reply);
}
