/*
 * Wraps an in-process billing service in an asynchronous, listener-based API. startSetup binds the
 * service and must succeed first, otherwise every call reports ERROR_NOT_SET_UP. A purchase runs
 * from launch to handleActivityResult, which checks the signature before reporting success.
 * Inventory queries check every owned item the same way. Listeners are answered through a
 * main-looper Handler. The state shared across calls is the service, the pending request code and
 * listener, and the asyncInProgress flag. dispose drops the service and any pending listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Buys and consumes items through the store's billing service. Every purchase the store reports
 * must carry a valid signature of its data under the public key given here (the store's key for
 * this app, Base64 X.509); a purchase that fails the check is reported as a failure.
 */
public class BillingHelper {
    /**
     * Negative, unlike the 0 that BillingResult counts as success, so isSuccess is false for all
     * three codes.
     */
    static final int ERROR_NOT_SET_UP = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so every task posted through it, and every listener call made
     * there, runs on the main thread whichever thread started the operation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    private boolean debug = false;
    /**
     * Set only by queryInventoryAsync and cleared when its posted task runs. Consume and purchase
     * calls do not check it.
     */
    private boolean asyncInProgress = false;
    /**
     * The request code and listener of the single pending purchase flow. A new launch overwrites
     * both, so only the latest flow can be answered.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        // Keeps the application context so the helper does not hold on to a screen.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    void log(String msg) {
        if (debug) Logger.info("BillingHelper", msg);
    }

    /**
     * Runs synchronously: the listener is called before this returns, on the caller's thread. When
     * in-app billing is not supported, the service is dropped, so every later call reports
     * ERROR_NOT_SET_UP.
     */
    public void startSetup(Context context, SetupListener listener) {
        service = InAppBillingService.bind(context);
        int response = service.isBillingSupported(context.getPackageName(), InAppBillingService.ITEM_TYPE_INAPP);
        log("setup response " + response);
        if (response != InAppBillingService.RESULT_OK) service = null;
        listener.onSetupFinished(new BillingResult(response, response == InAppBillingService.RESULT_OK ? "Setup successful" : "Billing not supported"));
    }

