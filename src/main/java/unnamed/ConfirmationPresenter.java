/*
 * Sends the typed confirmation code with the stored phone number to flowConfig.createAccount. On
 * success it completes login with a LoginResult made from the response and that number. The short
 * constructor takes the session store, client and activity classes from DigitsKit and builds
 * ConfirmationStrings; the long one accepts all of them as arguments.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.Editable;
import android.widget.EditText;

import com.digits.sdk.android.StateButton;

class ConfirmationPresenter extends BasePhoneController {
    private final String phoneNumber;

    ConfirmationPresenter(ResultReceiver resultReceiver, StateButton submitButton,
                          EditText phoneInput, String phoneNumber) {
        this(resultReceiver, submitButton, phoneInput, phoneNumber, DigitsKit.getSessionStore(),
                DigitsKit.getInstance().getDigitsClient(), new ConfirmationStrings(submitButton.getContext()
                .getResources()), DigitsKit.getInstance().getActivityClasses());
    }

    ConfirmationPresenter(ResultReceiver resultReceiver, StateButton submitButton,
                          EditText phoneInput, String phoneNumber, SessionStore<LoginResult> sessionStore,
                          FlowConfig digitsClient, ErrorMessages errorMessages,
                          ActivityClasses activityClasses) {
        super(resultReceiver, submitButton, phoneInput, digitsClient, errorMessages, activityClasses,
                sessionStore);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void submit(final Context ctx) {
        final Editable input = phoneInput.getText();
        // Invalid input returns at once; no request is sent.
        if (isInputValid(input)) {
            submitButton.dv();
            DeviceUtils.hideKeyboard(ctx, phoneInput);
            final String confirmation = phoneInput.getText().toString();
            // The code is passed first and the phone number second; the callback gets ctx and this
            // presenter.
            flowConfig.createAccount(confirmation, phoneNumber,
                    new DigitsCallback<UserInfo>(ctx, this) {
                        @Override
                        public void onSuccess(
                                CallResult<UserInfo> result) {
                            // Pairs the response with the phone number this presenter was built
                            // with.
                            final LoginResult loginResult = LoginResult
                                    .create(result, phoneNumber);
                            completeLogin(ctx, loginResult, phoneNumber);
                        }
                    });
        }
    }

    @Override
    Uri getTermsUri() {
        // The terms link for this screen comes from DigitsLinks.termsUri.
        return DigitsLinks.termsUri;
    }
}
