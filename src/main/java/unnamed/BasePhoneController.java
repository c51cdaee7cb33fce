/*
 * Shared logic for a phone auth step. It checks input, counts errors and either shows them on the
 * phone field or, after too many errors or an unrecoverable one, hands off to the failure
 * activity. It also serves as the field's text watcher, so any edit clears the shown error. On
 * success, completeLogin makes the session active and, after a fixed delay, reports the phone
 * number to the result receiver and closes the activity. Subclasses supply the terms link and
 * submit.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.digits.sdk.android.StateButton;

/**
 * {@link BasePhoneController} is the base controller of an authentication step: it validates
 * the input, shows errors and falls back after repeated failures.
 */
abstract class BasePhoneController implements TextWatcher, AuthFlowController {
    /**
     * failed attempts after which the flow falls back
     */
    public static final int maxAttempts = 5;
    final ResultReceiver resultReceiver;
    final FlowConfig flowConfig;
    final ActivityClasses activityResolver;
    final StateButton submitButton;
    final EditText phoneInput;
    final ErrorMessages errorMessages;
    final SessionStore<LoginResult> sessionStore;
    /**
     * Counts showError calls over the controller's lifetime; nothing in this class resets it.
     */
    private int attemptCount;

    /* The delay between successful authentication and sending the result */
    static final long resultDelayMillis = 1500L;

    BasePhoneController(ResultReceiver resultReceiver, final StateButton submitButton,
                        final EditText phoneInput, FlowConfig flowConfig, ErrorMessages errorMessages,
                        ActivityClasses activityResolver,
                        SessionStore<LoginResult> sessionStore) {

        this.resultReceiver = resultReceiver;
        this.flowConfig = flowConfig;
        this.activityResolver = activityResolver;
        this.submitButton = submitButton;
        this.phoneInput = phoneInput;
        this.errorMessages = errorMessages;
        this.sessionStore = sessionStore;
        this.attemptCount = 0;
    }

    @Override
    public void openTerms(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(getTermsUri());
        context.startActivity(intent);
    }

    abstract Uri getTermsUri();

    @Override
    public void showError(Context context, DigitsException error) {
        // The count rises before the check, so the fifth error is the one that triggers fallback.
        attemptCount++;
        if (shouldFallback(error)) {
            launchFallback(context, resultReceiver, error);
        } else {
            // Otherwise the message is shown on the phone field and the user stays on this screen
            // for another try.
            phoneInput.setError(error.getLocalizedMessage());
            submitButton.dx();
        }
    }

    private boolean shouldFallback(DigitsException error) {
        // With maxAttempts at 5, attempts 1 to 4 show the error inline and attempt 5 falls back.
        // An UnrecoverableException falls back on the first attempt, whatever the count.
        return attemptCount == maxAttempts || error instanceof UnrecoverableException;
    }

    void launchIntent(Activity context, Intent intent) {
        // Started for a result with request code 140, so the caller's onActivityResult sees that
        // code.
        context.startActivityForResult(intent, 140);
    }

    @Override
    public void launchFallback(Context context, ResultReceiver resultReceiver,
            DigitsException digitsException) {
        final Intent intent = new Intent(context, activityResolver.getFailureActivity());
        // The receiver travels with the intent so the failure screen can report to the same host,
        // and the exception goes along as the reason.
        intent.putExtra("receiver", resultReceiver);
        intent.putExtra("fallback_reason", digitsException);
        context.startActivity(intent);
        ActivityUtils.finishAffinity(context, 200);
    }

    @Override
    public boolean isInputValid(CharSequence text) {
        // Null and empty text both count as invalid; any non-empty text passes, with no format
        // check here.
        return !TextUtils.isEmpty(text);
    }

    @Override
    public void clearError() {
        phoneInput.setError(null);
    }

    @Override
    public ErrorMessages getErrorMessages() {
        return errorMessages;
    }

    @Override
    public int getAttemptCount() {
        return attemptCount;
    }

    @Override
    public void onResume() {
        submitButton.dy();
    }

    @Override
    public TextWatcher getTextWatcher() {
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* unused */}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke removes the error, so a message never lingers over edited input.
        clearError();
    }

    @Override
    public void afterTextChanged(Editable s) {/* unused */}

    /*
     * Default bundle
     */

    Bundle getBundle(String phoneNumber) {
        final Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        return bundle;
    }

    /*
     * Complete the login process. Handles sending the flow result to client,
     * updating UI and storing the users auth session.
     */
    void completeLogin(final Context context, LoginResult session, final String phoneNumber) {
        // The session becomes active at once, while the reply to the host is posted on the input
        // view to run on the UI thread 1500 ms later. The context must be an Activity, since it is
        // cast when that callback runs.
        sessionStore.setActiveSession(session);
        submitButton.dw();

        /*
         * The result is sent back to the host application after a short delay.
         */
        phoneInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The host receives code 200 and a bundle holding the phone number under
                // phone_number.
                resultReceiver.send(200, getBundle(phoneNumber));
                ActivityUtils.finishActivity((Activity) context, 200);
            }
        }, resultDelayMillis);
    }
}
