/*
 * Turns an authenticated session from the inherited request queue into an API client for a caller.
 * loadAccount registers an adapting callback with addRequest and returns its result, and when a
 * session arrives the flow config builds the client from it.
 */
package unnamed;

import com.digits.sdk.android.DigitsApiClient;

class AccountLoadRequest extends SessionRequestQueue {
    final FlowConfig flow;

    AccountLoadRequest(FlowConfig flow, AuthSessionProvider authTokenCall) {
        super(authTokenCall);
        this.flow = flow;
    }

    protected synchronized boolean loadAccount(final ApiCallback<DigitsApiClient> callback) {
        return addRequest(new ApiCallback<AuthSession>() {
            @Override
            public void onSuccess(CallResult<AuthSession> result) {
                callback.onSuccess(new CallResult<>(flow.createApiClient(result.data), null));
            }

            @Override
            public void onFailure(RequestException exception) {
                callback.onFailure(exception);
            }
        });
    }
}
