/*
 * AckReply subtype used as the reply type of several dispatch kinds.
 */
package plugin;

public interface DoneReply extends AckReply {
}
