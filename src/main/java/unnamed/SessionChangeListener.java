/*
 * Receives the new session when verification finds that it has changed.
 */
package unnamed;

/**
 * Told when a verified session differs from the stored one.
 */
public interface SessionChangeListener {
    void onSessionChanged(LoginResult session);
}
