/*
 * Wires an auth screen's views to an AuthFlowController. The submit button and the keyboard's Next
 * action both clear the current error and then submit, text edits go to the controller's watcher,
 * and a text view opens the terms. onDestroy and onActivityResult are left empty for subclasses to
 * override.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.StateButton;

/**
 * BaseAuthActivity sets up click listeners for the digits UI elements.
 */
abstract class BaseAuthActivity implements AuthActivityHandler {
    @Override
    public void onDestroy() {

    }

    public void bindButtonClick(final Activity activity, final AuthFlowController
            authFlowController, StateButton stateButton) {
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first means a stale error from the last attempt is not shown while the
                // new submit runs.
                authFlowController.clearError();
                authFlowController.submit(activity);
            }
        });
    }

    public void bindEditText(final Activity activity, final AuthFlowController authFlowController,
                             EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Next action is consumed by returning true; any other action returns
                // false, so the system keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    authFlowController.clearError();
                    authFlowController.submit(activity);
                    return true;
                }
                return false;
            }
        });

        // In BasePhoneController the watcher is the controller itself, so each edit clears the
        // shown error; binding the same field twice adds the watcher twice.
        editText.addTextChangedListener(authFlowController.getTextWatcher());
    }

    public void bindTextViewClick(final Activity activity, final AuthFlowController
            authFlowController, TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authFlowController.clearError();
                authFlowController.openTerms(activity);
            }
        });
    }

    /**
     * Wraps the given string id with quotes and returns the String.
     */
    protected String getQuotedString(Activity activity, int stringId) {
        // The double-quote character is passed as the format argument, so the resource's
        // placeholder decides where the quote appears.
        return activity.getString(stringId, "\"");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Activity activity) {

    }
}
