/*
 * AckReply subtype; one reply object often implements all three.
 */
package plugin;

public interface EmptyReply extends AckReply {
}