    /**
     * Reports the owned in-app items and subscriptions on the main thread.
     */
    public void queryInventoryAsync(final InventoryListener listener) throws AsyncInProgressException {
        // The check and the set are not atomic, so this guard holds only when calls come from a
        // single thread.
        if (asyncInProgress) throw new AsyncInProgressException("Another billing operation is in progress");
        asyncInProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the query runs, so the listener may start another query from
                // inside its callback.
                asyncInProgress = false;
                Inventory inventory = new Inventory();
                listener.onQueryInventoryFinished(queryPurchases(inventory), inventory);
            }
        });
    }

    /**
     * Queries in-app items first, then subscriptions, and stops at the first failure. Items
     * already added stay in the inventory even in that case. Each data entry is paired with the
     * signature at the same index, so both lists must have the same length.
     */
    BillingResult queryPurchases(Inventory inventory) {
        if (service == null) return new BillingResult(ERROR_NOT_SET_UP, "Billing not set up");
        for (String type : new String[]{InAppBillingService.ITEM_TYPE_INAPP, InAppBillingService.ITEM_TYPE_SUBS}) {
            Bundle owned = service.getPurchases(context.getPackageName(), type);
            int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
            if (response != InAppBillingService.RESULT_OK) return new BillingResult(response, "Error querying owned items");
            ArrayList<String> data = owned.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(InAppBillingService.DATA_SIGNATURE_LIST);
            for (int i = 0; i < data.size(); i++) {
                // One bad signature fails the whole query. For example, with three items where the
                // second fails, the result is ERROR_VERIFICATION_FAILED and the inventory holds
                // only the first.
                if (!verify(data.get(i), signatures.get(i))) {
                    return new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed: " + data.get(i));
                }
                try {
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } catch (Exception e) {
                    return new BillingResult(ERROR_BAD_RESPONSE, "Bad purchase data: " + data.get(i));
                }
            }
        }
        return new BillingResult(InAppBillingService.RESULT_OK, "Inventory query successful");
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        // Not guarded by asyncInProgress. The consume call runs later on the main thread, and the
        // listener gets the store's response code together with the same purchase.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    listener.onConsumeFinished(purchase, new BillingResult(ERROR_NOT_SET_UP, "Billing not set up"));
                    return;
                }
                // Consumption is keyed by the purchase token, not by the SKU.
                int response = service.consumePurchase(context.getPackageName(), purchase.getToken());
                log("consume " + purchase.getSku() + " response " + response);
                listener.onConsumeFinished(purchase, new BillingResult(response, "Consume of " + purchase.getSku()));
            }
        });
    }

    /**
     * Subscription; oldSkus, the subscriptions it replaces, may be null.
     */
    public void launchPurchaseFlow(Activity act, String sku, List<String> oldSkus, int requestCode, PurchaseListener listener, String extraData) {
        // Takes the same path as the in-app overload, differing only in the item type passed on.
        launch(act, sku, InAppBillingService.ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData) {
        launch(act, sku, InAppBillingService.ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * The store's answer comes back through handleActivityResult, as from the store's purchase
     * screen; the in-process service answers at once, so it is posted to the main thread.
     */
    void launch(Activity act, String sku, String type, final int requestCode, PurchaseListener listener, String extraData) {
        // When setup did not succeed, the listener is answered synchronously and the flow stops
        // here.
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(ERROR_NOT_SET_UP, "Billing not set up"), null);
            return;
        }
        // Stored before buy so that handleActivityResult can match the answer to this flow.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        final Intent data = service.buy(act.getPackageName(), sku, type, extraData);
        // Maps the service's response code to an activity result, as the store's screen would
        // return it. The response code itself stays in data for handleActivityResult, and a
        // missing code reads as 0.
        final int resultCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0) == InAppBillingService.RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // Posted rather than called directly, so the listener is answered on the main thread after
        // launch returns, as it would be after a real purchase screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * False when the result is not the answer to the pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a second answer after the listener was taken, is left to the
        // caller.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before any callback, so each flow is answered once even when the listener starts
        // a new flow.
        purchaseListener = null;
        // Missing data counts as a user cancel.
        int response = data == null ? InAppBillingService.RESULT_USER_CANCELED : data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0);
        log("purchase result " + resultCode + " response " + response);
        if (resultCode != Activity.RESULT_OK || response != InAppBillingService.RESULT_OK) {
            // An OK response paired with a non-OK result code is reported as RESULT_USER_CANCELED.
            // For example, RESULT_CANCELED with an OK response never reads as success.
            listener.onPurchaseFinished(new BillingResult(response == InAppBillingService.RESULT_OK ? InAppBillingService.RESULT_USER_CANCELED : response, "Purchase not completed"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(data.getStringExtra(InAppBillingService.PURCHASE_DATA), data.getStringExtra(InAppBillingService.DATA_SIGNATURE));
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Bad purchase data"), null);
            return true;
        }
        // On a failed check the purchase is still handed to the listener along with the failure.
        // Callers must test the result, not whether a purchase is present.
        if (!verify(purchase.getOriginalJson(), purchase.getSignature())) {
            listener.onPurchaseFinished(new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku()), purchase);
            return true;
        }
        listener.onPurchaseFinished(new BillingResult(InAppBillingService.RESULT_OK, "Purchase successful"), purchase);
        return true;
    }

    /**
     * Only drops references. Later calls report ERROR_NOT_SET_UP until startSetup runs again.
     */
    public void dispose() {
        log("dispose");
        service = null;
        purchaseListener = null;
    }

    /**
     * SHA1withRSA signature of the data under the public key. Any failure, such as an empty key,
     * counts as a failed check.
     */
    boolean verify(String data, String signature) {
        try {
            // The key is decoded and parsed again on every call, and the signature must be
            // standard Base64 text.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("signature check failed: " + e);
            return false;
        }
    }
}
