/*
 * Runs one ServerPinger round over servers on loopback addresses and checks how a free user's
 * result is split into MyApplication's lists. The five best free servers become the free list, the
 * VIP areas become the recommended rows, and one ping-finished broadcast is sent. The round runs
 * on MyApplication.pingExecutor, so the test shuts the executor down and waits for it before
 * reading any list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvavel.vpn.ui.MyApplication;
import com.torvavel.vpn.ui.bean.ServerBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A ping round over loopback servers, stored as the server-list parser stores them. */
@RunWith(RobolectricTestRunner.class)
public class ServerPingerTest {

    private static ServerBean server(String ip, int load, String area, int vip) {
        ServerBean bean = new ServerBean();
        bean.setIp(ip);
        bean.setLoad(load);
        bean.setAreaSuoXie(area);
        bean.setIsVipServer(vip);
        return bean;
    }

    @Test
    public void pingRoundRanksServersIntoTheScreensLists() throws Exception {
        MyApplication.isVip = false;
        MyApplication.connectMode = 0;
        // Set to 2 beforehand so the 0 asserted below shows that the round picked the new best
        // server.
        MyApplication.freeAutoServerIndex = 2;
        MyApplication.serverList.clear();
        MyApplication.defaultServerList.clear();
        MyApplication.vipServerList.clear();
        for (int i = 1; i <= 6; i++) {
            MyApplication.serverList.add(server("127.0.0." + i, 70 - 10 * i, "US", 0));
        }
        MyApplication.serverList.add(server("", 0, "US", 0)); // no address: ranked last, the round still ends
        MyApplication.defaultServerList.add(server("127.0.0.7", 10, "JP", 1));
        MyApplication.defaultServerList.add(server("127.0.0.8", 20, "JP", 1));
        MyApplication.defaultServerList.add(server("127.0.0.9", 300, "HK", 1));
        MyApplication.defaultServerList.add(server("127.0.0.10", 400, "SG", 1));

        // Starts the round on pingExecutor and returns at once.
        new ServerPinger(null, 0).startPingIfServers();
        MyApplication.pingExecutor.shutdown();
        assertTrue(MyApplication.pingExecutor.awaitTermination(30, TimeUnit.SECONDS));

        // Free user: the five best free servers by 1.5 × max(delay, 200) + load, as "MR" copies.
        assertEquals(5, MyApplication.freeServerList.size());
        for (int i = 0; i < 5; i++) {
            ServerBean ranked = MyApplication.freeServerList.get(i);
            assertEquals("MR", ranked.getAreaSuoXie());
            assertEquals(10 * (i + 1), ranked.getLoad());
            assertTrue(ranked.getDelay() < 5000);
        }
        // The best free server becomes currentServer and its address becomes autoServerIp, and the
        // free index returns to 0.
        assertEquals(0, MyApplication.freeAutoServerIndex);
        assertSame(MyApplication.freeServerList.get(0), MyApplication.currentServer);
        assertEquals("127.0.0.6", MyApplication.autoServerIp);
        // A free user gets no VIP server list.
        assertEquals(0, MyApplication.vipServerList.size());

        // The list screen's rows: VIP areas once each, graded, the first 80 % forced to grade 3.
        assertEquals(3, MyApplication.recommendServerList.size());
        String[] areas = {"JP", "HK", "SG"};
        // 80 % of three rows is 2.4, which covers the first two, so JP and HK are forced to grade
        // 3 and SG keeps its own grade of 1.
        int[] grades = {3, 3, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(areas[i], MyApplication.recommendServerList.get(i).getAreaSuoXie());
            assertEquals(grades[i], MyApplication.recommendServerList.get(i).getSignalResultGrade());
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast: the round ends once for all servers, including the one with no
        // address.
        assertEquals(1, sent.size());
        assertEquals("action_ping_finished", sent.get(0).getAction());
    }
}
