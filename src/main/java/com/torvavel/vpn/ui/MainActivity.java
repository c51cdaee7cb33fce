/*
 * Runs the app's main VPN screen and ties together three sources of events: view clicks,
 * VpnStateService state callbacks, and broadcasts that ActionReceiver turns into handler messages.
 * Start-up goes through InitTask, which reloads cached credentials, membership, products and ads
 * and then either logs in again or refreshes everything from the server. A connect click picks a
 * server from the shared MyApplication lists and builds a VpnProfile; for non-members it also
 * renews the free session and shows a full-screen ad, and the tunnel starts once certificates,
 * profile and ad outcome allow it. Replies are parsed into MyApplication fields and mirrored into
 * preferences so that the next start can begin from cache.
 */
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
import android.app.Service;
import android.content.IntentFilter;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.net.VpnService;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.TagAliasCallback;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ShareBean;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.umeng.analytics.MobclickAgent;
import com.torvavel.vpn.ui.bean.Advertisement;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.torvavel.vpn.ui.bean.ServerBean;
import com.torvavel.vpn.ui.bean.ConfigBean;
import com.torvavel.vpn.ui.bean.ProductBean;
import com.torvavel.vpn.ui.bean.ServerConfigBean;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONObject;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;
import java.util.concurrent.TimeUnit;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.PreferenceUtils;
import unnamed.ResultCallback;
import unnamed.ServerPinger;
import unnamed.DisplayUtils;
import unnamed.AesCrypto;
import unnamed.NetworkUtils;
import unnamed.DateUtils;

