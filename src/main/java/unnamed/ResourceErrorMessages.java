/*
 * Maps API error codes to string resources and resolves them against the given Resources, falling
 * back to a generic retry message for codes it does not know.
 */
package unnamed;

import android.content.res.Resources;
import android.util.SparseIntArray;

/**
 * Provides custom error messages based on API error codes.
 */
class ResourceErrorMessages implements ErrorMessages {
    private static final int INITIAL_CAPACITY = 10;
    protected final SparseIntArray errorCodeMap;
    private final Resources resources;

    ResourceErrorMessages(Resources resources) {
        errorCodeMap = new SparseIntArray(INITIAL_CAPACITY);
        // Several codes share the network error text; only code 88 gets its own message.
        errorCodeMap.put(88, R.string.dgts__confirmation_error_alternative);
        errorCodeMap.put(284, R.string.dgts__network_error);
        errorCodeMap.put(302, R.string.dgts__network_error);
        errorCodeMap.put(240, R.string.dgts__network_error);
        errorCodeMap.put(87, R.string.dgts__network_error);
        this.resources = resources;
    }

    @Override
    public String getErrorMessage(int errorCode) {
        // -1 is used as the not-found marker. For example, code 302 resolves to the network error
        // string, while code 1 falls through to the try-again message.
        final int messageResId = errorCodeMap.get(errorCode, -1);
        return messageResId == -1 ? getDefaultErrorMessage() : resources.getString(messageResId);
    }

    /**
     * @return default error message to display
     */
    @Override
    public String getDefaultErrorMessage() {
        return resources.getString(R.string.dgts__try_again);
    }

    /**
     * @return network error message to display
     */
    @Override
    public String getNetworkErrorMessage() {
        return resources.getString(R.string.dgts__network_error);
    }
}
