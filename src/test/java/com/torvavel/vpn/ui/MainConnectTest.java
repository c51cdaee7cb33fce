/*
 * Drives MainActivity's connect button against the harness VPN service (host.vpn) and API server.
 * setUp resets the static MyApplication fields so that each test starts with no config, no
 * servers, automatic free mode and rotation index -1. It also registers a listener that records
 * every VPN state change. Each test opens the screen, waits for pinged servers and config, and
 * then advances the main looper with idleFor to reach the time-based rules. These rules cover the
 * counted connection time, the failure window, the membership check at 10 s, and the timeout at 20
 * s.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.logic.VpnStateService.State;

/**
 * The main screen's connect jobs: connect and disconnect, failures, server choice, timeout. The
 * app's packages are instrumented so that its System.currentTimeMillis follows the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.torvavel.vpn.ui", "unnamed"})
public class MainConnectTest {
    private AppHarness host;
    // Filled by the listener from setUp in the order the VPN reports changes; tests clear it when
    // they only want later changes.
    private final List<State> states = new ArrayList<State>();

    @Before
    public void setUp() throws Exception {
        // These static fields outlive a single test, so they are reset before the harness starts
        // and before any screen reads them.
        MyApplication.config = null;
        MyApplication.freeServerList.clear();
        MyApplication.currentServer = null;
        MyApplication.selectedServer = null;
        MyApplication.connectMode = 0;
        MyApplication.freeAutoServerIndex = -1;
        MyApplication.certificatesLoaded = false;
        MyApplication.isVip = false;
        MyApplication.returningFromVpnConsent = false;
        MyApplication.returningFromFullScreenAd = false;
        ShadowVpnService.setPrepareResult(null); // VPN consent given before (the connect test asks it)
        host = new AppHarness().start();
        // The listener is registered after start() because host.vpn is only usable then; each
        // callback reads the current state.
        host.vpn.registerListener(() -> states.add(host.vpn.getState()));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the main screen and waits for the pinged servers and the config with its ads. */
    private MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(host.runUntil(() -> !MyApplication.freeServerList.isEmpty() && MyApplication.config != null));
        // The extra 300 ms lets work queued after the config arrives run before a test taps
        // anything.
        host.run(300);
        return main;
    }

    private void tap(MainActivity main) {
        main.findViewById(R.id.connect_option_img).performClick();
    }

    /** Taps connect and waits for the failure toast; answers the gateway that was tried. */
    private String failOnce(MainActivity main) throws Exception {
        // Counting toasts before the tap makes the wait demand a new toast, not the toast of an
        // earlier failure.
        int toasts = ShadowToast.shownToastCount();
        tap(main);
        // Both conditions are needed: the toast could appear before connectState returns to
        // start_connect. The gateway of mProfile then tells which server this attempt used.
        assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > toasts
                && main.connectState == MainActivity.ConnectState.start_connect));
        return main.mProfile.getGateway();
    }

    private boolean feedbackPromptShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The prompt is recognised by its center_text matching dialog_connect_timeout_content; the
        // null check covers the case where no dialog has been shown yet.
        return d != null && d.isShowing() && text(R.string.dialog_connect_timeout_content)
                .equals(((TextView) d.findViewById(R.id.center_text)).getText().toString());
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tips_title_txt)).getText().toString();
    }

    @Test
    public void connectAsksConsentShowsTheAdThenConnectsAndDisconnectCountsTheTime() throws Exception {
        MainActivity main = open();
        // A non-null prepare result makes the screen start that intent for result before it
        // connects.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        tap(main);
        assertEquals(MainActivity.ConnectState.connecting, main.connectState);
        // Message 21 is queued as soon as the connect starts; the check after the connect shows
        // that it and message 28 are both gone by then.
        assertTrue(main.mHandler.hasMessages(21));
        assertTrue(host.runUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, consent.requestCode);
        // Consent is recorded before the OK result is delivered, so a prepare call on the result
        // path finds nothing left to ask.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // connectState disconnect is the state reached once the VPN is connected, when the
        // button's next tap disconnects.
        assertTrue(host.runUntil(() -> main.connectState == MainActivity.ConnectState.disconnect));
        assertEquals(State.CONNECTING, states.get(0));
        assertEquals(State.CONNECTED, host.vpn.getState());
        assertTrue(MyApplication.certificatesLoaded && MyApplication.returningFromFullScreenAd); // the ad closed
        // In automatic free mode, the first attempt uses the first free server, with the account
        // credentials from MyApplication.
        assertEquals(MyApplication.freeServerList.get(0).getIp(), main.mProfile.getGateway());
        assertEquals(MyApplication.vpnUsername, main.mProfile.getUsername());
        assertEquals(MyApplication.vpnPassword, main.mProfile.getPassword());
        assertFalse(main.mHandler.hasMessages(21) || main.mHandler.hasMessages(28));
        assertEquals(text(R.string.connected_success_title), title(main));

        long used = MyApplication.vipEndTime;
        // Advancing 90 s of looper time, which the app's clock follows, means vipEndTime must grow
        // by at least 90, so it counts seconds. Using >= allows for time spent in earlier steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        tap(main);
        assertTrue(host.runUntil(() -> main.connectState == MainActivity.ConnectState.start_connect));
        assertEquals(State.DISABLED, host.vpn.getState());
        assertEquals(text(R.string.noconnected_title), title(main));
        assertTrue(MyApplication.vipEndTime >= used + 90);
    }

    @Test
    public void failedConnectMovesToTheNextServerAndTheFifthFailureOffersFeedback() throws Exception {
        MainActivity main = open();
        // An empty password makes every attempt fail, so each tap runs the failure path once.
        MyApplication.vpnPassword = ""; // the VPN refuses a profile without a password
        List<ServerBean> free = MyApplication.freeServerList;
        // Attempt i uses server i mod list size: with three servers the gateways go 0, 1, 2, 0, 1.
        // The prompt must stay hidden before each of the five attempts.
        for (int i = 0; i < 5; i++) {
            assertFalse(feedbackPromptShown());
            assertEquals(free.get(i % free.size()).getIp(), failOnce(main));
        }
        // The fifth failure's toast is state_connection_failed with "(0x11)" appended.
        assertEquals(text(R.string.state_connection_failed) + "(0x11)", ShadowToast.getTextOfLatestToast());
        assertTrue(feedbackPromptShown());
        // On this prompt, cancel_bt leads to FeedbackActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationWrapsAShrunkenListAndFailuresOverFortySecondsApartStartAfresh() throws Exception {
        MainActivity main = open();
        MyApplication.vpnPassword = "";
        failOnce(main);
        // The second failure within the window moves the rotation to the second free server.
        assertEquals(MyApplication.freeServerList.get(1).getIp(), failOnce(main));
        // The index now points past the end of the list, so the next pick has to wrap.
        MyApplication.freeAutoServerIndex = 7; // the free list has since shrunk below the index
        // Idling 41 s puts the next failure outside the 40 s window of the first two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // After the pause, the rotation starts again at the first free server, even though the
        // stored index was 7.
        assertEquals(MyApplication.freeServerList.get(0).getIp(), failOnce(main));
        failOnce(main);
        failOnce(main);
        assertFalse(feedbackPromptShown()); // five failures, but only three inside the window
    }

    /** Opens the server list from the country row, taps its first (automatic free) row and hands the result back. */
    private ServerBean chooseFromList(MainActivity main) {
        // The country row starts ServerListActivity for result, and its request code must be
        // REQUEST_SERVER_LIST.
        main.findViewById(R.id.country_ll).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SERVER_LIST, request.requestCode);
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, request.intent).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(null, 0, 0);
        assertEquals(MainActivity.RESULT_SERVER_CHOSEN, shadowOf(list).getResultCode());
        // The list's result code and intent are handed to main by hand, as a real return from the
        // list would deliver them.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return (ServerBean) rows.getAdapter().getItem(0);
    }

    @Test
    public void serverChosenInTheListConnectsAndAChoiceWhileConnectedReconnects() throws Exception {
        MainActivity main = open();
        ServerBean chosen = chooseFromList(main);
        // Choosing from the list sets connectMode to 1, and the choice alone starts a connect
        // without another tap.
        assertEquals(1, MyApplication.connectMode);
        assertTrue(host.runUntil(() -> host.vpn.getState() == State.CONNECTED));
        assertEquals(chosen.getIp(), main.mProfile.getGateway());
        states.clear();
        chooseFromList(main);
        // A second choice while connected must first pass through DISABLED and then end CONNECTED
        // again, which is why states was cleared before it.
        assertTrue(host.runUntil(() -> states.contains(State.DISABLED) && host.vpn.getState() == State.CONNECTED));
        assertEquals(MainActivity.ConnectState.disconnect, main.connectState);

        // saveVpnInfo, clearing currentServer, then loadVpnInfo shows that the chosen server is
        // stored and read back.
        MainActivity.saveVpnInfo(); // the stored choice reads back
        MyApplication.currentServer = null;
        MainActivity.loadVpnInfo();
        assertEquals(chosen.getIp(), MyApplication.currentServer.getIp());
    }

    @Test
    public void connectTimesOutAfterTwentySecondsAndChecksMembershipAtTen() throws Exception {
        MainActivity main = open();
        // With the VPN service destroyed, no state change ever arrives, so only the timeouts can
        // end the connect.
        host.vpn.onDestroy(); // the VPN engine is gone: the connect never gets an answer
        MyApplication.isVip = true; // a member whose time runs out five seconds into the connect
        // expireTimestamp is in seconds, taken from the looper-driven clock plus 5, so membership
        // ends 5 s after the tap.
        MyApplication.vipStartTime = -1;
        MyApplication.expireTimestamp = ShadowSystem.currentTimeMillis() / 1000 + 5;
        tap(main);
        // The test waits until the VPN start has been requested before timing begins.
        assertTrue(host.runUntil(() -> MyApplication.returningFromVpnConsent)); // the VPN start was asked for
        // At 10 s the membership check finds the expiry passed and drops isVip, but the connect
        // keeps waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(MyApplication.isVip);
        assertEquals(MainActivity.ConnectState.connecting, main.connectState);
        // Another 10 s reaches the 20 s limit: the screen returns to start_connect and shows the
        // failure toast with "(0x19)".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(MainActivity.ConnectState.start_connect, main.connectState);
        assertEquals(text(R.string.state_connection_failed) + "(0x19)", ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.noconnected_title), title(main));
    }
}
