package com.torvavel.vpn.ui;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.VpnStateService;

/**
 * The activity receives both view clicks and VPN state callbacks from VpnStateService, so both
 * kinds of event arrive through this one object.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

    /**
     * There are four states, and connectState below holds the current one.
     */
    public enum ConnectState{
        start_connect,
        connecting,
        disconnect,
        disconnecting
    }

    public static final String ACTION_SHOW_FULL_SCREEN_AD = "action_show_full_screen_ad";
    public static final String ACTION_GET_SERVER = "action_get_server";
    public static final String ACTION_PURCHASE_VIP = "action_purchase_vip";
    public static final String ACTION_LOGIN_REQUEST = "action_login_request";
    public static final String ACTION_VIP_EXPIRE = "action_vip_expire";
    public static final String ACTION_PING_FINISHED = "action_ping_finished";
    public static final boolean IS_ENABLED = true;
    public static boolean rateDialogShown;
    public static final int REQUEST_CODE_14 = 14;
    public static final int REQUEST_CODE_15 = 15;
    public static final int REQUEST_CODE_16 = 16;
    public static final int REQUEST_CODE_17 = 17;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_CODE_21 = 21;
    public static final int REQUEST_CODE_24 = 24;
    public static final int REQUEST_CODE_25 = 25;
    public static final int REQUEST_CODE_26 = 26;
    public static final int REQUEST_CODE_27 = 27;
    public static final int REQUEST_CODE_28 = 28;
    public static final int REQUEST_CODE_29 = 29;
    public static final int REQUEST_CODE_30 = 30;
    /**
     * Zero lies outside every other request code here, so it cannot be mistaken for a real
     * request.
     */
    private static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * 100 and 200 are outside the 14–30 range above, so purchase and login results never collide
     * with those codes.
     */
    public static final int REQUEST_PURCHASE = 100;
    public static final int REQUEST_LOGIN = 200;
    /**
     * These static flags belong to the class, not to one instance, so they keep their values when
     * the activity is recreated in the same process.
     */
    public static Boolean connectPending=false;
    public static String EXTRA_REQUEST_CODE = "requestCode";
    public static boolean autoConnectEnabled=false;
    public static boolean autoConnect=false;

    private long connectStartTime;
    private long connectStartTime2;
    private long connectedTime;
    long elapsedTime;
    private DrawerLayout drawerLayout;
    private WebView webView;
    private RelativeLayout adContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private Animation connectRotateAnimation;
    private WebView agreementWebView;
    private LinearLayout customFullScreenAdLayout;
    private RelativeLayout connectLayout;
    private Animation disconnectRotateAnimation;
    private LinearLayout bottomAdLayout;
    private RelativeLayout helpLayout;
    JSONObject pendingPurchase;
    private RelativeLayout feedbackLayout;
    private LinearLayout countryLayout;
    private RelativeLayout rateLayout;
    private LinearLayout adBannerLayout;
    private RelativeLayout connectionLayout;
    private int pendingRequestCode;
    private Bundle savedState;
    private TextView countryNameText;
    private TextView timeText;
    private ImageView connectCircleImage;
    VpnProfile mProfile;
    private VpnStateService mService;
    private ImageView statusImage;
    private TextView contentText;
    private ImageView logoImage;
    private ImageView arrowImage;
    String type;
    String url;
    private long errorConnectionCount;
    String cachedAction = null;
    String cachedToken = null;
    String cachedTitle = null;
    String cachedContent = null;
    /**
     * These final fields have no initializer, so every constructor must assign each one exactly
     * once or the class does not compile.
     */
    final int MSG_PAY_RESULT;
    final int MSG_GET_SHARE_CONFIG;
    final int MSG_REFRESH_UI;
    final int MSG_GET_SERVER_LIST;
    final int MSG_VIP_RENEW;
    final int MSG_GET_USER_GROUP;
    final int MSG_GET_PRODUCT;
    final int MSG_VERIFY_GOOGLE_PAY;
    final int MSG_GET_CONFIG;
    final int MSG_RUN_BACKGROUND_TASK;
    final int MSG_CHECK_MEMBER;
    private int connectCount;
    private int failCount;
    private int successCount;
    private int retryCount;
    /**
     * Boxed Boolean fields default to null, not false, so unboxing one before it is assigned
     * throws NullPointerException.
     */
    Boolean isMember;
    private Boolean adRequested;
    private Boolean adShown;
    private Boolean isAutoRenew;
    private Boolean configRequested;
    private Boolean fullScreenAdFailed;
    private Boolean isAdShown;
    private Boolean customAdClicked;
    private Boolean closeFullScreenClicked;
    private Boolean customAdError;
    private Boolean fullScreenAdShown;
    private Boolean disconnectRequested;
    private Boolean isSwitching;
    private Boolean pendingConnect;
    private Boolean checkingPurchase;
    private ImageView customFullScreenCloseImage;
    private TextView titleText;
    private TextView debugInfoText;
    private ActionReceiver actionReceiver;
    /**
     * Final and uninitialized here, so it too must be assigned in every constructor.
     */
    private final ServiceConnection mServiceConnection;
    private LinearLayout adBannerLayout2;
    private int lastClickedId;
    TextView notifyText;
    long bytesIn;
    long bytesOut;
    private Boolean connectBusy;
    private Boolean isBound;
    private Boolean agree;
    private int TIME;
    TextView purchaseGuideText;
    ImageView connectImage;
    ConnectState connectState;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener drawerClickListener;
    Animation fadeInAnimation;
    boolean animating;
    public Handler mHandler;
    /**
     * Final and uninitialized here, so it must be set in every constructor, like the MSG fields
     * above.
     */
    private final TagAliasCallback tagAliasCallback;
}
