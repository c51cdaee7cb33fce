/*
 * Fills the six ActivityClasses slots with the plain activity classes, where
 * ActionBarActivityClasses returns the ActionBar variants. Each getter returns a constant class
 * literal and no state is kept. The class is package-private, so it can only be chosen from this
 * package.
 */
package unnamed;

import android.app.Activity;

import com.digits.sdk.android.ConfirmationCodeActivity;
import com.digits.sdk.android.ContactsActivity;
import com.digits.sdk.android.FailureActivity;
import com.digits.sdk.android.LoginCodeActivity;
import com.digits.sdk.android.PhoneNumberActivity;
import com.digits.sdk.android.PinCodeActivity;

class DefaultActivityClasses implements ActivityClasses {
    @Override
    public Class<? extends Activity> getPhoneNumberActivity() {
        return PhoneNumberActivity.class;
    }

    @Override
    public Class<? extends Activity> getConfirmationCodeActivity() {
        return ConfirmationCodeActivity.class;
    }

    @Override
    public Class<? extends Activity> getLoginCodeActivity() {
        return LoginCodeActivity.class;
    }

    @Override
    public Class<? extends Activity> getFailureActivity() {
        return FailureActivity.class;
    }

    @Override
    public Class<? extends Activity> getContactsActivity() {
        return ContactsActivity.class;
    }

    @Override
    public Class<? extends Activity> getPinCodeActivity() {
        return PinCodeActivity.class;
    }
}
