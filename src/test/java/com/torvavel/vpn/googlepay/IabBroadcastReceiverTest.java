/*
 * Checks that a registered receiver passes a matching broadcast to its listener exactly once.
 */
package com.torvavel.vpn.googlepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A caller registers the receiver with its listener; the store's broadcast reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class IabBroadcastReceiverTest {

    @Test
    public void purchasesUpdatedBroadcastReachesTheListener() {
        final int[] calls = new int[1];
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new IabBroadcastReceiver(new IabBroadcastReceiver.PurchaseListener() {
            @Override
            public void onPurchasesUpdated() {
                calls[0]++;
            }
        }), new IntentFilter(IabBroadcastReceiver.ACTION));
        app.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        // The other action is filtered out by the registration's IntentFilter, so it must not add
        // a call.
        app.sendBroadcast(new Intent("some.other.ACTION"));
        // Broadcasts are delivered on the main looper, so the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // One matching broadcast should give one call; two would mean the other action slipped
        // through.
        assertEquals(1, calls[0]);
    }
}
