/*
 * Callback given a loaded Typeface; the tests deliver one through kind 0.
 */
package remote;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void deliver(Typeface typeface);
}
