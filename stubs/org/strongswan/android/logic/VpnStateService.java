// Stand-in for the strongSwan VPN engine (a device-level service no registry serves): the bound
// service that holds the VPN's state and error state and tells its listeners, on the main thread,
// of every change. CharonVpnService drives it in-process through the instance that is running.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    /** The running instance, set in onCreate and cleared in onDestroy. */
    static VpnStateService current;

    private final List<VpnStateListener> mListeners = new ArrayList<VpnStateListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private Runnable mPending;

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        current = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Only the reported state changes here; strongSwan's disconnect also has CharonVpnService tear
     * the connection down.
     */
    public void disconnect() {
        move(State.DISCONNECTING, State.DISABLED, ErrorState.NO_ERROR);
    }

    /**
     * Enters first (clearing any error) now, and then, in a later turn of the main looper, the
     * state then with the given error. A newer move drops the second step of an older one.
     */
    void move(State first, final State then, final ErrorState error) {
        mHandler.removeCallbacks(mPending);
        mState = first;
        mError = ErrorState.NO_ERROR;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
        mPending = new Runnable() {
            @Override
            public void run() {
                mState = then;
                mError = error;
                notifyListeners();
            }
        };
        mHandler.post(mPending);
    }

    private void notifyListeners() {
        for (VpnStateListener listener : new ArrayList<VpnStateListener>(mListeners)) {
            listener.stateChanged();
        }
    }
}
