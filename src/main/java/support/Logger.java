/*
 * Wrapper over android.util.Log that filters by level: a message is written only at or above the
 * static level, at debug for 1 and at warn otherwise.
 */
package support;

import android.util.Log;

public final class Logger {
    // The lowest level written: 1 debug, 2 warn.
    public static int level = 2;

    public static boolean isDebug() {
        return level == 1;
    }

    public static void log(int level, String tag, String format, Object... args) {
        if (level >= Logger.level) {
            // Formatting comes after the filter, so a message that is filtered out is never
            // formatted.
            String message = String.format(format, args);
            if (level == 1) {
                Log.d(tag, message);
            } else {
                Log.w(tag, message);
            }
        }
    }
}
