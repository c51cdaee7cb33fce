/*
 * Base for the ways of obtaining a session. A subclass implements execute and reports the new
 * session or a failure through the callback. The list of stores is kept as given, not copied.
 */
package unnamed;

import java.util.List;

/**
 * Obtains a new session for the session stores it serves.
 */
abstract class AuthSessionProvider {
    final List<SessionStore<? extends AuthSession>> sessionStores;

    AuthSessionProvider(List<SessionStore<? extends AuthSession>> sessionStores) {
        this.sessionStores = sessionStores;
    }

    public abstract void execute(ApiCallback<AuthSession> callback);
}
