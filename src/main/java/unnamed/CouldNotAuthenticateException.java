/*
 * Passes the message, error code and auth config unchanged to DigitsException. The package-private
 * constructor limits creation to this package.
 */
package unnamed;

import com.digits.sdk.android.AuthConfig;

/**
 * The API could not authenticate the request (code 32).
 */
public class CouldNotAuthenticateException extends DigitsException {
    CouldNotAuthenticateException(String message, int errorCode, AuthConfig authConfig) {
        super(message, errorCode, authConfig);
    }
}
