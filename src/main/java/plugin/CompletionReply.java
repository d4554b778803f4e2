/*
 * AckReply subtype that the tests implement together with DoneReply and EmptyReply.
 */
package plugin;

public interface CompletionReply extends AckReply {
}
