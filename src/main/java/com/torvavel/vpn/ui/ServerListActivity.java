/*
 * Shows a selectable list of VPN servers built from the application-wide lists in MyApplication,
 * with one automatic entry placed at the top, and returns the tapped server to MainActivity as an
 * activity result. A refresh runs through mHandler: ApiClient.getServer replies with
 * msgAutoGetServer, parseServerList fills the shared VIP and free lists and saves a config JSON,
 * msgPing starts a ServerPinger, and msgRefresh (sent by the pinger or by the ping-finished
 * broadcast) stamps lastCheckTime and rebuilds the list. The bound VpnStateService supplies the
 * connection state. A refresh starts automatically only when the VPN is not connected. A refresh
 * confirmed while connected first starts CharonVpnService and then continues in handleStateChange
 * once the state becomes DISABLED. isRefreshDue allows a new request only after more than 30
 * seconds.
 */
package com.torvavel.vpn.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;
import com.torvavel.vpn.ui.bean.ServerConfigBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import unnamed.AesCrypto;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.Logger;
import unnamed.PreferenceUtils;
import unnamed.ResultCallback;
import unnamed.ServerListAdapter;
import unnamed.ServerPinger;

/**
 * 服务器列表页面
 */
public class ServerListActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {
    /**
     * Message codes handled by mHandler; they must stay distinct. msgRefresh is also handed to
     * ServerPinger as the code it replies with.
     */
    public static final int msgPing = 2;
    public static final int msgRefresh = 3;
    /**
     * Code that ApiClient.getServer uses to deliver its reply to mHandler; msg.obj carries the raw
     * JSON text, or null on failure.
     */
    final int msgAutoGetServer = 1;
    private LinearLayout footerLayout = null;
    private ListView listView;
    private ServerListAdapter adapter;
    /**
     * Backing list for the adapter. When it is built from the recommended servers, index 0 holds
     * autoServer and the recommended entries follow it.
     */
    private List<ServerBean> serverList = new ArrayList<ServerBean>();
    private LinearLayout serverFooterLayout;
    private PingFinishedReceiver pingReceiver = null;
    /**
     * Set when the user confirms a refresh while connected; handleStateChange consumes it once
     * when the state reaches DISABLED.
     */
    private Boolean refreshPending = false;
    /**
     * Result of isRefreshDue taken at the moment of confirmation, so the 30-second gate is
     * measured then, not when the VPN finishes disconnecting. Read only while refreshPending is
     * true.
     */
    private Boolean refreshAfterConnect;
    /**
     * Counts consecutive null replies from getServer. It is reset to 0 only by a reply with code
     * 0, so once three retries are used up, later null replies go straight to the fallback ping.
     */
    private int retryCount = 0;
    /**
     * A single instance created in initViews and reused: copyAutoServer overwrites its fields each
     * time, and the same object is inserted again at index 0 on each rebuild.
     */
    private ServerBean autoServer = null;
    public TextView refreshTextView;
    /**
     * Null until the binding completes and again after onServiceDisconnected; every use outside
     * the binding callback checks for null first.
     */
    private VpnStateService mService;

