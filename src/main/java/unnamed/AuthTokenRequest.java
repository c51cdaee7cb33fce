/*
 * Obtains a token through OAuth2Service, wraps it in a LoginResult, saves it in the session store
 * and passes it on to the caller's callback. execute starts the request, and AuthTokenCallback
 * runs the store-then-notify step when it completes.
 */
package unnamed;

import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Token;

import java.util.List;

class AuthTokenRequest extends AuthSessionProvider {
    final SessionStore<LoginResult> sessionStore;
    final OAuth2Service oauthService;

    AuthTokenRequest(SessionStore<LoginResult> sessionStore,
                     List<SessionStore<? extends AuthSession>> sessionStores) {
        // The default wiring builds the service from the core kit instance and a DigitsEndpoint,
        // so requests go to that endpoint's host.
        this(sessionStore, sessionStores,
                new OAuth2Service(CoreKit.getInstance(), null, new DigitsEndpoint()));
    }

    AuthTokenRequest(SessionStore<LoginResult> sessionStore,
                     List<SessionStore<? extends AuthSession>> sessionStores, OAuth2Service oauthService) {
        super(sessionStores);
        this.sessionStore = sessionStore;
        this.oauthService = oauthService;
    }

    @Override
    public void execute(ApiCallback<AuthSession> cb) {
        // Each call creates a fresh callback bound to this store and the given cb, which may be
        // null.
        oauthService.f(new AuthTokenCallback(sessionStore, cb));
    }

    static class AuthTokenCallback extends ApiCallback<OAuth2Token> {
        final SessionStore<LoginResult> sessionStore;
        final ApiCallback<AuthSession> cb;

        AuthTokenCallback(SessionStore<LoginResult> sessionStore, ApiCallback<AuthSession> cb) {
            this.sessionStore = sessionStore;
            this.cb = cb;
        }

        @Override
        public void onSuccess(CallResult<OAuth2Token> result) {
            // The session is stored before the callback fires, and even when cb is null, so code
            // reading the store inside onSuccess already sees it.
            final LoginResult session = new LoginResult(result.data);
            sessionStore.setSession(session.getId(), session);
            if (cb != null) {
                cb.onSuccess(new CallResult<AuthSession>(session, result.response));
            }
        }

        @Override
        public void onFailure(RequestException exception) {
            // A failure stores nothing, and with a null cb it is dropped silently.
            if (cb != null) {
                cb.onFailure(exception);
            }
        }
    }
}
