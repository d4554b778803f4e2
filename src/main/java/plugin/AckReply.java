/*
 * Reply callback given either a success result or an error.
 */
package plugin;

public interface AckReply {
    void success(Object result);

    void error(Throwable error);
}
