// Stand-in for the outside sign-in SDK (no registry serves it): LoginCodeActivity, in the set of screens that
// keep an action bar; it is the same screen.
package com.digits.sdk.android;

public class LoginCodeActionBarActivity extends LoginCodeActivity {
}
