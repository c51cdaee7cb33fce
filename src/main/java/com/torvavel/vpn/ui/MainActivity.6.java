package com.torvavel.vpn.ui;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.Advertisement;
import com.torvavel.vpn.ui.bean.ConfigBean;
import com.torvavel.vpn.ui.bean.ProductBean;
import com.umeng.analytics.MobclickAgent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.ApiClient;
import unnamed.AesCrypto;
import unnamed.Logger;
import unnamed.ResultCallback;
import unnamed.PreferenceUtils;
import unnamed.AppUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

    public static final boolean IS_ENABLED = true;
    public static boolean autoConnect;
    public static boolean autoConnectEnabled = false;
    /**
     * Compared against exactly 5 in showFeedbackAfterFailures and reset there.
     */
    private long connectFailCount; // 2分钟内，连接失败次数
    private long connectStartTime;
    private long stateConnected;
    long connectDisconnected;
    private Animation connectAnimation;
    private LinearLayout adLayout;
    private LinearLayout connectLayout;
    private ImageView logoImage;
    private VpnStateService mService;
    /**
     * Incremented on every counted failure, including cancels; used only in log lines here.
     */
    private long mErrorConnectionID; // 连接错误ID
    private Boolean connectRequested;
    // status layout
    private ImageView statusImage;
    private TextView statusTitleText;
    private TextView statusContentText;
    private Boolean isCancelConnect;
    private Boolean connectBusy;
    TextView purchaseGuideText;
    ConnectState connectState; // 连接状态
    public Handler mHandler;

    /**
     * 读取所有证书
     */
    class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {
        private CertificateLoadTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; loading the assets must not block the UI thread.
            return loadCertificates(params);
        }

        // 任务加载完成后更新UI
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so onCertificatesLoaded may start the connection and touch
            // views.
            onCertificatesLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 加载assets中的所有证书
        protected Boolean loadCertificates(Void... params) {
            return TrustedCertificateManager.getInstance().loadAllCertificatesFromAssets();
        }

        // 证书加载完成后处理逻辑
        protected void onCertificatesLoaded(Boolean result) {
            try {
                if (result) {
                    // load certificate success 读取证书成功
                    MyApplication.certificatesLoaded = true;
                    // Any of these flags means a connection is waiting for the certificates, so it
                    // is started as soon as they are loaded.
                    if (MainActivity.this.connectRequested || MainActivity.this.fullScreenAdFailed
                            || MainActivity.this.isAdShown || MainActivity.this.customAdClicked
                            || MainActivity.this.closeFullScreenClicked || MainActivity.this.customAdError
                            || MainActivity.this.isReadyToConnect()) {
                        MainActivity.this.startConnectVpn();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The state shown on the connect screen; start_connect is both the starting state and the
     * state restored after a failed attempt.
     */
    public enum ConnectState {
        start_connect, connecting, disconnect, disconnecting;
    }

    // 显示连接失败
    private void showConnectFailure(String msg) {
        try {
            // A cancelled attempt has already been counted in cancelConnect, so the failure UI is
            // skipped here.
            if (!isCancelConnect) {
                // connect failed
                Logger.info("MainActivity", "loadingDataFail  dealConnectFail");
                updateFailureCounter();
                mErrorConnectionID++;
                Logger.info("MainActivity", "loadingDataFail  mErrorConnectionID=" + mErrorConnectionID);
                // The toast reads as the failure text followed by the code in brackets, for
                // example "(0x19)" for a cancel.
                String errorMessage = AppUtils.getString(R.string.state_connection_failed) + "(" + msg + ")";
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
                toast.show();
                Logger.info("MainActivity", "loadingDataFail  connectFailShowFeedback");
                showFeedbackAfterFailures();
                // if failed, default set time =0 and state=unconnected
                statusImage.setImageResource(R.drawable.connection_default_status);
                // start_connect is the state the screen returns to after a failure.
                connectState = ConnectState.start_connect;
                statusTitleText.setText(R.string.noconnected_title);
                statusContentText.setText(R.string.noconnected_content);
                logoImage.setImageResource(R.drawable.connection_default_logo);
                showConnectionResult(false);
                // Pending messages 28 and 21 are dropped so that neither is delivered after the
                // screen has been reset to the unconnected state.
                mHandler.removeMessages(28);
                mHandler.removeMessages(21);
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
        return state != VpnStateService.ErrorState.NO_ERROR;
    }

    // 处理配置接口返回的数据
    void handleConfigResponse(String content) {
        // An empty or null body returns before loadAdConfig and before any analytics event, unlike
        // the failure paths below, which both call loadAdConfig.
        if ((content == null) || ("".equals(content))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("message");
            // optInt returns 0 when "code" is absent or not a number, so a body without a code is
            // handled as a success.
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

                // The config is replaced on every success, so showNotificationDialog and
                // showUpgradeDialog below read only this response's values.
                MyApplication.config = new ConfigBean();
                MyApplication.config.setUpgrade(upgrade);
                MyApplication.config.setUpgrade_message(upgradeMsg);
                MyApplication.config.setUpgrade_uri(upgradeUrl);
                MyApplication.config.setNotification(messageStr);
                MyApplication.config.setPromo(promo);
                // get ad
                if ((adID != null) && (!"".equals(adID))) {
                    MyApplication.userInfo = adID;
                }

                cacheJsonObject.put("adID", adID);
                cacheJsonObject.put("promo", promo);
                JSONArray adJsonArray = jsonObject.optJSONArray("ad");
                // With no ads in the response, MyApplication.advertisements is neither cleared nor
                // refilled.
                if ((adJsonArray != null) && (adJsonArray.length() > 0)) {
                    cacheJsonObject.put("ad", adJsonArray);
                    if (MyApplication.advertisements == null) {
                        MyApplication.advertisements = new ArrayList<Advertisement>();
                    }
                    // The list is cleared in place rather than replaced, so any code holding the
                    // same list reference sees the new entries.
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
                            // Only admob entries carry an encrypted unitID; custom entries take
                            // their address from "url", and any other type gets no url set at all.
                            String adUrlDecrypt = AesCrypto.decryptPayload(adUrl);
                            ad.setUrl(adUrlDecrypt);
                        } else if ("custom".equals(adJsonObj.optString("type"))) {
                            ad.setUrl(adUrl2);
                        }
                        // This writes the decrypted unit ID into the same JSONObject that sits
                        // inside adJsonArray, which was already put into cacheJsonObject, so the
                        // cached copy holds plain IDs and loadAdCache can read them without
                        // decrypting again.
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
                // Both dialogs run only on the success path; the notification dialog is requested
                // before the upgrade dialog.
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
        if ((response == null) || ("".equals(response))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("message");
            // As with the config call, a missing "code" reads as 0 and counts as success.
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
                // Stored in seconds, taken from the device clock rather than from the response.
                MyApplication.trialEndTime = System.currentTimeMillis() / 1000;
                String expire = jsonObject.optString("expire");
                // Any is_premium other than "0" or "1" leaves isVip unchanged.
                if ("0".equals(is_premium)) {
                    MyApplication.isVip = false;
                } else if ("1".equals(is_premium)) {
                    MyApplication.isVip = true;
                    // Long.valueOf throws on an empty or non-numeric expire; the outer catch then
                    // ends the method with isVip already true, so nothing is cached and the ad
                    // layout is left as it was.
                    MyApplication.expireTimestamp = Long.valueOf(expire);
                    // expire is cached only for premium users; the cache loader reads it only when
                    // is_premium is "1".
                    jsonCache.put("expire", expire);
                }

                jsonCache.put("is_premium", is_premium);
                jsonCache.put("group", group);
                jsonCache.put("purchase_type", MyApplication.vipType);
                // jsonCache always holds is_premium, group and purchase_type by now, so this check
                // is always true and every successful response overwrites the cache.
                if ((jsonCache != null) && (jsonCache.length() > 0)) {
                    PreferenceUtils.putString("premium", jsonCache.toString());
                }
                // The ad layout is shown only when auto connect is enabled and the user is not
                // premium.
                if (autoConnectEnabled && !MyApplication.isVip) {
                    adLayout.setVisibility(View.VISIBLE);
                } else {
                    adLayout.setVisibility(View.INVISIBLE);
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
        // An empty or missing cache leaves the premium fields as they are.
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
                    // A non-numeric cached expire throws here after isVip has been set true; the
                    // catch leaves that value in place.
                    MyApplication.expireTimestamp = Long.valueOf(expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 处理商品信息接口返回的数据
    void handleProductsResponse(String response) {
        if ((response == null) || ("".equals(response))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("message");
            // A missing "code" reads as 0 and counts as success here too.
            if (code == 0) {
                // 0 success
                JSONObject jsonCache = new JSONObject();
                JSONArray productJsonArray = jsonObject.optJSONArray("products");
                // A missing or empty products array leaves both productList and the cached copy
                // untouched.
                if ((productJsonArray != null) && (productJsonArray.length() > 0)) {
                    // The raw array is cached, so loadProductsCache parses the same fields again
                    // on the next start.
                    jsonCache.put("products", productJsonArray);
                    if (MyApplication.productList == null) {
                        MyApplication.productList = new ArrayList<ProductBean>();
                    }
                    if (MyApplication.productList.size() > 0) {
                        MyApplication.productList.clear();
                    }
                    // A non-object element throws ClassCastException after the list was cleared,
                    // so the list keeps only the entries added before it.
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
        // An empty or missing cache leaves productList as it is.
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
                        // Older cache entries may lack price_unit or price_num, so they are set
                        // only when present.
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
        if ((adCache == null) || ("".equals(adCache))) {
            return;
        }
        try {
            JSONObject adCacheObject = new JSONObject(adCache);
            String adID = adCacheObject.optString("adID");
            String promo = adCacheObject.optString("promo");

            // Only promo is restored from the cache, so upgrade and notification values held from
            // an earlier response are dropped.
            MyApplication.config = new ConfigBean();
            if ((adID != null) && (!"".equals(adID))) {
                MyApplication.userInfo = adID;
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
                    // The cached unitID is already decrypted, so it is used as is.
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
        if ((MyApplication.config.getUpgrade() == null) || ("".equals(MyApplication.config.getUpgrade()))) {
            return;
        }
        try {
            // Upgrade values "1" and "2" both show the dialog; any other value shows nothing.
            if ("1".equals(MyApplication.config.getUpgrade()) || "2".equals(MyApplication.config.getUpgrade())) {
                if (AppUtils.shouldShowUpgradeTips(this)) {
                    Date date = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // The day, in yyyy-MM-dd form, is saved before the dialog opens, so it is
                    // recorded even if the user dismisses the dialog.
                    MyApplication.lastLoginToken = formatter.format(date);
                    SharedPreferences preferences = getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("lastUpgradeTipsDate", MyApplication.lastLoginToken);
                        // commit writes synchronously on the UI thread.
                        editor.commit();
                    }
                    String btnTextDone = AppUtils.getString(R.string.dialog_later_on_update);
                    String btnTextAccept = AppUtils.getString(R.string.dialog_update);
                    String content = MyApplication.config.getUpgrade_message();
                    AppUtils.showConfirmDialog(true, this, btnTextDone, btnTextAccept, content, null, null, new ResultCallback() {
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
        Logger.info("MainActivity", "连接失败总次数  mErrorConnectionID=" + mErrorConnectionID);
        Logger.info("MainActivity", "2分钟内，连续连接失败次数 connectFailCount=" + connectFailCount);
        // The dialog fires only when the counter is exactly 5; it is reset to 0 here, so it can
        // show again only after five more failures are counted.
        if (connectFailCount == 5L) {
            try {
                // 弹出框提示
                connectFailCount = 0;
                Logger.info("MainActivity", "2分钟内，连续点击连接5次，全部未成功连接，最后一次连接失败时弹出提示");
                String btnTextDone = AppUtils.getString(R.string.dialog_try_again_later);
                String btnTextAccept = AppUtils.getString(R.string.dialog_go_feedback);
                String content = AppUtils.getString(R.string.dialog_connect_timeout_content);
                String title = AppUtils.getString(R.string.dialog_connect_timeout);
                AppUtils.showConfirmDialog(true, this, btnTextDone, btnTextAccept, content, title, null, new ResultCallback() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // Back sends the task to the background instead of finishing the activity, and returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 设置按返回键时退出App改为后台运行
            moveTaskToBack(false);
            MyApplication.hasRegistered = true;
            saveVpnInfo();
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    // 取消连接
    private void cancelConnect() {
        try {
            connectBusy = false;
            Logger.info("MainActivity", "取消连接 mService.getState()=" + mService.getState());
            Logger.info("MainActivity", "取消连接 mService.getErrorState()=" + mService.getErrorState());
            // Cancelling does nothing once the service reports CONNECTED.
            if (mService == null || mService.getState() != VpnStateService.State.CONNECTED) {
                // If the service already reports an error, only onConnectTimeout runs and the
                // failure counters are not touched.
                if (mService != null && mService.getErrorState() != VpnStateService.ErrorState.NO_ERROR) {
                    // connect failed
                    Logger.info("MainActivity", "取消连接 loadingCancel1");
                    onConnectTimeout();
                } else {
                    // cancel connect
                    isCancelConnect = true;
                    Logger.info("MainActivity", "取消连接 isCancelConnect = true");
                    // The charon service is started and the two analytics events are sent only
                    // while the state is still CONNECTING.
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
                    // A user cancel is counted as a failure with code 0x19, so it also moves the
                    // counter toward the feedback dialog.
                    updateFailureCounter();
                    mErrorConnectionID++;
                    Logger.info("MainActivity", "取消连接 mErrorConnectionID++=" + mErrorConnectionID);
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
}
