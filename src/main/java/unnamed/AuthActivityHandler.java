/*
 * Contract for an auth screen: it supplies its layout id, checks its arguments and sets up the
 * activity, in addition to the inherited activity callbacks.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public interface AuthActivityHandler extends ActivityCallbacks {

    int getLayoutId();

    void setup(Activity activity, Bundle savedInstanceState);

    boolean validateArguments(Bundle savedInstanceState);
}