    /**
     * 绑定VPN状态服务
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        // Runs once the bind started in initViews completes. When the VPN is in any state other
        // than CONNECTED and a refresh is due, it shows the progress dialog and requests the list,
        // which starts the msgAutoGetServer chain in mHandler.
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            // Registering here makes stateChanged arrive for later state changes; the listener is
            // removed in onDestroy.
            mService.registerListener(ServerListActivity.this);//注册监听
            if (mService != null) {
                if (mService.getState() != VpnStateService.State.CONNECTED) {//VPN没有连接上
                    if (isRefreshDue()) {//调用getServer接口刷新
                        AppUtils.showProgressDialog(ServerListActivity.this, AppUtils.getString(R.string.loading), true);
                        ApiClient.getServer(mHandler, msgAutoGetServer);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        this.setContentView(R.layout.server_list_activity);
        this.initViews();
    }

    /**
     * 初始化UI组件
     *
     * @Title: initViews
     */
    void initViews() {
        // Must exist before copyAutoServer runs further down in this method, because that method
        // writes into it.
        autoServer = new ServerBean();
        // The binding is asynchronous, so mService stays null for the rest of initViews and the
        // listeners below must allow for that.
        bindService(new Intent(ServerListActivity.this, VpnStateService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        refreshTextView = (TextView) findViewById(R.id.refresh_tv);
        refreshTextView.setOnClickListener(this);
        footerLayout = (LinearLayout) this.findViewById(R.id.footer_layout);
        footerLayout.setOnClickListener(this);
        serverFooterLayout = (LinearLayout) this.findViewById(R.id.server_footer_layout);
        listView = (ListView) this.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The early return below exits the whole method, so neither analytics event is
                // sent for a tap made while connecting.
                try {
                    if (mService != null) {
                        if (mService.getState() == VpnStateService.State.CONNECTING) {//当前正在连接VPN，不能切换服务器
                            return;
                        }
                    }
                    MobclickAgent.onEvent(ServerListActivity.this, "to_vip_click");
                    // Position 0 is autoServer whenever the list was built from the recommended
                    // servers.
                    ServerBean item = (ServerBean) listView.getAdapter().getItem(position);
                    // Both branches rebuild MyApplication.favoriteServerList from the same-area
                    // entries of a shared list: the VIP branch reads defaultServerList (filled by
                    // parseVipServers) and the free branch reads MyApplication.serverList (filled
                    // by parseFreeServers).
                    if (item.getIsVipServer() == 1) {//当前所选择的是VIP服务器
                        if (AppUtils.isVipActive()) {//当前是VIP版本+所选择的是VIP服务器
                            //重置
                            List<ServerBean> bList = new ArrayList<ServerBean>();
                            if (MyApplication.favoriteServerList == null) {//初始化优选列表
                                MyApplication.favoriteServerList = new ArrayList<ServerBean>();
                            }
                            //清空
                            if (MyApplication.favoriteServerList != null && MyApplication.favoriteServerList.size() > 0) {
                                MyApplication.favoriteServerList.clear();
                            }
                            if (MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > 0) {//VIP服务器列表中有值
                                // Matches by getAreaSuoXie of the tapped item and keeps list
                                // order, so the first matches in the parsed order are the ones
                                // kept.
                                for (int i = 0; i < MyApplication.defaultServerList.size(); i++) {
                                    ServerBean sBean = MyApplication.defaultServerList.get(i);
                                    if (item.getAreaSuoXie().equals(sBean.getAreaSuoXie())) {//与所选服务器同一地区
                                        bList.add(sBean);
                                    }
                                }
                                //优选ping
                                int bSize = bList.size();
                                // Only the first getReconnectCount() same-area servers, in list
                                // order, become favourites. For example, with 5 matches and a
                                // maximum of 3, the first 3 are used; with 2 matches, both are
                                // used.
                                int count = ServerPinger.getReconnectCount();
                                if (bSize <= count) {//小于优选的最大个数
                                    count = bSize;
                                }
                                for (int i = 0; i < count; i++) {
                                    ServerBean sBean = bList.get(i);
                                    MyApplication.favoriteServerList.add(sBean);
                                }
                                MyApplication.manualServerIndex = 0;//重置为0
                            }
                            // Clears the flag on every row of this screen's list so that only the
                            // tapped item is marked before it is returned.
                            for (int i = 0; i < serverList.size(); i++) {//标志所有服务器未选中
                                (serverList.get(i)).setCurrentChoose(0);
                            }
                            item.setCurrentChoose(1);//标志该服务器
                            // Both the VIP and the free path return isAutoServer as 1 together
                            // with the tapped ServerBean under "serverBean", using
                            // MainActivity.RESULT_SERVER_CHOSEN.
                            Intent intent = new Intent();
                            intent.putExtra("isAutoServer", 1);
                            intent.putExtra("serverBean", item);
                            ServerListActivity.this.setResult(MainActivity.RESULT_SERVER_CHOSEN, intent);
                            ServerListActivity.this.finish();
                        } else {//当前是普通版本+所选择VIP服务器
                            Intent intent = new Intent();
                            intent.setClass(ServerListActivity.this, PayTypeActivity.class);
                            startActivity(intent);
                        }
                    } else {//当前所选择的是免费服务器
                        //重置
                        List<ServerBean> bList = new ArrayList<ServerBean>();
                        if (MyApplication.favoriteServerList == null) {//初始优选列表
                            MyApplication.favoriteServerList = new ArrayList<ServerBean>();
                        }
                        //清空
                        if (MyApplication.favoriteServerList != null && MyApplication.favoriteServerList.size() > 0) {
                            MyApplication.favoriteServerList.clear();
                        }
                        // When the free list is empty or null, favoriteServerList stays empty
                        // after the clear above and manualServerIndex keeps its old value, yet the
                        // tapped item is still returned.
                        if (MyApplication.serverList != null && MyApplication.serverList.size() > 0) {
                            for (int i = 0; i < MyApplication.serverList.size(); i++) {
                                ServerBean sBean = MyApplication.serverList.get(i);
                                if (item.getAreaSuoXie().equals(sBean.getAreaSuoXie())) {//与所选服务器同一地区
                                    bList.add(sBean);
                                }
                            }
                            if (bList != null && bList.size() > 0) {
                                //优选ping
                                int bSize = bList.size();
                                int count = ServerPinger.getReconnectCount();
                                if (bSize <= count) {//小于优选的最大个数
                                    count = bSize;
                                }
                                for (int i = 0; i < count; i++) {
                                    ServerBean sBean = bList.get(i);
                                    MyApplication.favoriteServerList.add(sBean);
                                }
                                MyApplication.manualServerIndex = 0;//重置为0
                            }
                        }
                        for (int i = 0; i < serverList.size(); i++) {//标志所有服务器未选中
                            (serverList.get(i)).setCurrentChoose(0);
                        }
                        item.setCurrentChoose(1);//标志该服务器
                        Intent intent = new Intent();
                        intent.putExtra("isAutoServer", 1);
                        intent.putExtra("serverBean", item);
                        ServerListActivity.this.setResult(MainActivity.RESULT_SERVER_CHOSEN, intent);//选择服务器结束
                        ServerListActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Any exception in the selection is only printed; the second event below is
                    // still sent, including after finish() has been called.
                    e.printStackTrace();
                }
                try {
                    MobclickAgent.onEvent(ServerListActivity.this, "manual_choose_server_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A non-empty recommended list means an earlier getServer succeeded. Otherwise the adapter
        // starts with no list and gets one only through refreshServerList after a later refresh.
        if (MyApplication.recommendServerList != null && MyApplication.recommendServerList.size() > 0) {//之前已经请求了getServer接口
            for (int i = 0; i < MyApplication.recommendServerList.size(); i++) {
                ServerBean recommendServer = MyApplication.recommendServerList.get(i);
                // The current choice is re-marked by area only when connectMode is 0. Otherwise
                // the recommended entries keep their earlier flags.
                if (MyApplication.connectMode == 0) {
                    recommendServer.setCurrentChoose(0);//默认所有线路没有选中
                    if (MyApplication.currentServer != null && (MyApplication.currentServer.getAreaSuoXie()).equals(recommendServer.getAreaSuoXie())) {//设置当前线路选中
                        recommendServer.setCurrentChoose(1);
                    }
                }
                // The shared objects themselves are added, so the flag changes above also show in
                // MyApplication.recommendServerList.
                serverList.add(recommendServer);
            }
            // The two tier checks below are mutually exclusive, so exactly one auto entry goes to
            // index 0. When the tier list is empty, a fresh bean whose area is "MR" is copied
            // instead, so the entry is present even before any ping.
            if (MyApplication.isVip) {//VIP版本
                if (MyApplication.vipServerList != null && MyApplication.vipServerList.size() > 0) {
                    copyAutoServer(MyApplication.vipServerList.get(0));
                } else {
                    ServerBean serverBean = new ServerBean();
                    serverBean.setAreaSuoXie("MR");
                    copyAutoServer(serverBean);
                }
                serverList.add(0, autoServer);
            }
            if (!MyApplication.isVip) {//普通版本
                if (MyApplication.freeServerList != null && MyApplication.freeServerList.size() > 0) {
                    copyAutoServer(MyApplication.freeServerList.get(0));
                } else {
                    ServerBean serverBean = new ServerBean();
                    serverBean.setAreaSuoXie("MR");
                    copyAutoServer(serverBean);
                }
                serverList.add(0, autoServer);
            }
            // The second argument passed here is null, and the VIP flag lets the adapter know the
            // user's tier.
            adapter = new ServerListAdapter(this, null, serverList, MyApplication.isVip);
        } else {
            adapter = new ServerListAdapter(this, null, null, MyApplication.isVip);
        }
        listView.setAdapter(adapter);
        // Each "action_ping_finished" broadcast becomes msgRefresh in mHandler. The receiver is
        // unregistered in onDestroy.
        pingReceiver = new PingFinishedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_ping_finished");
        registerReceiver(pingReceiver, intentFilter);
    }

    /**
     * Rebuilds serverList from the recommended servers after a ping round. Unlike initViews it
     * leaves the current-choice flags untouched, and it adds the auto entry only when the user's
     * tier list is non-empty. When the recommended list is empty, the old contents are handed to
     * the adapter again.
     */
    private void refreshServerList() {
        if (MyApplication.recommendServerList != null && MyApplication.recommendServerList.size() > 0) {
            // Cleared first so that repeated refreshes do not stack duplicate entries.
            serverList.clear();
            for (int i = 0; i < MyApplication.recommendServerList.size(); i++) {
                ServerBean recommendServer = MyApplication.recommendServerList.get(i);
                serverList.add(recommendServer);
            }
            if (MyApplication.isVip && MyApplication.vipServerList != null && MyApplication.vipServerList.size() > 0) {
                copyAutoServer(MyApplication.vipServerList.get(0));
                serverList.add(0, autoServer);
            } else if (!MyApplication.isVip && MyApplication.freeServerList != null && MyApplication.freeServerList.size() > 0) {
                copyAutoServer(MyApplication.freeServerList.get(0));
                serverList.add(0, autoServer);
            }
        }
        if (adapter != null) {
            adapter.setServers(serverList);
        }
    }

    /**
     * 返回
     *
     * @param view
     */
    public void OnClickBar(View view) {
        // Only btn_back is handled; finishing without setResult leaves the caller with the default
        // canceled result.
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_tv:
                // The break skips the analytics event further down, so offline taps are not
                // counted.
                if (!AppUtils.isNetworkConnected(this)) {
                    AppUtils.showNetworkDisabledDialog(this);
                    break;
                } else {
                    // While connected, nothing is fetched directly. After the dialog callback,
                    // CharonVpnService is started and the rest happens in handleStateChange when
                    // the state service reports DISABLED. The callback does not examine its code
                    // or result.
                    if (mService != null && mService.getState() == VpnStateService.State.CONNECTED) {
                        AppUtils.showUpgradeDialog(true, this, AppUtils.getString(R.string.dialog_refresh_cancel), AppUtils.getString(R.string.dialog_refresh_sure),
                                AppUtils.getString(R.string.dialog_refresh_content), null, null, new ResultCallback() {
                                    @Override
                                    public void onResult(int code, Object result) {
                                        AppUtils.showProgressDialog(ServerListActivity.this, AppUtils.getString(R.string.loading), true);
                                        refreshPending = true;
                                        MyApplication.vipLevel = 1;
                                        // Captured now and used later by handleStateChange to
                                        // choose between a real request and a short dialog.
                                        refreshAfterConnect = isRefreshDue();
                                        Intent intent = new Intent(ServerListActivity.this, CharonVpnService.class);
                                        startService(intent);
                                    }
                                });
                    } else {
                        // When not due, the dialog still appears for 1.5 seconds without a
                        // request. For example, with the last check 20 seconds ago, diff is 20,
                        // which is not above 30, so no request is sent.
                        AppUtils.showProgressDialog(this, AppUtils.getString(R.string.loading), true);
                        if (isRefreshDue()) {
                            ApiClient.getServer(mHandler, msgAutoGetServer);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    AppUtils.dismissProgressDialog();
                                }
                            }, 1500);
                        }
                    }
                }
                try {
                    MobclickAgent.onEvent(this, "refresh_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The footer is hidden for VIP users in onResume and otherwise leads to the payment
            // screen.
            case R.id.footer_layout:
                Intent intent = new Intent();
                intent.setClass(ServerListActivity.this, PayTypeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Due when lastCheckTime was never stamped (0 or less) or when more than 30 whole seconds have
     * passed. Integer division truncates, so 30.9 s gives 30 and is not due, while 31 s is due.
     * lastCheckTime is stamped only when msgRefresh is handled.
     */
    private Boolean isRefreshDue() {
        Boolean result = false;
        if (MyApplication.lastCheckTime <= 0) {
            result = true;
        } else {
            long nowTime = System.currentTimeMillis();
            long diff = (nowTime - MyApplication.lastCheckTime) / 1000;
            if (diff > 30) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Called by VpnStateService through the listener registered in onServiceConnected.
     */
    @Override
    public void stateChanged() {
        handleStateChange();
    }

    /**
     * VPN连接状态发送变化时的处理
     */
    public void handleStateChange() {
        // If mService has become null, the call below throws and the exception is caught and
        // printed.
        try {
            VpnStateService.State state = mService.getState();
            // Any error state skips all handling, so refreshPending stays set until a DISABLED
            // state without an error arrives.
            if (!hasError(mService.getErrorState())) {
                switch (state) {
                    case DISABLED:
                        // Consumed once: refreshPending is cleared whichever branch runs, so later
                        // disconnects do not trigger another fetch.
                        if (refreshPending) {//用户确认刷新后VPN已断开
                            if (refreshAfterConnect) {//需要调用getServer接口刷新
                                ApiClient.getServer(mHandler, msgAutoGetServer);
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        AppUtils.dismissProgressDialog();
                                    }
                                }, 1500);
                            }
                            refreshPending = false;
                        }
                        break;
                    // The other states need no action on this screen.
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTING:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every state other than NO_ERROR counts as an error.
     */
    private boolean hasError(VpnStateService.ErrorState errorState) {
        return errorState != VpnStateService.ErrorState.NO_ERROR;
    }


    /**
     * 处理getServer接口请求
     *
     * @param _handler
     * @param jsonInfo
     * @Title: parseServerList
     */
    public void parseServerList(Handler _handler, String jsonInfo) {
        // Returns without dismissing the progress dialog.
        if (jsonInfo == null || "".equals(jsonInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            // optInt gives 0 for a missing key, so a reply without "code" takes the success path.
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            if (code == 0) {//处理服务器列表
                retryCount = 0;
                // Collects what is persisted under "server_config": cache_time, reconnect_count,
                // signal_grade when present, and the vip and free objects with their ip values
                // replaced by the decrypted ones.
                JSONObject serverConigJson = new JSONObject();
                // A new ServerConfigBean replaces the old one on each success, so a field absent
                // from the reply keeps the bean's default instead of the previous value.
                MyApplication.serverConfig = new ServerConfigBean();
                int cacheTime = jsonObject.optInt("cache_time");
                int reconnect_count = jsonObject.optInt("reconnect_count");
                MyApplication.serverConfig.setServer_cache_time(cacheTime);
                MyApplication.serverConfig.setServer_reconnect_count(reconnect_count);
                serverConigJson.put("cache_time", MyApplication.serverConfig.getServer_cache_time());
                serverConigJson.put("reconnect_count", MyApplication.serverConfig.getServer_reconnect_count());
                // Both grades are read only when the object is present; a missing "best" or
                // "normal" becomes 0.
                JSONObject signalGrade = jsonObject.optJSONObject("signal_grade");
                if (signalGrade != null) {
                    int best = signalGrade.optInt("best");
                    int normal = signalGrade.optInt("normal");
                    MyApplication.serverConfig.setServer_signal_grade_best(best);
                    MyApplication.serverConfig.setServer_signal_grade_normal(normal);
                    serverConigJson.put("signal_grade", signalGrade);
                }
                //VIP服务器列表
                JSONObject vipObject = jsonObject.optJSONObject("vip");
                if (vipObject != null) {
                    parseVipServers(vipObject, serverConigJson);
                }
                JSONObject freeObject = jsonObject.optJSONObject("free");
                if (freeObject != null) {
                    parseFreeServers(freeObject, serverConigJson);
                }
                //保存到缓存
                if (serverConigJson.length() > 0) {
                    // Written after both tiers are parsed, so the stored vip and free objects
                    // already hold the decrypted ip values.
                    PreferenceUtils.putString("server_config", serverConigJson.toString());//设置配置信息
                }
                // Goes to the handler passed in; callers in this class pass mHandler, which starts
                // the ping round.
                _handler.sendEmptyMessage(msgPing);//发送PING消息，开始派遣检测服务器
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "success");
                    MobclickAgent.onEvent(this, "get_server", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A non-zero code only closes the dialog and logs a failure event; no retry is
                // made.
                AppUtils.dismissProgressDialog();
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "fail");
                    map.put("reason", "获取服务器列表接口失败ErrorCode=0x23");
                    MobclickAgent.onEvent(this, "get_server", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A parse failure closes the dialog and logs a failure event, and no ping round
            // follows.
            e.printStackTrace();
            Logger.info("ServerListActivity", "获取服务器列表接口失败2");
            AppUtils.dismissProgressDialog();
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("result", "fail");
                map.put("reason", "获取服务器列表接口失败ErrorCode=0x24");
                MobclickAgent.onEvent(this, "get_server", map);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //VIP服务器列表
    private void parseVipServers(JSONObject vipObject, JSONObject serverConigJson) {
        // The vip object is stored by reference before its entries are changed, so the decrypted
        // ip written back into each entry below is the value that gets saved.
        if (vipObject == null || vipObject.length() == 0) {
            return;
        } else {
            try {
                serverConigJson.put("vip", vipObject);
                int best_delay = vipObject.optInt("best_delay");
                // optDouble returns NaN for a missing or non-numeric key, so a missing index is
                // skipped.
                Double ping_index = vipObject.optDouble("ping_index");
                if (!ping_index.isNaN()) {
                    // The value goes through its string form to become a float.
                    float p = Float.valueOf(String.valueOf(ping_index));
                    MyApplication.serverConfig.setServer_vip_ping_index(p);
                }
                MyApplication.serverConfig.setServer_vip_best_delay(best_delay);
                // The shared list is replaced only when the reply has a non-empty servers array;
                // otherwise the earlier VIP list stays.
                JSONArray arrays = vipObject.optJSONArray("servers");
                if (arrays != null && arrays.length() > 0) {//有服务器列表
                    if (MyApplication.defaultServerList == null)//初始化VIP服务器列表
                        MyApplication.defaultServerList = new ArrayList<ServerBean>();
                    if (MyApplication.defaultServerList.size() > 0) {
                        MyApplication.defaultServerList.clear();//清空
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (int j = 0; j < arrays.length(); j++) {
                        ServerBean serverBean = new ServerBean();
                        // A non-object entry throws here; the catch below leaves the list with the
                        // entries added so far.
                        JSONObject object = (JSONObject) arrays.get(j);
                        String ip = object.optString("ip");
                        int load = object.optInt("load");
                        String rUrl = AesCrypto.decryptPayload(ip);//解密ip
                        String area = object.optString("area");
                        // Only VIP entries get this flag; free entries keep whatever the bean
                        // holds by default.
                        serverBean.setIsVipServer(1);//是VIP服务器
                        serverBean.setIp(rUrl);
                        serverBean.setLoad(load);
                        serverBean.setAreaSuoXie(area);
                        object.put("ip", serverBean.getIp());
                        MyApplication.defaultServerList.add(serverBean);//放到服务器列表中
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //免费服务器列表
    private void parseFreeServers(JSONObject freeObject, JSONObject serverConigJson) {
        if (freeObject == null || freeObject.length() == 0) {
            return;
        } else {
            try {
                serverConigJson.put("free", freeObject);
                int best_delay = freeObject.optInt("best_delay");
                // Unlike the VIP branch, any present value is accepted. A non-numeric string makes
                // Float.valueOf throw, and the catch then skips the best delay and the whole
                // server list. For example, "1.5" becomes 1.5f, while "abc" aborts parsing of the
                // free tier.
                Object ping_index = freeObject.opt("ping_index");
                if (ping_index != null) {
                    float p = Float.valueOf(String.valueOf(ping_index));
                    MyApplication.serverConfig.setServer_free_ping_index(p);
                }
                MyApplication.serverConfig.setServer_free_best_delay(best_delay);
                JSONArray arrays = freeObject.optJSONArray("servers");
                // An empty or missing array keeps the previous free list.
                if (arrays != null && arrays.length() > 0) {//有服务器列表
                    if (MyApplication.serverList == null)//初始化免费服务器列表
                        MyApplication.serverList = new ArrayList<ServerBean>();
                    if (MyApplication.serverList.size() > 0) {
                        MyApplication.serverList.clear();//清空
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (int j = 0; j < arrays.length(); j++) {
                        ServerBean serverBean = new ServerBean();
                        JSONObject object = (JSONObject) arrays.get(j);
                        String ip = object.optString("ip");
                        int load = object.optInt("load");
                        String rUrl = AesCrypto.decryptPayload(ip);//解密ip
                        String area = object.optString("area");
                        serverBean.setIp(rUrl);
                        serverBean.setLoad(load);
                        serverBean.setAreaSuoXie(area);
                        object.put("ip", serverBean.getIp());
                        MyApplication.serverList.add(serverBean);//放到服务器列表中
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, which includes returning from PayTypeActivity.
        if (MyApplication.isVip) {
            serverFooterLayout.setVisibility(View.GONE);
        } else {
            serverFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls sit in try blocks because unbinding or unregistering something not registered
        // throws IllegalArgumentException. The state listener is removed while mService is set.
        try {
            if (mService != null) {
                mService.unregisterListener(this);
            }
            unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (pingReceiver != null) {
                unregisterReceiver(pingReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the default constructor during field initialisation, so it uses the looper of
     * the thread that builds the activity, and the UI updates below run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgAutoGetServer://调用了getServer接口
                    if (msg.obj != null) {
                        parseServerList(mHandler, msg.obj.toString());//解析返回结果
                    } else {
                        Logger.info("ServerListActivity", "msg_auto_get_server 获取服务器列表接口失败");
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取服务器列表接口失败ErrorCode=0x25");
                            MobclickAgent.onEvent(ServerListActivity.this, "get_server", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Retries are posted for retryCount 0, 1 and 2, three extra requests in
                        // all. The fourth null reply in a row reaches the else branch.
                        if (retryCount < 3) {//重试获取服务器列表
                            mHandler.post(new Runnable() {
                                public void run() {
                                    ApiClient.getServer(mHandler, msgAutoGetServer);
                                }
                            });
                            retryCount++;
                        } else {//重试3次后依旧失败，且有服务器列表
                            // With no free servers to ping, the chain ends here and only the
                            // dialog is closed.
                            if (MyApplication.serverList == null || MyApplication.serverList.size() == 0) {
                                AppUtils.dismissProgressDialog();
                                return;
                            }
                            Logger.info("ServerListActivity", "获取服务器列表接口失败 sendEmptyMessage MSG_PING");
                            mHandler.sendEmptyMessage(msgPing);
                        }
                    }
                    break;
                // The list is pinged only when not connected; a null mService does not block it.
                case msgPing:
                    //需要判断vpn状态，当前 VPN已连接不能派遣
                    if (mService != null) {
                        // Pinging is skipped while connected. In that case no msgRefresh follows
                        // from here, so the progress dialog is closed and lastCheckTime is left
                        // as it is.
                        if (mService.getState() == VpnStateService.State.CONNECTED) {//已经连上VPN了，不用再派发
                            AppUtils.dismissProgressDialog();
                            return;
                        }
                    }
                    // A new pinger is made for each round and replies to mHandler with msgRefresh.
                    ServerPinger serverPinger = new ServerPinger(mHandler, msgRefresh);
                    serverPinger.startPingIfServers();//派遣服务器列表
                    break;
                case msgRefresh:
                    // This stamp is what isRefreshDue compares against, so it is set even when the
                    // list is not rebuilt below.
                    MyApplication.lastCheckTime = System.currentTimeMillis();
                    AppUtils.dismissProgressDialog();
                    if (mService != null) {
                        // The list is rebuilt only when neither connected nor connecting, and not
                        // at all while mService is null.
                        if (mService.getState() != VpnStateService.State.CONNECTED && mService.getState() != VpnStateService.State.CONNECTING) {
                            refreshServerList();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 精选完成在UI线程中执行刷新
     *
     * @ClassName: PingFinishedReceiver
     */
    class PingFinishedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver sees every intent that matches its
            // filter.
            if ("action_ping_finished".equals(intent.getAction())) {
                mHandler.sendEmptyMessage(msgRefresh);
            }
        }
    }

    /**
     * Copies the delay, ip, VIP flag, load and ping results from the source, but the area is
     * always replaced by "MR", so the source area does not remain. The flag can only be set to 1
     * here and is never cleared. With connectMode 0 it is set when there is no current server or
     * when the current server's area equals "MR"; in any other mode it is set when the selected
     * server's area equals "MR".
     */
    private void copyAutoServer(ServerBean serverBean) {
        if (serverBean != null) {
            try {
                autoServer.setAreaSuoXie(serverBean.getAreaSuoXie());
                autoServer.setYouxuanResult(serverBean.getYouxuanResult());
                autoServer.setSignalResultGrade(serverBean.getSignalResultGrade());
                autoServer.setAreaSuoXie("MR");
                if (MyApplication.connectMode == 0) {
                    if (MyApplication.currentServer != null && (MyApplication.currentServer.getAreaSuoXie()).equals(autoServer.getAreaSuoXie())) {//当前线路选中
                        autoServer.setCurrentChoose(1);
                    } else if (MyApplication.currentServer == null) {//没有当前线路
                        autoServer.setCurrentChoose(1);
                    }
                } else {
                    if (MyApplication.selectedServer != null && (MyApplication.selectedServer.getAreaSuoXie()).equals(autoServer.getAreaSuoXie())) {//设置当前线路选中
                        autoServer.setCurrentChoose(1);
                    }
                }
                autoServer.setDelay(serverBean.getDelay());
                autoServer.setIp(serverBean.getIp());
                autoServer.setIsVipServer(serverBean.getIsVipServer());
                autoServer.setLoad(serverBean.getLoad());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
