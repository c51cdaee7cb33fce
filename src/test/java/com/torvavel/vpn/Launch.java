/*
 * Runs the whole app start end to end as a single test. The started harness serves the API,
 * LaunchActivity's next activity is opened as MainActivity, and the looper runs until servers
 * load.
 */
package com.torvavel.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torvavel.vpn.ui.LaunchActivity;
import com.torvavel.vpn.ui.MainActivity;
import com.torvavel.vpn.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -B test -Dtest=Launch): launches the app under Robolectric with its
 * stand-ins, follows LaunchActivity to the main screen and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        final AppHarness host = new AppHarness().start();
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            // LaunchActivity's setup is expected to have started the main screen, and its intent
            // is replayed into MainActivity.
            Intent next = shadowOf(host.app).getNextStartedActivity();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            host.runUntil(() -> !MyApplication.freeServerList.isEmpty());
            // Two more seconds let the screen finish updating after the server list arrives.
            host.run(2000);
            System.out.println("== Main screen");
            System.out.println("country: " + text(main, R.id.country_name_tv));
            System.out.println("status:  " + text(main, R.id.tips_title_txt) + " / " + text(main, R.id.tips_content_txt));
            System.out.println("VIP:     " + (MyApplication.isVip ? "yes" : "no") + " (" + text(main, R.id.vip_iv) + ")");
            System.out.println("servers: " + MyApplication.serverList.size() + " free, "
                    + MyApplication.defaultServerList.size() + " VIP; products: " + MyApplication.productList.size());
        } finally {
            // Stopping in finally frees the port and the ping executor even when the run fails.
            host.stop();
        }
    }

    private static String text(MainActivity main, int id) {
        // String.valueOf shows a null text as null instead of failing.
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }
}
