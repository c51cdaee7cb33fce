// Stand-in for the outside sign-in SDK (no registry serves it): PinCodeActivity, in the set of screens that
// keep an action bar; it is the same screen.
package com.digits.sdk.android;

public class PinCodeActionBarActivity extends PinCodeActivity {
}
