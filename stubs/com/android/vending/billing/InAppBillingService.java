// Stand-in for the Play Store's in-app billing service (a service of the store app that no
// registry serves), reached in process. It answers as for a user who has paid nothing: billing is
// supported, no item is owned, and every purchase flow ends cancelled by the user. Only a test's
// own call to addTestPurchase makes it report a purchase, and nothing signs that purchase with the
// store's key for the app, so the app's signature check refuses it.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final InAppBillingService service = new InAppBillingService();
    /** Owned purchases: item type, sku, purchase token, JSON data, signature. */
    private static final List<String[]> owned = new ArrayList<String[]>();

    /**
     * Hands back one shared instance at once and ignores the context; the real billing service is
     * reached through bindService and an asynchronous connection callback.
     */
    public static InAppBillingService bind(Context context) {
        return service;
    }

    public int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    /**
     * packageName is ignored and every match comes in one bundle with no continuation token,
     * unlike the real getPurchases, which pages long lists with one.
     */
    public Bundle getPurchases(String packageName, String type) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                data.add(purchase[3]);
                signatures.add(purchase[4]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /**
     * The result the store's purchase screen hands back: the owned purchase of that sku when a test
     * added one, else cancelled by the user.
     */
    public Intent buy(String packageName, String sku, String type, String developerPayload) {
        Intent result = new Intent();
        for (String[] purchase : owned) {
            if (purchase[1].equals(sku)) {
                result.putExtra(RESPONSE_CODE, RESULT_OK);
                result.putExtra(PURCHASE_DATA, purchase[3]);
                result.putExtra(DATA_SIGNATURE, purchase[4]);
                return result;
            }
        }
        result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        return result;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        for (String[] purchase : owned) {
            if (purchase[2].equals(purchaseToken)) {
                owned.remove(purchase);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * For tests only: makes the store report the item as owned, carrying the given signature.
     */
    public static void addTestPurchase(String type, String sku, String signature) throws Exception {
        String token = "test-token-" + owned.size();
        JSONObject json = new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
        owned.add(new String[]{type, sku, token, json.toString(), signature});
    }
}
