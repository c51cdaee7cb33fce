/*
 * Turns close-system-dialogs broadcasts into home-key callbacks. setOnHomePressedListener must
 * come before startWatch, because it makes the receiver that startWatch registers and stopWatch
 * unregisters. With no listener set, both of those calls do nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system's close-dialogs broadcast and tells the listener when the home key was
 * pressed (reason "homekey") or held (reason "recentapps").
 */
public class HomeWatcher {
    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        // The application context keeps the registration from holding on to the caller's activity.
        mContext = context.getApplicationContext();
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Each call makes a new receiver, so change the listener only while not watching:
        // stopWatch unregisters just the latest receiver.
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public void release() {
        stopWatch();
        // The receiver object stays, so a later startWatch registers it again, but with no
        // listener it ignores every broadcast.
        mListener = null;
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts without a reason extra are dropped, and reasons other than the two below
            // fall through both branches.
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
