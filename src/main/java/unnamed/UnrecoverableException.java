/*
 * Passes the message, error code and config unchanged to DigitsException; only the type marks the
 * error as final.
 */
package unnamed;

import com.digits.sdk.android.AuthConfig;

/**
 * An API error after which the flow cannot go on: the screen falls back at once.
 */
public class UnrecoverableException extends DigitsException {
    UnrecoverableException(String message, int errorCode, AuthConfig authConfig) {
        super(message, errorCode, authConfig);
    }
}
