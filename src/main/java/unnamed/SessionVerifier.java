/*
 * A single check hook that takes any AuthSession and returns no result.
 */
package unnamed;

/**
 * Checks a session against its account.
 */
interface SessionVerifier {
    void verifyAccountIfNeeded(AuthSession session);
}
