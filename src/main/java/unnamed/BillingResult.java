/*
 * Immutable pair of a code and a message. Success depends on the code alone, and toString shows
 * both for logging.
 */
package unnamed;

/**
 * The outcome of a BillingHelper operation: the store's response code (0 = OK) or one of
 * BillingHelper's own negative codes, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only 0 counts as success, so BillingHelper's negative codes and any other store code are
        // failures.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult{response=" + response + ", message='" + message + "'}";
    }
}
