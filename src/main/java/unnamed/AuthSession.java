/*
 * Immutable holder of a user id. Only this package can create one, since the constructor is
 * package-private.
 */
package unnamed;

/**
 * A session, keyed by its user id.
 */
public class AuthSession {
    private final long id;

    AuthSession(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
