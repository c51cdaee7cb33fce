/*
 * Maps each screen slot of ActivityClasses to its ActionBar-based activity class: phone number,
 * confirmation code, login code, failure, contacts and PIN code. Every getter returns a fixed
 * class literal and the class keeps no state, so one instance can serve any number of callers.
 * DefaultActivityClasses fills the same six slots with the plain activity classes.
 */
package unnamed;

import android.app.Activity;

import com.digits.sdk.android.ConfirmationCodeActionBarActivity;
import com.digits.sdk.android.ContactsActionBarActivity;
import com.digits.sdk.android.FailureActionBarActivity;
import com.digits.sdk.android.LoginCodeActionBarActivity;
import com.digits.sdk.android.PhoneNumberActionBarActivity;
import com.digits.sdk.android.PinCodeActionBarActivity;

class ActionBarActivityClasses implements ActivityClasses {
    @Override
    public Class<? extends Activity> getPhoneNumberActivity() {
        return PhoneNumberActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getConfirmationCodeActivity() {
        return ConfirmationCodeActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getLoginCodeActivity() {
        return LoginCodeActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getFailureActivity() {
        return FailureActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getContactsActivity() {
        return ContactsActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getPinCodeActivity() {
        return PinCodeActionBarActivity.class;
    }
}
