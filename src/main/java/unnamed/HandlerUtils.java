/*
 * Holds one static helper that takes a Handler and a message string.
 */
package unnamed;

import android.os.Handler;

public class HandlerUtils {

	public static void postMessage(Handler mHandler, String message) {
	}

}
