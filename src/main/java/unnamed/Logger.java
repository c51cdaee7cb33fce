/*
 * Info-level logging, gated by the mutable isDebug flag, which is true by default.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log.
 */
public class Logger {
    public static boolean isDebug = true;

    public static void info(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info("VPN", msg);
    }
}
