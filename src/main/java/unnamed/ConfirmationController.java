/*
 * Drives the confirmation-code screen in a host activity. setup binds the code field,
 * create-account button and terms text to a ConfirmationPresenter built from the bundle's result
 * receiver and phone number. It also makes the resend text end the activity with result code 300,
 * registers an SmsBroadcastReceiver when RECEIVE_SMS is granted, and opens the keyboard. onResume
 * forwards to the presenter, and onDestroy unregisters the receiver.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.SmsBroadcastReceiver;
import com.digits.sdk.android.StateButton;

public class ConfirmationController extends BaseAuthActivity {
    /**
     * Created in setup and used by onResume, so setup must run first.
     */
    AuthFlowController presenter;

    EditText codeEditText;
    StateButton createAccountButton;
    TextView termsText;
    TextView resendText;
    SmsBroadcastReceiver smsReceiver;

    /**
     * Kept so onDestroy unregisters the SMS receiver from the same activity that registered it.
     */
    Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.dgts__activity_confirmation;
    }

    @Override
    public boolean validateArguments(Bundle bundle) {
        // hasKeys is false for a null bundle too; createPresenter reads both keys.
        return BundleUtils.hasKeys(bundle,
                "receiver",
                "phone_number");
    }

    @Override
    public void setup(Activity activity, Bundle bundle) {
        this.activity = activity;
        codeEditText = (EditText) activity.findViewById(R.id.dgts__confirmationEditText);
        createAccountButton = (StateButton) activity.findViewById(R.id.dgts__createAccount);
        termsText = (TextView) activity.findViewById(R.id.dgts__termsTextCreateAccount);
        resendText = (TextView) activity.findViewById(R.id.dgts__resendConfirmation);

        // Must follow the findViewById calls, because createPresenter passes createAccountButton
        // and codeEditText, which are null before them.
        presenter = createPresenter(bundle);

        bindEditText(activity, presenter, codeEditText);
        bindButtonClick(activity, presenter, createAccountButton);
        bindTextViewClick(activity, presenter, termsText);
        setCloseListener(activity, resendText);
        registerSmsReceiver(activity, codeEditText);
        DeviceUtils.openKeyboard(activity, codeEditText);
    }

    AuthFlowController createPresenter(Bundle bundle) {
        return new ConfirmationPresenter(
                (ResultReceiver) bundle.getParcelable("receiver"),
                createAccountButton, codeEditText,
                bundle.getString("phone_number"));
    }

    protected void setCloseListener(final Activity activity, TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends with result code 300 without going through the presenter.
                activity.setResult(300);
                activity.finish();
            }
        });
    }

    @Override
    public void bindTextViewClick(Activity activity, AuthFlowController presenter,
            TextView textView) {
        // Sets the quoted terms string, then lets the base class bind the click.
        textView.setText(getQuotedString(activity, R.string.dgts__terms_text_create));
        super.bindTextViewClick(activity, presenter, textView);
    }

    @Override
    public void onResume() {
        presenter.onResume();
    }

    @Override
    public void onDestroy() {
        // smsReceiver stays null without the permission, and unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
        }
    }

    /**
     * Registers the SMS broadcast receiver only if the RECEIVE_SMS permission is granted.
     */
    protected void registerSmsReceiver(Activity activity, EditText editText) {
        final boolean readSmsEnabled = DeviceUtils.checkPermission(activity,
                Manifest.permission.RECEIVE_SMS);
        if (readSmsEnabled) {
            // Matches the system broadcast for incoming SMS; the receiver is given the code field.
            final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            smsReceiver = new SmsBroadcastReceiver(editText);
            activity.registerReceiver(smsReceiver, filter);
        }
    }
}
