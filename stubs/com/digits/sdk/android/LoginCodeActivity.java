// Stand-in for the outside sign-in SDK (no registry serves it): the login-code screen.
package com.digits.sdk.android;

import android.app.Activity;

/**
 * Empty here, unlike the SDK's screen, which builds its views in onCreate.
 */
public class LoginCodeActivity extends Activity {
}
