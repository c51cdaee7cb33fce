package com.torvavel.vpn.ui;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ShareBean;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONObject;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.PreferenceUtils;
import unnamed.ResultCallback;
import unnamed.ServerPinger;

public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

    /**
     * On connect, the activity registers as a listener before handleVpnState runs, so later state
     * changes are delivered here too.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService is cleared on disconnect. Handler cases check it for null before reading
            // the state.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            mService.registerListener(MainActivity.this);
            mService.getState();
            handleVpnState();
        }
    };
    Boolean isMember = false;
    TextView notifyText = null;
    private AdView adView;
    private LinearLayout bottomAdLayout;
    private int connectCount = 0;
    ConnectState connectState = ConnectState.start_connect;
    private Boolean checkingPurchase = false;
    private Boolean adShown = false, configRequested = false,
            isAutoRenew = false, connectPending = false, adDismissed = false,
            fullScreenAdFailed = false, isAdShown = false,
            customAdClicked = false, closeFullScreenClicked = false,
            customAdError = false, bannerShown = false, disconnectRequested = false,
            isSwitching = false;
    private Boolean adRequested = false, pendingResume = false, pendingRefresh = false;
    private long connectStartTime, connectEndTime, connectedTime;
    public static boolean autoConnect = false;
    public static Boolean sharedFlag = false;
    public static boolean pendingFlag = false;
    private InterstitialAd interstitialAd;
    private VpnStateService mService;
    private DrawerLayout drawerLayout;
    private ImageView statusImage = null;
    private TextView titleText = null, contentText = null;
    private ActionReceiver actionReceiver = null;
    private Bundle savedState;
    private long errorConnectionCount;
    long elapsedTime;
    long bytesIn = 20000, bytesOut = 5000;
    private RelativeLayout connectionLayout;

    private LinearLayout customFullScreenAdLayout;

    private LinearLayout adContainer = null;
    /**
     * Holds the help entry until the first drawer click. drawerClickListener updates it before
     * handling each click.
     */
    private int lastClickedId = R.id.rl_help;// 上次点击的ID

    /**
     * Values of msg.what handled in mHandler.
     */
    final int MSG_GET_CONFIG = 11, MSG_GET_SHARE_CONFIG = 12,
            MSG_REFRESH_UI = 13, MSG_GET_SERVER_LIST = 22, MSG_VIP_RENEW = 23,
            MSG_GET_USER_GROUP = 31, MSG_GET_PRODUCT = 32,
            MSG_VERIFY_GOOGLE_PAY = 33, MSG_PAY_RESULT = 34, MSG_RUN_BACKGROUND_TASK = 35,
            MSG_CHECK_MEMBER = 36;
    private Animation fadeInAnimation, fadeOutAnimation;
    private int failCount = 0, successCount = 0,
            retryCount = 0;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours and well inside int range.
     */
    private int TIME = 2 * 60 * 60 * 1000;// 2小时 单位ms
    TextView stateText = null;
    ImageView stateIcon = null;

    /**
     * 点击UI按钮处理
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_menu:
                    drawerLayout.openDrawer(Gravity.LEFT);
                    break;

                case R.id.vip_iv:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, PayTypeActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 侧边栏按钮处理
     */
    private View.OnClickListener drawerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Upgrade mode "2" with a matching device hash blocks every drawer action,
                // including closing the drawer, and shows the upgrade dialog instead. The return
                // also leaves lastClickedId unchanged. If this check throws, the click is handled
                // normally.
                if (MyApplication.config != null && "2".equals(MyApplication.config.getUpgrade())) {
                    String d = AppUtils.getDeviceIdHash(MyApplication.getContext());
                    if (MyApplication.deviceIdHash.equals(d)) {
                        AppUtils.showUpgradeDialog(true, MainActivity.this,
                                AppUtils.getString(R.string.dialog_later_on_update),
                                AppUtils.getString(R.string.dialog_update),
                                MyApplication.config.getUpgrade_message(), null, null,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, Object result) {
                                        AppUtils.showProgressDialog(MainActivity.this,
                                                AppUtils.getString(R.string.dialog_downloading_tips),
                                                true);
                                        // Cases 14, 15 and 16 of mHandler show the download
                                        // progress, open the installer or report the failure.
                                        ApiClient.checkUpgrade(mHandler);
                                    }
                                });
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recorded before the switch, so ids that fall to the default case are stored as well.
            lastClickedId = v.getId();
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.left_close_img:
                    //关闭侧边栏
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    break;
                case R.id.to_free_ll:
                    try {
                        // startActivity comes first in the same try, so the event is logged only
                        // if the screen opened.
                        intent.setClass(MainActivity.this, FreePremiumActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(MainActivity.this, "left_to_free_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_promotions:
                    //优惠信息
                    try {
                        // Navigation and the Umeng event have separate try blocks, so a failed
                        // startActivity still records the click.
                        intent.setClass(MainActivity.this, PromotionsActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MobclickAgent.onEvent(MainActivity.this, "left_promotions_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_vip:
                    //会员中心
                    try {
                        // The event is logged only if MyAccountActivity opened without throwing.
                        intent.setClass(MainActivity.this, MyAccountActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(MainActivity.this, "my_account_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_help:
                    //帮助中心
                    try {
                        // Tracking shares a try block with startActivity, so if tracker or
                        // sessionHelper throws, the help screen does not open. The Umeng event
                        // below has its own try and is sent either way.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Help")
                                .build());
                        Bundle bundle = new Bundle();
                        bundle.putString("action_name", "Help");
                        sessionHelper.logEvent("action_Help", bundle);
                        intent.setClass(MainActivity.this, HelpActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MobclickAgent.onEvent(MainActivity.this, "help_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_rate:
                    //评价
                    try {
                        // If either analytics call throws, openAppMarket is skipped. The Umeng
                        // event below is still sent.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Rate")
                                .build());
                        Bundle bundle = new Bundle();
                        bundle.putString("action_name", "Rate");
                        sessionHelper.logEvent("action_Rate", bundle);
                        openAppMarket();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MobclickAgent.onEvent(MainActivity.this, "rate_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_share:
                    //分享给好友
                    try {
                        // As with help, a failing analytics call here keeps ShareActivity from
                        // opening.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Share")
                                .build());
                        Bundle bundle = new Bundle();
                        bundle.putString("action_name", "Share");
                        sessionHelper.logEvent("action_Share", bundle);
                        intent.setClass(MainActivity.this, ShareActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MobclickAgent.onEvent(MainActivity.this, "share_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_feedback:
                    //反馈意见
                    try {
                        // As with help, a failing analytics call here keeps FeedbackActivity from
                        // opening.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Feedback")
                                .build());
                        Bundle bundle = new Bundle();
                        bundle.putString("action_name", "Feedback");
                        sessionHelper.logEvent("action_Feedback", bundle);
                        intent.setClass(MainActivity.this, FeedbackActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MobclickAgent.onEvent(MainActivity.this, "feedback_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    Animation connectRotateAnimation = null;
    boolean animating = false;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the activity, which is the main thread. This is why cases can touch views directly.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases use bare numbers. 11, 12, 22, 23 and 31 to 36 equal the MSG_ constants above,
            // and 13 equals MSG_REFRESH_UI. Every reply case reads arg1 the same way: 200 means
            // obj holds the body, 801 means failure with an optional detail text in obj, and any
            // other value is an error code that is logged.
            switch (msg.what) {
                case 11:
                    // 配置信息返回
                    if (msg.arg1 == 200) {
                        // An empty 200 body is treated like a failed request: the ad config is
                        // loaded anyway and configRequested is cleared.
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取配置信息,升级提示、广告、通知接口失败 initAdmod ErrorCode=0x22");
                            loadAdConfig();

                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "获取配置信息接口失败ErrorCode=0x22");
                                MobclickAgent.onEvent(MainActivity.this, "get_config", map);
                                configRequested = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            handleConfigResponse(msg.obj.toString());
                            refreshPromoVisibility();
                        }
                    } else if (msg.arg1 == 801) {
                        configRequested = false; // 允许再次获取
                        Logger.info("MainActivity", "获取配置信息接口失败  ErrorCode="
                                + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取配置信息接口失败  异常信息="
                                    + msg.obj.toString());
                        }

                        loadAdConfig();

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取配置信息接口失败ErrorCode=0x22");
                            MobclickAgent.onEvent(MainActivity.this, "get_config", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This branch leaves configRequested set, so case 26 will not ask for the
                        // config again.
                        Logger.info("MainActivity", "获取用户的用户组与付费状态失败  ErrorCode="
                                + msg.arg1);
                        loadAdConfig();

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取配置信息接口失败ErrorCode=0x22");
                            MobclickAgent.onEvent(MainActivity.this, "get_config", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12:
                    // 分享配置
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取分享配置接口失败");

                        } else {
                            // Share config failures are only logged. Case 26 asks again whenever
                            // shareList is still empty.
                            parseShareConfig(mHandler, msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity", "获取分享配置接口失败  ErrorCode=" + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取分享配置接口失败  异常信息=" + msg.obj.toString());
                        }
                    } else {
                        Logger.info("MainActivity", "获取分享配置接口失败  ErrorCode=" + msg.arg1);
                    }
                    break;
                case 13:
                    try {
                        // Exceptions are caught so that a failing server selection does not end
                        // message handling.
                        selectServerAndStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 14:
                    // 更新下载进度
                    Logger.info("MainActivity", "Update_Download_Progress");
                    // autoConnect suppresses every upgrade dialog (progress, install and failure).
                    // Cases 15 and 16 still dismiss the progress dialog, so none is left open.
                    if (!autoConnect) {
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            String progress = msg.obj.toString();
                            AppUtils.showProgressDialog(
                                    MainActivity.this,
                                    AppUtils.getFormattedString(
                                            R.string.dialog_download_progress,
                                            progress), false);
                        }
                    }
                    break;
                case 15:// 升级下载成功
                    Logger.info("MainActivity", "Download_Finish");
                    AppUtils.dismissProgressDialog();
                    if (!autoConnect) {
                        try {
                            File apkFile = FileUtils.getUpgradeApkFileIfPresent();
                            // The installer opens only for an existing, non-empty file. A missing
                            // or zero-length file skips installation without any message.
                            if (apkFile != null && apkFile.exists() && apkFile.length() > 0) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(apkFile),
                                        "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 16:// 升级下载失败
                    Logger.info("MainActivity", "Download_Error");
                    AppUtils.dismissProgressDialog();
                    if (!autoConnect) {
                        AppUtils.showOkDialog(MainActivity.this,
                                AppUtils.getString(R.string.dialog_download_fail),
                                null, null, null);
                    }
                    break;
                case 17:
                    showScreenAd();
                    break;
                case 18:
                    Logger.info("MainActivity", "msg_to_get_server 获取服务器列表");
                    ApiClient.getServer(mHandler, MSG_GET_SERVER_LIST);
                    break;
                case 19:
                    // Push setup runs in two persisted steps: first the alias and tags, then the
                    // push token once SetTagSuccess is stored. Both flags live in preferences, so
                    // each step stops being repeated across launches once it has succeeded.
                    if (!PreferenceUtils.getBoolean("SetTagSuccess")) {
                        ApiClient.setAlias(tagAliasCallback);
                    } else {
                        if (!PreferenceUtils.getBoolean("regPushSuccess")) {
                            ApiClient.pushToken(mHandler, 20);
                        }
                    }
                    break;
                case 20:// 推送注册返回
                    // Success needs both arg1 200 and a JSON body whose code is 0. Only then is
                    // regPushSuccess stored, which makes case 19 stop sending the token.
                    if (msg.arg1 == 200
                            && msg.obj != null && !"".equals(msg.obj)) {
                        try {
                            JSONObject jsonObj = new JSONObject(msg.obj.toString());
                            int code = jsonObj.optInt("code");
                            if (code == 0) {
                                PreferenceUtils.putBoolean("regPushSuccess", true);
                            } else {
                                // failCount is shared with the failure branch below. Across both
                                // kinds of failure, at most four retries are scheduled, each 1 *
                                // 60 * 1000 = 60,000 ms (one minute) later.
                                if (failCount < 4) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApiClient.pushToken(mHandler, 20);
                                        }
                                    }, 1 * 60 * 1000);
                                    failCount++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (failCount < 4) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.pushToken(mHandler, 20);
                                }
                            }, 1 * 60 * 1000);
                            failCount++;
                        }
                    }
                    break;

                case 21:// 超时
                    // Cancels whatever connection attempt is in progress.
                    Logger.info("MainActivity", "mHandler cancelConnect连接超时");
                    cancelConnect();
                    break;
                case 22:// 获取服务器列表
                    Logger.info("MainActivity",
                            "-----------------------获取服务器列表接口返回");
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取服务器列表接口失败");

                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "获取服务器列表接口失败ErrorCode=0x25");
                                MobclickAgent.onEvent(MainActivity.this, "get_server", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Up to three retries are posted with no delay. retryCount is shared
                            // with the 801 and error branches below, so any mix of failures stops
                            // after three in total. After that, a cached MyApplication.serverList
                            // is pinged instead.
                            if (retryCount < 3) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiClient.getServer(mHandler,
                                                MSG_GET_SERVER_LIST);
                                    }
                                });
                                // Incrementing after post is fine, because the posted request runs
                                // only after this message has been handled.
                                retryCount++;
                            } else {
                                if (MyApplication.serverList == null
                                        || MyApplication.serverList.size() == 0) {
                                    // With no cached servers there is nothing to ping. The chain
                                    // stops here until 18 or 22 is sent again.
                                    return;
                                } else {
                                    Logger.info("MainActivity",
                                            "获取服务器列表接口失败 sendEmptyMessage MSG_PING");
                                    // Send MSG_PING message
                                    mHandler.sendEmptyMessage(25);
                                }
                            }
                        } else {
                            parseServerConfig(mHandler, msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity", "获取服务器列表接口失败  ErrorCode="
                                + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取服务器列表接口失败  异常信息="
                                    + msg.obj.toString());
                        }

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取服务器列表接口失败ErrorCode=0x25");
                            MobclickAgent.onEvent(MainActivity.this, "get_server", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (retryCount < 3) {
                            retryCount++;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.getServer(mHandler, MSG_GET_SERVER_LIST);
                                }
                            });
                        } else {
                            if (MyApplication.serverList == null
                                    || MyApplication.serverList.size() == 0) {
                                return;
                            } else {
                                Logger.info("MainActivity",
                                        "获取服务器列表接口失败 sendEmptyMessage MSG_PING");
                                // Send MSG_PING message
                                mHandler.sendEmptyMessage(25);
                            }
                        }
                    } else {
                        Logger.info("MainActivity", "获取服务器列表接口失败  ErrorCode="
                                + msg.arg1);

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取服务器列表接口失败ErrorCode=0x25");
                            MobclickAgent.onEvent(MainActivity.this, "get_server", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (retryCount < 3) {
                            retryCount++;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.getServer(mHandler, MSG_GET_SERVER_LIST);
                                }
                            });
                        } else {
                            if (MyApplication.serverList == null
                                    || MyApplication.serverList.size() == 0) {
                                return;
                            } else {
                                Logger.info("MainActivity",
                                        "获取服务器列表接口失败 sendEmptyMessage MSG_PING");
                                // Send MSG_PING message
                                mHandler.sendEmptyMessage(25);
                            }
                        }
                    }
                    break;
                case 23:// 免费用户续期返回
                    Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回");
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "免费用户续期接口失败  ErrorCode=0x16");
                            // Each renewal failure is reported twice, under "xuqi" and under
                            // "connect", so it also counts as a failed connection in the
                            // statistics.
                            showConnectFailure("0x16");

                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "免费用户续期接口失败ErrorCode=0x16");
                                MobclickAgent.onEvent(MainActivity.this, "xuqi", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "免费用户续期接口失败ErrorCode=0x16");
                                MobclickAgent.onEvent(MainActivity.this, "connect", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            handleXuqiResponse(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity", "免费用户续期接口失败  ErrorCode="
                                + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity", "免费用户续期接口失败  异常信息="
                                    + msg.obj.toString());
                        }
                        showConnectFailure("0x16");

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "免费用户续期接口失败ErrorCode=0x16");
                            MobclickAgent.onEvent(MainActivity.this, "xuqi", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "免费用户续期接口失败ErrorCode=0x16");
                            MobclickAgent.onEvent(MainActivity.this, "connect", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Logger.info("MainActivity", "免费用户续期接口失败  ErrorCode="
                                + msg.arg1);
                        showConnectFailure("0x16");
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "免费用户续期接口失败ErrorCode=0x16");
                            MobclickAgent.onEvent(MainActivity.this, "xuqi", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "免费用户续期接口失败ErrorCode=0x16");
                            MobclickAgent.onEvent(MainActivity.this, "connect", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 24:// 获取TOKEN
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "获取TOKEN接口失败  ErrorCode=0x03");

                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "获取TOKEN接口失败ErrorCode=0x03");
                                MobclickAgent.onEvent(MainActivity.this, "get_token", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // connectCount caps token retries at four, each delayed one minute.
                            // The same counter is used in the two other failure branches, so the
                            // cap covers all three.
                            if (connectCount < 4) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passing 24 routes the retried reply back into this same
                                        // case.
                                        ApiClient.login(mHandler, 24);
                                    }
                                }, 1 * 60 * 1000);
                                connectCount++;
                            }

                        } else {
                            handleTokenResponse(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity", "获取TOKEN接口失败  ErrorCode="
                                + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取TOKEN接口失败  异常信息="
                                    + msg.obj.toString());
                        }

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取TOKEN接口失败ErrorCode=0x03");
                            MobclickAgent.onEvent(MainActivity.this, "get_token", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (connectCount < 4) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.login(mHandler, 24);
                                }
                            }, 1 * 60 * 1000);
                            connectCount++;
                        }

                    } else {
                        Logger.info("MainActivity", "获取TOKEN接口失败  ErrorCode="
                                + msg.arg1);

                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", "获取TOKEN接口失败ErrorCode=0x03");
                            MobclickAgent.onEvent(MainActivity.this, "get_token", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (connectCount < 4) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.login(mHandler, 24);
                                }
                            }, 1 * 60 * 1000);
                            connectCount++;
                        }
                    }
                    break;
                case 25:// Ping服务器列表
                    Logger.info("MainActivity",
                            "\n-------------------------------开始ping服务器列表-------------------------------------- ");
                    if (mService != null
                            && mService.getState() == VpnStateService.State.CONNECTED) {
                        Logger.info("MainActivity",
                                "MSG_PING ping mService.getState()1="
                                        + mService.getState());
                        // While the VPN is connected, no ping is started and isSwitching is set.
                        // Otherwise isSwitching is cleared and the ping runs, with 26 passed as
                        // the code of the completion case below.
                        isSwitching = true;
                    } else {
                        isSwitching = false;
                        // 向服务器发起 ping请求
                        new ServerPinger(mHandler, 26)
                                .startPingIfServers();

                    }
                    break;
                case 26:// Ping完成
                    Logger.info("MainActivity",
                            "MSG_PING_Finished mService.getState()="
                                    + (mService != null ? mService.getState() : null));
                    // errorConnectionCount is cleared only when the service is bound and neither
                    // connecting nor connected. With mService null, or a connection in progress or
                    // up, the count is kept.
                    if (mService != null
                            && mService.getState() != VpnStateService.State.CONNECTED
                            && mService.getState() != VpnStateService.State.CONNECTING) {
                        // 重置计数器
                        errorConnectionCount = 0;
                    }
                    // 1秒后设置推送标签
                    mHandler.sendEmptyMessageDelayed(19, 1000);

                    // configRequested keeps config requests to one at a time. Case 11 clears it on
                    // an empty 200 body or an 801 reply, so a later ping completion can request
                    // again.
                    if (!configRequested) {
                        ApiClient.getConfig(mHandler, 11);
                        configRequested = true;
                    }
                    if (MyApplication.shareList == null
                            || MyApplication.shareList.size() == 0) {
                        // 没有分享配置时，5秒后获取
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ApiClient.getShare(mHandler,
                                        MSG_GET_SHARE_CONFIG);
                            }
                        }, 5 * 1000);
                    }
                    break;
                case 27:// 获取分享图片
                    if (msg.obj != null) {
                        ShareBean bean = (ShareBean) msg.obj;
                        // Only logs whether the share image file exists. Nothing else here depends
                        // on the result.
                        boolean result = FileUtils.imageExists(bean.getImageName());
                        if (result) {
                            Logger.info("MainActivity",
                                    "msg_getSharePhoto 获取分享图片接口成功");
                        } else {
                            Logger.info("MainActivity",
                                    "msg_getSharePhoto 获取分享图片接口失败1");
                        }
                    } else {
                        Logger.info("MainActivity",
                                "msg_getSharePhoto 获取分享图片接口失败2");
                    }
                    break;
                case 28:
                    try {
                        // A null interstitialAd means there is no pending load to give up on. The
                        // return also skips super.handleMessage.
                        if (interstitialAd == null) {
                            return;
                        }
                        // An ad that is still loading when this message arrives is dropped and
                        // marked as failed, which unblocks the connection. An ad that has already
                        // finished loading is left alone.
                        if (null != interstitialAd && interstitialAd.isLoading()) {
                            interstitialAd = null;
                            fullScreenAdFailed = true;

                            if (isReadyToConnect()) {
                                if (adRequested == false) {
                                    startConnectVpn();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 29: //开通会员成功
                    try {
                        resetCountryDisplay();
                        // resetCountryDisplay has already run while isMember still held its old
                        // value.
                        isMember = true;
                        Logger.info("MainActivity", "mHandler 购买会员成功");
                        if (bottomAdLayout != null) {
                            Logger.info("MainActivity", "mHandler 购买会员成功 bottom_ad_LL.removeAllViews()");
                            // Views are removed first, then the AdView is destroyed and the layout
                            // hidden, so a member sees neither the banner nor the full-screen ad
                            // area.
                            bottomAdLayout.removeAllViews();
                            if (adView != null) {
                                adView.destroy();
                            }
                            bottomAdLayout.setVisibility(View.GONE);
                        }

                        if (customFullScreenAdLayout != null) {
                            Logger.info("MainActivity", "mHandler 购买会员成功 custom_full_screen_ad_ll.removeAllViews()");
                            customFullScreenAdLayout.removeAllViews();
                            customFullScreenAdLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 30: // 会员过期
                    try {
                        Logger.info("MainActivity", "mHandler 会员过期");
                        // On expiry, the ad cache and ad config are reloaded before the bottom
                        // banner area is made visible again.
                        loadAdCache();
                        loadAdConfig();

                        if (bottomAdLayout != null) {
                            Logger.info("MainActivity", "mHandler 会员过期 bottom_ad_LL.setVisibility");
                            bottomAdLayout.setVisibility(View.VISIBLE);
                        }
                        resetCountryDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 31:// 获取用户组与付费状态
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "获取用户的用户组与付费状态失败  ErrorCode=0x26");
                        } else {
                            // Failures of the user group request are only logged, and no retry is
                            // scheduled.
                            handlePremiumResponse(msg.obj.toString());

                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity",
                                "获取用户的用户组与付费状态失败  ErrorCode="
                                        + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "获取用户的用户组与付费状态失败  e="
                                            + msg.obj.toString());
                        }

                    } else {
                        Logger.info("MainActivity",
                                "获取用户的用户组与付费状态失败  ErrorCode="
                                        + msg.arg1);
                    }
                    break;
                case MSG_GET_PRODUCT:// 获取商品信息
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取商品信息失败  ErrorCode=0x29");
                        } else {
                            // Product request failures are only logged, and no retry is scheduled.
                            handleProductsResponse(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity", "获取商品信息失败  ErrorCode="
                                + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取商品信息失败  e="
                                    + msg.obj.toString());
                        }
                    } else {
                        Logger.info("MainActivity",
                                "获取用户的用户组与付费状态失败  ErrorCode="
                                        + msg.arg1);
                    }
                    break;

                case MSG_VERIFY_GOOGLE_PAY:// 校验GOOGLE支付的数据
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "校验GOOGLE支付成功的数据失败");
                        } else {
                            // Verification failures are only logged. Nothing here asks for the
                            // purchase to be verified again.
                            verifyGooglePurchaseResult(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info("MainActivity",
                                "校验GOOGLE支付成功的数据失败  ErrorCode="
                                        + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "校验GOOGLE支付成功的数据失败  e="
                                            + msg.obj.toString());
                        }
                    } else {
                        Logger.info("MainActivity",
                                "校验GOOGLE支付成功的数据失败  ErrorCode="
                                        + msg.arg1);
                    }
                    break;

                case MSG_RUN_BACKGROUND_TASK: // 运行后台任务
                    // A new InitTask is created for every message, because an AsyncTask instance
                    // can be executed only once.
                    new InitTask().execute(new Void[0]);
                    break;

            }
            // This line is reached only after a break. Cases that return early, such as an
            // exhausted server list with no cached servers or a null interstitialAd in case 28,
            // skip it. The base Handler.handleMessage does nothing, so skipping it changes no
            // behaviour.
            super.handleMessage(msg);
        }
    };

    /**
     * connectState starts as start_connect.
     */
    public enum ConnectState {
        start_connect,
        connecting,
        disconnect,
        disconnecting
    }

    /**
     * Certificate loading from assets runs in doInBackground, off the UI thread. Its result is
     * handled back on the UI thread.
     */
    class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {

        private CertificateLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return TrustedCertificateManager.getInstance().loadAllCertificatesFromAssets();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCertificatesLoaded(result);
        }

        /**
         * Runs on the UI thread through onPostExecute. When loading fails, nothing happens here:
         * certificatesLoaded keeps its old value and no connection is started.
         */
        protected void onCertificatesLoaded(Boolean load) {
            try {
                if (load) {
                    MyApplication.certificatesLoaded = true;
                    // Any one of these flags means the full-screen ad step has ended in some way
                    // (dismissed, failed, shown, clicked, closed or errored), so the connection
                    // starts without asking isReadyToConnect.
                    if (adDismissed || fullScreenAdFailed || isAdShown || customAdClicked || closeFullScreenClicked || customAdError) {
                        startConnectVpn();
                    } else {
                        if (isReadyToConnect()) {
                            startConnectVpn();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    try {
                        // Stored before the token is pushed, so the next run of case 19 goes
                        // straight to the token step.
                        PreferenceUtils.putBoolean("SetTagSuccess", true);
                        ApiClient.pushToken(mHandler, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6002:
                    // 超时，60秒后重试，最多4次
                    if (successCount < 4) {
                        // The retry goes through case 19, which sends the alias again only while
                        // SetTagSuccess is still unset.
                        mHandler.sendEmptyMessageDelayed(19, 60 * 1000);
                        successCount++;
                    }
                    break;
                // Other result codes schedule no retry.
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
        }

    };
}
