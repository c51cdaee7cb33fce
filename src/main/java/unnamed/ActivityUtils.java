/*
 * Sets a result code and then ends screens. The result must be set before finishing so the calling
 * screen receives it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Ends the flow's screens with a result code.
 */
final class ActivityUtils {
    /**
     * Ends the screen and the screens below it in the task.
     */
    static void finishAffinity(Context context, int resultCode) {
        // The cast throws ClassCastException when the context is not an Activity, for example an
        // application context.
        final Activity activity = (Activity) context;
        activity.setResult(resultCode);
        activity.finishAffinity();
    }

    static void finishActivity(Activity activity, int resultCode) {
        activity.setResult(resultCode);
        activity.finish();
    }
}
