/*
 * Adds nothing to DigitsException; its type alone lets handlers single out this error.
 */
package unnamed;

import com.digits.sdk.android.AuthConfig;

/**
 * The phone number's operator is not supported (code 286).
 */
public class UnsupportedOperatorException extends DigitsException {
    UnsupportedOperatorException(String message, int errorCode, AuthConfig authConfig) {
        super(message, errorCode, authConfig);
    }
}
