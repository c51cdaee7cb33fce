package com.torvavel.vpn.ui;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.Advertisement;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.umeng.analytics.MobclickAgent;
import java.util.HashMap;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.Logger;

public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

    private long connectStartTime;

    private DrawerLayout drawerLayout;

    private WebView webView;

    private RelativeLayout adContainer;

    private AdView adView;

    private InterstitialAd interstitialAd;

    private Animation fadeInAnimation;

    private WebView agreementWebView;

    private LinearLayout adBannerLayout;

    private RelativeLayout connectLayout;

    private Animation fadeOutAnimation;

    private LinearLayout countryLayout;

    private RelativeLayout helpLayout;

    private RelativeLayout connectionLayout;

    private LinearLayout bottomAdLayout;

    private RelativeLayout rateLayout;

    private LinearLayout customFullScreenAdLayout;

    private RelativeLayout feedbackLayout;

    private TextView timeText;

    private TextView debugInfoText;

    private ImageView logoImage;

    private ImageView connectCircleImage;

    private TextView countryNameText;

    private ImageView arrowImage;

    private ImageView customFullScreenCloseImage;

    String type;

    String url;

    private long errorConnectionCount;

    String cachedAction = null;

    String cachedToken = null;

    String bottomAdType = null;

    String bottomAdUrl = null;

    /**
     * These flags are boxed, and every check below unboxes them, so each needs a value before the
     * first callback reads it.
     */
    private Boolean checkingPurchase;

    private Boolean fullScreenAdClosed;

    private Boolean fullScreenAdFailed;

    private Boolean isAdShown;

    private Boolean customAdClicked;

    private Boolean customAdError;

    private Boolean adWaiting;

    private ImageView statusImage;

    private TextView titleText;

    private TextView contentText;

    private ActionReceiver actionReceiver;

    private final ServiceConnection mServiceConnection;

    private LinearLayout adContainer2;

    TextView notifyText;

    private Boolean adRequested;

    private Boolean connectPending;

    TextView purchaseGuideText;

    ImageView hintImage;

    private View.OnClickListener menuClickListener;

    private View.OnClickListener drawerClickListener;

    public Handler mHandler;

    // Loads the trusted certificates and starts the connection once they are available
    class LoadCertificatesTask extends AsyncTask<Void, Void, Boolean> {
        private LoadCertificatesTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread because reading every asset certificate is file I/O.
            return TrustedCertificateManager.getInstance().loadAllCertificatesFromAssets();
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            try {
                if (loaded) {
                    MyApplication.certificatesLoaded = true;
                    // Any of these flags means the ad step ended before the certificates finished
                    // loading, so the connection starts here instead of in an ad callback. When
                    // loading returns false, nothing starts and certificatesLoaded stays unset.
                    if (fullScreenAdClosed || fullScreenAdFailed || isAdShown || customAdClicked
                            || adDismissed || customAdError || isReadyToConnect()) {
                        startConnectVpn();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public enum ConnectState {
        start_connect,
        connecting,
        disconnect,
        disconnecting
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initSetup, because initSetup writes the version into timeText,
        // which initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.addActivity(this);

        errorConnectionCount = 0L;
        connectStartTime = 0L;
        initViews();
        initSetup();
        initConnectAnimation();

    }

    /**
     * Skipped entirely for VIP users. Entries are applied in list order, so when several share a
     * type and position, the last one with a non-empty url sets the stored type and url. Each
     * match is still shown or loaded as it is read. Unknown types and positions are ignored.
     */
    private void loadAdConfig() {
        try {
            if (!MyApplication.isVip) {
                // Mobile Ads is initialized only for a non-empty userInfo; the ad loading below
                // runs either way.
                if (MyApplication.userInfo != null && !"".equals(MyApplication.userInfo)) {
                    MobileAds.initialize(this, MyApplication.userInfo);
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
                                    cachedAction = "admob";
                                    cachedToken = url;
                                    showAdmobScreenAd();
                                }
                            } else if ("custom".equals(type)) {
                                if ("bottom".equals(position) && url != null && !"".equals(url)) {
                                    bottomAdType = "custom";
                                    bottomAdUrl = url;
                                    showCustomBottomAd();
                                } else if ("screen".equals(position) && url != null && !"".equals(url)) {
                                    cachedAction = "custom";
                                    cachedToken = url;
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

    private void showAdmobBottomAd() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(bottomAdUrl);
            adView.setAdSize(AdSize.SMART_BANNER);
            // DEVICE_ID_EMULATOR makes requests from an emulator receive test ads instead of live
            // ones.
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
            // Only one banner exists at a time: the previous view is removed before the new AdView
            // goes in.
            bottomAdLayout.removeAllViews();
            bottomAdLayout.addView(adView);
            bottomAdLayout.setVisibility(View.VISIBLE);
            Boolean isTestDevice = adRequest.isTestDevice(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCustomBottomAd() {
        try {
            // The banner height is fixed at 60dp, converted to pixels for the screen density.
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 60.0F));
            webView = new WebView(this);
            WebSettings webSettings = webView.getSettings();
            // LOAD_NO_CACHE fetches the page from the network on every load, so a changed ad
            // appears on the next load.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
                    Logger.info("MainActivity", "bottomWebview click");
                    // Every navigation leaves the app through a VIEW intent. Returning true stops
                    // the WebView from following the link itself.
                    try {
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
                    Logger.info("MainActivity", "bottomWebview onPageFinished");
                    bottomAdLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    Logger.info("MainActivity", "bottomWebview onReceivedError");
                    // A failed page hides the banner area, which was already made visible before
                    // loading finished.
                    bottomAdLayout.setVisibility(View.GONE);
                }
            };
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {
                    Logger.info("MainActivity", "bottomWebview onProgressChanged p=" + i);
                }
            };
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(bottomAdUrl);
            // Removing old children first keeps a single banner when this runs again.
            bottomAdLayout.removeAllViews();
            bottomAdLayout.addView(webView, mParam);
            bottomAdLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdmobScreenAd() {
        loadGoogleFullScreenAd();
    }

    /**
     * Loads the custom full-screen page ahead of time so showCustomScreenAd can reveal it without
     * waiting. Links and load errors count as the end of the ad step.
     */
    private void loadCustomScreenAd() {
        try {
            fadeInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.custom_ad_open_animation);
            fadeOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.custom_ad_close_animation);
            WebSettings webSettings = agreementWebView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
                    Logger.info("MainActivity", "custom_full_screen_webview click");
                    try {
                        // The flag is set before the check so that, if the certificates finish
                        // later, LoadCertificatesTask also sees the ad step as done.
                        customAdClicked = true;
                        if (isReadyToConnect()) {
                            Logger.info("MainActivity", "custom_full_screen_webview click isSuccess =true");
                            Logger.info("MainActivity", "custom_full_screen_webview click startConnectVpn");
                            startConnectVpn();
                        }

                        // The ad link always opens in an external viewer. Returning true keeps the
                        // WebView on the ad page.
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
                        // A failed page also ends the ad step. The overlay is hidden outside the
                        // try, so it disappears even if the start throws.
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
            agreementWebView.setWebViewClient(webViewClient);
            agreementWebView.setWebChromeClient(webChromeClient);
            agreementWebView.loadUrl(cachedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // All lookups share one try, so a missing view stops the rest of this setup, including
        // receiver registration.
        try {
            adBannerLayout = (LinearLayout) findViewById(R.id.purchase_guide_ll);
            countryLayout = (LinearLayout) findViewById(R.id.country_ll);
            arrowImage = (ImageView) findViewById(R.id.country_iv);
            countryNameText = (TextView) findViewById(R.id.country_name_tv);
            bottomAdLayout = (LinearLayout) findViewById(R.id.bottom_ad_LL);
            customFullScreenAdLayout = (LinearLayout) findViewById(R.id.custom_full_screen_ad_ll);
            agreementWebView = (WebView) findViewById(R.id.custom_full_screen_webview);
            customFullScreenCloseImage = (ImageView) findViewById(R.id.custom_full_screen_close);
            purchaseGuideText = (TextView) findViewById(R.id.connect_tips_txt);
            adBannerLayout.setOnClickListener(this);
            countryLayout.setOnClickListener(this);
            customFullScreenCloseImage.setOnClickListener(this);

            // setOnClickListener stores the reference current at this call, so menuClickListener
            // and drawerClickListener must be assigned before initViews runs.
            findViewById(R.id.iv_menu).setOnClickListener(menuClickListener);
            notifyText = (TextView) findViewById(R.id.vip_iv);
            notifyText.setOnClickListener(menuClickListener);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            adContainer = (RelativeLayout) findViewById(R.id.rl_vip);
            connectLayout = (RelativeLayout) findViewById(R.id.rl_promotions);
            helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
            connectionLayout = (RelativeLayout) findViewById(R.id.rl_share);
            rateLayout = (RelativeLayout) findViewById(R.id.rl_rate);
            feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);

            adContainer2 = (LinearLayout) findViewById(R.id.to_free_ll);
            hintImage = (ImageView) findViewById(R.id.left_close_img);

            adContainer2.setOnClickListener(drawerClickListener);
            adContainer.setOnClickListener(drawerClickListener);
            connectLayout.setOnClickListener(drawerClickListener);
            helpLayout.setOnClickListener(drawerClickListener);
            connectionLayout.setOnClickListener(drawerClickListener);
            rateLayout.setOnClickListener(drawerClickListener);
            feedbackLayout.setOnClickListener(drawerClickListener);
            hintImage.setOnClickListener(drawerClickListener);

            timeText = (TextView) findViewById(R.id.version_tv);
            debugInfoText = (TextView) findViewById(R.id.server_tv);
            logoImage = (ImageView) findViewById(R.id.vpn_state_iv);
            connectCircleImage = (ImageView) findViewById(R.id.connect_circle_iv);
            statusImage = (ImageView) findViewById(R.id.connect_option_img);
            statusImage.setOnClickListener(this);
            titleText = (TextView) findViewById(R.id.tips_title_txt);
            contentText = (TextView) findViewById(R.id.tips_content_txt);

            AppUtils.setTransparentStatusBar(this);

            actionReceiver = new ActionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_show_full_screen_ad");
            intentFilter.addAction("action_get_server");
            intentFilter.addAction("action_purchase_vip");
            intentFilter.addAction("action_vip_expire");
            intentFilter.addAction("action_ping_finished");
            intentFilter.addAction("action_login_request");
            // Besides the app's own actions, the filter includes the system connectivity
            // broadcast.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(actionReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no cached screen ad type, the ad step counts as failed, so the certificate task alone
     * can start the connection.
     */
    private void showScreenAd() {
        if (cachedAction != null && "admob".equals(cachedAction)) {
            showAdmobScreenAdNow();
        } else if (cachedAction != null && "custom".equals(cachedAction)) {
            showCustomScreenAd();
        } else {
            fullScreenAdFailed = true;
        }
    }

    /**
     * A loaded ad is shown unless adRequested is set. A load in progress is left to finish and is
     * not shown by this call. With no ad at all, a new load starts that shows itself.
     */
    private void showAdmobScreenAdNow() {
        try {
            if (cachedToken != null && !"".equals(cachedToken)) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // Pending message 28 is cancelled as soon as a loaded ad exists, even when
                    // adRequested then keeps it from being shown.
                    mHandler.removeMessages(28);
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
     * Preloads the interstitial without showing it; showAdmobScreenAdNow shows it later. A load
     * failure is only reported to analytics here and sets no flag, so by itself it never starts
     * the connection. An ad that is already loaded or loading is kept rather than replaced.
     */
    private void loadGoogleFullScreenAd() {
        try {
            if (cachedToken != null && !"".equals(cachedToken)) {
                if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {

                } else {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(cachedToken);
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                    Boolean isTestDevice = adRequest.isTestDevice(this);
                    final AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            try {
                                MyApplication.loggedIn = true;
                                fullScreenAdClosed = true;
                                // A true checkingPurchase suppresses the start for this one close
                                // only, because it is reset to false right after.
                                if (isReadyToConnect() && !checkingPurchase) {
                                    Logger.info("MainActivity", "全屏广告关闭 启动vpn连接");
                                    startConnectVpn();
                                }
                                checkingPurchase = false;
                                // A closed interstitial cannot be shown again, so a fresh one is
                                // preloaded. It gets the preload listener, so later closes also
                                // take this path.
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
                                // isAdShown lets the certificate task start the connection later.
                                isAdShown = true;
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
     * Unlike loadGoogleFullScreenAd, this listener shows the ad as soon as it loads. It also
     * treats a load failure as a finished ad step that may start the connection. An ad that is
     * already loaded or loading is kept, and this call shows nothing.
     */
    private void createAndShowGoogleFullScreenAd() {
        try {
            if (cachedToken != null && !"".equals(cachedToken)) {
                if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {

                } else {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(cachedToken);
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                    Boolean isTestDevice = adRequest.isTestDevice(this);
                    final AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            try {
                                MyApplication.loggedIn = true;
                                fullScreenAdClosed = true;
                                Logger.info("MainActivity", "createAndShowGoogleFullScreenAd onAdClosed ShowFullScreenAd =" + String.valueOf(checkingPurchase));
                                if (isReadyToConnect() && !checkingPurchase) {
                                    startConnectVpn();
                                }
                                checkingPurchase = false;
                                // From here on, the preload listener handles the new ad rather
                                // than this one, so the next ad is not shown automatically when it
                                // loads.
                                loadGoogleFullScreenAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            try {
                                isAdShown = true;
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
                                // When adRequested is true, neither the start nor its reset
                                // happens here, so the flag stays set for the next startConnectVpn
                                // call.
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
     * The page was already loaded by loadCustomScreenAd; this only reveals it after one second.
     * fadeInAnimation is assigned in loadCustomScreenAd, so that must have run first.
     */
    private void showCustomScreenAd() {
        try {
            if (cachedToken != null && !"".equals(cachedToken)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customFullScreenAdLayout.setVisibility(View.VISIBLE);
                        customFullScreenAdLayout.startAnimation(fadeInAnimation);
                    }
                }, 1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The AdView is paused before the activity pauses and resumed after it resumes, so ad work
        // stops while the screen is hidden.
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

    private void initSetup() {
        try {
            new InitTask().execute();
            timeText.setText(AppUtils.getFormattedString(R.string.version, ApiClient.version));
            // BIND_AUTO_CREATE creates VpnStateService if it is not running; mServiceConnection
            // receives it once it is bound.
            bindService(new Intent(this, VpnStateService.class), mServiceConnection, Service.BIND_AUTO_CREATE);
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showNetworkDisabledDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Analytics setup has its own guard: an OutOfMemoryError here is absorbed with a gc
        // request, so it does not escape from startup.
        try {
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        } catch (java.lang.OutOfMemoryError oom) {
            java.lang.System.gc();
        }
    }

    /**
     * Every call clears adRequested, so a true value blocks exactly one start: that call skips
     * message 13, and the next call sends it.
     */
    private void startConnectVpn() {
        try {
            Logger.info("MainActivity", "startConnectVpn 是否连接超时（false表示连接没有超时）isCancelConnect=" + adRequested);
            if (!adRequested) {
                Logger.info("MainActivity", "startConnectVpn 发送消息启动连接服务");
                mHandler.sendEmptyMessage(13);
            }
            adRequested = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
