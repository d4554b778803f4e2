/*
 * Turns a header's raw bytes into a value for Headers.get.
 */
package transport;

public interface Marshaller {
    Object parse(byte[] bytes);
}
