/*
 * Turns each API call into a path, optional form fields and a handler code, then queues the HTTP
 * work on one shared thread pool so the caller never blocks. Each task reads the token through
 * MyApplication.getToken when it runs, not when it is queued, so a token stored in between is
 * used. The device ID is fetched once on first use and reused for later calls and the push alias.
 * MyApplication.onCreate must already have set baseUrl and the context.
 */
package unnamed;

import android.os.Handler;

import com.torvavel.vpn.ui.MyApplication;
import com.torvavel.vpn.ui.bean.ShareBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * The app's API calls. Each runs off the main thread through HttpUtils, which answers the
 * caller's handler with what = the caller's code, arg1 = the HTTP status (801 on an exception)
 * and obj = the body.
 */
public class ApiClient {
    /** The app version shown on the main screen; a change forces a new login. */
    public static String version = "1.0.0";
    /** Sent by HttpUtils as the DeviceID header; taken on the first call. */
    public static String deviceId;
    /** The server address without a trailing slash, set from R.string.api_base_url at start. */
    public static String baseUrl;

    /**
     * A cached pool creates threads as they are needed and reuses idle ones, so bursts of calls
     * run in parallel without one thread per call for the life of the app.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Sends a GET with no body, so any query has to be part of the path, as getConfig shows.
     */
    private static void get(final String path, final Handler handler, final int what) {
        run(new Runnable() {
            public void run() {
                HttpUtils.sendHttpGet(baseUrl + path, MyApplication.getToken(), handler, what);
            }
        });
    }

    /**
     * keys and values are matched by position and must have the same length. For example, login
     * sends the single field version=1.0.0.
     */
    private static void post(final String path, final String[] keys, final Object[] values, final Handler handler, final int what) {
        run(new Runnable() {
            public void run() {
                HttpUtils.sendHttpPost(baseUrl + path, keys, values, MyApplication.getToken(), handler, what);
            }
        });
    }

    /**
     * deviceId is filled on the calling thread before the task is queued, so the task sees it when
     * it sends the DeviceID header.
     */
    private static void run(Runnable task) {
        if (deviceId == null) {
            deviceId = AppUtils.getDeviceId(MyApplication.getContext());
        }
        executor.execute(task);
    }

    /** Issues the token and the VPN user name and (encrypted) password for this device. */
    public static void login(Handler handler, int what) {
        post("/login", new String[]{"version"}, new Object[]{version}, handler, what);
    }

    public static void getConfig(Handler handler, int what) {
        get("/config?version=" + version, handler, what);
    }

    public static void getServer(Handler handler, int what) {
        get("/servers", handler, what);
    }

    public static void getPremium(Handler handler, int what) {
        get("/account/premium", handler, what);
    }

    public static void getProduct(Handler handler, int what) {
        get("/products", handler, what);
    }

    /** The free user's renewal before a connect. */
    public static void renew(Handler handler, int what) {
        post("/account/renew", new String[]{"version"}, new Object[]{version}, handler, what);
    }

    /** Registers the push alias (the device ID) with the account. */
    public static void pushToken(Handler handler, int what) {
        post("/account/push", new String[]{"alias"}, new Object[]{deviceId}, handler, what);
    }

    /**
     * Fills deviceId the same way as run, because this call goes to JPush directly instead of
     * through the executor. The callback receives JPush's answer.
     */
    public static void setAlias(TagAliasCallback callback) {
        if (deviceId == null) {
            deviceId = AppUtils.getDeviceId(MyApplication.getContext());
        }
        JPushInterface.setAlias(MyApplication.getContext(), deviceId, callback);
    }

    public static void getShare(Handler handler, int what) {
        get("/share", handler, what);
    }

    /** Downloads the share image; the handler gets the bean back as obj. */
    public static void downloadShareImage(final Handler handler, final int what, final ShareBean shareBean) {
        // Bypasses get and post because HttpUtils is given the bean itself rather than a path on
        // baseUrl.
        run(new Runnable() {
            public void run() {
                HttpUtils.downloadImage(shareBean, MyApplication.getToken(), handler, what);
            }
        });
    }

    public static void getInviteCode(Handler handler, int what) {
        get("/account/invite", handler, what);
    }

    public static void getCoupon(Handler handler, int what) {
        get("/account/coupon", handler, what);
    }

    public static void redeemCoupon(Handler handler, int what, String code) {
        // Posts to the same path that getCoupon reads with GET, sending the code as the coupon
        // field.
        post("/account/coupon", new String[]{"coupon"}, new Object[]{code}, handler, what);
    }

    /** Creates an order for the product; GET of the same path is the orders page. */
    public static void getOrder(Handler handler, int what, String pid) {
        // Posts pid as the only form field.
        post("/account/order", new String[]{"pid"}, new Object[]{pid}, handler, what);
    }

    /**
     * Sends the three values as form fields, in the order of the key array.
     */
    public static void purchaseGoogle(Handler handler, int what, String purchaseData, String dataSignature, String price) {
        post("/account/purchase", new String[]{"purchaseData", "dataSignature", "price"},
                new Object[]{purchaseData, dataSignature, price}, handler, what);
    }

    public static void sendFeedback(Handler handler, int what, String content, String contact) {
        post("/feedback", new String[]{"content", "contact"}, new Object[]{content, contact}, handler, what);
    }

    /** Downloads the new version from the config's upgrade address: messages 14 (progress), 15 (done), 16 (failed). */
    public static void checkUpgrade(final Handler handler) {
        run(new Runnable() {
            public void run() {
                // MyApplication.config must be loaded before this call. Otherwise reading the
                // upgrade address throws NullPointerException on the worker thread, not on the
                // caller's.
                HttpUtils.downloadUpdate(MyApplication.config.getUpgrade_uri(), handler);
            }
        });
    }
}
