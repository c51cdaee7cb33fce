/*
 * Checks MainActivity's work besides connecting, using a fresh AppHarness host for each test.
 * setUp resets the static MyApplication, AppUtils and ApiClient fields that the screen reads, so
 * no test sees values left by another. open() builds the screen and waits until both the config
 * and the free server list have arrived. serve() swaps the host's API server for one whose data
 * has a single entry changed, so it must be called before open(). Tests then trigger behaviour
 * through clicks, broadcasts and lifecycle calls on the controller, and read the results back from
 * dialogs, started intents, preferences, logs and static fields.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;
import com.torvavel.vpn.server.ApiServer;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.PreferenceUtils;

/** The main screen's side jobs: drawer, ads, upgrade, notice, guides, push, purchase, broadcasts, back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppHarness host;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MyApplication.token = null;
        MyApplication.config = null;
        MyApplication.isVip = false;
        MyApplication.vipLevel = 0;
        MyApplication.vipEndTime = 0;
        MyApplication.freeServerList.clear();
        MyApplication.serverList.clear();
        MyApplication.currentServer = null;
        MyApplication.selectedServer = null;
        MyApplication.connectMode = 0;
        MyApplication.freeAutoServerIndex = -1;
        MyApplication.lastUpgradeTipsDate = "";
        MyApplication.homeWatcher = null;
        MyApplication.sentToBackground = false;
        AppUtils.progressDialog = null;
        // Tests keep version 1.0.0; the upgrade test lowers it to 0.9.0 to get an upgrade reply in
        // the config.
        ApiClient.version = "1.0.0";
        ShadowVpnService.setPrepareResult(null); // VPN consent already given
        host = new AppHarness().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Both the config and the free servers come from the server asynchronously, so the test
        // waits for both before returning.
        assertTrue(host.runUntil(() -> MyApplication.config != null && !MyApplication.freeServerList.isEmpty()));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private Intent nextScreen() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Searches every log entry under the MainActivity tag for the given fragment.
     */
    private boolean logged(String part) {
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains(part));
    }

    /** Serves data.json with one entry of a section changed (null: sent as null). */
    private void serve(String section, String key, String value) throws Exception {
        // Reads the stock data file and replaces one property; with a null value, Gson's
        // addProperty stores a JSON null.
        JsonObject data = new JsonParser().parse(new FileReader(ApiServer.DATA_FILE)).getAsJsonObject();
        data.getAsJsonObject(section).addProperty(key, value);
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The replacement server listens on the port of api_base_url, so the app's requests reach
        // the changed data without any other change.
        host.server.stop();
        host.server = new ApiServer(file);
        host.server.start(new URL(host.app.getString(R.string.api_base_url)).getPort());
    }

    private void connect() throws Exception {
        click(R.id.connect_option_img);
        assertTrue(host.runUntil(() -> host.vpn.getState() == VpnStateService.State.CONNECTED));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.to_free_ll).getVisibility());
        // ids and screens are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.vip_iv, R.id.rl_vip, R.id.to_free_ll, R.id.rl_promotions, R.id.rl_help, R.id.rl_share, R.id.rl_feedback};
        Class<?>[] screens = {PayTypeActivity.class, MyAccountActivity.class, FreePremiumActivity.class,
                PromotionsActivity.class, HelpActivity.class, ShareActivity.class, FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(screens[i].getName(), nextScreen().getComponent().getClassName());
        }
        click(R.id.rl_rate);
        Intent market = nextScreen();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The rate entry opens the store details page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
    }

    @Test
    public void freeUserGetsTheBottomBannerAndTheFullScreenAd() throws Exception {
        open();
        ViewGroup bottom = main.findViewById(R.id.bottom_ad_LL);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        // Clearing the flag first makes the wait below prove the effect of this broadcast, not of
        // the ad shown at startup.
        MyApplication.returningFromFullScreenAd = false;
        host.app.sendBroadcast(new Intent(MainActivity.ACTION_SHOW_FULL_SCREEN_AD));
        // The stand-in's preloaded interstitial reports its close at once; the close marks it seen.
        assertTrue(host.runUntil(() -> MyApplication.returningFromFullScreenAd));
    }

    @Test
    public void upgradeDialogDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        // With the client version below the server's, the config carries upgrade "2" and the
        // screen shows the upgrade dialog on open.
        ApiClient.version = "0.9.0";
        open();
        assertEquals("2", MyApplication.config.getUpgrade());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(MyApplication.config.getUpgrade_message(), text(dialog, R.id.center_text));
        assertEquals(main.getString(R.string.dialog_update), text(dialog, R.id.cancel_bt));
        // cancel_bt starts the download; the wait ends when an intent with the APK MIME type is
        // started for installation.
        dialog.findViewById(R.id.cancel_bt).performClick();
        assertTrue(host.runUntil(() -> {
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType());
        }));
        // The progress dialog reached 100% and was dismissed before the installer was opened.
        assertTrue(text(AppUtils.progressDialog, R.id.load_text).contains("100%"));
        assertFalse(AppUtils.progressDialog.isShowing());
    }

    @Test
    public void configNotificationIsShown() throws Exception {
        // The notification must be in the served config before open(), since the config is fetched
        // while the screen opens.
        serve("config", "notification", "Maintenance tonight");
        open();
        assertEquals("Maintenance tonight", text(ShadowDialog.getLatestDialog(), R.id.center_text));
    }

    @Test
    public void serverReplyWithoutBestRatioStillLoadsTheLists() throws Exception {
        serve("servers", "best_ratio", null);
        open();
        // Even with best_ratio sent as null, all three servers from the data file are loaded.
        assertEquals(3, MyApplication.serverList.size());
    }

    @Test
    public void manualDisconnectOffersShareThenRateGuide() throws Exception {
        open();
        connect();
        // vipEndTime is set to 1800 s before the manual disconnect; that disconnect shows
        // dialog_share_content and sets share_guide.
        MyApplication.vipEndTime = 30 * 60;
        click(R.id.connect_option_img);
        assertTrue(host.runUntil(() -> PreferenceUtils.getBoolean("share_guide")));
        assertEquals(main.getString(R.string.dialog_share_content), text(ShadowDialog.getLatestDialog(), R.id.center_text));
        connect();
        // At 3600 s, the next disconnect shows the rate dialog instead. Its go_good_reputation
        // button sets rate_guide and opens a VIEW intent.
        MyApplication.vipEndTime = 60 * 60;
        click(R.id.connect_option_img);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.go_good_reputation) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.go_good_reputation).performClick();
        assertTrue(PreferenceUtils.getBoolean("rate_guide"));
        assertEquals(Intent.ACTION_VIEW, nextScreen().getAction());
    }

    @Test
    public void pushAliasThenTokenAreRegistered() throws Exception {
        open();
        // The push registration finishes asynchronously, so the test waits for regPushSuccess
        // before checking SetTagSuccess.
        assertTrue(host.runUntil(() -> PreferenceUtils.getBoolean("regPushSuccess")));
        assertTrue(PreferenceUtils.getBoolean("SetTagSuccess"));
    }

    @Test
    public void storedPurchaseIsSentAgainAndRefused() throws Exception {
        open();
        // A stored purchase record with developerPayload O1, a signature and a price;
        // requestLoginBroadcast makes the screen send it again.
        String purchase = "{\"purchaseData\":\"{\\\"developerPayload\\\":\\\"O1\\\"}\",\"dataSignature\":\"sig\",\"price\":\"1.99\"}";
        PreferenceUtils.putString("purchase_data", purchase);
        MainActivity.requestLoginBroadcast();
        // The server refuses the purchase, and the test waits for the logged failure with code=1.
        assertTrue(host.runUntil(() -> logged("失败  code=1")));
        assertFalse(MyApplication.isVip);
        // After the refusal, the account is still not VIP and the stored record is left exactly as
        // it was.
        assertEquals(purchase, PreferenceUtils.getString("purchase_data"));
    }

    @Test
    public void networkChangeRepingsFreeUsersAndVipExpiryRestoresAds() throws Exception {
        open();
        // Waiting 1000 ms lets the startup pings finish; the count of broadcasts so far lets the
        // wait skip them.
        host.run(1000);
        int pings = shadowOf(host.app).getBroadcastIntents().size();
        MyApplication.clientIp = "10.255.255.1";
        // With clientIp changed, the connectivity broadcast must lead to a new
        // ACTION_PING_FINISHED for this free user.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> shadowOf(host.app).getBroadcastIntents().stream().skip(pings)
                .anyMatch(i -> MainActivity.ACTION_PING_FINISHED.equals(i.getAction()))));
        MyApplication.vipLevel = 1;
        MyApplication.clientIp = "10.255.255.1";
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After the same broadcast with vipLevel set to 1, the refresh leaves vipLevel at 0.
        host.run(100);
        assertEquals(0, MyApplication.vipLevel);
        MyApplication.connectMode = 1;
        MyApplication.currentServer = MyApplication.freeServerList.get(0);
        main.findViewById(R.id.bottom_ad_LL).setVisibility(View.GONE);
        // The expiry broadcast resets connectMode to 0, shows the hidden banner again and sets the
        // country label to country_default_notvip.
        host.app.sendBroadcast(new Intent(MainActivity.ACTION_VIP_EXPIRE));
        host.run(500);
        assertEquals(0, MyApplication.connectMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_ad_LL).getVisibility());
        assertEquals(main.getString(R.string.country_default_notvip),
                ((TextView) main.findViewById(R.id.country_name_tv)).getText().toString());
    }

    @Test
    public void returnAfterHalfAMinuteAsksForTheAdAndTheServers() throws Exception {
        open();
        // A home-key close of the system dialogs marks the app as sent to the background.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        host.run(100);
        assertTrue(MyApplication.sentToBackground);
        controller.pause().stop().restart().resume();
        assertTrue(MyApplication.sentToBackground); // back within 30 s: nothing asked
        controller.pause().stop();
        // Moving leaveTime back 31000 ms makes the absence longer than 30 s.
        MyApplication.leaveTime -= 31000;
        MyApplication.clientIp = "10.255.255.1"; // the network changed meanwhile
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        controller.restart().resume();
        assertFalse(MyApplication.sentToBackground);
        // Returning after that sends ACTION_SHOW_FULL_SCREEN_AD and then ACTION_GET_SERVER, in
        // that order, and clears sentToBackground.
        assertEquals(MainActivity.ACTION_SHOW_FULL_SCREEN_AD, shadowOf(host.app).getBroadcastIntents().get(sent).getAction());
        assertEquals(MainActivity.ACTION_GET_SERVER, shadowOf(host.app).getBroadcastIntents().get(sent + 1).getAction());
    }

    @Test
    public void backKeyMovesToBackgroundAndSavesTheServer() throws Exception {
        open();
        MyApplication.currentServer = MyApplication.freeServerList.get(0);
        // onKeyDown consumes the back key: it moves the task to the back, sets sentToBackground,
        // and saves vpn_info_key containing the current server's IP.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertTrue(MyApplication.sentToBackground);
        assertTrue(PreferenceUtils.getString("vpn_info_key").contains(MyApplication.currentServer.getIp()));
    }
}
