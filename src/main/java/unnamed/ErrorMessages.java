/*
 * Supplies the user-facing failure texts, chosen by API error code or by kind of failure.
 */
package unnamed;

/**
 * The texts shown for failures: by API error code, by default, and for network errors.
 */
interface ErrorMessages {
    String getErrorMessage(int errorCode);

    String getDefaultErrorMessage();

    String getNetworkErrorMessage();
}
