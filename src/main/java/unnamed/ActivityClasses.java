/*
 * Names the activity class for each of six screens; DefaultActivityClasses and
 * ActionBarActivityClasses supply two interchangeable sets.
 */
package unnamed;

import android.app.Activity;

public interface ActivityClasses {
    Class<? extends Activity> getPhoneNumberActivity();

    Class<? extends Activity> getConfirmationCodeActivity();

    Class<? extends Activity> getLoginCodeActivity();

    Class<? extends Activity> getFailureActivity();

    Class<? extends Activity> getContactsActivity();

    Class<? extends Activity> getPinCodeActivity();
}
