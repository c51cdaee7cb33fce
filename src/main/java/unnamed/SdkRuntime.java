/*
 * Gives the flow one shared error log, created when the class loads, whose e method writes at
 * Android's error level under the given tag.
 */
package unnamed;

import android.util.Log;

/**
 * Runtime services of the sign-in flow: its error log. Not the app's Logger.
 */
final class SdkRuntime {
    private static final ErrorLog logger = new ErrorLog();

    static ErrorLog getLogger() {
        return logger;
    }

    /**
     * Writes the flow's errors to the Android log.
     */
    static class ErrorLog {
        void e(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
