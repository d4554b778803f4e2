/*
 * BaseFuture subtype; the tests pass a runner's cancellation on to one.
 */
package futures;

public final class SettableResult extends BaseFuture {
}
