/*
 * Exception carrying an API error code and an optional AuthConfig parsed from the error body.
 * fromFailure turns a request failure into the right type. API errors get a message chosen by
 * network state or by code, and a subclass chosen by code. Any other failure becomes a plain
 * exception with the default message and code -1.
 */
package unnamed;

import com.digits.sdk.android.AuthConfig;

/**
 * Data class for Digits exceptions
 */
public class DigitsException extends RuntimeException {
    private final AuthConfig authConfig;
    private final int errorCode;

    /**
     * Constructor
     *
     * @param message string message of error
     */
    public DigitsException(String message) {
        // Code -1 marks an error with no API code, and a new empty AuthConfig is attached rather
        // than null.
        this(message, -1, new AuthConfig());
    }

    DigitsException(String message, int errorCode, @MaybeNull AuthConfig authConfig) {
        super(message);
        this.errorCode = errorCode;
        this.authConfig = authConfig;
    }

    static DigitsException fromFailure(ErrorMessages errorMessages, RequestException error) {
        final DigitsException challengeException;
        if (error instanceof ApiErrorException) {
            String message;
            final ApiErrorException apiError = (ApiErrorException) error;

            message = resolveMessage(errorMessages, apiError);
            // The body is read as AuthConfig for every API error, whatever its code.
            final AuthConfig authConfig = (AuthConfig) apiError.getRetrofitError().getBodyAs(AuthConfig.class);
            challengeException = create(apiError.getErrorCode(), message, authConfig);
        } else {
            // Failures that are not API errors carry no code, so they get the generic message.
            final String message = errorMessages.getDefaultErrorMessage();
            challengeException = new DigitsException(message);
        }
        return challengeException;
    }

    private static DigitsException create(int errorCode, String message, AuthConfig authConfig) {
        final DigitsException challengeException;
        switch (errorCode) {
            case 32:
                challengeException = new CouldNotAuthenticateException(message, errorCode, authConfig);
                break;
            case 286:
                challengeException = new UnsupportedOperatorException(message, errorCode, authConfig);
                break;
            default:
                // Example: code 284 is in the special list and becomes an UnrecoverableException,
                // which BasePhoneController treats as an immediate fallback; code 500 is not in
                // the list and stays a plain DigitsException.
                if (isSpecialErrorCode(errorCode)) {
                    challengeException = new UnrecoverableException(message, errorCode, authConfig);
                } else {
                    challengeException = new DigitsException(message, errorCode, authConfig);
                }
        }
        return challengeException;
    }

    private static boolean isSpecialErrorCode(int errorCode) {
        return errorCode == 269
                || errorCode == 235
                || errorCode == 237
                || errorCode == 299
                || errorCode == 284;
    }

    private static String resolveMessage(ErrorMessages errorMessages, ApiErrorException apiError) {
        final String message;
        // A network failure overrides the code's message, so the user sees the network text
        // whatever code came back.
        if (apiError.getRetrofitError().isNetworkError()) {
            message = errorMessages.getNetworkErrorMessage();
        } else {
            message = errorMessages.getErrorMessage(apiError.getErrorCode());
        }
        return message;
    }

    /**
     * Get the Digits specific error code
     *
     * @return error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Get the auth config attached to the error.
     *
     * @return auth config, may be null.
     */
    @MaybeNull
    public AuthConfig getAuthConfig() {
        return authConfig;
    }
}
