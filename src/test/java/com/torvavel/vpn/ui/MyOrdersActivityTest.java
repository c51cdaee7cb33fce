/*
 * Tests the orders page of MyOrdersActivity for a signed-in account. setUp starts the host and
 * logs in, and tearDown clears the static token so that no other test inherits the session. The
 * first test creates an order through ApiClient.getOrder, then checks three things: the screen's
 * WebView loads the account order URL, it sends a bearer Authorization header, and the page at
 * that URL lists the new order. The second test runs the screen with no network and expects a
 * network dialog and no page load.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ApiClient;
import unnamed.HttpUtils;

/** The orders page of the signed-in account, in the screen's WebView. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {
    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        host.login();
    }

    @After
    public void tearDown() {
        host.stop();
        // login leaves the token in a static field, so it is cleared here along with stopping the
        // host.
        MyApplication.token = null;
    }

    @Test
    public void loadsThisAccountsOrderPageWithItsBearerToken() throws Exception {
        final String[] order = new String[1];
        // The reply arrives as a Message on the main looper; the one-element array lets the
        // handler pass its text out to the test.
        ApiClient.getOrder(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                order[0] = String.valueOf(msg.obj);
            }
        }, 1, "vip_monthly");
        assertTrue(host.runUntil(() -> order[0] != null));
        // The handler receives the reply as JSON text, and its order_id is what the orders page
        // must later contain.
        String orderId = new JSONObject(order[0]).getString("order_id");

        // The screen is built only after the order exists, so the page it loads has to list it.
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.help_web));
        String url = web.getLastLoadedUrl();
        assertTrue(url.startsWith(ApiClient.baseUrl + "/account/order"));
        // The WebView's extra headers must carry the same token, prefixed with "bearer ".
        assertEquals("bearer " + MyApplication.getToken(), web.getLastAdditionalHttpHeaders().get("Authorization"));
        // The page is fetched again with the same URL and token, so its contents can be checked as
        // the server serves them.
        String page = HttpUtils.getText(url, MyApplication.getToken());
        assertTrue(page.contains(orderId) && page.contains("1 Month"));
    }

    @Test
    public void offlineShowsTheNetworkDialogAndLoadsNothing() {
        // With no active network, building the screen must load no URL and show network_disabled
        // in the latest dialog.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        assertNull(shadowOf((WebView) screen.findViewById(R.id.help_web)).getLastLoadedUrl());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.center_text);
        assertEquals(screen.getString(R.string.network_disabled), text.getText().toString());
    }
}
