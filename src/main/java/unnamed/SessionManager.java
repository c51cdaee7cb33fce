/*
 * Rechecks a logged-in session's account against the server and keeps the session store current.
 * verifyAccountIfNeeded starts the request, and SessionCallback stores the returned session and
 * tells listeners, but only when it differs from the stored one. Listeners are kept as keys of a
 * concurrent map shared by add, remove and the notify loop, so they can change while a response is
 * being handled.
 */
package unnamed;

import com.digits.sdk.android.DigitsApiClient;

import java.util.concurrent.ConcurrentHashMap;

class SessionManager implements SessionVerifier {
    private final SessionCallback sessionCallback;

    SessionManager() {
        // The default constructor starts with no listeners and uses the kit's shared session
        // store.
        this(new SessionCallback(new ConcurrentHashMap<SessionChangeListener, Boolean>(),
                DigitsKit.getSessionStore()));
    }

    SessionManager(SessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    /**
     * Verifies the account of the given session unless it is logged out.
     */
    @Override
    public void verifyAccountIfNeeded(final AuthSession session) {
        // Sessions of other types, and logged-out ones, are skipped without any request.
        if (session instanceof LoginResult && !((LoginResult) session).isLoggedOut()) {
            final DigitsApiClient.AccountService accountService = getAccountService(session);
            accountService.verifyAccount(sessionCallback);
        }
    }

    DigitsApiClient.AccountService getAccountService(AuthSession session) {
        // A new client is built for each verification, using the session being verified.
        return new DigitsApiClient(session).a_6();
    }

    public void addListener(SessionChangeListener sessionListener) {
        sessionCallback.addListener(sessionListener);
    }

    public void removeListener(SessionChangeListener sessionListener) {
        sessionCallback.removeListener(sessionListener);
    }

    /**
     * Stores verified sessions that changed and notifies the listeners.
     */
    static class SessionCallback extends ApiCallback<AccountResponse> {
        private final ConcurrentHashMap<SessionChangeListener, Boolean> listeners;
        private final SessionStore<LoginResult> sessionStore;

        SessionCallback(ConcurrentHashMap<SessionChangeListener, Boolean> map,
                        SessionStore<LoginResult> sessionStore) {

            listeners = map;
            this.sessionStore = sessionStore;
        }

        @Override
        public void onSuccess(CallResult<AccountResponse> result) {
            final LoginResult session;

            if (result.data != null) {
                session = LoginResult.fromResponse(result.data);
                // Example: if the response yields a valid user whose session equals the one
                // already stored under its id, nothing is written and no listener is called.
                if (session.isValidUser()
                        && !session.equals(sessionStore.getSession(session.getId()))) {
                    sessionStore.setSession(session.getId(), session);
                    // Iterating the concurrent map's keys lets listeners be added or removed
                    // during the loop without an exception.
                    for (SessionChangeListener sessionListener : listeners.keySet()) {
                        if (sessionListener != null) {
                            sessionListener.onSessionChanged(session);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(RequestException exception) {/* unused */}

        void addListener(SessionChangeListener sessionListener) {
            if (sessionListener == null) {
                throw new NullPointerException("sessionListener must not be null");
            }

            // The map serves as a set: the value is always true and only the keys matter, so
            // adding the same listener twice keeps one entry.
            listeners.put(sessionListener, true);
        }

        public void removeListener(SessionChangeListener sessionListener) {
            if (sessionListener == null) {
                throw new NullPointerException("sessionListener must not be null");
            }

            listeners.remove(sessionListener);
        }

    }
}
