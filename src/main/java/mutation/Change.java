/*
 * One change in a batch, naming the document key it touches.
 */
package mutation;

public final class Change {
    public final String key;

    public Change(String key) {
        this.key = key;
    }
}
