/*
 * Precondition helper: state throws IllegalStateException with the given message when the
 * condition is false.
 */
package checks;

public final class Check {
    public static void state(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
