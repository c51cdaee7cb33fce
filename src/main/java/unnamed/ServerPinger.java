/*
 * Pings every server in MyApplication.serverList and defaultServerList in parallel, scores and
 * sorts them, and writes the results back into MyApplication's shared static lists. The
 * constructor sizes one slot per server, pingAllServers fills the slots and hands each to
 * submitPing, and the task that finishes the last slot calls applyDelays on its worker thread.
 * applyDelays copies each delay onto its bean, ranks the free or the VIP tier, then finishPing
 * rebuilds recommendServerList and broadcasts action_ping_finished. Slots are mapped to beans by
 * list position, so both lists must keep their size and order until the delays are copied.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;

import com.torvavel.vpn.ui.MyApplication;
import com.torvavel.vpn.ui.bean.ServerBean;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class ServerPinger {

    /**
     * One slot per server. index is its position in threadInfos and serverIp is the host to ping.
     * delay is written by a worker thread and read in applyDelays after the last slot finishes.
     */
    public class PingThreadInfo {
        int index = 0;
        public String serverIp = null;
        public int delay = 0;

        @Override
        public String toString() {
            return "threadInfo{" +
                    "index=" + index +
                    ", serverIp='" + serverIp + '\'' +
                    ", delay=" + delay +
                    '}';
        }
    }

    Handler mHandler;
    private PingThreadInfo[] threadInfos;
    /**
     * Slot indexes, stored as strings, of finished pings. Access is synchronized on this pinger,
     * and the round is complete when the size reaches totalCount.
     */
    private ArrayList<String> finishedIndexes;
    /**
     * Free servers take slots 0 to freeCount-1 and default-list servers take the slots after them.
     * For example, 3 free and 4 default servers give totalCount 7.
     */
    private int totalCount = 0;
    private int freeCount = 0;
    private int vipCount = 0;
    private int what = 0;

    public ServerPinger(Handler mHandler, int what) {
        try {
            this.mHandler = mHandler;
            this.what = what;
            finishedIndexes = new ArrayList<>();
            //计算服务器列表大小
            if (MyApplication.serverList != null && MyApplication.serverList.size() > 0) {
                freeCount = MyApplication.serverList.size();
                totalCount += freeCount;
            }
            if (MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > 0) {
                vipCount = MyApplication.defaultServerList.size();
                totalCount += vipCount;
            }
            // The executor is static and shared. It is created only when it is absent or shut
            // down, sized to this round's totalCount. A live pool from an earlier round is reused
            // at its old size, so extra tasks wait in its queue.
            if (MyApplication.pingExecutor == null || MyApplication.pingExecutor.isShutdown()) {
                if (totalCount > 0) {
                    Logger.info("PingUtils", "newFixedThreadPool");
                    MyApplication.pingExecutor = Executors.newFixedThreadPool(totalCount);
                }
            }
            // With no servers, threadInfos stays null; startPingIfServers only calls
            // pingAllServers when a list has entries.
            if (totalCount > 0)
                threadInfos = new PingThreadInfo[totalCount];
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure still ends the round for listeners by sending the finished
            // broadcast.
            Intent pingFinishedIntent = new Intent();
            pingFinishedIntent.setAction("action_ping_finished");
            MyApplication.getContext().sendBroadcast(pingFinishedIntent);
        }
    }

    public void startPingIfServers() {
        // Pings when at least one of the two lists has an entry.
        boolean shouldPing = !((MyApplication.serverList == null || MyApplication.serverList.size() == 0) && (MyApplication.defaultServerList == null || MyApplication.defaultServerList.size() == 0));
        if (shouldPing)
            pingAllServers();
    }

    /**
     * 对服务器进行ping，1.计算延迟值 2.赋值给bean对象
     */
    public void pingAllServers() {
        try {
            //开启多线程ping每个服务器
            int i = 0;
            if (MyApplication.serverList != null && MyApplication.serverList.size() > 0) {
                for (i = 0; i < freeCount; i++) {
                    ServerBean server = MyApplication.serverList.get(i);
                    String wanip = server.getIp();
                    // Servers with a null or empty IP take their slot too, so the round can end;
                    // pingHost answers 5000 for them without a ping.
                    // Free servers take slots 0 to freeCount-1.
                    int threadIndex = i;
                    threadInfos[threadIndex] = new PingThreadInfo();
                    threadInfos[threadIndex].index = threadIndex;
                    threadInfos[threadIndex].serverIp = wanip;
                    submitPing(threadInfos[threadIndex]);
                }
            }
            if (MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > 0) {
                for (i = 0; i < vipCount; i++) {
                    ServerBean server = MyApplication.defaultServerList.get(i);
                    String wanip = server.getIp();
                    // Default-list servers follow the free slots. With freeCount 3, default server
                    // 0 goes to slot 3.
                    int threadIndex = freeCount + i;
                    threadInfos[threadIndex] = new PingThreadInfo();
                    threadInfos[threadIndex].index = threadIndex;
                    threadInfos[threadIndex].serverIp = wanip;
                    submitPing(threadInfos[threadIndex]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent pingFinishedIntent = new Intent();
            pingFinishedIntent.setAction("action_ping_finished");
            MyApplication.getContext().sendBroadcast(pingFinishedIntent);
        }
    }

    public void submitPing(final PingThreadInfo info) {
        // If the shared executor is null or shut down, the task is not queued. That slot then
        // never reaches finishedIndexes, so applyDelays does not run for this round.
        if ((MyApplication.pingExecutor != null) && (!MyApplication.pingExecutor.isShutdown())) {
            MyApplication.pingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker blocks for up to the ping deadline, and the delay is stored
                        // in the slot before the slot is recorded as finished.
                        info.delay = ServerPinger.this.pingHost(info.serverIp);
                        String indexstr = String.valueOf(info.index);
                        //多个线程会同时完成，需同步访问完成列表
                        synchronized (ServerPinger.this) {
                            // The contains() check counts each slot only once. applyDelays runs
                            // inside this lock when the last distinct slot arrives, so no other
                            // worker can add to the list meanwhile.
                            if (finishedIndexes != null && !finishedIndexes.contains(indexstr)) {
                                finishedIndexes.add(indexstr);
                                if (finishedIndexes.size() == totalCount) {
                                    applyDelays();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void applyDelays() {
        try {
            //为服务器添加ping值
            int i = 0;
            if (MyApplication.serverList != null && MyApplication.serverList.size() > 0) {
                // threadInfos[i] matches serverList position i only because the list has not been
                // re-sorted since pingAllServers. The sort happens after this copy.
                for (i = 0; i < freeCount; i++) {
                    ServerBean server = MyApplication.serverList.get(i);
                    server.setDelay(threadInfos[i].delay);
                }
            }
            if (MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > 0) {
                for (i = 0; i < vipCount; i++) {
                    ServerBean server = MyApplication.defaultServerList.get(i);
                    server.setDelay(threadInfos[freeCount + i].delay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one tier is ranked per round: the free list when the user is not VIP, the default
        // list when they are.
        if (!MyApplication.isVip) {
            selectFreeServers();
        } else {
            selectVipServers();
        }
        // finishPing runs after selection, so its marking step sees the currentServer that
        // selection may have just set.
        finishPing();
    }

    private void selectFreeServers() {
        try {
            //ping完所有服务器计算完延时值之后，进行服务器优选
            Logger.info("PingUtils", "------------------------------ping结束，开始优选服务器------------------------------------------");
            if (MyApplication.serverList == null || MyApplication.serverList.size() <= 0) {
                return;
            }
            // The score is pingIndex × max(delay, bestDelay) + load, so every delay below the
            // floor counts the same. With the defaults 1.5 and 200, a delay of 120 and load 10
            // give 1.5×200+10 = 310. A failed ping (5000) gives 7500 plus load.
            float free_ping_index = getFreePingIndex();
            int free_best_delay = getFreeBestDelay();
            for (int j = 0; j < freeCount; j++) {
                ServerBean mSever = MyApplication.serverList.get(j);
                int delay = mSever.getDelay();
                Logger.info("PingUtils", "PingStart  delay=" + delay);
                if (delay < free_best_delay) {
                    delay = free_best_delay;
                }
                mSever.setYouxuanResult((int) (free_ping_index * delay) + mSever.getLoad());
            }
            Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
            //按照youxuanResult排序
            Collections.sort(MyApplication.serverList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ServerBean server1 = (ServerBean) o1;
                    ServerBean server2 = (ServerBean) o2;
                    return compareServers(server1, server2);
                }

                public int compareServers(ServerBean serverBean1, ServerBean serverBean2) {
                    int ret = 0;
                    int delay1 = serverBean1.getYouxuanResult();
                    int delay2 = serverBean2.getYouxuanResult();
                    if (delay1 > delay2) {
                        ret = 1;
                    } else if (delay1 == delay2) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                    return ret;
                }
            });
            for (int j = 0; j < freeCount; j++) {
                Logger.info("PingUtils", "优选策略按youxuanResult排序之后的免费服务器列表[" + j + "]=" + String.valueOf(MyApplication.serverList.get(j)));
            }
            //计算完之后把优选结果赋值给选择列表
            if (MyApplication.isVip) {
                //会员用户不需要筛选免费服务器
                Logger.info("PingUtils", "如果是会员，不需要筛选免费服务器列表");
            } else {
                int count = getReconnectCount();
                // Keeps the best min(freeCount, reconnect count) servers. With 8 servers and the
                // default count of 5, that is positions 0 to 4.
                int freeSize = freeCount <= count ? freeCount : count;
                int size = 0;
                for (int i = 0; i < freeSize; i++) {
                    ServerBean mSever = MyApplication.serverList.get(i);
                    // The list is cleared just before the first add, so when freeSize is 0 the
                    // previous contents stay.
                    if (size == 0) {
                        //防止重复添加
                        MyApplication.freeServerList.clear();
                    }
                    ServerBean new_sever = mSever.formatNewBean(mSever);
                    // MR is the area abbreviation that finishPing later compares against
                    // currentServer, which is taken from this list below.
                    new_sever.setAreaSuoXie("MR");
                    size++;
                    MyApplication.freeServerList.add(new_sever);
                }
                Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
                for (int j = 0; j < MyApplication.freeServerList.size(); j++) {
                    Logger.info("PingUtils", "优选出的免费服务器列表[" + j + "]=" + String.valueOf(MyApplication.freeServerList.get(j)));
                }
                Logger.info("PingUtils", "dealYouxuanFree  MyApplication.freeAutoServerIndex=" + MyApplication.freeAutoServerIndex);
                // Any value other than -1 is reset to 0, and currentServer and autoServerIp move
                // to the top-ranked copy. With -1 they are left unchanged.
                if (MyApplication.freeAutoServerIndex != -1) {
                    MyApplication.freeAutoServerIndex = 0;
                    MyApplication.currentServer = MyApplication.freeServerList.get(0);
                    MyApplication.autoServerIp = MyApplication.currentServer.getIp();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectVipServers() {
        try {
            //ping完所有服务器计算完延时值之后，进行服务器优选
            Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
            if (MyApplication.defaultServerList == null || MyApplication.defaultServerList.size() <= 0) {
                return;
            }
            // Scoring matches the free tier but uses the VIP coefficient and floor (defaults 1.5
            // and 100). A delay of 60 with load 5 gives 1.5×100+5 = 155.
            float vip_ping_index = getVipPingIndex();
            int vip_best_delay = getVipBestDelay();
            for (int j = 0; j < vipCount; j++) {
                ServerBean mSever = MyApplication.defaultServerList.get(j);
                int delay = mSever.getDelay();
                if (delay < vip_best_delay) {
                    delay = vip_best_delay;
                }
                mSever.setYouxuanResult((int) (vip_ping_index * delay) + mSever.getLoad());
            }
            Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
            //按照youxuanResult排序
            Collections.sort(MyApplication.defaultServerList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ServerBean server1 = (ServerBean) o1;
                    ServerBean server2 = (ServerBean) o2;
                    return compareServers(server1, server2);
                }

                public int compareServers(ServerBean serverBean1, ServerBean serverBean2) {
                    int ret = 0;
                    int delay1 = serverBean1.getYouxuanResult();
                    int delay2 = serverBean2.getYouxuanResult();
                    if (delay1 > delay2) {
                        ret = 1;
                    } else if (delay1 == delay2) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                    return ret;
                }
            });
            for (int j = 0; j < vipCount; j++) {
                Logger.info("PingUtils", "优选策略按youxuanResult排序之后的VIP服务器列表[" + j + "]=" + String.valueOf(MyApplication.defaultServerList.get(j)));
            }
            //计算完之后把优选结果赋值给选择列表
            if (MyApplication.isVip) {
                // Publishes the best min(vipCount, reconnect count) copies into vipServerList,
                // cleared just before the first add.
                int count = getReconnectCount();
                int vipSize = vipCount <= count ? vipCount : count;
                int size = 0;
                for (int i = 0; i < vipSize; i++) {
                    ServerBean mSever = MyApplication.defaultServerList.get(i);
                    if (size == 0) {
                        //防止重复添加
                        MyApplication.vipServerList.clear();
                    }
                    ServerBean new_sever = mSever.formatNewBean(mSever);
                    new_sever.setAreaSuoXie("MR");
                    size++;
                    MyApplication.vipServerList.add(new_sever);
                }
                Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
                for (int j = 0; j < MyApplication.vipServerList.size(); j++) {
                    Logger.info("PingUtils", "优选的VIP服务器列表[" + j + "]=" + String.valueOf(MyApplication.vipServerList.get(j)));
                }
                Logger.info("PingUtils", "dealYouxuanFree  MyApplication.vipAutoServerIndex=" + MyApplication.vipAutoServerIndex);
                // As in the free tier, any value other than -1 becomes 0 and points currentServer
                // and autoServerIp at the top VIP copy.
                if (MyApplication.vipAutoServerIndex != -1) {
                    MyApplication.vipAutoServerIndex = 0;
                    MyApplication.currentServer = MyApplication.vipServerList.get(0);
                    MyApplication.autoServerIp = MyApplication.currentServer.getIp();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds recommendServerList from defaultServerList, marks the current server, and always ends with the
     * finished broadcast.
     */
    private void finishPing() {
        try {
            if (MyApplication.recommendServerList == null) {
                MyApplication.recommendServerList = new ArrayList<ServerBean>();
            }
            List<ServerBean> vipList = new ArrayList<ServerBean>();
            //清空vip服务器列表，防止重复添加
            MyApplication.recommendServerList.clear();
            // The HashSet drops beans that are equal to one another and loses list order.
            // groupBySignal sorts the result again.
            Set<ServerBean> vipSet = new HashSet<ServerBean>();
            Logger.info("PingUtils", "-------------------------------分割线------------signalResult表示信号强度------------- signalResultGrade表示信号强弱的级别：3：优秀  2：良好  1：差-------------------------------");
            // vip服务器按照类型分组
            if (MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > 0) {
                for (int j = 0; j < vipCount; j++) {
                    vipSet.add(MyApplication.defaultServerList.get(j));
                }
                Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
                groupBySignal(vipSet, vipList);
                for (int i = 0; i < vipList.size(); i++) {
                    ServerBean server = vipList.get(i);
                    MyApplication.recommendServerList.add(server);
                    Logger.info("PingUtils", "VIP服务器分组为[" + i + "]=" + server);
                }
            }
            // 设置选中的服务器
            Logger.info("PingUtils", "-------------------------------分割线-------------------------------------------");
            for (int j = 0; j < MyApplication.recommendServerList.size(); j++) {
                ServerBean mCheckedServer = MyApplication.recommendServerList.get(j);
                // Mode 0 matches currentServer and any other mode matches selectedServer, by area
                // abbreviation. Entries are only marked chosen here, never unmarked.
                if (0 == MyApplication.connectMode) {
                    if (MyApplication.currentServer != null && MyApplication.currentServer.getAreaSuoXie().equals(mCheckedServer.getAreaSuoXie())) {
                        mCheckedServer.setCurrentChoose(1);
                    }
                } else {
                    if (MyApplication.selectedServer != null && MyApplication.selectedServer.getAreaSuoXie().equals(mCheckedServer.getAreaSuoXie())) {
                        mCheckedServer.setCurrentChoose(1);
                    }
                }
            }
            Logger.info("PingUtils", "-------------------------------分割线，ping结束-------------------------------------------");
            Intent pingFinishedIntent = new Intent();
            pingFinishedIntent.setAction("action_ping_finished");
            MyApplication.getContext().sendBroadcast(pingFinishedIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent pingFinishedIntent = new Intent();
            pingFinishedIntent.setAction("action_ping_finished");
            MyApplication.getContext().sendBroadcast(pingFinishedIntent);
        }
    }

    /**
     * Each bean's signal score and grade are set on the bean itself, and the bean is appended to
     * vipList.
     */
    private void groupBySignal(Set<ServerBean> vipSet, List<ServerBean> vipList) {
        if (vipSet == null || vipSet.size() == 0) {
            return;
        }
        if (vipList == null)
            vipList = new ArrayList<ServerBean>();
        int signalVeryBest = getSignalGradeBest();
        int signalVeryGood = getSignalGradeNormal();
        if (vipSet.size() > 0) {
            Iterator iterator = vipSet.iterator();
            float free_ping_index = getFreePingIndex();
            float vip_ping_index = getVipPingIndex();
            while (iterator.hasNext()) {
                ServerBean server = (ServerBean) iterator.next();
                int isVipServer = server.getIsVipServer();
                // A bean with isVipServer 0 uses the free coefficient, and any other value uses
                // the VIP one. Unlike the selection score, the delay is not raised to a floor
                // here.
                float pingIndex = isVipServer == 0 ? free_ping_index : vip_ping_index;
                int delay = server.getDelay();
                server.setSignalResult((int) (pingIndex * delay) + server.getLoad());
                int signalResultGrade = 1;
                int signalResult = server.getSignalResult();
                // Grades use two thresholds (defaults 230 and 350). With coefficient 1.5 and load
                // 20, a delay of 100 gives 170 and grade 3, a delay of 200 gives 320 and grade 2,
                // and 5000 gives 7520 and grade 1.
                if (signalResult <= signalVeryBest) {
                    signalResultGrade = 3;
                } else if (signalResult > signalVeryBest && signalResult <= signalVeryGood) {
                    signalResultGrade = 2;
                } else if (signalResult > signalVeryGood) {
                    signalResultGrade = 1;
                }
                server.setSignalResultGrade(signalResultGrade);
                vipList.add(server);
            }
            //按照同类型和类型按照信号强度排序的
            Collections.sort(vipList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ServerBean server1 = (ServerBean) o1;
                    ServerBean server2 = (ServerBean) o2;
                    return compareServers(server1, server2);
                }

                public int compareServers(ServerBean serverBean1, ServerBean serverBean2) {
                    int type1 = serverBean1.getIsVipServer();
                    int type2 = serverBean2.getIsVipServer();
                    int signalResult1 = serverBean1.getSignalResult();
                    int signalResult2 = serverBean2.getSignalResult();
                    int ret = 0;

                    if (type1 > type2) {
                        ret = 1;
                    } else if (type1 == type2) {
                        if (signalResult1 > signalResult2) {
                            ret = 1;
                        } else if (signalResult1 == signalResult2) {
                            ret = 0;
                        } else {
                            ret = -1;
                        }
                    } else {
                        ret = -1;
                    }
                    return ret;
                }
            });
        }
        //赋值信号强度级别
        float best_ratio = getBestRatio();
        int size = 0;
        int bestCount = 0;
        if (vipList != null && vipList.size() > 0) {
            size = vipList.size();
            // The first floor(size × ratio) entries of the sorted list are forced to grade 3
            // whatever their score. With 7 entries and the default 0.8, 5.6 floors to 5, so
            // entries 0 to 4 get grade 3.
            double tmpSizeBest = size * best_ratio;
            bestCount = (int) Math.floor(tmpSizeBest);
        }
        for (int j = 0; j < vipList.size(); j++) {
            ServerBean server = vipList.get(j);
            if (j < bestCount)
                server.setSignalResultGrade(3);
        }
        // Used only in the log text; a ratio of 0.8 gives 80.
        int best_ratio_int = (int) Math.floor(best_ratio * 100);
        if (vipList != null && vipList.size() > 0) {
            ServerBean first = vipList.get(0);
            if (first.getIsVipServer() == 0) {
                Logger.info("PingUtils", "免费服务器分组大小=" + size + "，取前" + best_ratio_int + "%=" + bestCount + "，前" + best_ratio_int + "%比例的显示为满格，后" + (100 - best_ratio_int) + "%显示当前真实信号");
            } else {
                Logger.info("PingUtils", "VIP服务器分组大小=" + size + "，取前" + best_ratio_int + "%=" + bestCount + "，前" + best_ratio_int + "%比例的显示为满格，后" + (100 - best_ratio_int) + "%显示当前真实信号");
            }
        }
    }

    /**
     * Ping指定ip，成功时返回平均延时时间，单位为毫秒，失败时返回5000
     */
    public int pingHost(String host) {
        int ret = 5000;
        if (host == null || "".equals(host))
            return ret;
        StringBuffer buffer = new StringBuffer();
        BufferedInputStream in = null;
        Process p = null;
        try {
            // Sends 4 echo requests with an overall deadline of 5 seconds. Reading stdout to
            // end-of-stream below waits for the process to exit.
            p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "4", "-w", "5", host});
            if (p == null)
                return ret;
            in = new BufferedInputStream(p.getInputStream());
            byte[] bytes = new byte[1024];
            int readCount = -1;
            while ((readCount = in.read(bytes)) != -1) {
                buffer.append(new String(bytes, 0, readCount));
            }
            if (buffer.length() > 0) {
                // Only the last output line is parsed. The usual summary line looks like "rtt
                // min/avg/max/mdev = 10.123/20.456/30.789/5.000 ms".
                String[] nodes = buffer.toString().split("\n");
                if (nodes.length > 0) {
                    String avgString = nodes[nodes.length - 1];
                    if (avgString.contains("avg")) {
                        // Searching for "/" from index 20 skips the slashes in the
                        // min/avg/max/mdev label. In the example it lands at 29, after the min
                        // value, and the text up to the next "." is "20", the average in whole
                        // milliseconds.
                        int sepIndex = avgString.indexOf("/", 20);
                        String avg = avgString.substring(sepIndex + 1, avgString.indexOf(".", sepIndex));
                        // If the line has another layout and parsing throws, the exception is
                        // caught and 5000 is kept.
                        ret = Integer.valueOf(avg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // destroy() stops the process if it is still running after an error.
            if (p != null)
                p.destroy();
        }
        return ret;
    }

    /**
     * 免费服务器ping最低延时，默认200
     */
    int getFreeBestDelay() {
        int server_delay = 200;
        try {
            // The default is kept only when no config is loaded or the getter throws. A loaded
            // value is used as it is, even 0.
            if (MyApplication.serverConfig != null) {
                server_delay = MyApplication.serverConfig.getServer_free_best_delay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_delay;
    }

    /**
     * 免费服务器ping系数，默认1.5
     */
    float getFreePingIndex() {
        float server_ping_index = 1.5f;
        try {
            if (MyApplication.serverConfig != null)
                server_ping_index = MyApplication.serverConfig.getServer_free_ping_index();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_ping_index;
    }

    /**
     * VIP服务器ping最低延时，默认100
     */
    int getVipBestDelay() {
        int server_delay = 100;
        try {
            if (MyApplication.serverConfig != null)
                server_delay = MyApplication.serverConfig.getServer_vip_best_delay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_delay;
    }

    /**
     * VIP服务器ping系数，默认1.5
     */
    float getVipPingIndex() {
        float server_ping_index = 1.5f;
        try {
            if (MyApplication.serverConfig != null)
                server_ping_index = MyApplication.serverConfig.getServer_vip_ping_index();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_ping_index;
    }

    /**
     * 重连次数，默认5
     */
    public static int getReconnectCount() {
        // Caps how many ranked servers selectFreeServers and selectVipServers copy into their
        // published lists.
        int server_reconnect_count = 5;
        try {
            if (MyApplication.serverConfig != null)
                server_reconnect_count = MyApplication.serverConfig.getServer_reconnect_count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_reconnect_count;
    }

    /**
     * 缓存时间，默认1800
     */
    public static int getCacheTime() {
        int server_cache_time = 1800;
        try {
            // As with the other settings, a loaded serverConfig always overrides the default.
            if (MyApplication.serverConfig != null)
                server_cache_time = MyApplication.serverConfig.getServer_cache_time();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_cache_time;
    }

    public static int getSignalGradeBest() {
        // Upper bound of signalResult for grade 3 in groupBySignal; the default is 230 when no
        // config is loaded.
        int server_signal_grade_best = 230;
        try {
            if (MyApplication.serverConfig != null)
                server_signal_grade_best = MyApplication.serverConfig.getServer_signal_grade_best();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_signal_grade_best;
    }

    public static int getSignalGradeNormal() {
        // Upper bound for grade 2; scores above it get grade 1. The default is 350.
        int server_signal_grade_normal = 350;
        try {
            if (MyApplication.serverConfig != null)
                server_signal_grade_normal = MyApplication.serverConfig.getServer_signal_grade_normal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_signal_grade_normal;
    }

    float getBestRatio() {
        // Fraction of the sorted recommend list, counted from the top, that is forced to grade 3;
        // the default is 0.8.
        float server_best_ratio = 0.8f;
        try {
            if (MyApplication.serverConfig != null)
                server_best_ratio = MyApplication.serverConfig.getServer_best_ratio();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_best_ratio;
    }


}
