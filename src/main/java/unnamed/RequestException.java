/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package unnamed;

/**
 * Any failure of a request of the sign-in flow.
 */
public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }
}
