/*
 * Builds the text once, in the constructor; e.g. product App, version 1.0, release 9 and model X
 * give App/1.0 (Android 9; X).
 */
package unnamed;

import android.os.Build;

/**
 * The User-Agent text: product and version, then the Android release and the device model.
 */
public class UserAgentProvider {
    private final String userAgent;

    public UserAgentProvider(String productName, String version) {
        userAgent = productName + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    @Override
    public String toString() {
        return userAgent;
    }
}
