/*
 * Shows the purchase screen: it lists products, starts a store purchase for the tapped one, and
 * sends the finished purchase to the backend for confirmation. On create it draws products from
 * the cache, then asks the backend for premium status and products and sets up BillingHelper;
 * server replies arrive as Messages on mHandler, which hands each one to a handle method by its
 * what code. A tap records selectedProduct and price and creates a server order, whose reply
 * launches the billing flow; purchaseListener then stores the purchase JSON and signature and
 * sends them for verification. Verification is retried once, and after a second failure the
 * payload is saved in preferences so loadPendingPurchase resends it on the next open. Product and
 * VIP state live in static MyApplication fields shared with other screens.
 */
package com.torvavel.vpn.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ProductBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.Inventory;
import unnamed.Purchase;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.DateUtils;
import unnamed.PreferenceUtils;
import unnamed.AppUtils;

/**
 * 购买页面
 */
public class PayTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * productId  googleplay平台注册的商品ID
     */
    static final String PRODUCT_ID_KEY = "hicall_call_product_id_value_5";

    String TAG = "PayTypeActivity";
    public ImageView vipLogoView;// vip的标志
    public TextView titleTextView;//标题textview
    public TextView expireTextView;//是否是vip以及VIP的有效期textview
    public TextView orderTextView;//订单记录按钮
    public LinearLayout purchaseLayout;//付费布局
    public LinearLayout productsLayout;// 商品布局
    public TextView loadingTextView;// 加载商品布局
    public static final String ORDER_ID_KEY = "order_id_key";//订单ID
    /**
     * Values of a product's price_unit that refreshProducts matches to pick the day, week or month
     * word; any other unit leaves the price text as inflated when a unit price is present.
     */
    public static final String DAILY = "daily";// 商品的周期日
    public static final String WEEKLY = "weekly";// 商品的周期周
    public static final String MONTHLY = "monthly";// 商品的周期月


    /**
     * Request code passed to every launchPurchaseFlow call; the result comes back through
     * onActivityResult, where billingHelper gets the first chance to handle it.
     */
    static final int REQUEST_PURCHASE = 1000;// 点击调用google购买的返回
    /**
     * Each ApiClient call is given one of these codes and its reply arrives on mHandler with that
     * what value; the handler treats arg1 200 as success and reads the response body from obj,
     * while 801 and any other status are failures.
     */
    static final int MSG_CREATE_ORDER = 1002;// 订单下单接口
    static final int MSG_VERIFY_PURCHASE = 1001;// 购买成功后调用后台验证接口的响应
    final int MSG_QUERY_PREMIUM = 1003;// 获取付费状态接口
    final int MSG_QUERY_PRODUCTS = 1004;// 获取商品列表的接口

    /**
     * Created in initGoogleBilling and set to null in onDestroy; each billing listener checks it
     * for null first, so callbacks that arrive after the screen is destroyed are ignored.
     */
    BillingHelper billingHelper;
    /**
     * 判断设备是否支持谷歌支付
     */
    boolean googleBillingSupported = false;
    LayoutInflater inflater;
    /**
     * Set from the tapped row's tag in productClickListener and read by handleCreateOrder,
     * purchaseListener and the verification handling to choose between subscription and consumable
     * logic; it is null until the first tap.
     */
    ProductBean selectedProduct;
    /**
     * Collects the store ID of each product as refreshProducts draws its row.
     */
    List<String> productIds = new ArrayList<String>();
    /**
     * Record loaded from preferences by loadPendingPurchase; when present, handleVerifyResult
     * takes the subscription flag from it instead of from selectedProduct and then clears it.
     */
    JSONObject savedPurchaseJson;
    /**
     * Static payload of the purchase being verified, together with dataSignature and price below:
     * initData empties all three, loadPendingPurchase or purchaseListener fills them, and every
     * verify request and saved retry record reads them.
     */
    public static String purchaseData = "";
    public static String dataSignature = "";
    public static String price = "";
    /**
     * Counts automatic verify retries; mHandler retries only while this is below 1, so each
     * failure run gets one retry, and handleVerifyResult sets it back to 0 whenever a reply
     * parses.
     */
    private int verifyRetryCount = 0;
    long startTime = 0, timeoutMillis = 5000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.pay_type);
        // Runs before the views are drawn; refreshProducts reads MyApplication.productList and
        // shows the loading text instead of rows while that list is empty.
        MainActivity.loadProductsCache();

        MainActivity.loadPremiumCache();
        initViews();
        // Must come after initViews because it uses the inflater and layouts assigned there; any
        // exception inside it is caught and only printed.
        refreshProducts();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // All lookups share one try, so a failing cast stops the rest and leaves the later view
        // fields null.
        try {
            inflater = LayoutInflater.from(this);
            orderTextView = (TextView) findViewById(R.id.order_tv);
            // Only the order-history label uses this activity as its listener; product rows use
            // productClickListener and the back button is handled in OnClickBar.
            orderTextView.setOnClickListener(this);
            vipLogoView = (ImageView) findViewById(R.id.vip_logo_iv);
            expireTextView = (TextView) findViewById(R.id.expire_tv);
            purchaseLayout = (LinearLayout) findViewById(R.id.purchase_ll);
            productsLayout = (LinearLayout) findViewById(R.id.products_ll);
            loadingTextView = (TextView) findViewById(R.id.goods_load_txt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the order-history id does anything: it opens MyOrdersActivity; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.order_tv:
                try {
                    Intent intent = new Intent();
                    intent.setClass(PayTypeActivity.this, MyOrdersActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 初始化数据
     */
    public void initData() {
        try {
            Logger.info(TAG, "-------------------------------分割线-------------------------------------------");
            Logger.info(TAG, "初始化数据  有效期=" + MyApplication.expireTimestamp);
            // Clearing the static purchase fields first keeps a payload from an earlier screen
            // instance from being resent; loadPendingPurchase may refill them from preferences
            // right after.
            purchaseData = "";
            dataSignature = "";
            price = "";
            // Resends any purchase saved after a failed verification before fresh data is
            // requested.
            loadPendingPurchase();
            // Both requests are asynchronous; their results come back later as MSG_QUERY_PREMIUM
            // and MSG_QUERY_PRODUCTS messages handled in mHandler.
            ApiClient.getPremium(mHandler, MSG_QUERY_PREMIUM);
            ApiClient.getProduct(mHandler, MSG_QUERY_PRODUCTS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so billing setup is still attempted when one of the requests
        // above throws.
        initGoogleBilling();
    }

    /**
     * 初始化谷歌支付信息
     * 1、创建支付帮助类
     * 2、调用startSetup 监听回调
     * 3、完成后查询商品
     */
    private void initGoogleBilling() {
        try {
            Logger.info(TAG, "initGoogleApi");
            // The helper is built with the app's RSA public key; only a successful setup below
            // sets googleBillingSupported, which gates every product tap.
            billingHelper = new BillingHelper(this, MyApplication.rsaPublicKey);
            billingHelper.enableDebugLogging(true);

            // 开始设置以便连接到Google Play
            billingHelper.startSetup(this, new BillingHelper.SetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    // A failed setup shows the not-supported dialog and leaves
                    // googleBillingSupported false, so each later product tap shows the same
                    // dialog instead of ordering.
                    if (!result.isSuccess()) {
                        AppUtils.showOkDialog(PayTypeActivity.this, getString(R.string.billing_no_support), getString(R.string.alert_title), null, null);
                        return;
                    }
                    // Setup can finish after onDestroy has cleared the helper; returning here
                    // keeps a disposed helper from being used.
                    if (billingHelper == null) return;
                    // The flag is set before the inventory query, so taps work even if the query
                    // below is skipped because another async billing operation is running.
                    googleBillingSupported = true;
                    try {
                        // 设置完成后查询已拥有的商品
                        billingHelper.queryInventoryAsync(inventoryListener);
                    } catch (BillingHelper.AsyncInProgressException e) {
                        logError("Error querying inventory. Another async operation in progress.");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "initData error.");
        }
    }

    // 商品列表的监听器，我们将在商品详细信息可用后收到通知。
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        // Walks MyApplication.productList and, for each product the inventory reports as owned,
        // consumes it when it is not a subscription so the item can be bought again; owned
        // subscriptions are left alone.
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory
                inventory) {
            // 有助于确保我们还没有释放
            if (billingHelper == null) return;

            // 是否失败了？好吧
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }
            try {
                // 如果产品列表为空，重新初始化
                if (MyApplication.productList == null || MyApplication.productList.size() == 0) {
                    MainActivity.loadProductsCache();
                }
                // If the cache reload also gave no products there is nothing to match the
                // inventory against, so only a log line is written.
                if (MyApplication.productList != null && MyApplication.productList.size() != 0) {
                    ProductBean productBean;
                    for (int i = 0; i < MyApplication.productList.size(); i++) {
                        productBean = MyApplication.productList.get(i);
                        Logger.info(TAG, "onQueryInventoryFinished productBean=" + productBean);
                        // The inventory is looked up by the store ID taken from the server's pid
                        // field; a null purchase means that product is not owned.
                        Purchase purchase = inventory.getPurchase(productBean.getProdGoogleId());
                        if (purchase != null && isPurchaseValid(purchase)) {
                            // handleProductsResponse marks every type except consume as a
                            // subscription, so only consume products reach consumeAsync here.
                            if (productBean != null && !productBean.isSubscribe()) {
                                Logger.info(TAG, "onQueryInventoryFinished 去消耗普通商品");
                                billingHelper.consumeAsync(purchase, consumeListener);
                            }
                        }
                    }
                } else {
                    Logger.info(TAG, "onQueryInventoryFinished  MyApplication.productBeanList = null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 结账流程完成后，我们会得到通知。进入这种方法，我们会知道是否有成功
    // 或没有。
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        // Runs when the store purchase flow ends. On success it copies the purchase JSON and
        // signature into the static fields, consumes the item when it matches a non-subscription
        // selectedProduct, and sends the payload with price to the backend; that reply returns as
        // MSG_VERIFY_PURCHASE.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.info(TAG, "google购买返回 结果result=" + result + ", purchase=" + purchase);
            try {
                // 如果已经释放，不再处理。
                if (billingHelper == null) return;

                // A failed or cancelled flow returns here without contacting the backend.
                if (result.isFailure()) {
                    Logger.info(TAG, "google购买返回 Error purchasing: " + result);
                    return;
                } else if (!isPurchaseValid(purchase)) {
                    Logger.info(TAG, "google购买返回 Authenticity verification failed");
                    return;
                }
                Logger.info(TAG, "google购买返回 purchase=" + purchase);
                purchaseData = purchase.getOriginalJson();
                dataSignature = purchase.getSignature();
                String purchaseSku = purchase.getSku();
                // Consumption starts only when the bought SKU equals the selected product's store
                // ID; the verification request below is sent regardless of the SKU.
                if (purchaseSku.equals(selectedProduct.getProdGoogleId())) {
                    Logger.info(TAG, "google购买返回 Purchase is gas. Starting gas consumption.");
                    if (selectedProduct != null && !selectedProduct.isSubscribe()) {
                        Logger.info(TAG, "google购买返回，购买非订阅商品成功，需要消耗");
                        billingHelper.consumeAsync(purchase, consumeListener);
                    }
                }
                // Verification runs alongside consumption rather than waiting for it; price is the
                // string built in productClickListener when the row was tapped.
                if (!"".equals(purchaseData) && !"".equals(dataSignature)) {
                    Logger.info(TAG, "google购买返回 成功，去调用购买成功确认接口");
                    ApiClient.purchaseGoogle(mHandler, MSG_VERIFY_PURCHASE, purchaseData, dataSignature, price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 消耗商品完成时，我们会得到通知，进入这种方法，我们会知道是否
    // 成功地将商品消耗掉了。
    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        // Only logs the outcome; no state changes on success or failure, so the VIP state is set
        // only through the backend verification path.
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Logger.info(TAG, "消耗商品返回 结果Purchase: " + purchase + ", result: " + result);
            // 如果已经释放，不再处理。
            if (billingHelper == null) return;
            Logger.info(TAG, "消耗商品返回  result.isSuccess()=" + result.isSuccess());
            if (result.isSuccess()) {
                // 成功地消耗了
                Logger.info(TAG, "消耗商品返回  successful. Provisioning.");
            } else {
                logError("Error while consuming: " + result);
            }
            Logger.info(TAG, "消耗商品返回  End consumption flow.");
        }
    };

    /**
     * Accepts every purchase; no authenticity check is done here.
     * @param purchase
     * @return always true
     */
    boolean isPurchaseValid(Purchase purchase) {
        purchase.getOriginalJson();
        return true;
    }

    //  记录错误日志
    void logError(String msg) {
        Logger.info(TAG, "complain Error: " + msg);
    }

    // 弹框显示一条消息
    void showAlert(String message) {
        // Builds a plain dialog whose single neutral button only closes it.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Logger.info(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    protected void onDestroy() {
        // Disposing and then nulling the helper is what the null checks in each billing listener
        // rely on to drop late callbacks.
        super.onDestroy();
        try {
            if (billingHelper != null) {
                // 释放支付帮助类
                billingHelper.dispose();
            }
            billingHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When billingHelper is null, super is not called either and the result is dropped;
        // otherwise super runs only for results the helper did not handle.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Handles only btn_back, which finishes the screen; other ids are ignored.
     */
    public void OnClickBar(View mView) {
        switch (mView.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * 调用后台的下单接口成功后，调用此方法
     * 调用google购买商品(计费)
     * @param returnString 返回数据
     */
    void handleCreateOrder(String returnString) {
        // The order reply must carry code 0; then pid, order_id and has_subscription choose which
        // launchPurchaseFlow overload starts the store purchase, with orderId passed through to
        // the helper.
        Logger.info(TAG, "下订单接口返回数据=" + returnString);
        try {
            JSONObject data = new JSONObject(returnString);
            String code = data.optString("code");// 只有code=0的情况下成功
            String message = data.optString("message");
            // optString turns a numeric code into text, so a reply with code 0 as a number matches
            // "0" here just like the string form.
            if (code.equals("0")) {// 下订单成功
                String orderId = data.optString("order_id");// 订单ID
                String packageId = data.optString("pid");
                String hasSubscription = data.optString("has_subscription");
                // A purchase starts only after billing setup succeeded and a product was tapped;
                // otherwise a successful order does nothing further.
                if (googleBillingSupported && selectedProduct != null) {
                    if (selectedProduct.isSubscribe()) {
                        Logger.info(TAG, "去购买订阅的商品 订单号=" + orderId);
                        // If the server reports a different current subscription, e.g.
                        // has_subscription sub_a while the tapped product is sub_b, sub_a is
                        // passed in oldSkus as the one being replaced; an empty value or the same
                        // ID starts a plain subscription purchase.
                        if (hasSubscription != null && hasSubscription.length() > 0
                                && !hasSubscription.equalsIgnoreCase(selectedProduct.getProdGoogleId())) {
                            Logger.info(TAG, "去购买订阅的商品 订阅升级");
                            List<String> oldSkus = new ArrayList<String>();
                            oldSkus.add(hasSubscription);
                            billingHelper.launchPurchaseFlow(PayTypeActivity.this, packageId, oldSkus, REQUEST_PURCHASE, purchaseListener, orderId);
                        } else {
                            billingHelper.launchPurchaseFlow(PayTypeActivity.this, packageId, null, REQUEST_PURCHASE, purchaseListener, orderId);
                        }
                    } else {
                        Logger.info(TAG, "去购买非订阅的商品 订单号=" + orderId);
                        // Non-subscription products use the overload without an old-SKU list.
                        billingHelper.launchPurchaseFlow(PayTypeActivity.this, packageId, REQUEST_PURCHASE, purchaseListener, orderId);
                    }
                }
            } else {
                // The server's message text is shown as received.
                Toast.makeText(PayTypeActivity.this, message, Toast.LENGTH_SHORT).show();
                Logger.info(TAG, "下订单失败  ErrorCode=" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "下订单失败，异常信息=" + e.toString());
        }

    }


    /**
     * 购买成功后调用后台的接口，验证一下是否购买成功
     * 购买成功后接口如果在json的返回字段中：code，message
     * code=0 购买成功
     * @param returnString
     */
    void handleVerifyResult(String returnString) {
        // code and message are read with getString, so a reply missing either throws into the
        // outer catch before anything is saved or reset.
        Logger.info(TAG, "购买成功校验接口返回的数据=" + returnString);
        try {
            JSONObject data = new JSONObject(returnString);
            String code = data.getString("code");// 返回code是0的时候，表示成功
            String message = data.getString("message");// 错误信息提示
            // Any parsed reply ends the retry run, so the next failure gets one fresh automatic
            // retry.
            verifyRetryCount = 0;
            if (code.equals("0")) {
                // The pending record is cleared as soon as the server accepts, before group and
                // expire are read; if those then throw, the record is already gone.
                PreferenceUtils.putString("purchase_data", "");// 校验接口成功后，将本地存储的验证数据置空
                JSONObject preObj = new JSONObject();
                String group = data.getString("group");
                String expire = data.getString("expire");
                /**
                 * 购买成功后，需要筛选掉免费的商品
                 */
                if (selectedProduct != null && "free".equals(selectedProduct.getType())
                        && MyApplication.productList != null && MyApplication.productList.size() > 0) {
                    // Iterating backwards keeps the remaining indices valid while removing: for
                    // types [free, consume, free], index 2 and then index 0 are removed, leaving
                    // [consume].
                    for (int i = MyApplication.productList.size() - 1; i >= 0; i--) {
                        if ("free".equals(MyApplication.productList.get(i).getType())) {
                            MyApplication.productList.remove(i);
                        }
                    }
                    // Redraws the rows without the free products.
                    refreshProducts();
                }
                // A record loaded from preferences decides the subscription flag, because
                // selectedProduct is null when verifying a purchase left over from an earlier
                // open; the record is then dropped so it is used only once.
                if (savedPurchaseJson != null && savedPurchaseJson.length() > 0) {
                    boolean isSubscribe = savedPurchaseJson.optBoolean("isSubscribe");
                    if (isSubscribe) {
                        MyApplication.vipType = "subscription";
                        preObj.put("purchase_type", MyApplication.vipType);
                    }
                    savedPurchaseJson = null;
                } else {
                    if (selectedProduct != null && selectedProduct.isSubscribe()) {
                        MyApplication.vipType = "subscription";
                        preObj.put("purchase_type", MyApplication.vipType);
                    }
                }
                // isVip is set before expire is parsed, so a non-numeric expire throws in
                // Long.valueOf after isVip is already true.
                MyApplication.isVip = true;
                MyApplication.expireTimestamp = Long.valueOf(expire);
                preObj.put("expire", expire);
                preObj.put("is_premium", "1");// 表示是vip
                preObj.put("group", group);
                if (preObj != null && preObj.length() > 0) {
                    // Writes the same preference key that handlePremiumStatus writes, with
                    // purchase_type present only for subscriptions.
                    PreferenceUtils.putString("premium", preObj.toString());
                }
                // expireTimestamp holds seconds, which is why it is multiplied by 1000 for date
                // formatting.
                Logger.info(TAG, "购买成功校验接口返回 有效期=" + DateUtils.formatTime(MyApplication.expireTimestamp * 1000, "yyyy-MM-dd HH:mm"));
                // RESULT_OK reaches a caller that opened this screen for a result, and the
                // action_purchase_vip broadcast tells other components before the screen closes.
                setResult(RESULT_OK);
                Intent intent = new Intent();
                intent.setAction("action_purchase_vip");
                MyApplication.getContext().sendBroadcast(intent);
                Logger.info(TAG, "购买成功校验接口返回 发送广播");
                PayTypeActivity.this.finish();
            } else {
                Logger.info(TAG, "购买成功校验接口返回 失败  code=" + code);
                Toast.makeText(PayTypeActivity.this, message, Toast.LENGTH_SHORT).show();
                // A rejection saves the payload so loadPendingPurchase resends it on the next
                // open; this record has no price key, so that resend carries an empty price.
                try {
                    JSONObject preObj = new JSONObject();
                    if (selectedProduct != null && selectedProduct.isSubscribe()) {
                        preObj.put("isSubscribe", true);
                    } else {
                        preObj.put("isSubscribe", false);
                    }
                    preObj.put("purchaseData", purchaseData);
                    preObj.put("dataSignature", dataSignature);
                    PreferenceUtils.putString("purchase_data", preObj.toString());
                    Logger.info(TAG, "购买成功校验接口返回失败  保存检验数据=" + preObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "购买成功确认接口返回 失败  异常信息= " + e.toString());
        }
    }


    @Override
    public void onPause() {
        // Closes the progress dialog shown while an order is requested whenever the screen pauses,
        // including when the store purchase screen opens on top.
        AppUtils.dismissProgressDialog();
        super.onPause();
    }


    // 处理服务器返回的用户(VIP)信息
    void handlePremiumStatus(String returnString) {
        // Parses the premium query reply, updates the shared MyApplication VIP fields and rewrites
        // the premium preference; a null or empty body is ignored.
        if (returnString != null && !"".equals(returnString)) {
            try {
                JSONObject data = new JSONObject(returnString);
                Logger.info(TAG, "获取用户的用户组与付费状态 returnString=" + data.toString());
                int code = data.optInt("code");
                String message = data.optString("message");
                JSONObject preObj = null;
                if (code == 0) {// 获取付费状态接口返回正常
                    preObj = new JSONObject();
                    String isPremium = data.optString("is_premium");// 0：表示非VIP用户    1：表示VIP用户
                    MyApplication.vipType = data.optString("purchase_type");
                    String group = data.optString("group");
                    MyApplication.vipStartTime = data.optInt("server_time");
                    // Both values are seconds: server_time comes from the reply, and trialEndTime
                    // is the device clock in milliseconds divided by 1000.
                    MyApplication.trialEndTime = System.currentTimeMillis() / 1000;
                    String expire = data.optString("expire");// 过期日期，时间戳格式
                    // Any is_premium value other than 0 or 1 leaves isVip unchanged, but that
                    // value is still written to preferences below.
                    if ("0".equals(isPremium)) {// 非VIP用户
                        MyApplication.isVip = false;
                    } else if ("1".equals(isPremium)) {// VIP用户
                        MyApplication.isVip = true;
                        // expire is parsed and stored only for VIP users; for others the saved
                        // JSON has no expire key and expireTimestamp keeps its old value.
                        MyApplication.expireTimestamp = Long.valueOf(expire);
                        preObj.put("expire", expire);
                    }
                    Logger.info(TAG, "获取用户的用户组与付费状态 更新vip状态");
                    preObj.put("is_premium", isPremium);
                    preObj.put("group", group);
                    preObj.put("purchase_type", MyApplication.vipType);
                    if (preObj != null && preObj.length() > 0) {
                        PreferenceUtils.putString("premium", preObj.toString());
                    }
                } else {
                    Logger.info(TAG, "获取用户的用户组与付费状态失败  ErrorCode=0x27，code=" + code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(TAG, "获取用户的用户组与付费状态失败  ErrorCode=0x28，异常信息=" + e.toString());
            }

        }
    }

    // 处理商品接口返回的商品详细信息
    public void handleProductsResponse(String returnString) {
        // On code 0 with a non-empty products array, replaces the contents of
        // MyApplication.productList with one ProductBean per entry; a missing or empty array
        // leaves the old list untouched. The caller redraws afterwards.
        if (returnString != null && !"".equals(returnString)) {
            try {
                JSONObject object = new JSONObject(returnString);
                Logger.info(TAG, "获取商品信息 returnString=" + object.toString());
                int code = object.optInt("code");
                String message = object.optString("message");
                if (code == 0) {
                    JSONObject preObj = new JSONObject();
                    String name;
                    // This local price shadows the static field, so parsing products never changes
                    // the price sent for verification.
                    String price;
                    String priceText;// 格式化后的价格
                    String pid;// google平台注册的商品ID
                    String type;// 商品类型
                    String descript;// 商品的描述
                    String priceDisplay;// 格式化后的字符串
                    String recommend;// 是否需要推荐
                    String priceUnit;
                    int priceNum;// 价格的次数
                    JSONArray jsonArray = object.optJSONArray("products");// 商品数组
                    if (jsonArray != null && jsonArray.length() > 0) {
                        preObj.put("products", jsonArray);
                        if (MyApplication.productList == null) {
                            MyApplication.productList = new ArrayList<ProductBean>();
                        }
                        // The list is cleared in place rather than replaced, so any code holding
                        // the same list reference sees the new contents.
                        if (MyApplication.productList.size() > 0) {
                            MyApplication.productList.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object entry throws here, ending the loop in the outer catch
                            // and leaving the list only partly filled.
                            JSONObject productObj = (JSONObject) jsonArray.get(i);
                            ProductBean bean = new ProductBean();
                            /**
                             * price_display、description、price_text 三个字段仅用于显示，不做其他判断
                             */
                            name = productObj.optString("name");
                            price = productObj.optString("price");
                            priceText = productObj.optString("price_text");
                            pid = productObj.optString("pid");
                            type = productObj.optString("type");
                            descript = productObj.optString("description");
                            priceDisplay = productObj.optString("price_display");
                            recommend = productObj.optString("recommend");
                            priceUnit = productObj.optString("price_unit");
                            priceNum = productObj.optInt("price_num");
                            // The comparison ignores case, and every type except consume counts as
                            // a subscription, so a free product is treated as a subscription too.
                            if (!"consume".equalsIgnoreCase(type)) {
                                bean.setSubscribe(true);
                            }
                            // A blank description stays unset, and refreshProducts then hides that
                            // product's description row.
                            if (!TextUtils.isEmpty(descript)) {
                                bean.setDescription(descript);
                            }
                            bean.setProductName(name);
                            bean.setPrice(price);
                            bean.setProdGoogleId(pid);
                            bean.setPrice_text(priceText);
                            bean.setType(type);
                            bean.setPrice_display(priceDisplay);
                            bean.setRecommend(recommend);
                            bean.setPrice_num(priceNum);
                            bean.setPrice_unit(priceUnit);

                            MyApplication.productList.add(bean);
                        }
                    }
                } else {
                    Logger.info(TAG, "获取商品信息  ErrorCode=0x30，code=" + code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(TAG, "获取商品信息  ErrorCode=0x31，异常信息=" + e.toString());
            }

        }
    }


    /**
     * 刷新商品信息
     */
    public void refreshProducts() {
        // Rebuilds the product rows from MyApplication.productList: an empty list shows only the
        // loading text; otherwise each bean gets an inflated row whose buy button carries the bean
        // as its tag.
        try {
            Logger.info(TAG, "刷新商品信息");
            if (MyApplication.productList == null || MyApplication.productList.size() == 0) {
                purchaseLayout.setVisibility(View.GONE);
                loadingTextView.setVisibility(View.VISIBLE);
            } else {
                loadingTextView.setVisibility(View.GONE);
                purchaseLayout.setVisibility(View.VISIBLE);
                // Removing the old rows first keeps repeated calls, such as the cache draw, the
                // network reply and the free-product removal, from stacking duplicate rows.
                productsLayout.removeAllViews();
                int productCount = MyApplication.productList.size();
                Logger.info(TAG, "刷新商品信息 商品列表数量=" + productCount);
                for (int i = 0; i < productCount; i++) {
                    ProductBean productBean = MyApplication.productList.get(i);
                    productIds.add(productBean.getProdGoogleId());
                    View itemView = inflater.inflate(R.layout.product_item_view, null);
                    TextView nameTextView = (TextView) itemView.findViewById(R.id.product_name_tv);
                    TextView purchaseTextView = (TextView) itemView.findViewById(R.id.purchase_tv);
                    LinearLayout recommentLayout = (LinearLayout) itemView.findViewById(R.id.recomment_ll);
                    LinearLayout purchaseButtonLayout = (LinearLayout) itemView.findViewById(R.id.purchase_btn_ll);
                    LinearLayout priceLayout = (LinearLayout) itemView.findViewById(R.id.price_layout);
                    LinearLayout descriptLayout = (LinearLayout) itemView.findViewById(R.id.product_describe_ll);

                    TextView describeTextView = (TextView) itemView.findViewById(R.id.product_describe_tv);

                    if (productBean.getDescription() != null && productBean.getDescription().length() > 0) {
                        descriptLayout.setVisibility(View.VISIBLE);
                        String descript = productBean.getDescription();
                        describeTextView.setText(descript);
                    } else {
                        descriptLayout.setVisibility(View.GONE);
                    }

                    nameTextView.setText(productBean.getProductName());
                    // With no unit price the server's price_display is shown as is; otherwise
                    // mouth_company is filled with the unit price and a period word. For a free
                    // daily product with price_num 7 the period is 7 followed by the day string,
                    // while a paid daily product gets the day string alone.
                    if (TextUtils.isEmpty(productBean.getUnit_price())) {
                        purchaseTextView.setText(productBean.getPrice_display());
                    } else {
                        if (DAILY.equals(productBean.getPrice_unit())) {
                            if ("free".equals(productBean.getType())) {
                                purchaseTextView.setText(getString(R.string.mouth_company, productBean.getUnit_price(), productBean.getPrice_num() + getString(R.string.day)));
                            } else {
                                purchaseTextView.setText(getString(R.string.mouth_company, productBean.getUnit_price(), getString(R.string.day)));
                            }
                        } else if (WEEKLY.equals(productBean.getPrice_unit())) {
                            if ("free".equals(productBean.getType())) {
                                purchaseTextView.setText(getString(R.string.mouth_company, productBean.getUnit_price(), productBean.getPrice_num() + getString(R.string.week)));
                            } else {
                                purchaseTextView.setText(getString(R.string.mouth_company, productBean.getUnit_price(), getString(R.string.week)));
                            }
                        } else if (MONTHLY.equals(productBean.getPrice_unit())) {
                            if ("free".equals(productBean.getType())) {
                                purchaseTextView.setText(getString(R.string.mouth_company, productBean.getUnit_price(), productBean.getPrice_num() + getString(R.string.month)));
                            } else {
                                purchaseTextView.setText(getString(R.string.mouth_company, productBean.getUnit_price(), getString(R.string.month)));
                            }
                        }
                    }
                    // Only a recommend value of exactly "1" shows the badge.
                    if ("1".equals(productBean.getRecommend())) {
                        recommentLayout.setVisibility(View.VISIBLE);
                    } else {
                        recommentLayout.setVisibility(View.GONE);
                    }
                    // Free products get a different button background from paid ones.
                    if ("free".equals(productBean.getType())) {
                        priceLayout.setBackgroundResource(R.drawable.purchase_btn_bg_css);
                    } else {
                        priceLayout.setBackgroundResource(R.drawable.feedback_btn_xml_bg);
                    }
                    // The bean stored as the tag is how productClickListener learns which product
                    // was tapped.
                    purchaseButtonLayout.setTag(productBean);
                    purchaseButtonLayout.setOnClickListener(productClickListener);
                    productsLayout.addView(itemView);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 点击调用google购买商品(计费)
     * 1.判断设备是否支持谷歌支付(不支持，直接弹框)
     * 2.判断选中商品是否为空，非空格式化价格，对商品数据进行初始化
     * 3.直接去请求下单接口，并适时显示圈圈
     */
    final View.OnClickListener productClickListener = new View.OnClickListener() {
        // Builds price as currency code, underscore and the micros amount with two decimals:
        // 4990000 micros in USD gives USD_4.99, and because the pattern has no required integer
        // digit, 990000 micros gives USD_.99.
        @Override
        public void onClick(View v) {
            try {
                Logger.info(TAG, "-------------------------------分割线-------------------------------------------");
                Logger.info(TAG, "点击购买，是否支持google购买 ="+googleBillingSupported);
                // Checked first, so until billing setup succeeds a tap only shows the dialog and
                // selectedProduct is not updated.
                if (!googleBillingSupported) {// 为false 表示不支持
                    AppUtils.showOkDialog(PayTypeActivity.this, getString(R.string.billing_no_support), getString(R.string.alert_title), null, null);
                    return;
                }
                selectedProduct = (ProductBean) v.getTag();
                if (selectedProduct != null) {
                    DecimalFormat decimalFormat = new DecimalFormat("###.00");
                    long priceAmount = selectedProduct.getPrice_amount_micros();
                    double d = priceAmount / 1000000.0;
                    String valueString = decimalFormat.format(d);// 保留两位小数
                    price = selectedProduct.getPrice_currency_code() + "_" + valueString;
                    // Without a network the selection and price are still updated, but no order is
                    // placed.
                    if (!AppUtils.isNetworkConnected(PayTypeActivity.this)) {
                        AppUtils.showNetworkDisabledDialog(PayTypeActivity.this);
                    } else {
                        // The progress dialog stays until the MSG_CREATE_ORDER reply or onPause
                        // dismisses it; the order request carries the product's store ID.
                        AppUtils.showProgressDialog(PayTypeActivity.this, AppUtils.getString(R.string.loading), true);
                        Logger.info(TAG, "调用下订单接口 购买的商品信息=" + selectedProduct);
                        // 去服务器下订单
                        ApiClient.getOrder(mHandler, MSG_CREATE_ORDER, selectedProduct.getProdGoogleId());// 下单接口
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Created without a Looper argument while the activity is constructed, so it binds to the main
     * thread and handleMessage can update views directly.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A 200 reply with a body goes to handleVerifyResult; an empty body, 801 or any
                // other status posts one retry with the same payload, and a failure after that
                // saves the payload in preferences for loadPendingPurchase.
                case MSG_VERIFY_PURCHASE:
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info(TAG, "购买成功校验接口返回失败  ErrorCode=0x32");
                            // 去校验一次
                            if (verifyRetryCount < 1) {// 自动重试一次
                                // Posting queues the retry until after this message is handled;
                                // verifyRetryCount is raised right after posting, before the retry
                                // actually runs.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info(TAG, "购买成功校验接口返回失败  verifyPurchase");
                                        ApiClient.purchaseGoogle(mHandler, MSG_VERIFY_PURCHASE, purchaseData, dataSignature, price);
                                    }
                                });
                                verifyRetryCount++;
                            } else {
                                // 调用校验接口失败了，将待校验数据保存到本地，下次进入时再校验
                                try {
                                    JSONObject preObj = new JSONObject();
                                    if (selectedProduct != null && selectedProduct.isSubscribe()) {
                                        preObj.put("isSubscribe", true);
                                    } else {
                                        preObj.put("isSubscribe", false);
                                    }
                                    preObj.put("purchaseData", purchaseData);
                                    preObj.put("dataSignature", dataSignature);
                                    PreferenceUtils.putString("purchase_data", preObj.toString());
                                    Logger.info(TAG, "购买成功校验接口返回失败  保存检验数据=" + preObj.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            handleVerifyResult(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info(TAG, "购买成功校验接口返回失败  ErrorCode=" + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info(TAG, "购买成功校验接口返回失败  异常信息=" + msg.obj.toString());
                        }
                        if (verifyRetryCount < 1) {// 自动重试一次
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info(TAG, "购买成功校验接口返回失败  verifyPurchase");
                                    ApiClient.purchaseGoogle(mHandler, MSG_VERIFY_PURCHASE, purchaseData, dataSignature, price);
                                }
                            });
                            verifyRetryCount++;
                        } else {
                            // 调用校验接口失败了，将待校验数据保存到本地，下次进入时再校验
                            try {
                                JSONObject preObj = new JSONObject();
                                if (selectedProduct != null && selectedProduct.isSubscribe()) {
                                    preObj.put("isSubscribe", true);
                                } else {
                                    preObj.put("isSubscribe", false);
                                }
                                preObj.put("purchaseData", purchaseData);
                                preObj.put("dataSignature", dataSignature);
                                // Only the 801 branch stores price along with the payload, so only
                                // records saved here resend with their price.
                                preObj.put("price", price);
                                PreferenceUtils.putString("purchase_data", preObj.toString());
                                Logger.info(TAG, "购买成功校验接口返回失败  保存检验数据=" + preObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Logger.info(TAG, "购买成功校验接口返回失败  ErrorCode=" + msg.arg1);
                        if (verifyRetryCount < 1) {// 自动重试一次
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info(TAG, "购买成功校验接口返回失败  verifyPurchase");
                                    ApiClient.purchaseGoogle(mHandler, MSG_VERIFY_PURCHASE, purchaseData, dataSignature, price);
                                }
                            });
                            verifyRetryCount++;
                        } else {
                            // 调用校验接口失败了，将待校验数据保存到本地，下次进入时再校验
                            try {
                                JSONObject preObj = new JSONObject();
                                if (selectedProduct != null && selectedProduct.isSubscribe()) {
                                    preObj.put("isSubscribe", true);
                                } else {
                                    preObj.put("isSubscribe", false);
                                }
                                preObj.put("purchaseData", purchaseData);
                                preObj.put("dataSignature", dataSignature);
                                PreferenceUtils.putString("purchase_data", preObj.toString());
                                Logger.info(TAG, "购买成功校验接口返回失败  保存检验数据=" + preObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case MSG_CREATE_ORDER:// 下订单接口
                    // Dismissed for every outcome because the dialog was shown when the order was
                    // requested.
                    AppUtils.dismissProgressDialog();
                    if (msg.arg1 == 200) {// 下单接口返回成功
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info(TAG, "下订单失败");
                            Toast.makeText(PayTypeActivity.this, "支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            handleCreateOrder(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info(TAG, "下订单失败  ErrorCode=" + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info(TAG, "下订单失败  异常信息=" + msg.obj.toString());
                        }
                        Toast.makeText(PayTypeActivity.this, "支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        Logger.info(TAG, "下订单失败  ErrorCode=" + msg.arg1);
                        Toast.makeText(PayTypeActivity.this, "支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_QUERY_PREMIUM:// 获取用户的付费状态
                    if (msg.arg1 == 200) {
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info(TAG, "获取用户的用户组与付费状态失败  ErrorCode=0x26");
                        } else {
                            handlePremiumStatus(msg.obj.toString());
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info(TAG, "获取用户的用户组与付费状态失败  ErrorCode=" + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info(TAG, "获取用户的用户组与付费状态失败  e=" + msg.obj.toString());
                        }
                    } else {
                        Logger.info(TAG, "获取用户的用户组与付费状态失败  ErrorCode=" + msg.arg1);
                    }
                    break;
                case MSG_QUERY_PRODUCTS:// 获取商品接口
                    if (msg.arg1 == 200) {// 获取商品列表成功
                        if (msg.obj == null || "".equals(msg.obj)) {
                            Logger.info(TAG, "获取商品信息失败  ErrorCode=0x29");
                        } else {
                            // The reply is parsed into the shared list and then drawn; if parsing
                            // throws, the redraw still runs with whatever the list holds.
                            handleProductsResponse(msg.obj.toString());
                            refreshProducts();
                        }
                    } else if (msg.arg1 == 801) {
                        Logger.info(TAG, "获取商品信息失败  ErrorCode=" + msg.arg1);
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Logger.info(TAG, "获取商品信息失败  e=" + msg.obj.toString());
                        }
                    } else {
                        Logger.info(TAG, "获取商品信息失败  ErrorCode=" + msg.arg1);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Read the pending verification data from the local
     */
    void loadPendingPurchase() {
        // Reads the record saved after a failed verification and, when both purchaseData and
        // dataSignature are present, resends it; the reply goes through the normal
        // MSG_VERIFY_PURCHASE path, which clears the record on success.
        String purchaseInfo = PreferenceUtils.getString("purchase_data");// 购买待验证数据
        if (purchaseInfo != null && !"".equals(purchaseInfo)) {
            try {
                // savedPurchaseJson stays set so handleVerifyResult can read isSubscribe from it;
                // malformed JSON is only printed and nothing is resent.
                savedPurchaseJson = new JSONObject(purchaseInfo);
                Logger.info(TAG, "获取本地的支付待校验数据 returnString=" + savedPurchaseJson.toString());
                purchaseData = savedPurchaseJson.optString("purchaseData");
                dataSignature = savedPurchaseJson.optString("dataSignature");
                // Records saved by some failure paths have no price key, so optString yields an
                // empty price for them.
                price = savedPurchaseJson.optString("price");
                if (!"".equals(purchaseData) && !"".equals(dataSignature)) {
                    Logger.info(TAG, "获取本地的支付待校验数据，去调用购买成功校验接口");
                    ApiClient.purchaseGoogle(mHandler, MSG_VERIFY_PURCHASE, purchaseData, dataSignature, price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
