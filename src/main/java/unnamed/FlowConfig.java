/*
 * Builds the flow's API clients and creates accounts. createAccount first asks the account loader
 * for a client, then calls createAccount on what its a_6() returns, passing on the same code,
 * number and callback.
 */
package unnamed;

import com.digits.sdk.android.DigitsApiClient;

import java.util.Collections;

/**
 * The API facade of the sign-in flow: a client per session, and account creation from the phone
 * number and the code sent to it by SMS. The client runs on a guest session, obtained once through
 * the token request and kept in the session store.
 */
class FlowConfig {
    private final AccountLoadRequest accountLoader;

    FlowConfig(SessionStore<LoginResult> sessionStore) {
        // The token request gets the same store twice: once as its own store and once as the only
        // entry of its list of stores.
        accountLoader = new AccountLoadRequest(this, new AuthTokenRequest(sessionStore,
                Collections.<SessionStore<? extends AuthSession>>singletonList(sessionStore)));
    }

    DigitsApiClient createApiClient(AuthSession session) {
        return new DigitsApiClient(session);
    }

    void createAccount(final String code, final String phoneNumber,
                       final ApiCallback<UserInfo> callback) {
        accountLoader.loadAccount(new ApiCallback<DigitsApiClient>() {
            @Override
            public void onSuccess(CallResult<DigitsApiClient> result) {
                result.data.a_6().createAccount(code, phoneNumber, callback);
            }

            @Override
            public void onFailure(RequestException exception) {
                // A failure to load the client reaches the caller's callback unchanged, and no
                // account request is made.
                callback.onFailure(exception);
            }
        });
    }
}
