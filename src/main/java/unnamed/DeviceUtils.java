/*
 * Static helpers that take the context they need on each call and keep no state.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard and permission checks.
 */
final class DeviceUtils {
    static void openKeyboard(Context context, View view) {
        // Focus comes first because showSoftInput acts on the focused view. SHOW_IMPLICIT marks
        // the request as not made directly by the user.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also passes when the process making an incoming IPC call
        // holds the permission, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
