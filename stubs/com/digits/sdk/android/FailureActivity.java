// Stand-in for the outside sign-in SDK (no registry serves it): the failure screen, started with the extras receiver and fallback_reason.
package com.digits.sdk.android;

import android.app.Activity;

/**
 * Empty here, unlike the SDK's screen, which builds its views in onCreate.
 */
public class FailureActivity extends Activity {
}
