/*
 * Shows one short toast at a time: each call cancels and drops the previous toast before making a
 * new one.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static android.widget.Toast toast;

    public static void showToast(Context context, String msg) {
        cancel();
        // Always true here, since cancel() has just cleared the field.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
