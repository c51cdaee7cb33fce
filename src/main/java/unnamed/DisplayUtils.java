/*
 * Screen measurement helpers: the default display's metrics for an activity, and a conversion from
 * dp to pixels by screen density.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Rounded to the nearest pixel, e.g. 60 dp at density 2.0 gives 120 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 15 dp at density 1.5 gives
        // 22.5 + 0.5, which becomes 23 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