/**
 * The activity receives both view clicks and VPN state callbacks from VpnStateService, so both
 * kinds of event arrive through this one object.
 *
 * Main screen that fetches the token, config and server lists, builds the IKEv2-EAP profile and
 * reacts to VPN state changes. Request replies arrive through mHandler as numbered messages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

    /**
     * Broadcast actions for this screen. initViews registers ActionReceiver with the same literal
     * strings, and requestLoginBroadcast and verifyGooglePurchaseResult also send literals.
     * Changing a value here therefore also means changing those literals, or the receiver will
     * stop matching.
     */
    public static final String ACTION_SHOW_FULL_SCREEN_AD = "action_show_full_screen_ad";
    public static final String ACTION_GET_SERVER = "action_get_server";
    public static final String ACTION_PURCHASE_VIP = "action_purchase_vip";
    public static final String ACTION_LOGIN_REQUEST = "action_login_request";
    public static final String ACTION_VIP_EXPIRE = "action_vip_expire";
    public static final String ACTION_PING_FINISHED = "action_ping_finished";
    public static final boolean IS_ENABLED = true;
    public static boolean rateDialogShown;
    /**
     * Public message codes read by mHandler. Codes 14 to 16 are the upgrade download progress,
     * success and failure cases used after ApiClient.checkUpgrade is handed mHandler. The private
     * codes declared further down are 11 to 13, 22, 23 and 31 to 36. All codes must stay distinct,
     * because the handler switches only on msg.what.
     */
    public static final int MSG_DOWNLOAD_PROGRESS = 14;
    public static final int MSG_DOWNLOAD_FINISHED = 15;
    public static final int MSG_DOWNLOAD_FAILED = 16;
    public static final int MSG_SHOW_SCREEN_AD = 17;
    public static final int MSG_TO_GET_SERVER = 18;
    public static final int MSG_REGISTER_PUSH = 19;
    public static final int MSG_PUSH_TOKEN = 20;
    public static final int MSG_CONNECT_TIMEOUT = 21;
    public static final int MSG_GET_TOKEN = 24;
    public static final int MSG_PING = 25;
    public static final int MSG_PING_FINISHED = 26;
    public static final int MSG_GET_SHARE_IMAGE = 27;
    public static final int MSG_SCREEN_AD_TIMEOUT = 28;
    public static final int MSG_VIP_PURCHASED = 29;
    public static final int MSG_VIP_EXPIRED = 30;
    /**
     * Fallback when onNewIntent receives an intent without the requestCode extra. Only the value 1
     * opens the payment screen, so this default only logs.
     */
    private static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * The server list is started with REQUEST_SERVER_LIST and answers with RESULT_SERVER_CHOSEN;
     * both lie outside the message codes above.
     */
    public static final int REQUEST_SERVER_LIST = 100;
    public static final int RESULT_SERVER_CHOSEN = 200;
    public static Boolean connectPending=false;
    /**
     * Extra key read in onNewIntent. A sender puts 1 under this key to have the returning activity
     * open the payment screen.
     */
    public static String EXTRA_REQUEST_CODE = "requestCode";
    /**
     * Set to true by the connect click once the offline and forced-upgrade checks pass, and never
     * cleared in this class. Together with MyApplication.isVip it decides whether the purchase
     * guide is shown, both in onClick and in handlePremiumResponse.
     */
    public static boolean autoConnectEnabled=false;
    /**
     * Static and public. This class only reads it, in the three upgrade download cases of
     * mHandler.
     */
    public static boolean upgradeCancelled=false;

    private Animation disconnectRotateAnimation;
    String cachedTitle = null;
    String cachedContent = null;
    private LinearLayout adBannerLayout2;
    ImageView connectImage;
    private Boolean fullScreenAdShown;
    private Boolean pendingConnect;
    private Boolean isBound;
    private Boolean agree;

    /**
     * Binding to VpnStateService, made in initSetup with BIND_AUTO_CREATE. Until
     * onServiceConnected runs, mService is null. Most uses elsewhere check for null; the rest sit
     * inside try blocks that print and swallow the exception.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the service gone, mService goes back to null, so the null checks elsewhere skip
            // it until a new connection arrives.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a local binder, so the cast gives the service object itself rather
            // than a proxy.
            mService = ((VpnStateService.LocalBinder) service).getService();
            // After registration, every later tunnel state change arrives through stateChanged and
            // from there reaches handleVpnState.
            mService.registerListener(MainActivity.this);
            mService.getState();
            // Redraws once at bind time, so the screen matches a tunnel that is already up or
            // connecting when the activity is created.
            handleVpnState();
        }
    };
    /**
     * Refreshed from AppUtils.isVipActive on every connect click, and set to true by
     * MSG_VIP_PURCHASED. doConnect uses it to choose between two paths: renew plus ad for
     * non-members, or building the profile directly for members.
     */
    Boolean isMember = false;
    TextView vipText = null;
    private AdView adView;
    private LinearLayout bottomAdLayout;
    private int loginRetryCount = 0;
    /**
     * 当前连接状态
     */
    ConnectState connectState = ConnectState.start_connect;
    /**
     * True when the full-screen ad was asked for by the action_show_full_screen_ad broadcast
     * rather than by a connect. The interstitial close handlers then skip starting the VPN for
     * that one close and clear the flag.
     */
    private Boolean fullScreenAdRequested = false;
    /**
     * Per-attempt state. doConnect resets the six ad-outcome flags: fullScreenAdClosed,
     * fullScreenAdFailed, adLeftApplication, customAdClicked, closeFullScreenClicked and
     * customAdError. CertificateLoadTask starts the VPN when any of them is true. configRequested
     * keeps the config request to one at a time. disconnectRequested marks a disconnect made by
     * the user. isSwitching marks a ping that was postponed because the tunnel was up.
     */
    private Boolean adShown = false, configRequested = false,
            isAutoRenew = false, fullScreenAdClosed = false,
            fullScreenAdFailed = false, adLeftApplication = false,
            customAdClicked = false, closeFullScreenClicked = false,
            customAdError = false, bannerShown = false, disconnectRequested = false,
            isSwitching = false;
    /**
     * true表示连接已超时需取消连接
     */
    private Boolean adRequested = false, pendingResume = false, pendingRefresh = false;
    /**
     * connectTimeoutMs is set to 20000 in onCreate and used for MSG_CONNECT_TIMEOUT. connectedTime
     * holds the wall-clock millis of the last CONNECTED state. doConnect resets it to 0, and
     * accumulateUsageTime then adds nothing.
     */
    private long connectTimeoutMs, connectEndTime, connectedTime;
    public static Boolean sharedFlag = false;
    public static boolean pendingFlag = false;
    /**
     * At most one interstitial is held. Both loaders replace it only when the current one is
     * neither loaded nor loading. MSG_SCREEN_AD_TIMEOUT sets it to null while it is still loading,
     * and the show-on-load listener then finds nothing to show.
     */
    private InterstitialAd interstitialAd;
    private VpnStateService mService;
    private DrawerLayout drawerLayout;
    private ImageView statusImage = null;
    private TextView titleText = null, contentText = null;
    private ActionReceiver actionReceiver = null;
    /**
     * Carries the profile under the key "profile" from prepareVpnService to onActivityResult. The
     * consent dialog may sit on screen for any length of time; this bundle is what
     * CharonVpnService receives once permission is granted.
     */
    private Bundle savedState;
    /**
     * 连接失败次数
     */
    private long errorConnectionCount;
    long elapsedTime;
    long bytesIn = 20000, bytesOut = 5000;
    private RelativeLayout shareLayout;

    private LinearLayout customFullScreenAdLayout;

    private int lastClickedId = R.id.rl_help;// 上次点击的ID

    /**
     * Private reply codes. Three values also appear elsewhere as bare numbers: 23 in the
     * ApiClient.renew calls and its handler case, 31 in the ApiClient.getPremium calls and its
     * case, and 36 sent by doConnect. Changing a constant here leaves those literals as they are.
     */
    final int MSG_GET_CONFIG = 11, MSG_GET_SHARE_CONFIG = 12,
            MSG_START_CONNECT = 13, MSG_GET_SERVER_LIST = 22, MSG_VIP_RENEW = 23,
            MSG_GET_USER_GROUP = 31, MSG_GET_PRODUCT = 32,
            MSG_VERIFY_GOOGLE_PAY = 33, MSG_PAY_RESULT = 34, MSG_RUN_BACKGROUND_TASK = 35,
            MSG_CHECK_MEMBER = 36;
    /**
     * Loaded by loadCustomScreenAd and used for the custom overlay. Both stay null until a custom
     * screen ad has been configured through loadAdConfig.
     */
    private Animation fadeInAnimation, fadeOutAnimation;
    /**
     * pushTokenRetryCount and aliasRetryCount each allow up to four delayed push retries per
     * activity. retryCount allows three immediate server-list retries and is reset to 0 by
     * parseServerConfig when a reply has code 0.
     */
    private int pushTokenRetryCount = 0, aliasRetryCount = 0,
            retryCount = 0;
    private int TIME = 2 * 60 * 60 * 1000;// 2小时 单位ms
    TextView stateText = null;
    ImageView stateIcon = null;

    /**
     * 点击UI按钮处理
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the menu icon and the VIP label get this listener, in initViews. Any other id
            // falls through the switch and does nothing.
            switch (v.getId()) {

                case R.id.iv_menu:
                    // Gravity.LEFT matches the drawer gravity used by every open, close and
                    // isDrawerOpen call in this class.
                    drawerLayout.openDrawer(Gravity.LEFT);
                    break;

                // vip_iv is the TextView kept in vipText. Tapping it opens the payment screen
                // directly, with no membership or login check.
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
                // A forced upgrade blocks the whole drawer. When the config's upgrade flag is "2"
                // and the installed version name equals MyApplication.deviceIdHash, the dialog is
                // shown and onClick returns before lastClickedId is recorded or any screen opens.
                // If config is null or the check throws, the click goes on normally.
                if (MyApplication.config != null && "2".equals(MyApplication.config.getUpgrade())) {
                    String versionName = AppUtils.getAppVersionName(MyApplication.getContext());
                    if (MyApplication.deviceIdHash.equals(versionName)) {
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
                                        // mHandler's download messages show the download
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
                        intent.setClass(MainActivity.this, FreePremiumActivity.class);
                        startActivity(intent);
                        // For this entry and the VIP entry, the event is logged inside the same
                        // try as startActivity, so a launch that throws logs nothing. The
                        // promotions, help, rate, share and feedback entries log in a separate
                        // try, so their event is sent even when the launch fails.
                        MobclickAgent.onEvent(MainActivity.this, "left_to_free_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rl_promotions:
                    //优惠信息
                    try {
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
                        // Each tracked drawer entry reports the same action twice: an Analytics
                        // event with category "Action", and a sessionHelper event named action_
                        // plus the same label. Both tracker and sessionHelper are inherited from
                        // BaseActivity.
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
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Rate")
                                .build());
                        Bundle bundle = new Bundle();
                        bundle.putString("action_name", "Rate");
                        sessionHelper.logEvent("action_Rate", bundle);
                        // Rating opens the store page through openAppMarket, so the intent
                        // prepared before the switch is not used in this case.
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
     * Created with the no-argument Handler constructor, which binds it to the looper of the thread
     * that builds the activity, the main thread. Every case below touches views or activity state
     * and relies on running there, including replies requested from InitTask's background thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply case reads arg1 the same way: 200 means
            // obj holds the body, 801 means failure with an optional detail text in obj, and any
            // other value is an error code that is logged.
            switch (msg.what) {
                case MSG_GET_CONFIG:
                    // 配置信息返回
                    if (msg.arg1 == 200) {
                        // An empty 200 body counts as a failure. Ads are rebuilt from whatever
                        // MyApplication already holds. configRequested is cleared only after the
                        // analytics call succeeds, which lets the next ping completion ask again.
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
                            // A non-empty body is parsed even when its code is non-zero, and the
                            // drawer's promo entry is refreshed because the parsed config may
                            // change it. configRequested stays true, so later ping completions do
                            // not ask for the config again.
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
                        // This branch leaves configRequested set, so MSG_PING_FINISHED will not ask
                        // for the config again.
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
                case MSG_GET_SHARE_CONFIG:
                    // 分享配置
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取分享配置接口失败");

                        } else {
                            // Share config failures are only logged. MSG_PING_FINISHED asks again
                            // whenever shareList is still empty.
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
                // Sent only by startConnectVpn. Going through the queue means selectServerAndStart
                // always runs on the main thread after the current callback has returned,
                // whichever ad, WebView or certificate callback requested the start.
                case MSG_START_CONNECT:
                    try {
                        selectServerAndStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    // 更新下载进度
                    Logger.info("MainActivity", "Update_Download_Progress");
                    // upgradeCancelled suppresses every upgrade dialog (progress, install and
                    // failure). The finished and failed cases still dismiss the progress dialog, so
                    // none is left open.
                    if (!upgradeCancelled) {
                        // The progress arrives as text in obj and is formatted into the dialog
                        // string. A null or empty value leaves the dialog already showing
                        // unchanged.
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
                case MSG_DOWNLOAD_FINISHED:// 升级下载成功
                    Logger.info("MainActivity", "Download_Finish");
                    AppUtils.dismissProgressDialog();
                    if (!upgradeCancelled) {
                        try {
                            // The installer opens only for an APK file that exists and is not
                            // empty. Otherwise the download ends silently, with the progress
                            // dialog already dismissed and no error dialog.
                            File apkFile = FileUtils.getUpgradeApkFileIfPresent();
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
                case MSG_DOWNLOAD_FAILED:// 升级下载失败
                    Logger.info("MainActivity", "Download_Error");
                    AppUtils.dismissProgressDialog();
                    if (!upgradeCancelled) {
                        AppUtils.showOkDialog(MainActivity.this,
                                AppUtils.getString(R.string.dialog_download_fail),
                                null, null, null);
                    }
                    break;
                case MSG_SHOW_SCREEN_AD:
                    showScreenAd();
                    break;
                // Sent by ActionReceiver for the server-refresh, purchase and expiry broadcasts.
                // The reply comes back as MSG_GET_SERVER_LIST and is handled in the same way as
                // the start-up request.
                case MSG_TO_GET_SERVER:
                    Logger.info("MainActivity", "msg_to_get_server 获取服务器列表");
                    ApiClient.getServer(mHandler, MSG_GET_SERVER_LIST);
                    break;
                // Push registration has two steps, each remembered in preferences. First the alias
                // is set through tagAliasCallback. Once SetTagSuccess is stored, only the token
                // upload remains. Once regPushSuccess is stored, this message does nothing. It is
                // sent one second after every ping completion, so an unfinished registration is
                // retried then.
                case MSG_REGISTER_PUSH:
                    if (!PreferenceUtils.getBoolean("SetTagSuccess")) {
                        ApiClient.setAlias(tagAliasCallback);
                    } else {
                        if (!PreferenceUtils.getBoolean("regPushSuccess")) {
                            ApiClient.pushToken(mHandler, MSG_PUSH_TOKEN);
                        }
                    }
                    break;
                case MSG_PUSH_TOKEN:// 推送注册返回
                    // Success needs both arg1 200 and a JSON body whose code is 0. Only then is
                    // regPushSuccess stored, which makes MSG_REGISTER_PUSH stop sending the token.
                    if (msg.arg1 == 200
                            && msg.obj != null && !"".equals(msg.obj)) {
                        try {
                            JSONObject jsonObj = new JSONObject(msg.obj.toString());
                            int code = jsonObj.optInt("code");
                            if (code == 0) {
                                PreferenceUtils.putBoolean("regPushSuccess", true);
                            } else {
                                // pushTokenRetryCount is shared with the failure branch below.
                                // Across both kinds of failure, at most four retries are scheduled,
                                // each 1 * 60 * 1000 = 60,000 ms (one minute) later.
                                if (pushTokenRetryCount < 4) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApiClient.pushToken(mHandler, MSG_PUSH_TOKEN);
                                        }
                                    }, 1 * 60 * 1000);
                                    pushTokenRetryCount++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (pushTokenRetryCount < 4) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.pushToken(mHandler, MSG_PUSH_TOKEN);
                                }
                            }, 1 * 60 * 1000);
                            pushTokenRetryCount++;
                        }
                    }
                    break;

                // Posted by doConnect after connectTimeoutMs, which is 20 s. It is removed on
                // CONNECTED and on every failure path, so it fires only when none of these
                // happened in time.
                case MSG_CONNECT_TIMEOUT:// 超时
                    Logger.info("MainActivity", "mHandler cancelConnect连接超时");
                    cancelConnect();
                    break;
                // Retries here are posted without delay, unlike the one-minute token and push
                // retries. retryCount allows three in a row. After that, a cached server list is
                // pinged anyway; with no servers at all the handler returns and nothing more is
                // requested.
                case MSG_GET_SERVER_LIST:// 获取服务器列表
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
                            // Example: three empty replies in a row raise retryCount from 0 to 3
                            // with three immediate retries. A fourth empty reply takes the else
                            // branch and, if serverList has entries, pings them.
                            if (retryCount < 3) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiClient.getServer(mHandler,
                                                MSG_GET_SERVER_LIST);
                                    }
                                });
                                retryCount++;
                            } else {
                                if (MyApplication.serverList == null
                                        || MyApplication.serverList.size() == 0) {
                                    // Returning here sends no MSG_PING, so the ping step and
                                    // everything it would set off are skipped.
                                    return;
                                } else {
                                    Logger.info("MainActivity",
                                            "获取服务器列表接口失败 sendEmptyMessage MSG_PING");
                                    // Send MSG_PING message
                                    mHandler.sendEmptyMessage(MSG_PING);
                                }
                            }
                        } else {
                            // A non-empty body is parsed whatever its code. A non-zero code only
                            // logs, and retryCount is reset only when the code is 0.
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
                                mHandler.sendEmptyMessage(MSG_PING);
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
                                mHandler.sendEmptyMessage(MSG_PING);
                            }
                        }
                    }
                    break;
                // Reply to ApiClient.renew, which doConnect sends for non-members who hold a
                // token, and parseServerConfig for a connect waiting on servers. Every failure
                // path shows code 0x16 through showConnectFailure and logs both the renew event
                // and the connect event. A non-empty 200 body goes to handleXuqiResponse, which
                // builds the profile.
                case 23:// 免费用户续期返回
                    Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回");
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "免费用户续期接口失败  ErrorCode=0x16");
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
                // Reply to ApiClient.login from InitTask or from a delayed retry. A successful
                // body is handled by handleTokenResponse, which then starts the premium, product,
                // server and config requests.
                case MSG_GET_TOKEN:// 获取TOKEN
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
                            // loginRetryCount caps token retries at four, each delayed one minute.
                            // The same counter is used in the two other failure branches, so the
                            // cap covers all three.
                            if (loginRetryCount < 4) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiClient.login(mHandler, MSG_GET_TOKEN);
                                    }
                                }, 1 * 60 * 1000);
                                loginRetryCount++;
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
                        if (loginRetryCount < 4) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.login(mHandler, MSG_GET_TOKEN);
                                }
                            }, 1 * 60 * 1000);
                            loginRetryCount++;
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
                        if (loginRetryCount < 4) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.login(mHandler, MSG_GET_TOKEN);
                                }
                            }, 1 * 60 * 1000);
                            loginRetryCount++;
                        }
                    }
                    break;
                // No ping is started while the tunnel is up. isSwitching records the skipped ping,
                // and the DISABLED case of handleVpnState then reloads the cached server config
                // and sends MSG_PING again once the tunnel is down.
                case MSG_PING:// Ping服务器列表
                    Logger.info("MainActivity",
                            "\n-------------------------------开始ping服务器列表-------------------------------------- ");
                    if (mService != null
                            && mService.getState() == VpnStateService.State.CONNECTED) {
                        Logger.info("MainActivity",
                                "MSG_PING ping mService.getState()1="
                                        + mService.getState());
                        isSwitching = true;
                    } else {
                        isSwitching = false;
                        // 向服务器发起 ping请求
                        new ServerPinger(mHandler, MSG_PING_FINISHED)
                                .startPingIfServers();

                    }
                    break;
                case MSG_PING_FINISHED:// Ping完成
                    Logger.info("MainActivity",
                            "MSG_PING_Finished mService.getState()="
                                    + (mService != null ? mService.getState() : null));
                    // The failure count is zeroed only while the tunnel is neither connected nor
                    // connecting. With a count of 0, the next click keeps the stored server index
                    // instead of moving on to the next server.
                    if (mService != null
                            && mService.getState() != VpnStateService.State.CONNECTED
                            && mService.getState() != VpnStateService.State.CONNECTING) {
                        // 重置计数器
                        errorConnectionCount = 0;
                    }
                    // 1秒后设置推送标签
                    mHandler.sendEmptyMessageDelayed(MSG_REGISTER_PUSH, 1000);

                    // configRequested keeps config requests to one at a time. MSG_GET_CONFIG clears
                    // it on an empty 200 body or an 801 reply, so a later ping completion can
                    // request again.
                    if (!configRequested) {
                        ApiClient.getConfig(mHandler, MSG_GET_CONFIG);
                        configRequested = true;
                    }
                    // Each ping completion posts its own delayed request while the share list is
                    // still empty. Several completions close together therefore lead to several
                    // share requests, each 5 s after its ping.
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
                // Reply from ApiClient.downloadShareImage, started in parseShareConfig. This case
                // only logs whether the image now exists under the bean's stored image name.
                case MSG_GET_SHARE_IMAGE:// 获取分享图片
                    if (msg.obj != null) {
                        ShareBean bean = (ShareBean) msg.obj;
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
                // Posted by doConnect 10 s after a connect starts. An interstitial that is still
                // loading is abandoned: the field is set to null so that a late load is not shown,
                // and fullScreenAdFailed marks the ad step as over. A loaded or failed ad is left
                // alone.
                case MSG_SCREEN_AD_TIMEOUT:
                    try {
                        if (interstitialAd == null) {
                            return;
                        }
                        if (null != interstitialAd && interstitialAd.isLoading()) {
                            interstitialAd = null;
                            fullScreenAdFailed = true;

                            if (isReadyToConnect()) {
                                // adRequested is true only after cancelConnect has given up on the
                                // attempt. In that case the abandoned ad starts nothing.
                                if (adRequested == false) {
                                    startConnectVpn();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by ActionReceiver after action_purchase_vip, right after a server refresh.
                // The banner AdView is destroyed, and both ad containers are emptied and hidden.
                // The country row switches to the member default label.
                case MSG_VIP_PURCHASED: //开通会员成功
                    try {
                        resetCountryDisplay();
                        isMember = true;
                        Logger.info("MainActivity", "mHandler 购买会员成功");
                        if (bottomAdLayout != null) {
                            Logger.info("MainActivity", "mHandler 购买会员成功 bottom_ad_LL.removeAllViews()");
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
                // The ad list comes back from the cached config. loadAdConfig builds ads only
                // while MyApplication.isVip is false, so the banner returns only if the expiry has
                // already cleared that flag.
                case MSG_VIP_EXPIRED: // 会员过期
                    try {
                        Logger.info("MainActivity", "mHandler 会员过期");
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
                // Reply to ApiClient.getPremium, which handleTokenResponse and InitTask call with
                // the literal 31. Only a non-empty 200 body is parsed; every failure is just
                // logged and the cached membership stays in force.
                case 31:// 获取用户组与付费状态
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity",
                                    "获取用户的用户组与付费状态失败  ErrorCode=0x26");
                        } else {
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
                // Parsed products replace MyApplication.productList and the "product" cache.
                // Failures only log, so the list loaded from cache by InitTask stays in use.
                case MSG_GET_PRODUCT:// 获取商品信息
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "获取商品信息失败  ErrorCode=0x29");
                        } else {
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

                // Reply to ApiClient.purchaseGoogle, which parseLocalPurchaseData sends with code
                // 33 for a purchase saved locally.
                case MSG_VERIFY_GOOGLE_PAY:// 校验GOOGLE支付的数据
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info("MainActivity", "校验GOOGLE支付成功的数据失败");
                        } else {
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

                // Reached through the action_login_request broadcast, so requestLoginBroadcast can
                // rerun the whole start-up load from anywhere in the app. A new InitTask is needed
                // each time, because an AsyncTask instance can be executed only once.
                case MSG_RUN_BACKGROUND_TASK: // 运行后台任务
                    new InitTask().execute(new Void[0]);
                    break;
                case MSG_CHECK_MEMBER: // 10 s into a connect: an expired VIP is cleared and action_vip_expire sent
                    AppUtils.isVipActive();
                    break;

            }
            // This line is reached only after a break. Cases that return early, such as an
            // exhausted server list with no cached servers or a null interstitialAd in
            // MSG_SCREEN_AD_TIMEOUT, skip it. The base Handler.handleMessage does nothing, so
            // skipping it changes no behaviour.
            super.handleMessage(msg);
        }
    };

    /**
     * Result of ApiClient.setAlias. Code 0 stores SetTagSuccess and goes on to the token upload.
     * Code 6002 is retried through MSG_REGISTER_PUSH after a minute, up to four times. Any other
     * code does nothing here, and the next ping completion's MSG_REGISTER_PUSH tries the alias
     * again.
     */
    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    try {
                        // Stored before the token is pushed, so the next run of MSG_REGISTER_PUSH
                        // goes straight to the token step.
                        PreferenceUtils.putBoolean("SetTagSuccess", true);
                        ApiClient.pushToken(mHandler, MSG_PUSH_TOKEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6002:
                    // 超时，60秒后重试，最多4次
                    if (aliasRetryCount < 4) {
                        // The retry goes through MSG_REGISTER_PUSH, which sends the alias again
                        // only while SetTagSuccess is still unset.
                        mHandler.sendEmptyMessageDelayed(MSG_REGISTER_PUSH, 60 * 1000);
                        aliasRetryCount++;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Holds the most recent custom banner WebView. showCustomBottomAd creates a new one on each
     * call, and onDestroy destroys the one held here.
     */
    private WebView bottomAdWebView;

    private RelativeLayout vipLayout;

    /**
     * Taken from the layout rather than created in code, so every loadCustomScreenAd call reuses
     * this view and only replaces its clients and URL.
     */
    private WebView customFullScreenWebView;

    private LinearLayout purchaseGuideLayout;

    private RelativeLayout promotionsLayout;

    private LinearLayout countryLayout;

    private RelativeLayout helpLayout;

    private RelativeLayout rateLayout;

    private RelativeLayout feedbackLayout;

    private TextView versionText;

    private TextView debugInfoText;

    private ImageView logoImage;

    private ImageView connectCircleImage;

    private TextView countryNameText;

    private ImageView countryFlagImage;

    private ImageView customFullScreenCloseImage;

    String type;

    String url;

    /**
     * Set by loadAdConfig to "admob" or "custom", together with screenAdUrl. showScreenAd
     * dispatches on it, and null means no screen ad was configured, which counts as a failed ad
     * step.
     */
    String screenAdType = null;

    String screenAdUrl = null;

    String bottomAdType = null;

    String bottomAdUrl = null;

    private Boolean adWaiting;

    private LinearLayout toFreeLayout;

    TextView purchaseGuideText;

    ImageView leftCloseImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initSetup, because initSetup writes the version into
        // versionText, which initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.addActivity(this);

        // A new activity starts with no failures and a 20000 ms connect timeout. With zero
        // failures, the first click keeps the stored server index instead of rotating.
        errorConnectionCount = 0L;
        connectTimeoutMs = 20000L;
        initViews();
        initSetup();
        // The rotation is preloaded here. showConnectingAnimation also loads it itself when this
        // step failed.
        initConnectAnimation();

    }

    /**
     * Builds ads from MyApplication.advertisements, for non-VIP users only. Each entry is matched
     * by type, "admob" or "custom", and by position, "bottom" or "screen". Entries with an empty
     * URL or any other value are skipped. When two entries share a position, the later one sets
     * the stored type and URL, and for the bottom position it also replaces the banner view.
     */
    private void loadAdConfig() {
        try {
            if (!MyApplication.isVip) {
                if (MyApplication.adMobAppId != null && !"".equals(MyApplication.adMobAppId)) {
                    // Called on every pass with the configured app id. loadAdConfig itself runs
                    // from several places: config replies and their failures, InitTask, and VIP
                    // expiry.
                    MobileAds.initialize(this, MyApplication.adMobAppId);
                }
                if (MyApplication.advertisements != null && MyApplication.advertisements.size() > 0) {
                    for (int i = 0; i < MyApplication.advertisements.size(); i++) {
                        Advertisement advertisement = MyApplication.advertisements.get(i);
                        if (advertisement != null) {
                            String position = advertisement.getPosition();
                            String url = advertisement.getUrl();
                            String type = advertisement.getType();
                            if ("admob".equals(type)) {
                                if ("bottom".equals(position) && url != null && !"".equals(url)) {
                                    bottomAdType = "admob";
                                    bottomAdUrl = url;
                                    // 底部展示广告
                                    showAdmobBottomAd();
                                } else if ("screen".equals(position) && url != null && !"".equals(url)) {
                                    screenAdType = "admob";
                                    screenAdUrl = url;
                                    // For the screen position, the AdMob interstitial is only
                                    // preloaded here. It is shown later, during a connect, through
                                    // showScreenAd.
                                    showAdmobScreenAd();
                                }
                            } else if ("custom".equals(type)) {
                                if ("bottom".equals(position) && url != null && !"".equals(url)) {
                                    bottomAdType = "custom";
                                    bottomAdUrl = url;
                                    showCustomBottomAd();
                                } else if ("screen".equals(position) && url != null && !"".equals(url)) {
                                    screenAdType = "custom";
                                    screenAdUrl = url;
                                    // The custom full-screen page is loaded into the hidden layout
                                    // WebView now. It becomes visible only when showCustomScreenAd
                                    // runs.
                                    loadCustomScreenAd();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a new SMART_BANNER AdView into the bottom container, using bottomAdUrl as the ad unit
     * id. The listener overrides only call super, so a failed load leaves the container visible
     * and the banner empty.
     */
    private void showAdmobBottomAd() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(bottomAdUrl);
            adView.setAdSize(AdSize.SMART_BANNER);
            // DEVICE_ID_EMULATOR turns requests from the emulator into test requests; real devices
            // get normal ads.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            final AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            };
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
            bottomAdLayout.removeAllViews();
            bottomAdLayout.addView(adView);
            bottomAdLayout.setVisibility(View.VISIBLE);
            Boolean isTestDevice = adRequest.isTestDevice(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows bottomAdUrl in a new full-width WebView that is 60 dp high, converted to pixels by
     * DisplayUtils. Navigations from the page are not loaded in the view; they are handed to the
     * system as ACTION_VIEW intents, so a tap on the ad opens a browser or a matching app.
     */
    private void showCustomBottomAd() {
        try {
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 60.0F));
            bottomAdWebView = new WebView(this);
            WebSettings webSettings = bottomAdWebView.getSettings();
            // LOAD_NO_CACHE fetches the page from the network on every load, so a changed ad
            // appears without a cache to clear.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
                    Logger.info("MainActivity", "bottomWebview click");
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(urlNewString);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true tells the WebView that the navigation has been handled, so
                    // the banner keeps its page and only the external intent opens.
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    Logger.info("MainActivity", "bottomWebview onPageFinished");
                    bottomAdLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    Logger.info("MainActivity", "bottomWebview onReceivedError");
                    // On a load error the whole container is hidden, so no error page is left at
                    // the bottom of the screen.
                    bottomAdLayout.setVisibility(View.GONE);
                }
            };
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {
                    Logger.info("MainActivity", "bottomWebview onProgressChanged p=" + i);
                }
            };
            bottomAdWebView.setWebViewClient(webViewClient);
            bottomAdWebView.setWebChromeClient(webChromeClient);
            bottomAdWebView.loadUrl(bottomAdUrl);
            bottomAdLayout.removeAllViews();
            bottomAdLayout.addView(bottomAdWebView, mParam);
            bottomAdLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdmobScreenAd() {
        loadGoogleFullScreenAd();
    }

    /**
     * Prepares the custom full-screen ad. It loads both fade animations, installs clients on the
     * layout WebView and points it at screenAdUrl. A link click or a load error on that page
     * counts as the end of the ad step. The overlay itself stays hidden until showCustomScreenAd.
     */
    private void loadCustomScreenAd() {
        try {
            fadeInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.custom_ad_open_animation);
            fadeOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.custom_ad_close_animation);
            WebSettings webSettings = customFullScreenWebView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
                    Logger.info("MainActivity", "custom_full_screen_webview click");
                    try {
                        // The flag is set before the check so that, if the certificates finish
                        // later, CertificateLoadTask also sees the ad step as done.
                        customAdClicked = true;
                        if (isReadyToConnect()) {
                            Logger.info("MainActivity", "custom_full_screen_webview click isSuccess =true");
                            Logger.info("MainActivity", "custom_full_screen_webview click startConnectVpn");
                            startConnectVpn();
                        }

                        // After the connect step, the clicked link opens outside the app. A failed
                        // launch is printed, and the start requested above is not undone.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(urlNewString);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    Logger.info("custom_full_screen_webview", " onPageFinished");

                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    Logger.info("MainActivity", "custom_full_screen_webview onReceivedError");
                    try {
                        // A load error also ends the ad step, so a ready attempt still connects.
                        // The overlay is hidden afterwards whether or not a start happened.
                        customAdError = true;
                        if (isReadyToConnect()) {
                            Logger.info("MainActivity", "custom_full_screen_webview onReceivedError isSuccess =true");
                            Logger.info("MainActivity", "custom_full_screen_webview onReceivedError startConnectVpn");
                            startConnectVpn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    customFullScreenAdLayout.setVisibility(View.GONE);
                }
            };
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {
                    Logger.info("MainActivity", "custom_full_screen_webview onProgressChanged p=" + i);

                }
            };
            customFullScreenWebView.setWebViewClient(webViewClient);
            customFullScreenWebView.setWebChromeClient(webChromeClient);
            customFullScreenWebView.loadUrl(screenAdUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, wires the three listeners (this activity, menuClickListener and
     * drawerClickListener) and registers ActionReceiver. Everything runs in one try, so a missing
     * view aborts the rest of the setup, including the receiver registration.
     */
    private void initViews() {
        try {
            purchaseGuideLayout = (LinearLayout) findViewById(R.id.purchase_guide_ll);
            countryLayout = (LinearLayout) findViewById(R.id.country_ll);
            countryFlagImage = (ImageView) findViewById(R.id.country_iv);
            countryNameText = (TextView) findViewById(R.id.country_name_tv);
            bottomAdLayout = (LinearLayout) findViewById(R.id.bottom_ad_LL);
            customFullScreenAdLayout = (LinearLayout) findViewById(R.id.custom_full_screen_ad_ll);
            customFullScreenWebView = (WebView) findViewById(R.id.custom_full_screen_webview);
            customFullScreenCloseImage = (ImageView) findViewById(R.id.custom_full_screen_close);
            purchaseGuideText = (TextView) findViewById(R.id.connect_tips_txt);
            purchaseGuideLayout.setOnClickListener(this);
            countryLayout.setOnClickListener(this);
            customFullScreenCloseImage.setOnClickListener(this);

            findViewById(R.id.iv_menu).setOnClickListener(menuClickListener);
            vipText = (TextView) findViewById(R.id.vip_iv);
            vipText.setOnClickListener(menuClickListener);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            vipLayout = (RelativeLayout) findViewById(R.id.rl_vip);
            promotionsLayout = (RelativeLayout) findViewById(R.id.rl_promotions);
            helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
            shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
            rateLayout = (RelativeLayout) findViewById(R.id.rl_rate);
            feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);

            toFreeLayout = (LinearLayout) findViewById(R.id.to_free_ll);
            leftCloseImage = (ImageView) findViewById(R.id.left_close_img);

            toFreeLayout.setOnClickListener(drawerClickListener);
            vipLayout.setOnClickListener(drawerClickListener);
            promotionsLayout.setOnClickListener(drawerClickListener);
            helpLayout.setOnClickListener(drawerClickListener);
            shareLayout.setOnClickListener(drawerClickListener);
            rateLayout.setOnClickListener(drawerClickListener);
            feedbackLayout.setOnClickListener(drawerClickListener);
            leftCloseImage.setOnClickListener(drawerClickListener);

            versionText = (TextView) findViewById(R.id.version_tv);
            debugInfoText = (TextView) findViewById(R.id.server_tv);
            logoImage = (ImageView) findViewById(R.id.vpn_state_iv);
            connectCircleImage = (ImageView) findViewById(R.id.connect_circle_iv);
            statusImage = (ImageView) findViewById(R.id.connect_option_img);
            statusImage.setOnClickListener(this);
            titleText = (TextView) findViewById(R.id.tips_title_txt);
            contentText = (TextView) findViewById(R.id.tips_content_txt);

            AppUtils.setTransparentStatusBar(this);

            // Registered here and unregistered in onDestroy. The literal actions must equal the
            // ACTION_ constants used by the senders.
            actionReceiver = new ActionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_show_full_screen_ad");
            intentFilter.addAction("action_get_server");
            intentFilter.addAction("action_purchase_vip");
            intentFilter.addAction("action_vip_expire");
            intentFilter.addAction("action_ping_finished");
            intentFilter.addAction("action_login_request");
            // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
            // compares against.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(actionReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the display path from screenAdType. With no screen ad configured, fullScreenAdFailed
     * is set, so CertificateLoadTask treats the ad step as finished and can start the VPN once the
     * certificates load.
     */
    private void showScreenAd() {
        if (screenAdType != null && "admob".equals(screenAdType)) {
            showAdmobScreenAdNow();
        } else if (screenAdType != null && "custom".equals(screenAdType)) {
            showCustomScreenAd();
        } else {
            fullScreenAdFailed = true;
        }
    }

    /**
     * A loaded ad is shown at once unless the attempt was cancelled. An ad that is still loading
     * is left alone, and MSG_SCREEN_AD_TIMEOUT drops it if it has not loaded after 10 s. With no
     * ad at all, a new one is requested that shows itself on load. An empty screenAdUrl does
     * nothing and leaves fullScreenAdFailed false.
     */
    private void showAdmobScreenAdNow() {
        try {
            if (screenAdUrl != null && !"".equals(screenAdUrl)) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // Pending message MSG_SCREEN_AD_TIMEOUT is cancelled as soon as a loaded ad
                    // exists, even when adRequested then keeps it from being shown.
                    mHandler.removeMessages(MSG_SCREEN_AD_TIMEOUT);
                    if (adRequested) {
                        return;
                    } else {
                        interstitialAd.show();
                    }
                } else if (interstitialAd != null && interstitialAd.isLoading()) {
                } else {
                    createAndShowGoogleFullScreenAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads an interstitial without showing it. It runs from loadAdConfig and again after each
     * close, so an ad can be ready for the next connect. A loaded or loading ad is kept, so
     * repeated calls never start a second load.
     */
    private void loadGoogleFullScreenAd() {
        try {
            if (screenAdUrl != null && !"".equals(screenAdUrl)) {
                if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {

                } else {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(screenAdUrl);
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                    Boolean isTestDevice = adRequest.isTestDevice(this);
                    final AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            try {
                                // Shared flag on MyApplication; this class only sets it.
                                MyApplication.returningFromFullScreenAd = true;
                                fullScreenAdClosed = true;
                                // A true fullScreenAdRequested suppresses the start for this one
                                // close only, because it is reset to false right after.
                                if (isReadyToConnect() && !fullScreenAdRequested) {
                                    Logger.info("MainActivity", "全屏广告关闭 启动vpn连接");
                                    startConnectVpn();
                                }
                                fullScreenAdRequested = false;
                                // Reloading right after the close keeps one ad ready. The new
                                // instance gets a listener with this same code.
                                loadGoogleFullScreenAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            try {
                                // Leaving the app through the ad counts as a finished ad step, and
                                // adLeftApplication lets the certificate task start the connection
                                // later.
                                adLeftApplication = true;
                                if (isReadyToConnect()) {
                                    startConnectVpn();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed preload is only reported to analytics and sets no flag, unlike
                        // the failure handler in createAndShowGoogleFullScreenAd. A later
                        // showAdmobScreenAdNow finds the ad neither loaded nor loading and
                        // requests a new one.
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "google全屏广告加载失败errorCode=" + i);
                                MobclickAgent.onEvent(MainActivity.this, "google_full_ad", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "success");
                                MobclickAgent.onEvent(MainActivity.this, "google_full_ad", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same request as loadGoogleFullScreenAd, but this listener shows the ad as soon as
     * it loads. A failed load counts as the end of the ad step and starts the VPN when the attempt
     * is ready and was not cancelled.
     */
    private void createAndShowGoogleFullScreenAd() {
        try {
            if (screenAdUrl != null && !"".equals(screenAdUrl)) {
                if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {

                } else {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(screenAdUrl);
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                    Boolean isTestDevice = adRequest.isTestDevice(this);
                    final AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            try {
                                MyApplication.returningFromFullScreenAd = true;
                                fullScreenAdClosed = true;
                                Logger.info("MainActivity", "createAndShowGoogleFullScreenAd onAdClosed ShowFullScreenAd =" + String.valueOf(fullScreenAdRequested));
                                if (isReadyToConnect() && !fullScreenAdRequested) {
                                    startConnectVpn();
                                }
                                fullScreenAdRequested = false;
                                loadGoogleFullScreenAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            try {
                                adLeftApplication = true;
                                if (isReadyToConnect()) {
                                    startConnectVpn();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "fail");
                                map.put("reason", "google全屏广告加载失败errorCode=" + i);
                                MobclickAgent.onEvent(MainActivity.this, "google_full_ad", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                fullScreenAdFailed = true;
                                if (isReadyToConnect() && !adRequested) {
                                    startConnectVpn();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "success");
                                MobclickAgent.onEvent(MainActivity.this, "google_full_ad", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    // The field is read again here. If MSG_SCREEN_AD_TIMEOUT has
                                    // already set it to null, the late ad is not shown.
                                    interstitialAd.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades in the already-loaded custom ad one second later. Nothing here starts the VPN; a link
     * click, a load error or the close button does that.
     */
    private void showCustomScreenAd() {
        try {
            if (screenAdUrl != null && !"".equals(screenAdUrl)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // fadeInAnimation is set by loadCustomScreenAd. loadAdConfig calls it in
                        // the same branch that sets screenAdType to "custom", so it is in place
                        // whenever this path runs.
                        customFullScreenAdLayout.setVisibility(View.VISIBLE);
                        customFullScreenAdLayout.startAnimation(fadeInAnimation);
                    }
                }, 1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The banner AdView is paused and resumed together with the activity, so it does not keep
     * refreshing while the screen is hidden.
     */
    @Override
    public void onPause() {
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adView != null)
                adView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the background load, fills in the version label, binds VpnStateService and warns when
     * offline. The AsyncTask and the service binding run independently, so the first
     * handleVpnState call and InitTask's onPostExecute may come in either order.
     */
    private void initSetup() {
        try {
            new InitTask().execute();
            // ApiClient.version is also the value InitTask compares with the stored old_version.
            versionText.setText(AppUtils.getFormattedString(R.string.version, ApiClient.version));
            bindService(new Intent(this, VpnStateService.class), mServiceConnection, Service.BIND_AUTO_CREATE);
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showNetworkDisabledDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The analytics setup catches OutOfMemoryError and asks for garbage collection instead
            // of letting the screen crash.
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        } catch (java.lang.OutOfMemoryError oom) {
            java.lang.System.gc();
        }
    }

    /**
     * Every call clears adRequested, so a true value blocks exactly one start: that call skips
     * MSG_START_CONNECT, and the next call sends it.
     */
    private void startConnectVpn() {
        try {
            Logger.info("MainActivity", "startConnectVpn 是否连接超时（false表示连接没有超时）isCancelConnect=" + adRequested);
            if (!adRequested) {
                Logger.info("MainActivity", "startConnectVpn 发送消息启动连接服务");
                // The start is posted instead of run inline, so callers inside ad or WebView
                // callbacks return before selectServerAndStart runs.
                mHandler.sendEmptyMessage(MSG_START_CONNECT);
            }
            adRequested = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 手动点击连接按钮标志位，true表示手动点击了连接
	 */
	private Boolean connectBusy = false;

	/**
	 * Picks a server by membership, then connects. Each branch keeps MyApplication.autoServerIp set to
	 * the IP of the server it chose. If selection throws, the catch skips doConnect.
	 */
	private void prepareConnect() {
		try {
			if (MyApplication.connectMode== 0) {
				if (MyApplication.currentServer != null) {
					Logger.info("MainActivity", "------------------------------------------点击连接按钮，上次自动选择的ip是"
							+MyApplication.currentServer+ "-------------------------------------");
				}
			} else {
				if (MyApplication.selectedServer != null) {
					Logger.info("MainActivity", "------------------------------------------点击连接按钮，上次手动选择的ip是"
							+MyApplication.selectedServer+"-------------------------------------");
				}
			}
			Logger.info("MainActivity", "点击连接按钮，连接失败的次数mErrorConnectionID=" + errorConnectionCount);
			// Membership is queried fresh on each click instead of trusting MyApplication.isVip.
			// The result picks the server pool here and, through isMember, the renew-and-ad path
			// in doConnect.
			isMember = AppUtils.isVipActive();
			Logger.info("MainActivity", "点击连接按钮，是否是会员（false表示已到期或者非会员）isVipExpire=" + isMember);
			if (isMember){
				selectVipServer();
			}else{
				selectFreeServer();
			}

			Logger.info("MainActivity", "点击连接按钮，doConnect");
			// doConnect runs even when no server was chosen here. In automatic mode,
			// selectServerAndStart later falls back to the first entry of the pool; in manual
			// mode, a missing selectedServer leaves the profile without a gateway and the start
			// stops.
			doConnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the free user's server by moving shared indices on MyApplication. Automatic mode
	 * uses freeServerList and falls back to copies from serverList; manual mode uses
	 * favoriteServerList. The result is stored in currentServer or selectedServer, and
	 * autoServerIp holds its IP.
	 */
	private void selectFreeServer() {
		// When the previous attempt failed (errorConnectionCount at least 1), the next server is
		// tried. When it is 0, the index is kept, so a new click reconnects to the same server.
		if (errorConnectionCount >= 1) {
			if (MyApplication.connectMode == 0) {//自动选择
				Logger.info("MainActivity", "点击连接按钮，免费用户自动选择服务器");
				Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接失败的ip索引=" + MyApplication.freeAutoServerIndex);
				// Example: with three free servers and an index of 2, a failure moves the index to
				// 3. That equals the size, so it resets to 0 and entry 0 is tried next.
				MyApplication.freeAutoServerIndex += 1;
				Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接失败的ip索引加1="+MyApplication.freeAutoServerIndex);
				// freeServerList.size() is read before the null check below. A null list throws
				// here, and prepareConnect's catch then skips doConnect.
				if (MyApplication.freeAutoServerIndex >= MyApplication.freeServerList.size()){
					MyApplication.freeAutoServerIndex = 0;
					Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.freeAutoServerIndex);
				}
				if (MyApplication.freeServerList != null && MyApplication.freeServerList.size() > MyApplication.freeAutoServerIndex) {
					MyApplication.currentServer = MyApplication.freeServerList.get(MyApplication.freeAutoServerIndex);
					if (MyApplication.currentServer != null) {
						MyApplication.autoServerIp = MyApplication.currentServer.getIp();
						Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接失败，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
				// currentServer keeps its old value when freeServerList has no entry at the index,
				// so this fallback runs only when no automatic server was ever set.
				if (MyApplication.currentServer==null
						&& MyApplication.serverList != null && MyApplication.serverList.size() > MyApplication.freeAutoServerIndex) {
					MyApplication.currentServer = copyServerBean(MyApplication.serverList.get(MyApplication.freeAutoServerIndex));
					if (MyApplication.currentServer != null) {
						MyApplication.autoServerIp = MyApplication.currentServer.getIp();
						Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
			}else {
				// Manual mode rotates through favoriteServerList with manualServerIndex in the same
				// way. With 2 favourites, 1 becomes 2 and resets to 0.
				Logger.info("MainActivity", "点击连接按钮，免费用户上次手动连接失败的ip索引=" + MyApplication.manualServerIndex);
				MyApplication.manualServerIndex += 1;
				Logger.info("MainActivity", "点击连接按钮，免费用户上次手动连接失败的ip索引加1="+MyApplication.manualServerIndex);
				if (MyApplication.manualServerIndex >= MyApplication.favoriteServerList.size()){
					MyApplication.manualServerIndex= 0;
					Logger.info("MainActivity", "点击连接按钮，免费用户上次手动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.manualServerIndex);
				}
				if (MyApplication.favoriteServerList != null && MyApplication.favoriteServerList.size() > MyApplication.manualServerIndex) {
					MyApplication.selectedServer = MyApplication.favoriteServerList.get(MyApplication.manualServerIndex);
					if (MyApplication.selectedServer != null) {
						MyApplication.autoServerIp = MyApplication.selectedServer.getIp();
						Logger.info("MainActivity", "点击连接按钮，免费用户上次手动连接失败，本次选择的ip="
								+ MyApplication.selectedServer);
					}
				}
			}
		}else{//mErrorConnectionID为0，成功
			if (MyApplication.connectMode== 0) {
				Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接成功的ip索引=" + MyApplication.freeAutoServerIndex);
				// -1 means no automatic server has been chosen yet, and only then is entry 0
				// picked. Any other index leaves currentServer and autoServerIp as they were.
				if (MyApplication.freeAutoServerIndex==-1){
					MyApplication.freeAutoServerIndex = 0;
					Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接成功的ip索引重置为=" + MyApplication.freeAutoServerIndex);
					if (MyApplication.freeServerList != null && MyApplication.freeServerList.size() > MyApplication.freeAutoServerIndex) {
						MyApplication.currentServer = MyApplication.freeServerList.get(MyApplication.freeAutoServerIndex);
						if (MyApplication.currentServer != null) {
							MyApplication.autoServerIp = MyApplication.currentServer.getIp();
							Logger.info("MainActivity", "点击连接按钮，免费用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
					if (MyApplication.currentServer==null
							&& MyApplication.serverList != null && MyApplication.serverList.size() > MyApplication.freeAutoServerIndex) {
						MyApplication.currentServer = copyServerBean(MyApplication.serverList.get(MyApplication.freeAutoServerIndex));
						if (MyApplication.currentServer != null) {
							MyApplication.autoServerIp = MyApplication.currentServer.getIp();
							Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
				}
			}else{
				// In manual mode nothing changes, and selectedServer stays the server the user
				// picked.
				Logger.info("MainActivity", "点击连接按钮，免费用户上次手动连接成功或重新优选服务器");
			}
		}
	}

	//VIP用户优选未连接ip操作（和免费用户操作相同）
	private void selectVipServer(){
		if (errorConnectionCount >= 1) {
			if (MyApplication.connectMode == 0) {//自动选择
				Logger.info("MainActivity", "点击连接按钮，VIP用户自动选择服务器");
				Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接失败的ip索引=" +MyApplication.vipAutoServerIndex);
				// Same rotation as the free case, over vipServerList, with copies from
				// defaultServerList as the fallback. defaultServerList is filled from the vip
				// section of the server reply.
				MyApplication.vipAutoServerIndex += 1;
				Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接失败的ip索引加1="+ MyApplication.vipAutoServerIndex);
				if (MyApplication.vipAutoServerIndex >= MyApplication.vipServerList.size()){
					MyApplication.vipAutoServerIndex = 0;
					Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.vipAutoServerIndex);
				}
				if (MyApplication.vipServerList != null && MyApplication.vipServerList.size() > MyApplication.vipAutoServerIndex) {
					MyApplication.currentServer = MyApplication.vipServerList.get(MyApplication.vipAutoServerIndex);
					if (MyApplication.currentServer != null) {
						MyApplication.autoServerIp = MyApplication.currentServer.getIp();
						Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接失败，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
				if (MyApplication.currentServer==null
						&& MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > MyApplication.vipAutoServerIndex) {
					MyApplication.currentServer = copyServerBean(MyApplication.defaultServerList.get(MyApplication.vipAutoServerIndex));
					if (MyApplication.currentServer != null) {
						MyApplication.autoServerIp = MyApplication.currentServer.getIp();
						Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
			}else {
				Logger.info("MainActivity", "点击连接按钮，VIP用户上次手动连接失败的ip索引=" + MyApplication.manualServerIndex);
				// Members and free users share manualServerIndex and favoriteServerList, so a
				// manual rotation carries on from where the other account type left it.
				MyApplication.manualServerIndex += 1;
				Logger.info("MainActivity", "点击连接按钮，VIP用户上次手动连接失败的ip索引加1="+MyApplication.manualServerIndex);
				if (MyApplication.manualServerIndex >= MyApplication.favoriteServerList.size()){
					MyApplication.manualServerIndex= 0;
					Logger.info("MainActivity", "点击连接按钮，VIP用户上次手动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.manualServerIndex);
				}
				if (MyApplication.favoriteServerList != null && MyApplication.favoriteServerList.size() > MyApplication.manualServerIndex) {
					MyApplication.selectedServer = MyApplication.favoriteServerList.get(MyApplication.manualServerIndex);
					if (MyApplication.selectedServer != null) {
						MyApplication.autoServerIp = MyApplication.selectedServer.getIp();
						Logger.info("MainActivity", "点击连接按钮，VIP用户上次手动连接失败，本次选择的ip="
								+ MyApplication.selectedServer);
					}
				}
			}
		}else{//mErrorConnectionID为0，成功
			if (MyApplication.connectMode== 0) {
				Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功的ip索引=" + MyApplication.vipAutoServerIndex);
				// -1 is the value selectServerAndStart writes when it falls back to the first
				// default server. The next click with no failure therefore starts the rotation at
				// entry 0 of vipServerList.
				if (MyApplication.vipAutoServerIndex==-1){
					MyApplication.vipAutoServerIndex = 0;
					Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功的ip索引重置为=" + MyApplication.vipAutoServerIndex);
					if (MyApplication.vipServerList != null && MyApplication.vipServerList.size() > MyApplication.vipAutoServerIndex) {
						MyApplication.currentServer = MyApplication.vipServerList.get(MyApplication.vipAutoServerIndex);
						if (MyApplication.currentServer != null) {
							MyApplication.autoServerIp = MyApplication.currentServer.getIp();
							Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
					if (MyApplication.currentServer==null
							&& MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > MyApplication.vipAutoServerIndex) {
						MyApplication.currentServer = copyServerBean(MyApplication.defaultServerList.get(MyApplication.vipAutoServerIndex));
						if (MyApplication.currentServer != null) {
							MyApplication.autoServerIp = MyApplication.currentServer.getIp();
							Logger.info("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
				}

			}else{
				Logger.info("MainActivity", "点击连接按钮，VIP用户上次手动连接成功或重新优选服务器1");
			}
		}
	}

	/**
	 * The connect button acts on connectState. start_connect begins an attempt, disconnect ends
	 * the tunnel, and connecting or disconnecting ignore the tap. The other ids are the purchase
	 * guide, the country row and the custom ad's close button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.connect_option_img:
				if (connectState==ConnectState.start_connect){
					try {
						tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
								.setAction("Connect").build());
						Bundle params = new Bundle();
						params.putString("action_name", "Connect");
						sessionHelper.logEvent("action_Connect", params);
						try {
							MobclickAgent.onEvent(this,"connect_click");
						} catch (Exception e) {
							e.printStackTrace();
						}
						//判断网络是否可用
						if (!AppUtils.isNetworkConnected(this)) {
							AppUtils.showNetworkDisabledDialog(this);
							return;
						}
						// An upgrade flag of "2" with a version equal to deviceIdHash blocks the
						// connect and shows only the upgrade dialog. Confirming it shows a
						// progress dialog and starts ApiClient.checkUpgrade with mHandler.
						if (MyApplication.config!=null && "2".equals(MyApplication.config.getUpgrade())){
							String versionName = AppUtils.getAppVersionName(MyApplication.getContext());
							if (MyApplication.deviceIdHash.equals(versionName)){
								AppUtils.showUpgradeDialog(true,this,
										AppUtils.getString(R.string.dialog_later_on_update),
										AppUtils.getString(R.string.dialog_update),
										MyApplication.config.getUpgrade_message(), null,
										null, new ResultCallback() {
											@Override
											public void onResult(int requestCode, Object result) {
												//开始下载升级包
												AppUtils.showProgressDialog(MainActivity.this,
														AppUtils.getString(R.string.dialog_downloading_tips),true);
												ApiClient.checkUpgrade(mHandler);
											}
										});
								return;
							}
						}

						autoConnectEnabled = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// prepareConnect sits outside the try, so an exception from analytics above
					// still leads to a connect. The offline and forced-upgrade cases return before
					// reaching it.
					prepareConnect();

					// The purchase guide shows for non-VIP users once a connect was requested.
					// INVISIBLE hides the layout but keeps its space.
					if (autoConnectEnabled && !MyApplication.isVip) {
						purchaseGuideLayout.setVisibility(View.VISIBLE);
					} else {
						purchaseGuideLayout.setVisibility(View.INVISIBLE);
					}
				}else if (connectState==ConnectState.disconnect){
					try {
						if (mService != null){
							// Marks the disconnect as the user's own. checkGuideDialogs needs this
							// to offer the share or rate prompt, and ActionReceiver clears it
							// instead of re-pinging on the next IP change.
							disconnectRequested=true;
							mService.disconnect();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;

			case R.id.purchase_guide_ll: {
				try {
					Logger.info("MainActivity", "付费引导弹框点击进入“我的VIP”界面");
					Intent payTypeIntent = new Intent();
					payTypeIntent.setClass(this, PayTypeActivity.class);
					startActivity(payTypeIntent);
					// Which event is logged depends on the guide text. handleVpnState and the
					// failure paths switch that text between purchase_guide and
					// connect_failer_purchase_guide.
					if (purchaseGuideText != null && purchaseGuideText.getText()
							.equals(getString(R.string.purchase_guide))) {
						MobclickAgent.onEvent(this, "recharge_guide_click");
					} else if (purchaseGuideText != null && purchaseGuideText.getText()
							.equals(getString(R.string.connect_failer_purchase_guide))) {
						MobclickAgent.onEvent(this, "connect_failer_purchase_guide");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

			case R.id.country_ll:
				try {
					if (mService!=null){

					}
					// The list cannot be opened while an attempt is being set up (connectBusy) or
					// while the tunnel is connecting, so a new choice does not arrive in the
					// middle of the running attempt.
					if (connectBusy || (mService != null && mService.getState() == VpnStateService.State.CONNECTING)) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(this, ServerListActivity.class);

					// REQUEST_SERVER_LIST is the code the result callback receives for this screen.
					startActivityForResult(intent, REQUEST_SERVER_LIST);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					MobclickAgent.onEvent(this,"home_page_server_list_click");
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			case R.id.custom_full_screen_close:
				try {
					customFullScreenAdLayout.setVisibility(View.GONE);
					customFullScreenAdLayout.startAnimation(fadeOutAnimation);
					Logger.info("MainActivity","custom_full_screen_close click");
					// Records the close for CertificateLoadTask, in case the certificates are
					// still loading when the overlay is dismissed.
					closeFullScreenClicked = true;
					if (isReadyToConnect()){
						Logger.info("MainActivity","custom_full_screen_close click  isSuccess =true");
						Logger.info("MainActivity","custom_full_screen_close click  startConnectVpn");
						startConnectVpn();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

    private static final String TAG = "MainActivity";

    /**
     * Set to true only in handleXuqiResponse, once the non-member profile is built, and back to
     * false at the start of each doConnect. isReadyToConnect requires it, so ad callbacks can
     * start a non-member attempt only after the renew reply.
     */
    private Boolean connectPending2 = false;

    /**
     * 从服务器列表界面选择服务器返回后，断开旧连接，断开后重新连接
     */
    private Boolean reconnectAfterSwitch = false;

    /**
     * Starts one attempt. It shows the connecting state and schedules three checks: membership at
     * 10 s, ad timeout at 10 s and connect timeout at 20 s. It then resets the per-attempt flags
     * and loads certificates if needed. Non-members then renew their session and see a full-screen
     * ad; members get the profile built and the start requested at once.
     */
    private void doConnect() {
        try {
            // 开始连接vpn
            titleText.setText(R.string.connecting_title);
            contentText.setText(R.string.connecting_content);
            connectState = ConnectState.connecting;
            showConnectingAnimation();
            // 36 is MSG_CHECK_MEMBER, whose case calls AppUtils.isVipActive ten seconds into the
            // attempt.
            mHandler.sendEmptyMessageDelayed(36, 10000L);
            connectPending2 = false;
            connectBusy = true;
            // Cleared so that a cancel left over from the previous attempt does not block this
            // one.
            adRequested = false;
            // Each timeout is removed before it is posted again, so only one of each kind is
            // pending even when doConnect runs twice, for example right after a server was chosen
            // from the list.
            mHandler.removeMessages(MSG_SCREEN_AD_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_SCREEN_AD_TIMEOUT, screenAdTimeoutMs);
            mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, connectTimeoutMs);
            fullScreenAdClosed = false;
            fullScreenAdFailed = false;
            adLeftApplication = false;
            customAdClicked = false;
            closeFullScreenClicked = false;
            customAdError = false;
            connectedTime = 0L;
            if (!isMember) {
                Logger.info("MainActivity", "doConnect，不是会员或者会员过期了");
                // For non-members the profile is built only by the renew reply (case 23). Without
                // a token no renew is sent.
                if (MyApplication.getToken() != null && !"".equals(MyApplication.getToken())) {
                    ApiClient.renew(mHandler, 23);
                }
            }
            if (!MyApplication.certificatesLoaded) {
                Logger.info("MainActivity", "doConnect，加载证书");
                // A new task is started for every attempt until one succeeds. Each successful task
                // sets certificatesLoaded and then checks the ad outcome flags.
                new CertificateLoadTask().execute();
            }
            if (!isMember) {
                showScreenAd();
            } else {
                //连接选择的服务器
                mProfile = new VpnProfile();
                // connectMode 0 uses the automatically chosen currentServer, and any other value
                // uses selectedServer. If the chosen bean is null, gateway and name stay empty and
                // selectServerAndStart stops early.
                if (MyApplication.connectMode == 0) {
                    if (MyApplication.currentServer != null) {
                        mProfile.setName(MyApplication.currentServer.getIp());
                        mProfile.setGateway(MyApplication.currentServer.getIp());
                    }
                } else {
                    if (MyApplication.selectedServer != null) {
                        mProfile.setName(MyApplication.selectedServer.getIp());
                        mProfile.setGateway(MyApplication.selectedServer.getIp());
                    }
                }
                mProfile.setVpnType(VpnType.IKEV2_EAP);
                mProfile.setUsername(MyApplication.vpnUsername);
                // IKEv2 EAP credentials: vpnUsername as username, vpnPassword as password.
                mProfile.setPassword(MyApplication.vpnPassword);
                Logger.info("MainActivity", "doConnect，startConnectVpn");
                startConnectVpn();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases what the activity set up: the service listener and binding, the ad views, the
     * receiver, and two helpers held on MyApplication. Each release has its own try, so one
     * failure does not skip the others.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        try {
            // The listener is removed while mService is set; the binding is released in any case.
            if (mService != null) {
                mService.unregisterListener(this);
            }
            unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bottomAdWebView != null) {
                bottomAdWebView.destroy();
            }
            if (customFullScreenWebView != null) {
                customFullScreenWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (MyApplication.homeWatcher != null) {
                MyApplication.homeWatcher.release();
                MyApplication.homeWatcher = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (MyApplication.pingExecutor != null) {
                MyApplication.pingExecutor.shutdown();
                // awaitTermination blocks the main thread for up to five seconds while running
                // pings finish.
                MyApplication.pingExecutor.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 19 and later this makes the status and navigation bars translucent and paints the
     * window background in the title bar colour. initViews calls AppUtils.setTransparentStatusBar
     * for the same purpose.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyTransparentStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setBackgroundDrawableResource(
                    R.color.public_titlebar_color);
        }
    }


    /**
     * The profile for the current attempt. doConnect, for members, and handleXuqiResponse, for
     * non-members, each create a new one. selectServerAndStart fills in the server address, and
     * prepareVpnService stores it in savedState.
     */
    VpnProfile mProfile;

    /**
     * 上次连接失败的时间戳
     */
    private long lastFailureTime;

    /**
     * All three must hold: certificates loaded, the renew reply received for this attempt
     * (connectPending2), and a profile built. Ad and certificate callbacks check this before
     * starting, so whichever finishes last starts the attempt.
     */
    private Boolean isReadyToConnect() {
        try {
            if (!MyApplication.certificatesLoaded || !connectPending2 || mProfile == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //选择启动的ip
    private void selectServerAndStart() {
        // Nothing happens while the tunnel is connected or connecting, or after a cancel. With no
        // automatic server, the first entry of the member or free pool is copied in and its index
        // set to -1, so the next click without a failure begins the rotation at entry 0.
        if (null != mService && (mService.getState() == VpnStateService.State.CONNECTED || mService.getState() == VpnStateService.State.CONNECTING)) {
            return;
        }
        if (adRequested) {
            return;
        }
        if (mProfile != null) {
            if (MyApplication.currentServer == null) {
                Logger.info("MainActivity", "startVpnProfile  MyApplication.autoServerBean为空 MyApplication.isHuiyuan=" + MyApplication.isVip);
                // 自动选择最佳的ip
                if (MyApplication.isVip) {

                    Logger.info("MainActivity", "startVpnProfile   MyApplication.vipAutoIpSelectID=" + MyApplication.vipAutoServerIndex);

                    MyApplication.vipAutoServerIndex = -1;
                    if (null != MyApplication.defaultServerList && MyApplication.defaultServerList.size() > 0) {
                        MyApplication.currentServer = copyServerBean(MyApplication.defaultServerList.get(0));
                        if (null != MyApplication.currentServer) {
                            MyApplication.connectServerIp = MyApplication.currentServer.getIp();
                            Logger.info("MainActivity", "startVpnProfile  VIP会员 MyApplication.autoServerBean=" + MyApplication.currentServer);
                        }
                    }
                } else {
                    MyApplication.freeAutoServerIndex = -1;
                    if (null != MyApplication.serverList && MyApplication.serverList.size() > 0) {
                        MyApplication.currentServer = copyServerBean(MyApplication.serverList.get(0));
                        if (null != MyApplication.currentServer) {
                            MyApplication.connectServerIp = MyApplication.currentServer.getIp();
                            Logger.info("MainActivity", "startVpnProfile  免费用户 MyApplication.autoServerBean2=" + MyApplication.currentServer);
                        }
                    }
                }
            }
            //连接选择的服务器
            if (MyApplication.connectMode == 0) {
                if (MyApplication.currentServer != null) {
                    mProfile.setName(MyApplication.currentServer.getIp());
                    mProfile.setGateway(MyApplication.currentServer.getIp());
                }
            } else {
                if (MyApplication.selectedServer != null) {
                    mProfile.setName(MyApplication.selectedServer.getIp());
                    mProfile.setGateway(MyApplication.selectedServer.getIp());
                }
            }
        }
        Logger.info("MainActivity", "startVpnProfile  mProfile=" + mProfile);

        // With a null mProfile this line throws. The MSG_START_CONNECT case catches the exception,
        // so no permission request is made.
        if (TextUtils.isEmpty(mProfile.getGateway()) || TextUtils.isEmpty((mProfile.getName()))) {
            return;
        }
        prepareVpnService();
    }


    protected void prepareVpnService() {
        Intent intent;
        try {
            intent = VpnService.prepare(MainActivity.this);
        } catch (IllegalStateException e) {
            Toast.makeText(MainActivity.this,
                    AppUtils.getString(R.string.vpn_not_supported_during_lockdown),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        /* store profile data for later use */
        savedState = new Bundle();
        // savedState is replaced on each call, so onActivityResult always sends the profile of the
        // latest attempt.
        savedState.putSerializable("profile", mProfile);

        // VpnService.prepare returns an intent while the user still has to grant VPN permission,
        // and null once it is granted. In both cases the flow continues in onActivityResult with
        // request code 0.
        if (intent != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, AppUtils.getString(R.string.vpn_not_supported),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            /* user already granted permission to use VpnService */
            onActivityResult(0, RESULT_OK, null);
        }
    }


    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        switch (requestCode) {
            case 0:
                try {
                    // Set on every consent result, granted or not. This class only sets it.
                    MyApplication.returningFromVpnConsent = true;
                    Logger.info(TAG, "onActivityResult  是否连接超时（false表示连接没有超时）=" + adRequested);
                    if (resultCode == RESULT_OK) {
                        // The service starts only when permission was granted, a profile was
                        // stored and the attempt was not cancelled in the meantime. Otherwise
                        // handleVpnState redraws the screen from the service's current state.
                        if (null != savedState && !adRequested) {
                            Logger.info(TAG, "onActivityResult startService 启动vpn连接");
                            Intent service = new Intent(MainActivity.this, CharonVpnService.class);
                            service.putExtras(savedState);
                            startService(service);
                        } else {
                            handleVpnState();
                        }
                    } else {
                        handleVpnState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 选择服务器列表之后跳转回来
            case REQUEST_SERVER_LIST:
                // The server list answers with RESULT_SERVER_CHOSEN. Only an isAutoServer value of
                // 1 with a bean is accepted, and anything else returns without reconnecting.
                if (resultCode == RESULT_SERVER_CHOSEN) {
                    try {
                        Logger.info(TAG, "服务器列表界面手动选择返回");

                        if (null != data && null != data.getExtras()) {

                            Bundle bundle = data.getExtras();
                            int isAutoServer = bundle.getInt("isAutoServer");
                            ServerBean serverBean = (ServerBean) bundle.getSerializable("serverBean");

                            if (null != serverBean && isAutoServer == 1) {

                                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                    drawerLayout.closeDrawer(Gravity.LEFT);
                                }

                                // Choosing from the list always switches to manual mode
                                // (connectMode 1) with the chosen bean, and the country row is
                                // redrawn for it.
                                MyApplication.connectMode = 1;
                                MyApplication.selectedServer = serverBean;
                                MyApplication.connectServerIp = MyApplication.selectedServer.getIp();
                                refreshCountryDisplay();
                            } else {
                                return;
                            }


                            Logger.info(TAG, "服务器列表界面手动选择返回，是否是会员（false表示已到期或者非会员）isVipExpire=" + AppUtils.isVipActive());
                            Logger.info(TAG, "服务器列表界面手动选择返回，选择的ip是" + MyApplication.selectedServer);
                            Logger.info(TAG, "服务器列表界面返回 mService.getState()=" + (mService != null ? mService.getState() : null));
                            // Zeroing the failure count makes selectVipServer and selectFreeServer
                            // keep this choice instead of rotating away from it.
                            errorConnectionCount = 0L;
                            // 已连接或正在连接时先断开，断开后再重新连接
                            if (null != mService && (mService.getState() == VpnStateService.State.CONNECTED || mService.getState() == VpnStateService.State.CONNECTING)) {
                                Intent service = new Intent(MainActivity.this, CharonVpnService.class);
                                Logger.info(TAG, "服务器列表界面返回 如果vpnService已连接或者正在连接，，断开连接，重新连接vpn");
                                // reconnectAfterSwitch makes the DISABLED case of handleVpnState
                                // call doConnect once the old tunnel is down.
                                startService(service);
                                reconnectAfterSwitch = true;
                            } else {
                                Logger.info(TAG, "服务器列表界面返回 doConnect ");
                                doConnect();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }


    /**
     * A linear interpolator keeps the rotation at a constant speed instead of easing in and out on
     * each turn.
     */
    private void initConnectAnimation() {
        try {
            connectRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.connect_rotate_animation);
            LinearInterpolator lir = new LinearInterpolator();
            connectRotateAnimation.setInterpolator(lir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The animating flag keeps repeated CONNECTING callbacks from restarting the spin.
     * showConnectionResult clears it.
     */
    private void showConnectingAnimation() {
        try {
            if (null == connectRotateAnimation) {
                connectRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.connect_rotate_animation);
                LinearInterpolator lir = new LinearInterpolator();
                connectRotateAnimation.setInterpolator(lir);
            }

            if (!animating) {
                animating = true;
                connectCircleImage.setVisibility(View.VISIBLE);
                connectCircleImage.setImageResource(R.drawable.connecting_img);
                if (null != connectCircleImage) {
                    connectCircleImage.clearAnimation();
                }
                connectCircleImage.startAnimation(connectRotateAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the spin and shows the outcome: the success circle and logo when connected; otherwise
     * the circle is hidden and the default logo shown.
     */
    private void showConnectionResult(boolean isConnected) {
        try {
            if (null != connectCircleImage) {
                connectCircleImage.clearAnimation();
                connectRotateAnimation.cancel();
            }
            animating = false;
            if (isConnected) {
                //连接成功就播放成功图片
                connectCircleImage.setVisibility(View.VISIBLE);
                connectCircleImage.setImageResource(R.drawable.connection_success_circle);
                logoImage.setImageResource(R.drawable.connection_success_logo);
            } else {
                connectCircleImage.setVisibility(View.GONE);
                logoImage.setImageResource(R.drawable.connection_default_logo);
            }
            logoImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stateChanged() {
        handleVpnState();
    }


    /**
     * Maps the service's state and error to the screen. An error takes precedence over the state:
     * it counts a failure, shows a toast with a code, resets the button to start_connect and
     * reports analytics. Without an error, each of CONNECTED, CONNECTING, DISCONNECTING and
     * DISABLED sets connectState and the texts; DISABLED also completes a server switch or checks
     * the guide dialogs.
     */
    public void handleVpnState() {
        try {
            VpnStateService.State state = mService.getState();
            VpnStateService.ErrorState errorState = mService.getErrorState();
            Logger.info(TAG, "------------------ vpn状态state=" + state + " , 错误=" + errorState + " , 是否手动点击连接按钮（true表示手动点击）=" + connectBusy + "------------------");

            // A CONNECTING state this screen did not start (connectBusy false), such as one found
            // at bind time, is answered by starting CharonVpnService without a profile, which the
            // log here calls a disconnect. For members, the VIP status is also checked.
            if (!connectBusy) {
                if (null != mService && state == VpnStateService.State.CONNECTING) {
                    Intent service = new Intent(MainActivity.this, CharonVpnService.class);
                    startService(service);
                    Logger.info(TAG, "非手动点击，断开连接 是否会员（false表示已到期或者非会员）=" + MyApplication.isVip);
                    if (MyApplication.isVip) {
                        Logger.info(TAG, "非手动点击，断开连接 isVipExpire");
                        AppUtils.isVipActive();
                    }
                }
            }
            if (hasErrorState(errorState)) {
                connectBusy = false;
                // updateFailureCounter runs before the increment below, so it sees the old count.
                // A count of 0 means this is the first failure, and the 40 s window starts over.
                updateFailureCounter();
                // 连接失败
                errorConnectionCount += 1;
                Logger.info(TAG, "连接失败次数=" + errorConnectionCount);

                // Only five error kinds get a code. Any other error shows empty parentheses after
                // the failure text.
                String errorStateCode = "";
                if (VpnStateService.ErrorState.AUTH_FAILED.equals(errorState)) {
                    errorStateCode = "0x11";
                } else if (VpnStateService.ErrorState.PEER_AUTH_FAILED.equals(errorState)) {
                    errorStateCode = "0x12";
                } else if (VpnStateService.ErrorState.LOOKUP_FAILED.equals(errorState)) {
                    errorStateCode = "0x13";
                } else if (VpnStateService.ErrorState.UNREACHABLE.equals(errorState)) {
                    errorStateCode = "0x14";
                } else if (VpnStateService.ErrorState.GENERIC_ERROR.equals(errorState)) {
                    errorStateCode = "0x15";
                }
                Logger.info(TAG, "连接失败文案=" + AppUtils.getString(R.string.state_connection_failed) + "(" + errorStateCode + ")");
                Toast.makeText(
                        MainActivity.this,
                        AppUtils.getString(R.string.state_connection_failed)
                                + "(" + errorStateCode + ")",
                        Toast.LENGTH_LONG).show();

                showFeedbackAfterFailures();

                titleText.setText(R.string.noconnected_title);
                contentText.setText(R.string.noconnected_content);
                connectState = ConnectState.start_connect;
                statusImage.setImageResource(R.drawable.connection_default_status);
                logoImage.setImageResource(R.drawable.connection_default_logo);

                showConnectionResult(false);

                // Both timeouts are cancelled, so a late MSG_CONNECT_TIMEOUT cannot count this
                // failure a second time through cancelConnect.
                mHandler.removeMessages(MSG_SCREEN_AD_TIMEOUT);
                mHandler.removeMessages(MSG_CONNECT_TIMEOUT);


                //  统计连接失败
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("result", "fail");
                    map.put("reason", "连接vpn服务器失败errorCode=" + errorStateCode);
                    MobclickAgent.onEvent(MainActivity.this,
                            "vpn_service_auth", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("result", "fail");
                    map.put("reason", "连接vpn服务器失败errorCode=" + errorStateCode);
                    MobclickAgent.onEvent(MainActivity.this,
                            "connect", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!MyApplication.isVip) {
                    purchaseGuideText.setText(R.string.connect_failer_purchase_guide);
                }

            } else {
                switch (state) {
                    case CONNECTED:// 连接成功
                        // Success resets the failure count, so the next click reconnects to the
                        // same server, and stores the connect time for accumulateUsageTime.
                        errorConnectionCount = 0L;
                        connectBusy = false;
                        connectedTime = System.currentTimeMillis();
                        Logger.info(TAG, "连接成功 连接失败次数重置为" + errorConnectionCount);
                        connectState = ConnectState.disconnect;
                        statusImage.setImageResource(R.drawable.connection_success_status);
                        titleText.setText(R.string.connected_success_title);
                        contentText.setText(R.string.connected_success_content);
                        Logger.info(TAG, "连接成功 是否debug模式=" + Logger.isDebug);
                        // In debug mode the server IP and both VPN credentials are written into
                        // the on-screen text.
                        if (Logger.isDebug) {
                            debugInfoText.setVisibility(View.VISIBLE);
                            if (MyApplication.connectMode == 0) {
                                debugInfoText.setText(MyApplication.currentServer.getIp() + "\n" + MyApplication.vpnUsername + "\n" + MyApplication.vpnPassword);
                            } else {
                                debugInfoText.setText(MyApplication.selectedServer.getIp() + "\n" + MyApplication.vpnUsername + "\n" + MyApplication.vpnPassword);
                            }
                        } else {
                            debugInfoText.setVisibility(View.GONE);
                        }

                        logoImage.setImageResource(R.drawable.connection_success_logo);


                        showConnectionResult(true);
                        mHandler.removeMessages(MSG_SCREEN_AD_TIMEOUT);
                        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                        //  统计连接成功
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("result", "success");
                            MobclickAgent.onEvent(MainActivity.this,
                                    "connect", map);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("result", "success");
                            MobclickAgent.onEvent(MainActivity.this,
                                    "vpn_service_auth", map);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Non-members see the normal purchase text again, replacing the failure
                        // text set on errors.
                        if (!MyApplication.isVip) {
                            purchaseGuideText.setText(R.string.purchase_guide);
                        }
                        break;
                    case CONNECTING:// 连接中
                        debugInfoText.setVisibility(View.GONE);
                        connectState = ConnectState.connecting;
                        titleText.setText(R.string.connecting_title);
                        contentText.setText(R.string.connecting_content);
                        showConnectingAnimation();
                        break;
                    case DISCONNECTING:// 断开连接中
                        debugInfoText.setVisibility(View.GONE);
                        connectState = ConnectState.disconnecting;
                        titleText.setText(R.string.disconnecting_title);
                        contentText.setText(R.string.disconnecting_content);
                        break;
                    case DISABLED:// 断开连接
                        // connectBusy is cleared on every disconnect, so a later CONNECTING that
                        // this screen did not start is caught by the check at the top.
                        connectBusy = false;
                        debugInfoText.setVisibility(View.GONE);
                        connectState = ConnectState.start_connect;
                        statusImage.setImageResource(R.drawable.connection_default_status);
                        titleText.setText(R.string.noconnected_title);
                        contentText.setText(R.string.noconnected_content);
                        logoImage.setImageResource(R.drawable.connection_default_logo);


                        showConnectionResult(false);
                        // While isSwitching is set, the server config is reloaded from cache and
                        // MSG_PING is posted on each disconnect.
                        if (isSwitching) {
                            loadServerConfigCache();
                            mHandler.sendEmptyMessage(MSG_PING);
                        }
                        // A pending switch reconnects at once and skips the guide dialogs for this
                        // disconnect.
                        if (reconnectAfterSwitch) {
                            Logger.info(TAG, "服务器列表界面选择服务器返回，重新连接vpn");
                            reconnectAfterSwitch = false;
                            doConnect();
                        } else {
                            checkGuideDialogs();
                        }

                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * 更新40秒内连续连接失败的次数和上次失败的时间
     */
    private void updateFailureCounter() {
        if (errorConnectionCount > 0) {
            long cur = System.currentTimeMillis();
            long diff = cur - lastFailureTime;
            // Example: failures at 0 s, 30 s and 75 s give counts of 1, 2 and 1, because the last
            // gap is 45 s. The window is measured from the previous failure, and integer division
            // counts a 39.9 s gap as 39.
            if (diff / 1000 < 40) {
                connectFailCount += 1;
            } else {
                connectFailCount = 1L;
            }
            lastFailureTime = cur;
        } else {
            // With no earlier failure in errorConnectionCount, the window starts again at 1 from
            // now.
            lastFailureTime = System.currentTimeMillis();
            connectFailCount = 1L;
        }
    }


    /**
     * Delays in milliseconds for MSG_CONNECT_TIMEOUT and MSG_SCREEN_AD_TIMEOUT, used by doConnect:
     * a connect times out after 20 s (connectTimeoutMs, set in onCreate); a full-screen ad still
     * loading after 10 s is dropped.
     */
    long screenAdTimeoutMs = 10000L;



    /**
     * Compared against exactly 5 in showFeedbackAfterFailures and reset there.
     * 40秒内连续连接失败的次数
     */
    private long connectFailCount; // 40秒内，连接失败次数
    private long stateConnected;
    long connectDisconnected;

    // 显示连接失败
    private void showConnectFailure(String msg) {
        // Reports a failure that happens before the tunnel starts, here the renew reply, with the
        // same counting and screen reset that handleVpnState uses for tunnel errors. After a
        // cancel by the timeout nothing is shown, so the attempt is not counted twice.
        try {
            if (!adRequested) {
                // connect failed
                Logger.info("MainActivity", "loadingDataFail  dealConnectFail");
                updateFailureCounter();
                errorConnectionCount++;
                Logger.info("MainActivity", "loadingDataFail  mErrorConnectionID=" + errorConnectionCount);
                String errorMessage = AppUtils.getString(R.string.state_connection_failed) + "(" + msg + ")";
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
                toast.show();
                Logger.info("MainActivity", "loadingDataFail  connectFailShowFeedback");
                showFeedbackAfterFailures();
                // if failed, default set time =0 and state=unconnected
                statusImage.setImageResource(R.drawable.connection_default_status);
                connectState = ConnectState.start_connect;
                titleText.setText(R.string.noconnected_title);
                contentText.setText(R.string.noconnected_content);
                logoImage.setImageResource(R.drawable.connection_default_logo);
                showConnectionResult(false);
                mHandler.removeMessages(MSG_SCREEN_AD_TIMEOUT);
                mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                if (!MyApplication.isVip) {
                    purchaseGuideText
                            .setText(R.string.connect_failer_purchase_guide);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Determines whether there is an error
    private boolean hasErrorState(VpnStateService.ErrorState state) {
        // Any value other than NO_ERROR counts, including error kinds that handleVpnState does not
        // map to a code.
        return state != VpnStateService.ErrorState.NO_ERROR;
    }

    // 处理配置接口返回的数据
    void handleConfigResponse(String content) {
        // Parses the config reply: upgrade flag and message, notification, ad app id, promo flag
        // and the ad list. Code 0 replaces MyApplication.config and the ad list, applies the ads,
        // caches the ad part under "ad" and may show the notification and upgrade dialogs. Any
        // other code, or a parse error, falls back to loadAdConfig with what is already loaded.
        if ((content == null) || ("".equals(content))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                // 0 success
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "success");
                    MobclickAgent.onEvent(this, "get_config", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject cacheJsonObject = new JSONObject();
                // get upgrade
                String upgrade = jsonObject.optString("upgrade");
                String upgradeMsg = jsonObject.optString("upgrade_message");
                String upgradeUrl = jsonObject.optString("upgrade_uri");
                String messageStr = jsonObject.optString("notification");
                String adID = jsonObject.optString("adID");
                String promo = jsonObject.optString("promo");

                // A new ConfigBean is made, so fields missing from this reply become empty strings
                // through optString instead of keeping earlier values.
                MyApplication.config = new ConfigBean();
                MyApplication.config.setUpgrade(upgrade);
                MyApplication.config.setUpgrade_message(upgradeMsg);
                MyApplication.config.setUpgrade_uri(upgradeUrl);
                MyApplication.config.setNotification(messageStr);
                MyApplication.config.setPromo(promo);
                // get ad
                if ((adID != null) && (!"".equals(adID))) {
                    // An empty adID keeps the previous app id, but the empty value is still
                    // written to the cache below.
                    MyApplication.adMobAppId = adID;
                }

                cacheJsonObject.put("adID", adID);
                cacheJsonObject.put("promo", promo);
                // Without an "ad" array the previous advertisements list stays as it was.
                JSONArray adJsonArray = jsonObject.optJSONArray("ad");
                if ((adJsonArray != null) && (adJsonArray.length() > 0)) {
                    cacheJsonObject.put("ad", adJsonArray);
                    if (MyApplication.advertisements == null) {
                        MyApplication.advertisements = new ArrayList<Advertisement>();
                    }
                    if (MyApplication.advertisements.size() > 0) {
                        MyApplication.advertisements.clear();
                    }
                    for (int a = 0; a < adJsonArray.length(); a++) {
                        JSONObject adJsonObj = ((JSONObject) adJsonArray.get(a));
                        Advertisement ad = new Advertisement();
                        ad.setType(adJsonObj.optString("type"));
                        String adUrl = adJsonObj.optString("unitID");
                        String adUrl2 = adJsonObj.optString("url");
                        ad.setPosition(adJsonObj.optString("position"));
                        if ("admob".equals(adJsonObj.optString("type"))) {
                            // AdMob unit ids arrive encrypted under "unitID" and are decrypted
                            // with AesCrypto. Custom ads use the plain "url" field. Any other type
                            // gets no URL, so loadAdConfig skips it.
                            String adUrlDecrypt = AesCrypto.decryptPayload(adUrl);
                            ad.setUrl(adUrlDecrypt);
                        } else if ("custom".equals(adJsonObj.optString("type"))) {
                            ad.setUrl(adUrl2);
                        }
                        adJsonObj.put("unitID", ad.getUrl()); // 缓存中存放解密后的广告地址
                        //decrypt over . put cache
                        MyApplication.advertisements.add(ad);
                    }
                }
                // init admob
                loadAdConfig();
                // set cache
                if ((cacheJsonObject != null) && (cacheJsonObject.length() > 0)) {
                    PreferenceUtils.putString("ad", cacheJsonObject.toString());
                }
                // The notification dialog appears only for a non-empty text. The upgrade dialog
                // appears only for upgrade "1" or "2", and only when
                // AppUtils.shouldShowUpgradeTips allows it.
                showNotificationDialog();
                showUpgradeDialog();

            } else {
                Logger.info("MainActivity", "获取配置信息,升级提示、广告、通知接口失败 ErrorCode=0x20，code=" + code);

                Logger.info("MainActivity", "获取配置信息,升级提示、广告、通知接口失败 initAdmod");
                loadAdConfig();
                // failure
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "fail");
                    map.put("reason", "获取配置信息接口失败ErrorCode=0x20");
                    MobclickAgent.onEvent(this, "get_config", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("MainActivity", "获取配置信息,升级提示、广告、通知接口失败 ErrorCode=0x21，异常信息=" + e.toString());
            Logger.info("MainActivity", "获取配置信息,升级提示、广告、通知接口失败 initAdmod");
            loadAdConfig();
            // failure

            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("result", "fail");
                map.put("reason", "获取配置信息接口失败ErrorCode=0x21");
                MobclickAgent.onEvent(this, "get_config", map);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

    }

    // 处理用户组与付费状态接口返回的数据
    void handlePremiumResponse(String response) {
        // Applies membership from the premium reply. is_premium "1" makes the user a member with
        // expireTimestamp taken from expire, "0" clears membership, and any other value leaves
        // isVip as it was. server_time and using_counter are copied into vipStartTime and
        // vipEndTime unchanged. The relevant fields are cached under "premium" for
        // loadPremiumCache.
        if ((response == null) || ("".equals(response))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("message");
            if (code == 0) {
                // 0 success
                JSONObject jsonCache = new JSONObject();
                String is_premium = jsonObject.optString("is_premium");
                MyApplication.vipType = jsonObject.optString("purchase_type");
                String group = jsonObject.optString("group");
                int server_time = jsonObject.optInt("server_time");
                int using_counter = jsonObject.optInt("using_counter");
                MyApplication.vipStartTime = server_time;
                MyApplication.vipEndTime = using_counter;
                // trialEndTime is set to the device clock in seconds, not to a value from the
                // reply.
                MyApplication.trialEndTime = System.currentTimeMillis() / 1000;
                String expire = jsonObject.optString("expire");
                if ("0".equals(is_premium)) {
                    MyApplication.isVip = false;
                } else if ("1".equals(is_premium)) {
                    MyApplication.isVip = true;
                    // Long.valueOf throws on an empty or non-numeric expire. The catch then only
                    // logs, and the cache, purchase guide and country row are left unchanged.
                    MyApplication.expireTimestamp = Long.valueOf(expire);
                    jsonCache.put("expire", expire);
                }

                jsonCache.put("is_premium", is_premium);
                jsonCache.put("group", group);
                jsonCache.put("purchase_type", MyApplication.vipType);
                if ((jsonCache != null) && (jsonCache.length() > 0)) {
                    PreferenceUtils.putString("premium", jsonCache.toString());
                }
                if (autoConnectEnabled && !MyApplication.isVip) {
                    purchaseGuideLayout.setVisibility(View.VISIBLE);
                } else {
                    purchaseGuideLayout.setVisibility(View.INVISIBLE);
                }
                resetCountryDisplay();
            } else {
                Logger.info("MainActivity", "获取用户的用户组与付费状态失败  ErrorCode=0x27，code=" + code);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("MainActivity", "获取用户的用户组与付费状态失败  ErrorCode=0x28，异常信息=" + e.toString());

        }

    }

    /**
     * get premium cache
     * reload vipType, isVip and expireTimestamp
     */
    public static void loadPremiumCache() {
        // premium cache
        String premiumCache = PreferenceUtils.getString("premium");
        // Static so InitTask can call it on its background thread. It sets only MyApplication
        // fields and touches no views.
        if (!(premiumCache == null) && !("".equals(premiumCache))) {
            try {
                JSONObject premiumCacheObject = new JSONObject(premiumCache);
                String is_premium = premiumCacheObject.optString("is_premium");
                String expire = premiumCacheObject.optString("expire");
                MyApplication.vipType = premiumCacheObject.optString("purchase_type");
                if ("0".equals(is_premium)) {
                    MyApplication.isVip = false;
                } else if ("1".equals(is_premium)) {
                    MyApplication.isVip = true;
                    MyApplication.expireTimestamp = Long.valueOf(expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 处理商品信息接口返回的数据
    void handleProductsResponse(String response) {
        // Rebuilds MyApplication.productList from the products array. A type of "subscription", in
        // any case, marks a subscription, and an empty description leaves the bean's default. The
        // raw array is cached under "product" for loadProductsCache. An empty or missing array
        // keeps the current list and cache.
        if ((response == null) || ("".equals(response))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                // 0 success
                JSONObject jsonCache = new JSONObject();
                JSONArray productJsonArray = jsonObject.optJSONArray("products");
                if ((productJsonArray != null) && (productJsonArray.length() > 0)) {
                    jsonCache.put("products", productJsonArray);
                    if (MyApplication.productList == null) {
                        MyApplication.productList = new ArrayList<ProductBean>();
                    }
                    if (MyApplication.productList.size() > 0) {
                        MyApplication.productList.clear();
                    }
                    for (int a = 0; a < productJsonArray.length(); a++) {
                        JSONObject jsonObj = ((JSONObject) productJsonArray.get(a));
                        ProductBean bean = new ProductBean();
                        String productName = jsonObj.optString("name");
                        String price = jsonObj.optString("price");
                        String price_text = jsonObj.optString("price_text");
                        String pid = jsonObj.optString("pid");
                        String type = jsonObj.optString("type");
                        String description = jsonObj.optString("description");
                        String price_display = jsonObj.optString("price_display");
                        String recommend = jsonObj.optString("recommend");
                        String price_unit = jsonObj.optString("price_unit");
                        // optInt gives 0 when price_num is absent. loadProductsCache instead
                        // leaves price_num and price_unit unset when their keys are missing.
                        int price_num = jsonObj.optInt("price_num");
                        if ("subscription".equalsIgnoreCase(type)) {
                            bean.setSubscribe(true);
                        }
                        if (description != null && description.length() > 0) {
                            bean.setDescription(description);
                        }
                        bean.setRecommend(recommend);
                        bean.setProductName(productName);
                        bean.setPrice(price);
                        bean.setProdGoogleId(pid);
                        bean.setPrice_text(price_text);
                        bean.setPrice_display(price_display);
                        bean.setPrice_num(price_num);
                        bean.setPrice_unit(price_unit);
                        MyApplication.productList.add(bean);
                    }
                }
                if ((jsonCache != null) && (jsonCache.length() > 0)) {
                    PreferenceUtils.putString("product", jsonCache.toString());
                }

            } else {
                Logger.info("MainActivity", "获取商品信息  ErrorCode=0x30，code=" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger.info("MainActivity", "获取商品信息  ErrorCode=0x31，异常信息=" + e.toString());
        }

    }

    /**
     * get product cache
     * productList need init
     */
    public static void loadProductsCache() {
        // product cache
        String productCache = PreferenceUtils.getString("product");
        // Gives productList the products of the last cached reply until a fresh reply replaces
        // them.
        if (!(productCache == null) && !("".equals(productCache))) {
            try {
                JSONObject jsonObject = new JSONObject(productCache);
                JSONArray productJsonArray = jsonObject.optJSONArray("products");
                if ((productJsonArray != null) && (productJsonArray.length() > 0)) {
                    if (MyApplication.productList == null) {
                        MyApplication.productList = new ArrayList<ProductBean>();
                    }
                    if (MyApplication.productList.size() > 0) {
                        MyApplication.productList.clear();
                    }
                    for (int a = 0; a < productJsonArray.length(); a++) {
                        JSONObject jsonObj = ((JSONObject) productJsonArray.get(a));
                        ProductBean bean = new ProductBean();
                        String productName = jsonObj.optString("name");
                        String price = jsonObj.optString("price");
                        String price_text = jsonObj.optString("price_text");
                        String pid = jsonObj.optString("pid");
                        String type = jsonObj.optString("type");
                        String description = jsonObj.optString("description");
                        String recommend = jsonObj.optString("recommend");
                        String price_display = jsonObj.optString("price_display");
                        if (jsonObj.has("price_unit")) {
                            String price_unit = jsonObj.optString("price_unit");
                            bean.setPrice_unit(price_unit);
                        }
                        if (jsonObj.has("price_num")) {
                            int price_num = jsonObj.optInt("price_num");
                            bean.setPrice_num(price_num);
                        }
                        if ("subscription".equalsIgnoreCase(type)) {
                            bean.setSubscribe(true);
                        }
                        if (description != null && description.length() > 0) {
                            bean.setDescription(description);
                        }
                        bean.setProductName(productName);
                        bean.setPrice(price);
                        bean.setProdGoogleId(pid);
                        bean.setPrice_text(price_text);
                        bean.setRecommend(recommend);
                        bean.setPrice_display(price_display);
                        MyApplication.productList.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get ad cache
     * advertisements init
     */
    void loadAdCache() {
        // ad cache
        String adCache = PreferenceUtils.getString("ad");
        // Restores the ad part of the config from the "ad" preference. handleConfigResponse stored
        // the unit ids already decrypted, so they are used as they are. MyApplication.config
        // becomes a bean holding only the promo flag, so earlier upgrade and notification data are
        // dropped.
        if ((adCache == null) || ("".equals(adCache))) {
            return;
        }
        try {
            JSONObject adCacheObject = new JSONObject(adCache);
            String adID = adCacheObject.optString("adID");
            String promo = adCacheObject.optString("promo");

            MyApplication.config = new ConfigBean();
            if ((adID != null) && (!"".equals(adID))) {
                MyApplication.adMobAppId = adID;
            }
            MyApplication.config.setPromo(promo);
            JSONArray adJsonArray = adCacheObject.optJSONArray("ad");
            if ((adJsonArray != null) && (adJsonArray.length() > 0)) {
                if (MyApplication.advertisements == null) {
                    MyApplication.advertisements = new ArrayList<Advertisement>();
                }
                if (MyApplication.advertisements.size() > 0) {
                    MyApplication.advertisements.clear();
                }
                for (int a = 0; a < adJsonArray.length(); a++) {
                    JSONObject adJsonObj = ((JSONObject) adJsonArray.get(a));
                    Advertisement ad = new Advertisement();
                    ad.setType(adJsonObj.optString("type"));
                    ad.setUrl(adJsonObj.optString("unitID"));
                    ad.setPosition(adJsonObj.optString("position"));
                    MyApplication.advertisements.add(ad);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示通告对话框
     */
    private void showNotificationDialog() {
        // Reads MyApplication.config without a null check. Its only caller, handleConfigResponse,
        // has just set it. The button callback is empty, so the dialog only informs.
        if ((MyApplication.config.getNotification() == null) || ("".equals(MyApplication.config.getNotification()))) {
            return;
        }
        String title = AppUtils.getString(R.string.notification_title);
        String btnText = AppUtils.getString(R.string.notification_btn_text);
        AppUtils.showNotifyDialog(this, MyApplication.config.getNotification(), title, btnText, new ResultCallback() {
            @Override
            public void onResult(int responseCode, Object result) {
            }
        });
    }

    /**
     * 显示升级对话框
     */
    private void showUpgradeDialog() {
        // The day the prompt is shown is stored as yyyy-MM-dd, both in
        // MyApplication.lastUpgradeTipsDate and in the "dailyvpn" preferences, before the dialog
        // appears. Accepting starts the download and shows its progress dialog, and mHandler then
        // receives the download messages.
        if ((MyApplication.config.getUpgrade() == null) || ("".equals(MyApplication.config.getUpgrade()))) {
            return;
        }
        try {
            if ("1".equals(MyApplication.config.getUpgrade()) || "2".equals(MyApplication.config.getUpgrade())) {
                if (AppUtils.shouldShowUpgradeTips(this)) {
                    Date date = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    MyApplication.lastUpgradeTipsDate = formatter.format(date);
                    SharedPreferences preferences = getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("lastUpgradeTipsDate", MyApplication.lastUpgradeTipsDate);
                        // commit writes synchronously, so the date is stored before the dialog is
                        // shown.
                        editor.commit();
                    }
                    String btnTextDone = AppUtils.getString(R.string.dialog_later_on_update);
                    String btnTextAccept = AppUtils.getString(R.string.dialog_update);
                    String content = MyApplication.config.getUpgrade_message();
                    AppUtils.showUpgradeDialog(true, this, btnTextDone, btnTextAccept, content, null, null, new ResultCallback() {
                        @Override
                        public void onResult(int responseCode, Object result) {
                            AppUtils.showProgressDialog(MainActivity.this, AppUtils.getString(R.string.dialog_downloading_tips), true);
                            ApiClient.checkUpgrade(MainActivity.this.mHandler);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接5次失败后，弹出反馈页面提示
     */
    private void showFeedbackAfterFailures() {
        // The dialog appears when connectFailCount reaches exactly 5, and setting it back to 0
        // makes the next five failures show it again. Because the count restarts at 1 after a gap
        // of 40 s or more, only five failures, each within 40 s of the previous one, reach 5.
        Logger.info("MainActivity", "连接失败总次数  mErrorConnectionID=" + errorConnectionCount);
        Logger.info("MainActivity", "2分钟内，连续连接失败次数 connectFailCount=" + connectFailCount);
        if (connectFailCount == 5L) {
            try {
                // 弹出框提示
                connectFailCount = 0;
                Logger.info("MainActivity", "2分钟内，连续点击连接5次，全部未成功连接，最后一次连接失败时弹出提示");
                String btnTextDone = AppUtils.getString(R.string.dialog_try_again_later);
                String btnTextAccept = AppUtils.getString(R.string.dialog_go_feedback);
                String content = AppUtils.getString(R.string.dialog_connect_timeout_content);
                String title = AppUtils.getString(R.string.dialog_connect_timeout);
                // AppUtils.showUpgradeDialog is reused here as a two-button dialog with its own
                // title. The callback opens the feedback screen.
                AppUtils.showUpgradeDialog(true, this, btnTextDone, btnTextAccept, content, title, null, new ResultCallback() {
                    @Override
                    public void onResult(int responseCode, Object result) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, FeedbackActivity.class);
                        MainActivity.this.startActivity(intent);
                        Logger.info("MainActivity", "连接失败弹框点击去吐槽按钮");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back does not finish the activity. The task moves to the background,
     * MyApplication.sentToBackground is set, and the current server is saved through saveVpnInfo.
     * Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 设置按返回键时退出App改为后台运行
            moveTaskToBack(false);
            MyApplication.sentToBackground = true;
            saveVpnInfo();
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    // 取消连接
    private void cancelConnect() {
        // Handles MSG_CONNECT_TIMEOUT and leaves a connected tunnel alone. If the service already
        // reports an error, only the screen is reset, since handleVpnState handles error states.
        // Otherwise adRequested is set, which makes startConnectVpn, selectServerAndStart,
        // onActivityResult, showConnectFailure and handleXuqiResponse hold back this attempt. A
        // tunnel still connecting is stopped, and the failure is counted and shown with code 0x19.
        try {
            connectBusy = false;
            Logger.info("MainActivity", "取消连接 mService.getState()=" + (mService == null ? null : mService.getState()));
            Logger.info("MainActivity", "取消连接 mService.getErrorState()=" + (mService == null ? null : mService.getErrorState()));
            if (mService == null || mService.getState() != VpnStateService.State.CONNECTED) {
                if (mService != null && mService.getErrorState() != VpnStateService.ErrorState.NO_ERROR) {
                    // connect failed
                    Logger.info("MainActivity", "取消连接 loadingCancel1");
                    onConnectTimeout();
                } else {
                    // cancel connect
                    adRequested = true;
                    Logger.info("MainActivity", "取消连接 isCancelConnect = true");
                    if (mService != null && mService.getState() == VpnStateService.State.CONNECTING) {
                        startService(new Intent(this, CharonVpnService.class));
                        Logger.info("MainActivity", "取消连接 startService");
                        try {
                            String reason = "连接vpn服务器失败errorCode=0x19";
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", reason);
                            MobclickAgent.onEvent(this, "vpn_service_auth", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            String reason = "连接vpn服务器失败errorCode=0x19";
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "fail");
                            map.put("reason", reason);
                            MobclickAgent.onEvent(this, "connect", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.info("MainActivity", "取消连接 dealConnectFail");
                    updateFailureCounter();
                    errorConnectionCount++;
                    Logger.info("MainActivity", "取消连接 mErrorConnectionID++=" + errorConnectionCount);
                    String regErrorText = AppUtils.getString(R.string.state_connection_failed) + "(0x19)";
                    Toast toast = Toast.makeText(this, regErrorText, Toast.LENGTH_LONG);
                    toast.show();
                    showFeedbackAfterFailures();
                    Logger.info("MainActivity", AppUtils.getString(R.string.state_connection_failed) + "(0x19)");
                    Logger.info("MainActivity", "cancelConnect loadingCancel2");
                    onConnectTimeout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private long startTime;

	/**
	 * Set by the action_vip_expire broadcast. parseServerConfig then skips one renew request for a
	 * busy attempt and clears it.
	 */
	private Boolean adShown2 = false;

	boolean autoConnectPending;

	/**
	 * Loads the trusted CA certificates from assets through TrustedCertificateManager on a
	 * background thread. The result is handled on the main thread.
	 */
	private class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {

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
		protected void onPostExecute(Boolean success) {
			onCertificatesLoaded(success);
		}

		/**
		 * Runs on the UI thread through onPostExecute. When loading fails, nothing happens here:
		 * certificatesLoaded keeps its old value and no connection is started.
		 * A null result throws on unboxing, and the catch swallows it, so no connect starts.
		 */
		protected void onCertificatesLoaded(Boolean success) {
			try {
				if (success) {
					MyApplication.certificatesLoaded = true;
					// Any recorded ad outcome starts the VPN here without checking
					// isReadyToConnect. The final branch covers the case where no ad outcome
					// exists yet. Since every branch leads to the same call, only whether one of
					// them is true matters.
					if (fullScreenAdClosed) {
						startConnectVpn();
					} else if (fullScreenAdFailed) {
						startConnectVpn();
					} else if (adLeftApplication) {
						startConnectVpn();
					} else if (customAdClicked) {
						startConnectVpn();
					} else if (closeFullScreenClicked) {
						startConnectVpn();
					} else if (customAdError) {
						startConnectVpn();
					} else if (isReadyToConnect()) {
						startConnectVpn();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 连接状态枚举
	 * connectState starts as start_connect.
	 * Values name the button's next action rather than the tunnel state: CONNECTED maps to
	 * disconnect, while DISABLED and failures map to start_connect.
	 * The state shown on the connect screen; start_connect is both the starting state and the
	 * state restored after a failed attempt.
	 */
	public enum ConnectState {
		/**
		 * 开始连接
		 */
		start_connect,
		/**
		 *连接中
		 */
		connecting,
		/**
		 * 断开连接
		 */
		disconnect,
		/**
		 * 断开连接中
		 */
		disconnecting
	}

	/**
	 * 连接超时无法连接时的处理逻辑
	 */
	private void onConnectTimeout() {
		// Resets the screen to the not-connected look without counting a failure. The
		// cancelConnect path that does count does so before calling this.
		try {
			Logger.info("MainActivity", "连接超时，取消连接");
			connectState = ConnectState.start_connect;
			statusImage.setImageResource(R.drawable.connection_default_status);
			titleText.setText(R.string.noconnected_title);
			contentText.setText(R.string.noconnected_content);
			logoImage.setImageResource(R.drawable.connection_default_logo);
			showConnectionResult(false);
			if (!MyApplication.isVip) {
				purchaseGuideText.setText(R.string.connect_failer_purchase_guide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the app's store page through a market: URI. When no app handles it, the
	 * ActivityNotFoundException is only printed and the tap does nothing.
	 */
	void openAppMarket() {

		try {
			Uri uri = Uri.parse("market://details?id=" + MyApplication.getContext().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On code 0 this stores the token, username and decrypted password in MyApplication and in
	 * preferences, and stamps tokenBeginDate for InitTask's age check. It then asks for premium,
	 * products, servers and, unless already requested, the config. A non-zero code schedules a
	 * delayed retry.
	 */
	private void handleTokenResponse(String response) {
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				if (code == 0) {
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "success");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_token", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String token = jsonObject.optString("token");
					String username = jsonObject.optString("username");
					String password = jsonObject.optString("password");
					// The password arrives encrypted and is stored decrypted. InitTask later reads
					// it back as it is.
					password = AesCrypto.decryptPayload(password);
					MyApplication.token = token;
					MyApplication.vpnUsername = username;
					MyApplication.vpnPassword = password;
					PreferenceUtils.putString("username", username);
					PreferenceUtils.putString("password", password);
					PreferenceUtils.putString("token", token);
					// Millis since the epoch. InitTask divides the age by 86,400,000 to get whole
					// days.
					PreferenceUtils.putLong("tokenBeginDate", System.currentTimeMillis());
					ApiClient.getPremium(mHandler, 31);
					ApiClient.getProduct(mHandler, MSG_GET_PRODUCT);
					ApiClient.getServer(mHandler, MSG_GET_SERVER_LIST);
					if (configRequested == false) {
						ApiClient.getConfig(mHandler, MSG_GET_CONFIG);
						configRequested = true;
					}
				} else {
					Logger.info("MainActivity", "login接口失败1，code=" + code);
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "获取TOKEN接口失败ErrorCode=0x01");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_token", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Up to four delayed retries: loginRetryCount goes 0, 1, 2, 3 and each failure
					// schedules one more login 60 s later. From 4 on, a failed login is not
					// retried. A parse exception in the catch below never schedules a retry.
					if (loginRetryCount < 4) {
						Runnable helloRunnable = new Runnable() {
							public void run() {
								ApiClient.login(mHandler, MSG_GET_TOKEN);
							}
						};
						mHandler.postDelayed(helloRunnable, 60000);//延迟60s后再尝试登录
						loginRetryCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "login接口失败2，异常信息=" + e.toString());
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "获取TOKEN接口失败ErrorCode=0x02");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "get_token", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the renew reply for non-members. On code 0, unless the attempt timed out, it builds
	 * a new IKEv2-EAP profile for the chosen server with the stored credentials and sets
	 * connectPending2, then requests the start when certificates are loaded. A non-zero code shows
	 * failure 0x17, and a parse error shows 0x18.
	 */
	private void handleXuqiResponse(String response) {
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				Logger.info("MainActivity", "免费用户续期接口返回 ，是否需取消连接=" + adRequested + "（true表示20秒超时需取消连接）");
				if (code == 0) {
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "success");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "xuqi", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (adRequested == false) {
						mProfile = new VpnProfile();
						/*>>>>>>连接IKEV2+EAP开始*/
						Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.isAutoServer=" + MyApplication.connectMode);
						// connectMode 0 means the current server is used, and any other value
						// means the selected server. If that bean is null, the profile gets no
						// name or gateway.
						if (MyApplication.connectMode == 0) {
							Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.autoServerBean=" + MyApplication.currentServer);
							if (MyApplication.currentServer != null) {
								mProfile.setName(MyApplication.currentServer.getIp());
								mProfile.setGateway(MyApplication.currentServer.getIp());
							}
						} else {
							Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.manualServerBean=" + MyApplication.selectedServer);
							if (MyApplication.selectedServer != null) {
								mProfile.setName(MyApplication.selectedServer.getIp());
								mProfile.setGateway(MyApplication.selectedServer.getIp());
							}
						}
						mProfile.setVpnType(VpnType.IKEV2_EAP);
						mProfile.setUsername(MyApplication.vpnUsername);//发送登录接口返回的username
						mProfile.setPassword(MyApplication.vpnPassword);//发送登录接口返回的password
						Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 mProfile=" + mProfile);
						// From here on isReadyToConnect can be true, which lets the ad close,
						// click or error callbacks start this attempt.
						connectPending2 = true;
						Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.load_cert=" + MyApplication.certificatesLoaded);
						// With certificates already loaded, the start does not wait for the
						// full-screen ad, which may still be loading or on screen.
						if (MyApplication.certificatesLoaded) {
							Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 startConnectVpn");
							startConnectVpn();
						}
						/*<<<<<<连接IKEV2+EAP结束*/
					}
				} else {
					Logger.info("MainActivity", "免费用户续期接口失败，code=" + code);
					showConnectFailure("0x17");
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "免费用户续期接口失败ErrorCode=0x17");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "xuqi", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "免费用户续期接口失败ErrorCode=0x17");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "connect", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "免费用户续期接口失败，异常信息=" + e.toString());
				showConnectFailure("0x18");
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "免费用户续期接口失败ErrorCode=0x18");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "xuqi", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "免费用户续期接口失败ErrorCode=0x18");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "connect", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析后台返回的分享数据列表
	 * <p>
	 * shares	List	分享内容配置列表
	 * 以下是List包裹内容
	 * type	String	分享类别
	 * title	String	分享标题
	 * desc	String	分享描述
	 * thumb	String	分享图标
	 * url	String	分享网址
	 */
	public static void parseShareConfig(Handler mHandler, String response) {

		// Rebuilds MyApplication.shareList from the shares array. getString throws when an entry
		// lacks any of the five keys; the loop stops there and earlier entries stay in the list.
		// Twitter entries with a thumbnail also get an image name and have the image downloaded
		// when it is not stored yet.
		if (response != null && !"".equals(response)) {

			try {

				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");

				if (code == 0) {

					JSONArray shaes = jsonObject.optJSONArray("shares");

					if (shaes != null && shaes.length() > 0) {
						if (MyApplication.shareList == null) {
							MyApplication.shareList = new ArrayList<ShareBean>();
						}
						if (MyApplication.shareList.size() > 0) {
							MyApplication.shareList.clear();
						}
						for (int i = 0; i < shaes.length(); i++) {

							ShareBean mShareBean = new ShareBean();
							JSONObject shareObject = shaes.getJSONObject(i);


							String type = shareObject.getString("type");
							mShareBean.setType(type);

							String title = shareObject.getString("title");
							mShareBean.setTitle(title);

							String desc = shareObject.getString("desc");
							mShareBean.setDesc(desc);

							String thumb = shareObject.getString("thumb");
							mShareBean.setImgUrl(thumb);

							String url = shareObject.getString("url");
							mShareBean.setUrl(url);

							MyApplication.shareList.add(mShareBean);

							if (thumb != null && !"".equals(thumb) && "twitter".equals(mShareBean.getType())) {
								// Example: a thumb ending in "/img/a.png" gives the name "a.png".
								// A thumb without a slash keeps the whole string, since
								// lastIndexOf returns -1 and the substring then starts at 0.
								String substring = thumb.substring(thumb.lastIndexOf("/") + 1, thumb.length());
								mShareBean.setImageName(substring);
								if (!FileUtils.imageExists(substring)) {
									ApiClient.downloadShareImage(mHandler, MSG_GET_SHARE_IMAGE, mShareBean);
								}
							}
						}
					}
				} else {
					Logger.info("MainActivity", "parseGetShare 获取分享配置接口失败1 code=" + code);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "parseGetShare 获取分享配置接口失败 异常信息=" + e.toString());
			}
		}
	}

	/**
	 * Parses the server reply into a new MyApplication.serverConfig and the vip and free server
	 * lists, and caches the parsed parts under "server_config". On success it also sends the renew
	 * for an attempt that is waiting on servers, then requests a ping.
	 */
	public void parseServerConfig(Handler mHandler, String serverResponse) {
		if (serverResponse != null && !"".equals(serverResponse)) {
			try {
				// 将整个响应解析为 JSONObject
				JSONObject jsonObject = new JSONObject(serverResponse);
				int code = jsonObject.optInt("code");

				if (code == 0) {// success
					// retryCount returns to 0 only on code 0, so failures spread over time keep
					// using up the same three retries until a reply succeeds.
					retryCount = 0;
					// 处理顶层字段
					JSONObject configReceived = new JSONObject();
					MyApplication.serverConfig = new ServerConfigBean();
					int cacheTime = jsonObject.optInt("cache_time");
					int reconnectCount = jsonObject.optInt("reconnect_count");
					MyApplication.serverConfig.setServer_cache_time(cacheTime);
					MyApplication.serverConfig.setServer_reconnect_count(reconnectCount);
					configReceived.put("cache_time", MyApplication.serverConfig.getServer_cache_time());
					configReceived.put("reconnect_count", MyApplication.serverConfig.getServer_reconnect_count());
					Double bestRatio = jsonObject.optDouble("best_ratio");
					// optDouble returns NaN for a missing or non-numeric best_ratio, which leaves
					// the new bean's default value.
					if (!bestRatio.isNaN()) {
						// The double is turned into a float through its string form; for example
						// 0.8 becomes 0.8f.
						float bestRatio2 = Float.valueOf(String.valueOf(bestRatio));
						MyApplication.serverConfig.setServer_best_ratio(bestRatio2);
						configReceived.put("best_ratio", MyApplication.serverConfig.getServer_best_ratio());
					}
					JSONObject signalGrade = jsonObject.optJSONObject("signal_grade");
					if (signalGrade != null) {
						int bestSignal = signalGrade.optInt("best");
						int normalSignal = signalGrade.optInt("normal");
						MyApplication.serverConfig.setServer_signal_grade_best(bestSignal);
						MyApplication.serverConfig.setServer_signal_grade_normal(normalSignal);
						configReceived.put("signal_grade", signalGrade);
					}
					// 解析 VIP 服务器配置
					JSONObject vipObj = jsonObject.optJSONObject("vip");
					if (vipObj != null) {
						parseVipServers(vipObj, configReceived);
					}
					// 解析免费服务器配置
					JSONObject freeObj = jsonObject.optJSONObject("free");
					if (freeObj != null) {
						parseFreeServers(freeObj, configReceived);
					}
					if (configReceived.length() > 0) {
						PreferenceUtils.putString("server_config", configReceived.toString());
					}
					// An attempt that is running and not cancelled gets its renew request here. If
					// a VIP expiry broadcast has just set adShown2, that one request is skipped
					// instead and the flag is cleared.
					if (this.connectBusy && !this.adRequested) {
						Logger.info("JsonUtils", "获取服务器列表接口成功 isReceiveVipExpire =" + this.adShown2);
						if (this.adShown2) {
							this.adShown2 = false;
						} else {
							ApiClient.renew(mHandler, 23);
						}
					}
					Logger.info("JsonUtils", "-----------------获取服务器列表接口成功----------------");
					// The ping follows even when neither server section was present, using
					// whatever lists MyApplication already holds.
					mHandler.sendEmptyMessage(MSG_PING);
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "success");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_server", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.info("JsonUtils", "获取服务器列表接口失败1，code=" + code);
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "获取服务器列表接口失败ErrorCode=0x23");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_server", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "获取服务器列表接口失败2，异常信息=" + e.toString());
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "获取服务器列表接口失败ErrorCode=0x24");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "get_server", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析vip服务器配置
	 */
	private void parseVipServers(JSONObject vipObj, JSONObject configReceived) {
		// Reads the vip section into defaultServerList, marking each bean as a VIP server and
		// decrypting its ip. vipObj is put into the cache object before the loop, but as the same
		// object, so the decrypted ips written back below are what gets cached.
		// applyVipServerConfig then reads them without decrypting.
		if (vipObj == null || vipObj.length() == 0) {
			return;
		}
		try {
			configReceived.put("vip", vipObj);
			int bestDelay = vipObj.optInt("best_delay");
			// ping_index is read as a double here. parseFreeServers takes it as any value and
			// converts its string form.
			Double pingIndex = vipObj.optDouble("ping_index");
			if (!pingIndex.isNaN()) {
				float ping = Float.valueOf(String.valueOf(pingIndex));
				MyApplication.serverConfig.setServer_vip_ping_index(ping);
			}
			MyApplication.serverConfig.setServer_vip_best_delay(bestDelay);
			JSONArray serversArray = vipObj.optJSONArray("servers");
			// An empty or missing servers array leaves the previous defaultServerList unchanged.
			if (serversArray != null && serversArray.length() > 0) {
				if (MyApplication.defaultServerList == null) {
					MyApplication.defaultServerList = new ArrayList<ServerBean>();
				}
				if (MyApplication.defaultServerList.size() > 0) {
					MyApplication.defaultServerList.clear();
				}
				for (int i = 0; i < serversArray.length(); i++) {
					ServerBean serverBean = new ServerBean();
					JSONObject jsonObjects2 = (JSONObject) serversArray.get(i);
					String ip = jsonObjects2.optString("ip");
					int load = jsonObjects2.optInt("load");
					ip = AesCrypto.decryptPayload(ip);
					String area = jsonObjects2.optString("area");
					serverBean.setIsVipServer(1);
					serverBean.setIp(ip);
					serverBean.setLoad(load);
					serverBean.setAreaSuoXie(area);
					jsonObjects2.put("ip", serverBean.getIp());
					MyApplication.defaultServerList.add(serverBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析免费服务器配置
	 */
	private void parseFreeServers(JSONObject freeObj, JSONObject configReceived) {
		// Same as parseVipServers, for the free section, filling serverList without the VIP mark.
		// A ping_index that is present but not numeric makes Float.valueOf throw, and the catch
		// then stops the parse before the server list is read.
		if (freeObj == null || freeObj.length() == 0) {
			return;
		}
		try {
			configReceived.put("free", freeObj);
			int bestDelay = freeObj.optInt("best_delay");
			Object pingIndex = freeObj.opt("ping_index");
			if (pingIndex != null) {
				float ping = Float.valueOf(String.valueOf(pingIndex));
				MyApplication.serverConfig.setServer_free_ping_index(ping);
			}
			MyApplication.serverConfig.setServer_free_best_delay(bestDelay);
			JSONArray serversArray = freeObj.optJSONArray("servers");
			if (serversArray != null && serversArray.length() > 0) {
				if (MyApplication.serverList == null) {
					MyApplication.serverList = new ArrayList<ServerBean>();
				}
				if (MyApplication.serverList.size() > 0) {
					MyApplication.serverList.clear();
				}
				for (int i = 0; i < serversArray.length(); i++) {
					ServerBean serverBean = new ServerBean();
					JSONObject jsonObjects2 = (JSONObject) serversArray.get(i);
					String ip = jsonObjects2.optString("ip");
					int load = jsonObjects2.optInt("load");
					ip = AesCrypto.decryptPayload(ip);
					String area = jsonObjects2.optString("area");
					serverBean.setIp(ip);
					serverBean.setLoad(load);
					serverBean.setAreaSuoXie(area);
					jsonObjects2.put("ip", serverBean.getIp());
					MyApplication.serverList.add(serverBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载服务器配置缓存
	 */
	void loadServerConfigCache() {
		// Restores serverConfig and both server lists from the "server_config" preference written
		// by parseServerConfig. The cached ips are already decrypted, so the apply methods use
		// them directly. The two sections fill separate lists, so their order does not matter.
		String configJsonString = PreferenceUtils.getString("server_config");
		if (configJsonString == null || "".equals(configJsonString)) {
			return;
		}
		try {
			JSONObject configReceived = new JSONObject(configJsonString);
			MyApplication.serverConfig = new ServerConfigBean();
			int cacheTime = configReceived.optInt("cache_time");
			int reconnectCount = configReceived.optInt("reconnect_count");
			MyApplication.serverConfig.setServer_cache_time(cacheTime);
			MyApplication.serverConfig.setServer_reconnect_count(reconnectCount);
			Double bestRatio = configReceived.optDouble("best_ratio");
			if (!bestRatio.isNaN()) {
				float bestRatio2 = Float.valueOf(String.valueOf(bestRatio));
				MyApplication.serverConfig.setServer_best_ratio(bestRatio2);
			}
			JSONObject signalGrade = configReceived.optJSONObject("signal_grade");
			if (signalGrade != null) {
				int bestSignal = signalGrade.optInt("best");
				int normalSignal = signalGrade.optInt("normal");
				MyApplication.serverConfig.setServer_signal_grade_best(bestSignal);
				MyApplication.serverConfig.setServer_signal_grade_normal(normalSignal);
			}
			JSONObject freeObj = configReceived.optJSONObject("free");
			if (freeObj != null) {
				applyFreeServerConfig(freeObj);
			}
			JSONObject vipObj = configReceived.optJSONObject("vip");
			if (vipObj != null) {
				applyVipServerConfig(vipObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loaded from rate_guide_click_later in checkGuideDialogs and increased by the rate dialog's
	 * later button. Three laters stop the rate prompt for good.
	 */
	private int rateLaterCount;
	private LinearLayout vpnLayout;

	/**
	 * Runs when the existing activity receives a new intent. requestCode 1 opens the payment
	 * screen; any other value, including the default 0, only logs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int request = intent.getIntExtra(EXTRA_REQUEST_CODE, DEFAULT_REQUEST_CODE);
		Logger.info("MainActivity", "onNewIntent request=" + request);
		if(request==1){ //点击付费到期通知，进入"我的VIP"界面
			try {
				Logger.info("MainActivity", "点击付费到期通知，进入“我的VIP”界面");
				Intent intent2 = new Intent();
				intent2.setClass(MainActivity.this, PayTypeActivity.class);
				MainActivity.this.startActivity(intent2);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * share_guide is stored before the dialog is shown, so the share prompt appears at most once,
	 * even if it is dismissed without a choice.
	 */
	private void showShareGuideDialog(){
		PreferenceUtils.putBoolean("share_guide",true);
		try {
			AppUtils.showUpgradeDialog(false, MainActivity.this, AppUtils.getString(R.string.dialog_share_later), AppUtils.getString(R.string.dialog_share_sure), AppUtils.getString(R.string.dialog_share_content), null, new ResultCallback() {
				@Override
				public void onResult(int which, Object data) {
					MobclickAgent.onEvent(MainActivity.this, "share_guide_button_cancel");
				}
			}, new ResultCallback() {
				@Override
				public void onResult(int which, Object data) {
					Intent intent =new Intent();
					intent.setClass(MainActivity.this,ShareActivity.class);
					MainActivity.this.startActivity(intent);
					Logger.info("MainActivity", "分享弹框点击去分享");
					MobclickAgent.onEvent(MainActivity.this, "share_guide_button_ok");
				}
			});
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * Three callbacks. Rate opens the store and feedback opens FeedbackActivity; both store
	 * rate_guide so the prompt stops. Later only increases rate_guide_click_later.
	 */
	private void showRateDialog(){
			Logger.info("MainActivity", "showGoodReputationDialog");
			AppUtils.showRateDialog(this, new ResultCallback() {
				@Override
				public void onResult(int which, Object data) {
					//好评，点击弹框的好评按钮
					MainActivity.this.openAppMarket();
					Logger.info("MainActivity", "好评弹框点击好评按钮");
					PreferenceUtils.putBoolean("rate_guide", true);
					MobclickAgent.onEvent(MainActivity.this, "comment_good");
				}
			}, new ResultCallback() {
				@Override
				public void onResult(int which, Object data) {
					// 好评时，问题反馈
					Intent intent2 = new Intent();
					intent2.setClass(MainActivity.this, FeedbackActivity.class);
					MainActivity.this.startActivity(intent2);
					Logger.info("MainActivity", "好评弹框点击吐槽按钮");
					PreferenceUtils.putBoolean("rate_guide", true);
					MobclickAgent.onEvent(MainActivity.this, "comment_bad");
				}
			}, new ResultCallback() {
				@Override
				public void onResult(int which, Object data) {
					//好评时，点击弹框的下次再说按钮
					rateLaterCount++;
					Logger.info("MainActivity", "好评弹框点击下次再说按钮");
					PreferenceUtils.putInt("rate_guide_click_later", rateLaterCount);
					MobclickAgent.onEvent(MainActivity.this, "comment_cancle");
				}
			});

	}
	/**
	 * Called on each disconnect that is not part of a server switch. The share prompt comes first;
	 * once it has been shown, the rate prompt can follow. Both need a disconnect made by the user
	 * and enough usage in vipEndTime: at least 1800 s for share and 3600 s for rate. Example:
	 * 1,500 s stored plus a 400 s session gives 1,900 s, which is enough for share but not for
	 * rate.
	 */
	private void checkGuideDialogs(){
		//表示引导分享弹框已经展示过
		Boolean flag=PreferenceUtils.getBoolean("share_guide");
		//表示引导好评弹框已经展示过
		Boolean flag2=PreferenceUtils.getBoolean("rate_guide");
		rateLaterCount=PreferenceUtils.getInt("rate_guide_click_later");
	   if(flag){
		      if(flag2 || rateLaterCount >=3){
				   PreferenceUtils.putBoolean("rate_guide", true);
			   }else{
		      	   if(disconnectRequested){
		      	   		   accumulateUsageTime();
			      	   if(MyApplication.vipEndTime >= 60 * 60){
				      	   showRateDialog();
			      	   }
		      	   }
		      }
	   }else{
		   if(disconnectRequested){
			   accumulateUsageTime();
			   if(MyApplication.vipEndTime >= 30 * 60){
				   //显示引导分享弹框
				   showShareGuideDialog();
			   }
		   }

	   }


	}
	/**
	 * Adds the seconds since the last CONNECTED state to MyApplication.vipEndTime. Example:
	 * connected at 1,000,000 ms and called at 1,090,500 ms adds 90 s. When connectedTime is 0,
	 * meaning no connection in this attempt, nothing is added.
	 */
	private void accumulateUsageTime(){
		if(connectedTime>0){
			MyApplication.vipEndTime=MyApplication.vipEndTime+((System.currentTimeMillis()-connectedTime)/1000);
		}
	}
	/**
	 * Shows the active server's country. The area code "MR", which copyServerBean gives to
	 * automatic picks, shows the member or free default label; other codes go through
	 * AppUtils.getCountryName. The flag resource id is looked up once and cached on the bean. With
	 * no server, the row stays as it is.
	 */
	private void refreshCountryDisplay(){
		ServerBean b=null;
		// connectMode 0 means automatic selection and shows currentServer. Any other value shows
		// the user's selectedServer.
		if(MyApplication.connectMode==0){
			if(MyApplication.currentServer!=null){
				b=MyApplication.currentServer;
			}
		}else{
			if(MyApplication.selectedServer!=null){
				b=MyApplication.selectedServer;
			}
		}
		if(b!=null){
			countryLayout.setVisibility(View.VISIBLE);
			try {
				String areaSuoXie = b.getAreaSuoXie();
				if("MR".equals(areaSuoXie)&&MyApplication.isVip){
					countryNameText.setText(AppUtils.getString(R.string.country_default_vip));
				}else if("MR".equals(areaSuoXie)&&(!MyApplication.isVip)){
					countryNameText.setText(AppUtils.getString(R.string.country_default_notvip));
				}else {
					countryNameText.setText(AppUtils.getCountryName(areaSuoXie));
				}
				int drawableId = b.getDrawableId();
				if (drawableId <= 0) {
					drawableId = AppUtils.getCountryFlagResId(areaSuoXie);
					b.setDrawableId(drawableId);
				}
				Drawable drawable2 = AppUtils.getDrawable(drawableId);
				if (drawable2 != null) {
					countryFlagImage.setImageDrawable(drawable2);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Start-up and re-login loader. In the background it restores credentials and the cached
	 * premium, product and ad data and records the app version. Then it either logs in again or,
	 * when the cached data is valid, restores the server cache, resubmits a stored purchase and
	 * refreshes premium, products, servers and config. onPostExecute then refreshes the country
	 * row, promo entry and ads and requests a ping.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {
		private InitTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(final Void... params) {
            MyApplication.vpnUsername = PreferenceUtils.getString("username");
            MyApplication.vpnPassword= PreferenceUtils.getString("password");
			//本地获取缓存的支付成功的数据
			MainActivity.loadPremiumCache();
			//从本地缓存中读取产品列表数据
			MainActivity.loadProductsCache();
			//从本地缓存中读取广告相关的配置
			MainActivity.this.loadAdCache();
			String old_version = PreferenceUtils.getString("old_version");
			//保存当前版本号到本地

			if (!ApiClient.version.equals(old_version)) {
				PreferenceUtils.putString("old_version", ApiClient.version);
			}


			// Token age in whole days. With no stored date, c is 0 and the age stays 0. Example: a
			// token stamped 16.5 days ago gives 16, which is over 15 and forces a login.
			long diff = 0;
			long c = PreferenceUtils.getLong("tokenBeginDate");
			if (c > 0) {
				diff = (System.currentTimeMillis() - c) / (1000 * 60 * 60 * 24);
			}
			//channelCode或者deviceId或者token无效，需要重新初始化登录
			if ("".equals(MyApplication.vpnUsername) || "".equals(MyApplication.vpnPassword) || "".equals(MyApplication.getToken())
					|| diff > 15 ||!ApiClient.version.equals(old_version)) {
				// old_version still holds the value read before the update above, so a version
				// change forces a login on this run as well.
				ApiClient.login(mHandler, MSG_GET_TOKEN);
					                    	
	     //使用本地缓存信息登录连接VPN
	     //这种情况下，vpnUsername、vpnPassword、token都不是空，并且距离上一次初始化时间没有超过15天
			} else {
				//解析本地保存的服务器列表的缓存
				MainActivity.this.loadServerConfigCache();
				//解析本地保存的支付待校验数据
				Logger.info("MainActivity", "LoginTask parseLocalPurchaseData");
				// Also runs on this background thread. ApiClient.purchaseGoogle gets mHandler for
				// its reply, so the verification result is handled on the main thread.
				MainActivity.this.parseLocalPurchaseData();
				ApiClient.getPremium(mHandler, 31);
				ApiClient.getProduct(mHandler, MSG_GET_PRODUCT);
				ApiClient.getServer(mHandler, MSG_GET_SERVER_LIST);

				if (!configRequested) {
					//获取广告配置信息
					ApiClient.getConfig(mHandler, MSG_GET_CONFIG);
					configRequested = true;
				}
			}


			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MainActivity.this.resetCountryDisplay();
			MainActivity.this.refreshPromoVisibility();
			MainActivity.this.loadAdConfig();
			// MSG_PING starts a ping unless the tunnel is up. Its completion then schedules push
			// registration and the config and share requests.
			mHandler.sendEmptyMessage(MSG_PING);
			
		}
	}

	/**
	 * 解析后台配置的会员服务器列表
	 */
    private void applyVipServerConfig(JSONObject config){
    	// Counterpart of parseVipServers for cached JSON. It reads the same fields, without
    	// decrypting and without writing back. A missing or empty servers array keeps the current
    	// defaultServerList.
    	if (config != null && config.length() != 0) {
    		try {
    			 int bestDelay = config.optInt("best_delay");
    			 Double pingIndex = config.optDouble("ping_index");
    			 if(!pingIndex.isNaN()){
    				 float pingIndexF=Float.valueOf(String.valueOf(pingIndex));
    				 MyApplication.serverConfig.setServer_vip_ping_index(pingIndexF);
                 }
                 MyApplication.serverConfig.setServer_vip_best_delay(bestDelay);
                  
                 final JSONArray serverArrays=config.optJSONArray("servers");
                 if(serverArrays!=null){
                	 if(serverArrays.length()>0){
                		 if(MyApplication.defaultServerList==null){
                		 	 	MyApplication.defaultServerList=new ArrayList<ServerBean>();
                		     }
                		 if(MyApplication.defaultServerList.size()>0){
                                MyApplication.defaultServerList.clear();
                               }
                		 for(int i=0;i<serverArrays.length();i++){
                			 ServerBean sb=new ServerBean();
                			 JSONObject item=(JSONObject) serverArrays.get(i);
                			 String ip=item.optString("ip");
                			 int load=item.optInt("load");
                			 String areaName=item.optString("area");
                			 sb.setIsVipServer(1);
                			 sb.setIp(ip);
                			 sb.setLoad(load);
                			 sb.setAreaSuoXie(areaName);
                			 MyApplication.defaultServerList.add(sb);
                		 }
                          
                	 }
                 }
    			
            } catch (final Exception e) {
                e.printStackTrace();
            }
    		
    	}
    }
    /**
     * 解析后台配置的普通服务器列表
     */
    private void applyFreeServerConfig(JSONObject config){
    	// Counterpart of parseFreeServers for cached JSON. It reads plain ips into serverList and
    	// keeps the current list when the servers array is missing or empty.
    	if (config != null && config.length() != 0) {
    		try {
    			 int bestDelay = config.optInt("best_delay");
    			 Object pingIndex = config.opt("ping_index");
                 if(pingIndex!=null){
					 float pingIndexF=Float.valueOf(String.valueOf(pingIndex));
    				 MyApplication.serverConfig.setServer_free_ping_index(pingIndexF);
                 }
                 MyApplication.serverConfig.setServer_free_best_delay(bestDelay);
                  
                 final JSONArray serverArrays=config.optJSONArray("servers");
                 if(serverArrays!=null){
                	 if(serverArrays.length()>0){
                		 if(MyApplication.serverList==null){ 
                		 	MyApplication.serverList=new ArrayList<ServerBean>();
                		   }
                		 if(MyApplication.serverList.size()>0){
                		    MyApplication.serverList.clear();
                		   }
                		 for(int i=0;i<serverArrays.length();i++){
                			 ServerBean sb=new ServerBean();
                			 JSONObject item=(JSONObject) serverArrays.get(i);
                			 String ip=item.optString("ip");
                			 int load=item.optInt("load");
                			 String areaName=item.optString("area");
                			 sb.setIp(ip);
                			 sb.setLoad(load);
                			 sb.setAreaSuoXie(areaName);
                			 MyApplication.serverList.add(sb);
                		 }
                		 
                	 }
                 } 
    			
            } catch (final Exception e) {
                e.printStackTrace();
            }
    		
    	}
    }
    /**
     * 解析支付成功的数据
     */
    void verifyGooglePurchaseResult(String message){
    	// Handles the verify reply for a stored purchase. With code "0" the user becomes a member
    	// with the returned expire, the premium cache is rewritten, and action_purchase_vip is
    	// broadcast, which ActionReceiver turns into a server refresh and ad removal.
    	// purchase_data is cleared before group and expire are read, so a reply missing them still
    	// clears the stored purchase.
    	Logger.info("MainActivity","校验GOOGLE支付成功的数据返回="+message);
    	JSONObject json;
        try {
            json = new JSONObject(message);
            String code=json.getString("code");
            String msg=json.getString("message");
            if(code.equals("0")){
                //成功购买，并上传支付数据，进行有效性的校验
            	PreferenceUtils.putString("purchase_data","");
            	
            	JSONObject purchase=new JSONObject();
				//表示是订阅
				if(pendingPurchase!=null&&pendingPurchase.length()>0){
					// isSubscribe comes from the stored purchase. Only a subscription changes
					// vipType; otherwise purchase_type is left out of the rewritten cache.
					final Boolean isSubscribe=pendingPurchase.optBoolean("isSubscribe");
						if(isSubscribe){
							MyApplication.vipType="subscription";
							purchase.put("purchase_type", MyApplication.vipType);
						}
					pendingPurchase=null;
				}
            	
				String group=json.getString("group");
	         	String expire=json.getString("expire");
	         	MyApplication.isVip=true;
	         	// expire is in seconds since the epoch, as the multiplication by 1000 in the log
	         	// line below shows.
	         	MyApplication.expireTimestamp=Long.valueOf(expire);
	         	purchase.put("expire", expire);
	         	purchase.put("is_premium","1"); 
	         	purchase.put("group",group);
	         	 
	            if(purchase!=null&&purchase.length()>0){
	            	 PreferenceUtils.putString("premium", purchase.toString());
	            }
	           
	            Logger.info("MainActivity","校验GOOGLE支付成功的数据 有效期="+DateUtils.formatTime(MyApplication.expireTimestamp*1000L, "yyyy-MM-dd HH:mm"));
	            Intent localIntent = new Intent();
	    	    localIntent.setAction("action_purchase_vip");
    	    	MyApplication.getContext().sendBroadcast(localIntent);
    	    	Logger.info("MainActivity","校验GOOGLE支付成功的数据 发送广播");
            }else{
               //失败了，没有成功验证上传购买成功的数据
               Logger.info("MainActivity","校验GOOGLE支付成功的数据 失败  code="+code);
            }
        } catch (final Exception e) {
        	e.printStackTrace();
        	Logger.info("MainActivity","校验GOOGLE支付成功的数据 失败  异常信息= "+e.toString());
        }
  
    }
    //获取本地的支付待校验数据
    JSONObject pendingPurchase;
    /**
     * Reads a purchase saved under purchase_data. When both purchaseData and dataSignature are
     * non-empty, it is sent for verification with reply code 33. The parsed object stays in
     * pendingPurchase so that verifyGooglePurchaseResult can read isSubscribe from it.
     */
    void parseLocalPurchaseData(){
    	String returnString=PreferenceUtils.getString("purchase_data");
    	if(returnString!=null&&!("".equals(returnString))){
    		try{
    			pendingPurchase = new JSONObject(returnString);
        		Logger.info("MainActivity","获取本地的支付待校验数据 returnString="+pendingPurchase.toString());
        		String purchaseData=pendingPurchase.optString("purchaseData");
        		String dataSignature=pendingPurchase.optString("dataSignature");
        		String price=pendingPurchase.optString("price");
        		if(!"".equals(purchaseData)&&!"".equals(dataSignature)){
        			Logger.info("MainActivity","获取本地的支付待校验数据，去调用购买成功校验接口");
            		ApiClient.purchaseGoogle(mHandler, 33,purchaseData,dataSignature,price);
            	}
        	
        	}catch (final Exception e){
        		e.printStackTrace();
        	}
    		
    	}
    }
	/**
	 * 加载广播
	 */
	class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, since registerReceiver was called without a handler. Each
			// branch either changes fields directly or forwards the work to mHandler.
			String action = intent.getAction();
			if("action_show_full_screen_ad".equals(action)){
				if(MyApplication.isVip) {
					Logger.info("MainActivity", "onReceive如果是会员，不需要显示全屏广告");
				}else {
					// The full-screen ad is triggered only for non-VIP users and only while the VPN is
					// not connected.
					if (connectState != ConnectState.disconnect) {
						fullScreenAdRequested = true;
						mHandler.sendEmptyMessage(MSG_SHOW_SCREEN_AD);

					}
				}
			
			}else  if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				//网络切换由"无网和wifi"切换到"流量上网" 
				//或者网络切换由"无网和流量"切换到"wifi"
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// On a network change while the tunnel is down, a new IP leads to one of three
				// outcomes. A disconnect made by the user is acknowledged by clearing
				// disconnectRequested. Otherwise free users (vipLevel 0) reload the cached servers
				// and ping again, while members only have vipLevel set back to 0.
				if (manager != null) {
					NetworkInfo info = manager.getActiveNetworkInfo();
					if(info!=null) {
						//网络是可用的
						if (info.isAvailable() && info.isConnected()) {
							//获取当前的ip
							boolean availIp = NetworkUtils.hasIpChanged(context);
							if (availIp) {
								Logger.info("MainActivity", "onReceive ip变化");
								if (mService == null || mService.getState() != VpnStateService.State.CONNECTED) {
									if (disconnectRequested) {//手动主动断开
										disconnectRequested = false;
									} else {
										if (MyApplication.vipLevel == 0) {//免费用户
											Logger.info("MainActivity", "onReceive  parseLocalServerConfig");
											loadServerConfigCache();
											//去ping服务器列表，重新选择服务器
											Logger.info("MainActivity", "onReceive  MSG_PING ping服务器列表");
											mHandler.sendEmptyMessage(MSG_PING);
										} else if (MyApplication.vipLevel == 1) {//会员
											MyApplication.vipLevel = 0;
										}


									}
								}
							}
						}
					}
				}
			}else  if("action_get_server".equals(action)){
				Logger.info("MainActivity","onReceive ACTION_GET_SERVER 获取服务器列表");
				mHandler.sendEmptyMessage(MSG_TO_GET_SERVER);
			}else  if("action_purchase_vip".equals(action)){
				Logger.info("MainActivity","onReceive  购买会员成功 获取服务器列表");
	    	    Logger.info("MainActivity","onReceive  购买会员成功 将自动选择的ip置为空，连接方式重置为自动选择");
	    	    // After a purchase or an expiry, the automatic choice is cleared and connectMode 0
	    	    // selects automatic mode, so the next connection picks again from the reloaded
	    	    // list.
	    	    MyApplication.currentServer=null;
	    	    //默认的连接方式为自动选择
	    	    MyApplication.connectMode=0;
	    	    mHandler.sendEmptyMessage(MSG_TO_GET_SERVER);
		        // The server refresh is queued before the ad removal, so the handler runs the two
		        // in that order.
		        mHandler.sendEmptyMessage(MSG_VIP_PURCHASED);
	    	} else if ("action_vip_expire".equals(action)) {
	    	    Logger.info("MainActivity", "onReceive  会员过期 获取服务器列表");
	    	    // adShown2 lets parseServerConfig skip the renew it would otherwise send for a
	    	    // busy attempt when the refreshed list arrives.
	    	    adShown2 = true;
	    	    Logger.info("MainActivity", "onReceive  会员过期  将自动选择的ip置为空，连接方式重置为自动选择");
	    	    MyApplication.currentServer = null;
	    	    MyApplication.connectMode = 0;
	    	    mHandler.sendEmptyMessage(MSG_TO_GET_SERVER);
	    	    mHandler.sendEmptyMessage(MSG_VIP_EXPIRED);
			}else if ("action_ping_finished".equals(action)) {
				mHandler.sendEmptyMessage(MSG_PING_FINISHED);


			} else if ("action_login_request".equals(action)) {
				mHandler.sendEmptyMessage(MSG_RUN_BACKGROUND_TASK);
			}
		}
	
	}
	/**
	 * 重置显示国家和国家对应的图标
	 */
    private void resetCountryDisplay(){
    	// Shows the default flag and the member or free default label. It is used after a
    	// purchase, an expiry and a premium reply, where the old country may no longer match.
    	countryFlagImage.setImageResource(R.drawable.country_default_logo);
    	if(MyApplication.isVip){
    		countryNameText.setText(R.string.country_default_vip);
    	}else{
    		countryNameText.setText(R.string.country_default_notvip);
    	}
    	
    }

	/**
	 * 是否显示推广
	 */
	private void refreshPromoVisibility() {
		// Only promo "1" shows the free-premium entry. A missing config or any other value hides
		// it.
		if (toFreeLayout == null) {
			return;
		}
		if (MyApplication.config != null) {
			final String promo = MyApplication.config.getPromo();
			if ("1".equals(promo)) {
				toFreeLayout.setVisibility(View.VISIBLE);
			} else {
				toFreeLayout.setVisibility(View.GONE);
			}
		} else {
			toFreeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ActionReceiver turns this broadcast into MSG_RUN_BACKGROUND_TASK on mHandler.
	 */
	public static void requestLoginBroadcast(){
		// Static, so any screen can request a re-login without holding this activity. Nothing
		// happens unless this activity's receiver is registered.
		Intent localIntent = new Intent();
		localIntent.setAction("action_login_request");
		MyApplication.getContext().sendBroadcast(localIntent);
	}
	/**
	 * 生成一个新的ServerBean对象
	 */
	private   ServerBean copyServerBean(ServerBean temp){
		// Makes a new bean with the same IP, delay, load, VIP mark and selection results, but with
		// area "MR" and currentChoose 1. refreshCountryDisplay therefore shows the default label
		// for automatic picks. Returns null for null input.
		if(temp==null) return  null;
		ServerBean sb=null;
		try {
			sb = new ServerBean();
			sb.setAreaSuoXie(temp.getAreaSuoXie());
			sb.setYouxuanResult(temp.getYouxuanResult());
			sb.setSignalResultGrade(temp.getSignalResultGrade());
			
			 //自动选择
			 sb.setAreaSuoXie("MR");
			 sb.setCurrentChoose(1);
			
			            sb.setDelay(temp.getDelay());
				 		sb.setIp(temp.getIp());
				 		sb.setIsVipServer(temp.getIsVipServer());
				 		sb.setLoad(temp.getLoad());
		} catch (Exception e) {
			         e.printStackTrace();
			           }
		return sb;
	}


	/**
	 * Restores currentServer from the vpn_info_key JSON written by saveVpnInfo; whichever bean was
	 * saved, manual or automatic, comes back as currentServer. getString and getInt throw when any
	 * of the eleven keys is missing, and currentServer then keeps its value. A bean saved with a
	 * null areaName has no such key, because JSONObject.put with null removes it.
	 */
	public static void loadVpnInfo(){
		String vpnInfo=PreferenceUtils.getString("vpn_info_key");
		try {
			if(!TextUtils.isEmpty(vpnInfo)){
				ServerBean sb = new ServerBean();
				JSONObject json = new JSONObject(vpnInfo);
				String ip = json.getString("ip");
				String areaSuoXie = json.getString("areaSuoXie");
				String areaName = json.getString("areaName");

				int isVipServer = json.getInt("isVipServer");
				int load = json.getInt("load");
				int delay = json.getInt("delay");
				int youxuan = json.getInt("youxuanResult");
				int signal = json.getInt("signalResult");
				int signalGrade = json.getInt("signalResultGrade");
				int currentChoose = json.getInt("currentChoose");
				int drawableId = json.getInt("drawableId");
				sb.setIp(ip);
				sb.setAreaName(areaName);
				sb.setAreaSuoXie(areaSuoXie);
				sb.setCurrentChoose(currentChoose);
				sb.setDelay(delay);
				sb.setDrawableId(drawableId);
				sb.setIsVipServer(isVipServer);
				sb.setLoad(load);
				sb.setSignalResult(signal);
				sb.setSignalResultGrade(signalGrade);
				sb.setYouxuanResult(youxuan);

				MyApplication.currentServer = sb;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void saveVpnInfo(){
		// The selected server takes precedence over the automatic one. loadVpnInfo parses the
		// saved string as JSON with its fixed keys, so toJson writes those keys.
		if(MyApplication.selectedServer!=null){
			PreferenceUtils.putString("vpn_info_key",toJson(MyApplication.selectedServer));
		}else if(MyApplication.currentServer!=null){
			PreferenceUtils.putString("vpn_info_key",toJson(MyApplication.currentServer));
		}
	}

	private static String toJson(ServerBean sb){
		try {
			return new JSONObject().put("ip", sb.getIp()).put("areaSuoXie", sb.getAreaSuoXie())
					.put("areaName", sb.getAreaName()).put("isVipServer", sb.getIsVipServer())
					.put("load", sb.getLoad()).put("delay", sb.getDelay()).put("youxuanResult", sb.getYouxuanResult())
					.put("signalResult", sb.getSignalResult()).put("signalResultGrade", sb.getSignalResultGrade())
					.put("currentChoose", sb.getCurrentChoose()).put("drawableId", sb.getDrawableId()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
