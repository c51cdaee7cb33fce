package unnamed;

import android.os.Bundle;

class BundleUtils {
    /**
     * Verifies that a Bundle is non-null and contains the given keys
     *
     * @param bundle a Bundle to check
     * @param keys   keys to check
     * @return boolean if bundle contains keys
     */
    static boolean hasKeys(Bundle bundle, String... keys) {
        // A null bundle or a null key array fails. An empty key list passes.
        if (bundle == null || keys == null) {
            return false;
        }
        for (String key : keys) {
            // Stops at the first missing key. A key mapped to null still counts as present.
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

}
