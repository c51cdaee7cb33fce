/*
 * Hooks for activity results, resume and destroy; results also receive the activity.
 */
package unnamed;

import android.app.Activity;

public interface ActivityCallbacks {
    void onActivityResult(int requestCode, int resultCode, Activity activity);

    void onResume();

    void onDestroy();
}
