/*
 * Compares two int ordinals for equality.
 */
package util;

public final class Ordinals {
    public static boolean same(int first, int second) {
        return first == second;
    }
}
