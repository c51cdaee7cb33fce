package com.torvavel.vpn.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.Logger;

// This excerpt is one section of the MainActivity class. It covers the connect flow:
// starting and stopping the VPN, handling its state changes, and the connect animations.
// Members used here and declared elsewhere in the class:
//   private RelativeLayout d
//   private Boolean o
//   private void showScreenAd()
//   private void startConnectVpn()
//   private boolean hasErrorState(VpnStateService.ErrorState state)
//   private void showFeedbackAfterFailures()
//   void loadServerConfigCache()
//   private void checkGuideDialogs()
//   private void refreshCountryDisplay()
//   private ServerBean copyServerBean(ServerBean bean)
//   class ActionReceiver extends BroadcastReceiver
public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {


    private static final String TAG = "MainActivity";
    /**
     * 连接失败次数
     */
    private long errorConnectionCount;

    private Animation fadeInAnimation;

    private DrawerLayout drawerLayout;

    private TextView titleText;
    private TextView contentText;
    TextView purchaseGuideText;


    private TextView debugInfoText;

    //连接状态
    ConnectState connectState;

    public static final boolean IS_ENABLED = true;

    private ImageView connectCircleImage;

    private ImageView statusImage;
    private ImageView logoImage;

    Animation connectRotateAnimation;
    boolean animating;

    private AdView adView;

    private WebView webView;
    private WebView agreementWebView;

    private Boolean isSwitching;

    private ActionReceiver actionReceiver;

    public Handler mHandler;


    /**
     * Checked by isReadyToConnect together with loaded certificates and a profile. doConnect
     * resets it to false.
     */
    private Boolean connectPending2;

    /**
     * 手动点击连接按钮标志位，true表示手动点击了连接
     */
    private Boolean connectBusy;
    private Boolean adRequested;

    /**
     * 从服务器列表界面选择服务器返回后，断开旧连接，断开后重新连接
     */
    private Boolean reconnectAfterSwitch;

    private Boolean screenAdRequested;

    private Boolean fullScreenAdFailed;

    private Boolean isAdShown;

    private Boolean customAdClicked;

    private Boolean closeFullScreenClicked;

    private Boolean customAdError;

    Boolean isMember;


    private LinearLayout bottomAdLayout;

    /**
     * Holds the serialized profile between the permission request and the service start.
     */
    private Bundle savedState;


    /**
     * Resets the screen, timers and ad flags, then either shows the screen ad or builds the
     * profile and connects. Exceptions are printed and dropped.
     */
    private void doConnect() {
        try {
            // 开始连接vpn
            titleText.setText(R.string.connecting_title);
            contentText.setText(R.string.connecting_content);
            connectState = ConnectState.connecting;
            showConnectingAnimation();
            // Posted on every connect attempt with a fixed 10-second delay.
            mHandler.sendEmptyMessageDelayed(36, 10000L);
            connectPending2 = false;
            connectBusy = true;
            adRequested = false;
            // Removing before sending keeps at most one pending message of each kind, so repeated
            // connects restart the timers instead of stacking them. Delays are in milliseconds.
            mHandler.removeMessages(28);
            mHandler.sendEmptyMessageDelayed(28, connectStartTime2);
            mHandler.removeMessages(21);
            mHandler.sendEmptyMessageDelayed(21, connectStartTime);
            // Every ad-outcome flag starts false. Setting any one of them later lets
            // onCertificatesLoaded start the connection.
            screenAdRequested = false;
            fullScreenAdFailed = false;
            isAdShown = false;
            customAdClicked = false;
            closeFullScreenClicked = false;
            customAdError = false;
            connectedTime = 0L;
            // Renewal is only tried with a non-empty token. Its result comes back to mHandler as
            // message 23.
            if (!isMember) {
                Logger.info("MainActivity", "doConnect，不是会员或者会员过期了");
                if (MyApplication.getToken() != null && !"".equals(MyApplication.getToken())) {
                    ApiClient.renew(mHandler, 23);
                }
            }
            // Certificates load on a background task, and the connection continues from
            // onCertificatesLoaded.
            if (!MyApplication.certificatesLoaded) {
                Logger.info("MainActivity", "doConnect，加载证书");
                new CertificateLoadTask().execute();
            }
            // Non-members go through the screen ad first. Members get a profile built and
            // connected right away.
            if (!isMember) {
                showScreenAd();
            } else {
                //连接选择的服务器
                mProfile = new VpnProfile();
                // serverIndex 0 uses the automatically chosen currentServer, and any other value
                // uses selectedServer. If the chosen bean is null, gateway and name stay empty and
                // selectServerAndStart stops early.
                if (MyApplication.serverIndex == 0) {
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
                mProfile.setUsername(MyApplication.channelCode);
                // IKEv2 EAP credentials: channelCode as username, deviceId as password.
                mProfile.setPassword(MyApplication.deviceId);
                Logger.info("MainActivity", "doConnect，startConnectVpn");
                startConnectVpn();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ServiceConnection mServiceConnection;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        // Each release has its own try block, so one failure does not skip the rest.
        try {
            // Unbinding happens only once the service has been bound and mService set.
            if (mService != null) {
                unbindService(mServiceConnection);
            }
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
            if (webView != null) {
                webView.destroy();
            }
            if (agreementWebView != null) {
                agreementWebView.destroy();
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
            if (MyApplication.vpnSession != null) {
                MyApplication.vpnSession.release();
                // Nulled so later users see that no session exists.
                MyApplication.vpnSession = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (MyApplication.executor != null) {
                MyApplication.executor.shutdown();
                // Blocks the main thread for up to 5 seconds while queued tasks finish.
                MyApplication.executor.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyTransparentStatusBar() {
        // The translucent status and navigation flags exist from API 19 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setBackgroundDrawableResource(
                    R.color.public_titlebar_color);
        }
    }


    /**
     * Values name the button's next action rather than the tunnel state: CONNECTED maps to
     * disconnect, while DISABLED and failures map to start_connect.
     */
    public enum ConnectState {
        start_connect, connecting, disconnect, disconnecting
    }


    VpnProfile mProfile;

    /**
     * 记录连接成功的时间戳
     */
    private long connectedTime;
    /**
     * 40秒内连续连接失败的次数
     */
    private long recentFailureCount;
    /**
     * 上次连接失败的时间戳
     */
    private long lastFailureTime;
    /**
     * Stays null until the state service is bound.
     */
    private VpnStateService mService;

    /**
     * All three must hold: certificates loaded, connectPending2 set, and a profile built.
     * doConnect clears connectPending2, so this stays false until it is set again.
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
        // No-op while the tunnel is up or coming up, and while adRequested is set.
        // onActivityResult logs adRequested as the timeout flag.
        if (null != mService && (mService.getState() == VpnStateService.State.CONNECTED || mService.getState() == VpnStateService.State.CONNECTING)) {
            return;
        }
        if (adRequested) {
            return;
        }
        if (mProfile != null) {
            // When there is no current server, the first entry of the VIP or the free list is
            // copied in, and the matching index is reset to -1. An empty or null list leaves
            // currentServer null.
            if (MyApplication.currentServer == null) {
                Logger.info("MainActivity", "startVpnProfile  MyApplication.autoServerBean为空 MyApplication.isHuiyuan=" + MyApplication.isVip);
                // 自动选择最佳的ip
                if (MyApplication.isVip) {

                    Logger.info("MainActivity", "startVpnProfile   MyApplication.vipAutoIpSelectID=" + MyApplication.selectedProductIndex);

                    MyApplication.selectedProductIndex = -1;
                    if (null != MyApplication.defaultServerList && MyApplication.defaultServerList.size() > 0) {
                        MyApplication.currentServer = copyServerBean(MyApplication.defaultServerList.get(0));
                        if (null != MyApplication.currentServer) {
                            MyApplication.appVersion = MyApplication.currentServer.getIp();
                            Logger.info("MainActivity", "startVpnProfile  VIP会员 MyApplication.autoServerBean=" + MyApplication.currentServer);
                        }
                    }
                } else {
                    MyApplication.selectedServerIndex = -1;
                    if (null != MyApplication.serverList && MyApplication.serverList.size() > 0) {
                        MyApplication.currentServer = copyServerBean(MyApplication.serverList.get(0));
                        if (null != MyApplication.currentServer) {
                            MyApplication.appVersion = MyApplication.currentServer.getIp();
                            Logger.info("MainActivity", "startVpnProfile  免费用户 MyApplication.autoServerBean2=" + MyApplication.currentServer);
                        }
                    }
                }
            }
            //连接选择的服务器
            if (MyApplication.serverIndex == 0) {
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

        // Without a gateway and a name the profile cannot be started, so permission is never
        // requested for it.
        if (TextUtils.isEmpty(mProfile.getGateway()) || TextUtils.isEmpty((mProfile.getName()))) {
            return;
        }
        prepareVpnService();
    }


    protected void prepareVpnService() {
        Intent intent;
        try {
            // Returns null when VPN permission is already granted, otherwise a consent intent. The
            // IllegalStateException case is shown as the lockdown message.
            intent = VpnService.prepare(MainActivity.this);
        } catch (IllegalStateException e) {
            Toast.makeText(MainActivity.this,
                    AppUtils.getString(R.string.vpn_not_supported_during_lockdown),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        /* store profile data for later use */
        savedState = new Bundle();
        savedState.putSerializable("profile", mProfile);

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
                    // Set for every result, including a refused consent.
                    MyApplication.autoConnect = true;
                    Logger.info(TAG, "onActivityResult  是否连接超时（false表示连接没有超时）=" + adRequested);
                    if (resultCode == RESULT_OK) {
                        // With no stored profile, or once adRequested is set, no service is
                        // started; the screen is only refreshed from the current VPN state.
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
            case 100:
                // The server list answers with result code 200. Only an isAutoServer value of 1
                // with a bean is accepted, and anything else returns without reconnecting.
                if (resultCode == 200) {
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

                                MyApplication.serverIndex = 1;
                                MyApplication.selectedServer = serverBean;
                                MyApplication.appVersion = MyApplication.selectedServer.getIp();
                                refreshCountryDisplay();
                            } else {
                                return;
                            }


                            Logger.info(TAG, "服务器列表界面手动选择返回，是否是会员（false表示已到期或者非会员）isVipExpire=" + AppUtils.isVipActive());
                            Logger.info(TAG, "服务器列表界面手动选择返回，选择的ip是" + MyApplication.selectedServer);
                            Logger.info(TAG, "服务器列表界面返回 mService.getState()=" + (mService != null ? mService.getState() : null));
                            // A new server starts with a clean failure count.
                            errorConnectionCount = 0L;
                            // 已连接或正在连接时先断开，断开后再重新连接
                            if (null != mService && (mService.getState() == VpnStateService.State.CONNECTED || mService.getState() == VpnStateService.State.CONNECTING)) {
                                // A CharonVpnService intent without profile extras goes out here
                                // as the disconnect. The reconnect waits for the DISABLED state,
                                // where reconnectAfterSwitch triggers doConnect.
                                Intent service = new Intent(MainActivity.this, CharonVpnService.class);
                                Logger.info(TAG, "服务器列表界面返回 如果vpnService已连接或者正在连接，，断开连接，重新连接vpn");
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


    private void initConnectAnimation() {
        try {
            connectRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.connect_rotate_animation);
            LinearInterpolator lir = new LinearInterpolator();
            connectRotateAnimation.setInterpolator(lir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showConnectingAnimation() {
        try {
            // Loaded lazily in case initConnectAnimation has not run.
            if (null == connectRotateAnimation) {
                connectRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.connect_rotate_animation);
                LinearInterpolator lir = new LinearInterpolator();
                connectRotateAnimation.setInterpolator(lir);
            }

            // The flag keeps repeated CONNECTING callbacks from restarting the rotation.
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

    private void showConnectionResult(boolean isConnected) {
        try {
            // Stops the rotation and clears animating so the next connect can start it again. The
            // circle image stays visible only on success.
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


    public void handleVpnState() {
        try {
            // Needs a bound mService. While it is null, the NullPointerException is caught below
            // and nothing changes on screen.
            VpnStateService.State state = mService.getState();
            VpnStateService.ErrorState errorState = mService.getErrorState();
            Logger.info(TAG, "------------------ vpn状态state=" + state + " , 错误=" + errorState + " , 是否手动点击连接按钮（true表示手动点击）=" + connectBusy + "------------------");

            // A CONNECTING state that was not started by a tap on the connect button (connectBusy
            // false) is stopped with the same extras-less service intent.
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
            // Error states take precedence over the state switch below, so a failure is reported
            // whatever the current state is.
            if (hasErrorState(errorState)) {
                connectBusy = false;
                // Runs before the increment below, so the first failure after a reset (count still
                // 0) takes the else branch and starts a new 40-second window at 1.
                updateFailureCounter();
                // 连接失败
                errorConnectionCount += 1;
                Logger.info(TAG, "连接失败次数=" + errorConnectionCount);

                // Error states not listed here leave the code empty, so the toast shows empty
                // parentheses.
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

                // The connect timers are cancelled once an outcome is known, on failure here and
                // on success below, so they cannot fire afterwards.
                mHandler.removeMessages(28);
                mHandler.removeMessages(21);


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
                        errorConnectionCount = 0L;
                        connectBusy = false;
                        connectedTime = System.currentTimeMillis();
                        Logger.info(TAG, "连接成功 连接失败次数重置为" + errorConnectionCount);
                        connectState = ConnectState.disconnect;
                        statusImage.setImageResource(R.drawable.connection_success_status);
                        titleText.setText(R.string.connected_success_title);
                        contentText.setText(R.string.connected_success_content);
                        Logger.info(TAG, "连接成功 是否debug模式=" + Logger.isDebug);
                        if (Logger.isDebug) {
                            debugInfoText.setVisibility(View.GONE);
                            if (MyApplication.serverIndex == 0) {
                                debugInfoText.setText(MyApplication.currentServer.getIp() + "\n" + MyApplication.channelCode + "\n" + MyApplication.deviceId);
                            } else {
                                debugInfoText.setText(MyApplication.selectedServer.getIp() + "\n" + MyApplication.channelCode + "\n" + MyApplication.deviceId);
                            }
                        } else {
                            debugInfoText.setVisibility(View.GONE);
                        }

                        logoImage.setImageResource(R.drawable.connection_success_logo);


                        showConnectionResult(true);
                        mHandler.removeMessages(28);
                        mHandler.removeMessages(21);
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
                        connectBusy = false;
                        debugInfoText.setVisibility(View.GONE);
                        connectState = ConnectState.start_connect;
                        statusImage.setImageResource(R.drawable.connection_default_status);
                        titleText.setText(R.string.noconnected_title);
                        contentText.setText(R.string.noconnected_content);
                        logoImage.setImageResource(R.drawable.connection_default_logo);


                        showConnectionResult(false);
                        // While isSwitching is set, the server config is reloaded from cache and
                        // message 25 is posted on each disconnect.
                        if (isSwitching) {
                            loadServerConfigCache();
                            mHandler.sendEmptyMessage(25);
                        }
                        if (reconnectAfterSwitch) {
                            Logger.info(TAG, "服务器列表界面选择服务器返回，重新连接vpn");
                            // Cleared before doConnect so a later DISABLED callback does not start
                            // another reconnect.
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
        // errorConnectionCount > 0 means an earlier failure is on record, so the gap to
        // lastFailureTime is meaningful. Otherwise the window restarts at 1.
        if (errorConnectionCount > 0) {
            long cur = System.currentTimeMillis();
            long diff = cur - lastFailureTime;
            // Whole seconds, truncated. Example: failures at 0 s, 30 s and 75 s give counts 1, 2,
            // 1, because 30 < 40 but 75 - 30 = 45. A gap of 39,999 ms still counts, since 39 < 40.
            if (diff / 1000 < 40) {
                recentFailureCount += 1;
            } else {
                recentFailureCount = 1L;
            }
            lastFailureTime = cur;
        } else {
            lastFailureTime = System.currentTimeMillis();
            recentFailureCount = 1L;
        }
    }


    /**
     * Delays in milliseconds for messages 21 and 28, used by doConnect.
     */
    long connectStartTime;
    long connectStartTime2;

    /**
     * Certificates are read from assets off the main thread. onPostExecute runs back on the UI
     * thread, where the connect state can be touched.
     */
    class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {

        private CertificateLoadTask() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return TrustedCertificateManager.getInstance()
                    .loadAllCertificatesFromAssets();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCertificatesLoaded(result);
        }

        // 证书加截完后自动连接
        protected void onCertificatesLoaded(Boolean success) {
            try {
                if (success) {
                    MyApplication.certificatesLoaded = true;
                    //当所有准备完毕就可以连接了
                    if (screenAdRequested || fullScreenAdFailed || isAdShown || customAdClicked || closeFullScreenClicked
                            || customAdError || isReadyToConnect()) {
                        startConnectVpn();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
