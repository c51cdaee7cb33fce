/*
 * Runs the app's start from nothing. With the static token, config and lists cleared,
 * LaunchActivity hands off to MainActivity, which logs in against the harness and loads the
 * config, servers and products. The test then checks that a free user's banner is placed so the
 * connect button stays fully in view.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start job: LaunchActivity opens the main screen, which logs in and loads what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startLogsInLoadsAndShowsTheConnectButtonAboveTheBanner() throws Exception {
        // Static state is cleared before the harness starts, so the login and every load really
        // take place.
        MyApplication.token = null;
        MyApplication.config = null;
        MyApplication.freeServerList.clear();
        MyApplication.productList.clear();
        host = new AppHarness().start();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits for the last of the loads: the free server list from the ping round and the
        // products.
        assertTrue(host.runUntil(() -> !MyApplication.freeServerList.isEmpty() && MyApplication.productList.size() > 0));
        assertFalse(MyApplication.getToken().isEmpty());
        assertTrue(MyApplication.config != null && MyApplication.serverList.size() > 0);
        assertFalse(MyApplication.isVip);
        assertTrue(MyApplication.freeServerList.get(0).getIp().startsWith("127.0.0."));
        // A free user's banner goes below the screen's body and leaves the connect button in view.
        ViewGroup banner = main.findViewById(R.id.bottom_ad_LL);
        assertTrue(host.runUntil(() -> banner.getChildCount() > 0));
        // A short extra run lets layout settle after the banner is added.
        host.run(100);
        View button = main.findViewById(R.id.connect_option_img);
        Rect shown = new Rect();
        assertTrue(button.getGlobalVisibleRect(shown));
        // getGlobalVisibleRect is false when the button is wholly clipped; equal heights mean none
        // of it is clipped off.
        assertEquals(button.getHeight(), shown.height());
    }
}
