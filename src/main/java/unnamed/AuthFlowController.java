/*
 * Operations a screen calls while a user works through one auth step: validating and submitting
 * input, watching text edits, showing or clearing errors, counting attempts and launching the
 * fallback screen. BaseAuthActivity wires views to these calls and BasePhoneController implements
 * them.
 */
package unnamed;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextWatcher;

interface AuthFlowController {
    int getAttemptCount();

    TextWatcher getTextWatcher();

    ErrorMessages getErrorMessages();

    void launchFallback(Context context, ResultReceiver resultReceiver,
                        DigitsException digitsException);

    void showError(Context context, DigitsException digitsException);

    boolean isInputValid(CharSequence text);

    void clearError();

    void onResume();

    void submit(Context context);

    void openTerms(Context context);
}
