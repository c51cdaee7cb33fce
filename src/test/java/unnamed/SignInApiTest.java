/*
 * Tests pieces of the sign-in client built on the Digits SDK and Retrofit. They cover how error
 * codes and exception kinds become DigitsException types and messages, and how SessionManager
 * tells listeners only about a changed session. They also cover how a token request stores its
 * session before answering, how AccountLoadRequest queues callers until a session exists, the
 * single impression event, the User-Agent header, and ColorStyler's pressed shade and text
 * contrast. Every callback made by record() appends its data or its exception to the shared
 * answers list, so the asserts read results by position in that list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.digits.sdk.android.AuthConfig;
import com.digits.sdk.android.DigitsApiClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class SignInApiTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    /**
     * An in-memory store passed to each flow, so sessions it writes can be read back directly.
     */
    private final MemorySessionStore<LoginResult> store = new MemorySessionStore<>();
    /**
     * Results in arrival order: success data or the failure's exception.
     */
    private final List<Object> answers = new ArrayList<>();

    private <T> ApiCallback<T> record() {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(CallResult<T> result) {
                answers.add(result.data);
            }

            @Override
            public void onFailure(RequestException exception) {
                answers.add(exception);
            }
        };
    }

    /**
     * Builds a Retrofit HTTP 400 error with an empty JSON body and wraps it with the given API
     * error code.
     */
    private static ApiErrorException apiError(int code) {
        String url = "http://127.0.0.1/";
        return new ApiErrorException(RetrofitError.httpError(url, new Response(url, 400, "Bad Request",
                Collections.<Header>emptyList(), new TypedString("{}")),
                new GsonConverter(new Gson()), null), code);
    }

    @Test
    public void errorMessagesByCodeAndExceptionKinds() {
        ErrorMessages messages = new ConfirmationStrings(res);
        // Codes 88 and 44 have their own confirmation texts; any other code, such as 1, falls back
        // to the general try-again text.
        assertEquals(res.getString(R.string.dgts__confirmation_error_alternative), messages.getErrorMessage(88));
        assertEquals(res.getString(R.string.dgts__try_again_confirmation), messages.getErrorMessage(44));
        assertEquals(res.getString(R.string.dgts__try_again), messages.getErrorMessage(1));
        // 32 maps to CouldNotAuthenticateException, 286 to UnsupportedOperatorException, and 284
        // to UnrecoverableException, which carries the network error text and an AuthConfig.
        assertTrue(DigitsException.fromFailure(messages, apiError(32)) instanceof CouldNotAuthenticateException);
        assertTrue(DigitsException.fromFailure(messages, apiError(286)) instanceof UnsupportedOperatorException);
        DigitsException unrecoverable = DigitsException.fromFailure(messages, apiError(284));
        assertTrue(unrecoverable instanceof UnrecoverableException);
        assertEquals(res.getString(R.string.dgts__network_error), unrecoverable.getMessage());
        assertNotNull(unrecoverable.getAuthConfig());
        // A code with no subtype, such as 44, gives a plain DigitsException that keeps the code.
        DigitsException plain = DigitsException.fromFailure(messages, apiError(44));
        assertEquals(DigitsException.class, plain.getClass());
        assertEquals(44, plain.getErrorCode());
        // A network error gets the network message even with code 88 attached, so the kind of
        // error wins over the code.
        DigitsException network = DigitsException.fromFailure(messages, new ApiErrorException(
                RetrofitError.networkError("http://127.0.0.1/", new IOException("down")), 88));
        assertEquals(res.getString(R.string.dgts__network_error), network.getMessage());
        // A failure that is not an API error has no code, reported as -1, and gets the general
        // try-again text and an AuthConfig.
        DigitsException other = DigitsException.fromFailure(messages, new RequestException("timeout"));
        assertEquals(-1, other.getErrorCode());
        assertEquals(res.getString(R.string.dgts__try_again), other.getMessage());
        assertTrue(other.getAuthConfig() instanceof AuthConfig);
    }

    @Test
    public void verificationTellsListenersOfChangedSessionOnly() {
        // createAccount answers synchronously here: its UserInfo is already in answers when the
        // next line reads it.
        new FlowConfig(store).createAccount("1234", "+15550101", this.<UserInfo>record());
        LoginResult session = LoginResult.create(new CallResult<>((UserInfo) answers.get(0), null), "+15550101");
        final List<LoginResult> changes = new ArrayList<>();
        // The listener map and the store are passed in, so the manager's callback works on this
        // test's store.
        SessionManager manager = new SessionManager(new SessionManager.SessionCallback(
                new ConcurrentHashMap<SessionChangeListener, Boolean>(), store));
        manager.addListener(new SessionChangeListener() {
            @Override
            public void onSessionChanged(LoginResult changed) {
                changes.add(changed);
            }
        });
        // The first check stores the session and tells the listener once.
        manager.verifyAccountIfNeeded(session);
        assertEquals(Collections.singletonList(session), changes);
        assertEquals(session, store.getSession(session.getId()));
        // Repeating the same session, or passing the logged-out session, changes nothing, so the
        // count stays at 1.
        manager.verifyAccountIfNeeded(session);
        manager.verifyAccountIfNeeded(store.getSession(LoginResult.LOGGED_OUT_USER_ID));
        assertEquals(1, changes.size());
    }

    @Test
    public void tokenRequestStoresSessionBeforeAnswering() {
        final List<SessionStore<? extends AuthSession>> stores = Collections.<SessionStore<? extends AuthSession>>singletonList(store);
        new AuthTokenRequest(store, stores).execute(new ApiCallback<AuthSession>() {
            @Override
            public void onSuccess(CallResult<AuthSession> result) {
                // Asserted inside the callback: by the time onSuccess runs, the session is already
                // in the store under its id.
                assertSame(result.data, store.getSession(result.data.getId()));
                answers.add(result.data);
            }

            @Override
            public void onFailure(RequestException exception) {
                answers.add(exception);
            }
        });
        // With no signed-in user the request answers a logged-out guest session.
        LoginResult guest = (LoginResult) answers.get(0);
        assertTrue(guest.isLoggedOut());
        // A second request with a null callback still runs and replaces the stored session with a
        // new, unequal one.
        new AuthTokenRequest(store, stores).execute(null);
        assertFalse(guest.equals(store.getSession(guest.getId())));
    }

    @Test
    public void clientQueueHandsOutClientOnceSessionExists() {
        final List<ApiCallback<AuthSession>> pending = new ArrayList<>();
        AccountLoadRequest queue = new AccountLoadRequest(new FlowConfig(store),
                new AuthSessionProvider(null) {
                    @Override
                    public void execute(ApiCallback<AuthSession> callback) {
                        pending.add(callback);
                    }
                });
        // Without a session loadAccount returns false and queues the caller; two callers share one
        // session request.
        assertFalse(queue.loadAccount(this.<DigitsApiClient>record()));
        assertFalse(queue.loadAccount(this.<DigitsApiClient>record()));
        assertEquals(1, pending.size());
        assertTrue(answers.isEmpty());
        // Completing that one request answers both queued callers with a DigitsApiClient.
        pending.get(0).onSuccess(new CallResult<>(new AuthSession(7), null));
        assertEquals(2, answers.size());
        assertTrue(answers.get(1) instanceof DigitsApiClient);
        // Once the session exists, loadAccount returns true and answers at once.
        assertTrue(queue.loadAccount(this.<DigitsApiClient>record()));
        assertTrue(answers.get(2) instanceof DigitsApiClient);
    }

    @Test
    public void impressionIsOneEventBatch() {
        final List<ScribeEvent[]> batches = new ArrayList<>();
        new ScribeImpressionTracker(new ScribeLogger() {
            @Override
            public void scribe(ScribeEvent... events) {
                batches.add(events);
            }
        }).recordImpression();
        assertEquals(1, batches.size());
        assertEquals(1, batches.get(0).length);
        ScribeEvent event = batches.get(0)[0];
        // The event path has empty section, element and details between the platform, component
        // and action.
        assertEquals("android/digits////impression", event.platform + "/" + event.component + "/"
                + event.section + "/" + event.element + "/" + event.details + "/" + event.action);
    }

    @Test
    public void userAgentHeaderIsAdded() {
        final List<String> headers = new ArrayList<>();
        UserAgentProvider provider = new UserAgentProvider(BuildInfo.PRODUCT_NAME, BuildInfo.VERSION_NAME);
        new UserAgentInterceptor(provider).intercept(new RequestInterceptor.RequestFacade() {
            public void addHeader(String name, String value) {
                headers.add(name + ": " + value);
            }

            public void addPathParam(String name, String value) {}

            public void addEncodedPathParam(String name, String value) {}

            public void addQueryParam(String name, String value) {}

            public void addEncodedQueryParam(String name, String value) {}
        });
        // The header value is the provider's string form, added exactly once.
        assertEquals(Collections.singletonList("User-Agent: " + provider), headers);
    }

    @Test
    public void colorStylerShadesPressedStateAndPicksReadableText() {
        ColorStyler styler = new ColorStyler(res);
        View button = new View(RuntimeEnvironment.getApplication());
        // In the pressed state the 0x80 blue becomes 0x66, which is 80 % of 128 rounded down to
        // 102; the normal state keeps the given color.
        styler.setButtonBackground(button, 0xFF000080);
        button.getBackground().setState(new int[]{android.R.attr.state_pressed});
        assertEquals(0xFF000066, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
        button.getBackground().setState(new int[0]);
        assertEquals(0xFF000080, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // A navy background gets the dgts__text_dark color and the pale 0xFFFFFFE0 gets
        // dgts__text_light.
        styler.setPrimaryTextColor(text, 0xFF000080);
        assertEquals(res.getColor(R.color.dgts__text_dark), text.getCurrentTextColor());
        styler.setPrimaryTextColor(text, 0xFFFFFFE0);
        assertEquals(res.getColor(R.color.dgts__text_light), text.getCurrentTextColor());
    }
}
