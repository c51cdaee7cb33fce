/*
 * Drives the push receiver with the broadcasts the push client sends, checking what it logs under
 * the JPush tag and which activity it starts. Each test gets a fresh harness from setUp and
 * tearDown.
 */
package com.torvavel.vpn.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.ui.LaunchActivity;
import com.torvavel.vpn.ui.MainActivity;
import com.torvavel.vpn.ui.PayTypeActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The push receiver, fed the broadcasts the push client sends. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Sends the push broadcast; answers the activity it starts, if any. */
    private Intent push(String action, String key, String value) {
        // Every push carries notification id 7 plus one extra, with the given key and value.
        Intent intent = new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(key, value);
        // Clearing first ensures the returned activity came from this broadcast, not from an
        // earlier one.
        shadowOf(host.app).clearNextStartedActivities();
        host.app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the result is read; null means no
        // activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host.app).getNextStartedActivity();
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            // A substring match on any JPush-tagged line, so the text need only appear somewhere
            // within a message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationIdMessageAndNotificationAreLoggedAndOpenNothing() {
        assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a"));
        assertTrue(logged("Registration Id : 1a0018970a"));
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "servers updated"));
        assertTrue(logged("servers updated"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"type\":\"expire_notify\"}"));
        assertTrue(logged("ID: 7"));
        // The spacing and spelling must match the receiver's log line exactly for this substring
        // to be found.
        assertTrue(logged(": expire_notify   extar"));
    }

    @Test
    public void anExpiryNotificationOpensThePaymentScreen() throws Exception {
        // MainActivity runs first, so the opened notification has a running instance to reach.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent open = push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"type\":\"expire_notify\"}");
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Request code 1 in the extra is what makes MainActivity open the payment screen.
        assertEquals(1, open.getIntExtra(MainActivity.EXTRA_REQUEST_CODE, 0));
        // MainActivity is single-task, so the running one gets the intent.
        shadowOf(host.app).clearNextStartedActivities();
        // Delivery to the running activity is checked by what that activity starts next.
        main.newIntent(open);
        assertEquals(PayTypeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNotificationWithoutExtraOpensTheApp() {
        // A null extra means no type, so the receiver falls back to opening the app.
        Intent open = push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, null);
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        // Masking with the flag checks that NEW_TASK is set, whatever other flags are present; a
        // receiver has no task to start into.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
