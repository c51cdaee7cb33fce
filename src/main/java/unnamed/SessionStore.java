/*
 * Stores sessions by user id and marks one as active, for any session type.
 */
package unnamed;

/**
 * Sessions by user id, plus the one that is active. Not SessionManager, which verifies them.
 */
interface SessionStore<T extends AuthSession> {
    void setActiveSession(T session);

    T getSession(long id);

    void setSession(long id, T session);
}
