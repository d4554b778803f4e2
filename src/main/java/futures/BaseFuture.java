/*
 * Future whose value is set once; cancel stores a Cancellation only while no value is set, and
 * returns whether it did.
 */
package futures;

public class BaseFuture {
    public volatile Object value;

    public synchronized boolean cancel(boolean mayInterrupt) {
        if (this.value != null) {
            return false;
        }
        this.value = new Cancellation(mayInterrupt);
        return true;
    }
}
