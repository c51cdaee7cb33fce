/*
 * Robolectric tests of the sign-in confirmation screen and the contacts-upload prompt.
 * Confirmation runs in one of two ways: through ConfirmationCodeActivity with intent extras, or on
 * a plain activity whose ConfirmationController gets a presenter built with this test's store and
 * FlowConfig, so a test picks what createAccount answers. The one-element arrays received and
 * active catch what reaches the ResultReceiver and the session store. Tests advance the main
 * looper by hand to release delayed results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.ConfirmationCodeActivity;
import com.digits.sdk.android.ContactsActivity;
import com.digits.sdk.android.ContactsUploadService;
import com.digits.sdk.android.FailureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {
    /**
     * Stays null until the receiver gets a result, which is how tests prove nothing was returned.
     */
    private final Bundle[] received = new Bundle[1];
    /**
     * With a null handler, ResultReceiver.send calls onReceiveResult directly on the sending
     * thread, so received is set before send returns; a code other than 200 fails right there.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            assertEquals(200, resultCode);
            received[0] = resultData;
        }
    };
    /**
     * Keeps the last session passed in; super still runs so the store keeps its own state.
     */
    private final LoginResult[] active = new LoginResult[1];
    private final SessionStore<LoginResult> store = new MemorySessionStore<LoginResult>() {
        @Override
        public void setActiveSession(LoginResult session) {
            active[0] = session;
            super.setActiveSession(session);
        }
    };

    /**
     * Fresh extras on each call, under the keys the confirmation screen reads.
     */
    private Bundle args() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("receiver", receiver);
        bundle.putString("phone_number", "+15550100");
        return bundle;
    }

    /** Runs ConfirmationController on a plain activity, with the given API facade and store. */
    private Activity confirmationScreen(final FlowConfig flow) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createAccountButton and codeEditText are read from the controller when createPresenter
        // runs; the store and flow come from this test.
        ConfirmationController controller = new ConfirmationController() {
            @Override
            AuthFlowController createPresenter(Bundle bundle) {
                return new ConfirmationPresenter(receiver, createAccountButton, codeEditText,
                        bundle.getString("phone_number"), store, flow,
                        new ConfirmationStrings(activity.getResources()), new DefaultActivityClasses());
            }
        };
        // Same order as ConfirmationCodeActivity: layout, then setup with the extras, then
        // onResume.
        activity.setContentView(controller.getLayoutId());
        controller.setup(activity, args());
        controller.onResume();
        return activity;
    }

    private void submit(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.dgts__confirmationEditText)).setText(code);
        activity.findViewById(R.id.dgts__createAccount).performClick();
    }

    @Test
    public void emptyCodeIsNotSent() {
        // The extras ride on the launch intent so the activity's argument check passes and it sets
        // up instead of finishing.
        Intent intent = new Intent().putExtras(args());
        Activity activity = Robolectric.buildActivity(ConfirmationCodeActivity.class, intent).setup().get();
        submit(activity, "");
        // Two seconds of main-looper time let any delayed send run, so the null check also rules
        // out a late result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.dgts__createAccount).isEnabled());
        assertNull(received[0]);
        assertTrue(((TextView) activity.findViewById(R.id.dgts__termsTextCreateAccount)).getText()
                .toString().contains("\"Create account\""));
    }

    @Test
    public void codeCreatesAccountStoresSessionAndReturnsNumber() {
        Activity activity = confirmationScreen(new FlowConfig(store));
        submit(activity, "123456");
        // The session is stored during the click, while the receiver still has nothing.
        assertTrue(active[0].isValidUser());
        assertEquals("+15550100", active[0].phoneNumber);
        assertNull(received[0]);
        // Advancing exactly resultDelayMillis releases the delayed result and finishes the screen
        // with code 200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BasePhoneController.resultDelayMillis));
        assertEquals("+15550100", received[0].getString("phone_number"));
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
    }

    @Test
    public void fifthFailureFallsBackToFailureScreen() {
        // Every createAccount call fails at once with a RequestException.
        Activity activity = confirmationScreen(new FlowConfig(store) {
            @Override
            void createAccount(String code, String phoneNumber, ApiCallback<UserInfo> callback) {
                callback.onFailure(new RequestException("refused"));
            }
        });
        // Four refusals leave the screen open with the try-again error and no activity started;
        // the fifth opens FailureActivity.
        for (int i = 0; i < 4; i++) {
            submit(activity, "123456");
        }
        EditText code = activity.findViewById(R.id.dgts__confirmationEditText);
        assertEquals(activity.getString(R.string.dgts__try_again), code.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        submit(activity, "123456");
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FailureActivity.class.getName(), fallback.getComponent().getClassName());
        assertTrue(fallback.getSerializableExtra("fallback_reason") instanceof DigitsException);
        assertNotNull(fallback.getParcelableExtra("receiver"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsPromptNotNowFinishesAndOkayStartsUpload() {
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        // The expected prompt is dgts__upload_contacts formatted with the app's label.
        assertEquals(activity.getString(R.string.dgts__upload_contacts, label),
                ((TextView) activity.findViewById(R.id.dgts__upload_contacts)).getText().toString());
        activity.findViewById(R.id.dgts__not_now).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());

        // A new activity, since the first is already finishing after not now.
        activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.dgts__okay)).performClick();
        assertEquals(ContactsUploadService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
