/*
 * Exercises the server list screen, which works from MyApplication's static server lists. Opened
 * from the main screen, it shows a free auto row plus the recommended VIP areas and hands a pick
 * back to main, which starts connecting. Opened on its own, it fetches and pings when
 * lastCheckTime is stale and refuses to do so offline. While a VPN is connected it holds its rows
 * and asks before disconnecting to refresh. Every test clears the four lists before and after
 * because they are static and carry over. lastCheckTime is set by hand before each open or refresh
 * to decide whether a fetch happens.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import unnamed.AppUtils;

/** The server list, opened from the main screen or on its own, with the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        // A free account, so VIP rows and the footer lead to the pay screen.
        MyApplication.isVip = false;
        clearLists();
    }

    private static void clearLists() {
        MyApplication.serverList.clear();
        MyApplication.defaultServerList.clear();
        MyApplication.freeServerList.clear();
        MyApplication.recommendServerList.clear();
    }

    @After
    public void tearDown() {
        host.stop();
        MyApplication.token = null;
        // connectMode and selectedServer are set by main when a pick comes back, so they are reset
        // for the next test.
        MyApplication.connectMode = 0;
        MyApplication.selectedServer = null;
        clearLists();
    }

    /**
     * A minimal profile with a loopback gateway and credentials, which the harness brings to
     * CONNECTED.
     */
    private static VpnProfile profile() {
        VpnProfile profile = new VpnProfile();
        profile.setGateway("127.0.0.7");
        profile.setUsername("user");
        profile.setPassword("secret");
        return profile;
    }

    @Test
    public void opensFromMainWithTheListsAndAFreePickConnectsMain() throws Exception {
        // LaunchActivity starts main, and main is then built from that same intent.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        // Main's start fills the lists, and both must be non-empty before the country row opens
        // the list screen.
        assertTrue(host.runUntil(() -> !MyApplication.recommendServerList.isEmpty() && !MyApplication.freeServerList.isEmpty()));
        main.findViewById(R.id.country_ll).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The list is opened for a result under request code 100.
        assertEquals(100, open.requestCode);
        // A current lastCheckTime stops the list from fetching again on open, so its rows are
        // exactly what main already loaded.
        MyApplication.lastCheckTime = System.currentTimeMillis();
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, open.intent).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // One free auto row sits on top of one row per recommended area.
        assertEquals(MyApplication.recommendServerList.size() + 1, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.server_footer_layout).getVisibility());

        // A free user: a VIP row and the go-premium footer open the pay screen.
        shadowOf(rows).performItemClick(1);
        assertEquals(PayTypeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.footer_layout).performClick();
        assertEquals(PayTypeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(list.isFinishing());

        // The free (auto) row answers the best free server, and main starts connecting to it.
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        // Result code 200 carries the chosen server in the serverBean extra.
        assertEquals(200, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        ServerBean picked = (ServerBean) result.getSerializableExtra("serverBean");
        // The auto row answers the first, best-ranked free server.
        assertEquals(MyApplication.freeServerList.get(0).getIp(), picked.getIp());
        // Handing the result to main sets connect mode 1 and the selected server, and its title
        // switches to connecting.
        shadowOf(main).receiveResult(open.intent, 200, result);
        assertEquals(1, MyApplication.connectMode);
        assertEquals(picked.getIp(), MyApplication.selectedServer.getIp());
        TextView title = main.findViewById(R.id.tips_title_txt);
        assertEquals(main.getString(R.string.connecting_title), title.getText().toString());
    }

    @Test
    public void fetchesAndPingsOnOpenAndOnRefreshButNotOffline() throws Exception {
        // lastCheckTime 0 counts as stale, so the screen fetches on open.
        MyApplication.lastCheckTime = 0;
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        final ListView rows = list.findViewById(R.id.listView);
        // The list stays empty until the fetch and the ping round finish.
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(host.runUntil(() -> rows.getAdapter().getCount() > 0));
        // The auto row, then the VIP areas as ranked by the ping round.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("MR", ((ServerBean) rows.getAdapter().getItem(0)).getAreaSuoXie());
        assertEquals(3, MyApplication.serverList.size());
        assertTrue(MyApplication.serverList.get(0).getIp().startsWith("127.0.0."));
        assertFalse(AppUtils.progressDialog.isShowing());

        // Set to 1 so that a fetch is allowed and can be detected: a finished fetch moves it past
        // 1.
        MyApplication.lastCheckTime = 1;
        list.findViewById(R.id.refresh_tv).performClick();
        assertTrue(AppUtils.progressDialog.isShowing());
        assertTrue(host.runUntil(() -> MyApplication.lastCheckTime > 1 && !AppUtils.progressDialog.isShowing()));

        // With no active network the refresh stops at the network-disabled dialog.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyApplication.lastCheckTime = 1;
        list.findViewById(R.id.refresh_tv).performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.center_text);
        assertEquals(list.getString(R.string.network_disabled), text.getText().toString());
        host.run(500);
        // Still 1 after the wait, which shows that no fetch started.
        assertEquals(1, MyApplication.lastCheckTime);
    }

    @Test
    public void whileConnectedRowsHoldAndRefreshDisconnectsFirst() throws Exception {
        // The VPN service is started directly with the profile, so the list opens while connected.
        Intent connect = new Intent(host.app, CharonVpnService.class).putExtra("profile", profile());
        Robolectric.buildService(CharonVpnService.class, connect).create().startCommand(0, 1);
        assertTrue(host.runUntil(() -> host.vpn.getState() == VpnStateService.State.CONNECTED));

        MyApplication.lastCheckTime = 0;
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        final ListView rows = list.findViewById(R.id.listView);
        // Connected: no fetch on open, and a finished ping round does not touch the rows.
        MyApplication.recommendServerList.add(new ServerBean());
        host.app.sendBroadcast(new Intent("action_ping_finished"));
        host.run(300);
        assertEquals(0, rows.getAdapter().getCount());
        // Removed again so the refresh below fills the rows only from its own fetch.
        MyApplication.recommendServerList.clear();

        MyApplication.lastCheckTime = 0;
        list.findViewById(R.id.refresh_tv).performClick();
        // Refreshing while connected first asks for confirmation, and the cancel_bt view carries
        // the refresh-sure text; clicking it disconnects and then fetches.
        TextView sure = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt);
        assertEquals(list.getString(R.string.dialog_refresh_sure), sure.getText().toString());
        sure.performClick();
        // The rows come back to six only after the disconnect and the fetch, and by then the
        // progress dialog is closed.
        assertTrue(host.runUntil(() -> rows.getAdapter().getCount() == 6));
        assertEquals(VpnStateService.State.DISABLED, host.vpn.getState());
        assertFalse(AppUtils.progressDialog.isShowing());
    }

    @Test
    public void aClosedListNoLongerFollowsTheVpn() throws Exception {
        // Robolectric would otherwise call onServiceDisconnected on unbind.
        shadowOf(host.app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        Intent connect = new Intent(host.app, CharonVpnService.class).putExtra("profile", profile());
        Robolectric.buildService(CharonVpnService.class, connect).create().startCommand(0, 1);
        assertTrue(host.runUntil(() -> host.vpn.getState() == VpnStateService.State.CONNECTED));
        ActivityController<ServerListActivity> screen = Robolectric.buildActivity(ServerListActivity.class).setup();
        MyApplication.lastCheckTime = 0;
        screen.get().findViewById(R.id.refresh_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
        // The screen is destroyed right after confirming, before the disconnect and the fetch
        // finish.
        screen.pause().stop().destroy();
        host.run(2000);
        // The VPN still goes down, but the destroyed screen no longer reacts to it: no fetch runs
        // and serverList stays empty.
        assertEquals(VpnStateService.State.DISABLED, host.vpn.getState());
        assertEquals(0, MyApplication.serverList.size());
    }
}
