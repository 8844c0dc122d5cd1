// Stand-in for the app's logging helper library: static logging over android.util.Log.
package lib.util.log;

import android.util.Log;

public final class Logger {
    private static boolean enabled = true;
    private static String defaultTag = "Logger";

    private Logger() {
    }

    /** Switches logging on or off and sets the tag of untagged messages. */
    public static void init(boolean enable, String tag) {
        enabled = enable;
        if (tag != null && !tag.isEmpty()) {
            defaultTag = tag;
        }
    }

    /** Logs any value (a text, a list, a map, an event) by its string form under the default tag. */
    public static void logMessage(Object message) {
        logTagged(defaultTag, String.valueOf(message));
    }

    public static void logTagged(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }
}
