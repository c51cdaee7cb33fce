/*
 * Drives the pay screen of a logged-in free account under Robolectric against the local API server
 * that AppHarness runs. The tests check the product rows, the orders link, and what happens when a
 * product is tapped offline, online, with an unsigned store purchase, and with a pending purchase
 * left in preferences. Each test starts the harness and logs in. It then opens the screen and
 * waits until three product rows exist and the account status has come back as non-VIP. Orders are
 * checked by reading the server's order page with the current token.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.HttpUtils;
import unnamed.PreferenceUtils;

/** The pay screen of a free account, with the API server and the billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeActivityTest {
    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        host.login();
        // Set to true before the screen opens, so open() can only pass once the status reply has
        // set it to false; a leftover false would let the wait pass before the server answered.
        MyApplication.isVip = true;
        // Cleared so the count of three rows in open() comes from this screen's own load, not from
        // products left by another test.
        MyApplication.productList.clear();
    }

    @After
    public void tearDown() {
        host.stop();
        // The token and the product list are static on MyApplication and outlive the test, so they
        // are reset for the next one.
        MyApplication.token = null;
        MyApplication.productList.clear();
    }

    private PayTypeActivity open() throws Exception {
        final PayTypeActivity pay = Robolectric.buildActivity(PayTypeActivity.class).setup().get();
        // The wait covers both the product load and the status reply, which may finish in either
        // order.
        assertTrue(host.runUntil(() -> pay.productsLayout.getChildCount() == 3 && !MyApplication.isVip));
        return pay;
    }

    private void buy(PayTypeActivity pay, int index) {
        // Rows follow the server's product order: the tests use row 0 for the 1 Week product, row
        // 1 for 1 Month and row 2 for 30 Days.
        pay.productsLayout.getChildAt(index).findViewById(R.id.purchase_btn_ll).performClick();
    }

    private String ordersPage() {
        // Answers the raw text of the order page, so contains() sees any order listed for this
        // account.
        return HttpUtils.getText(ApiClient.baseUrl + "/account/order", MyApplication.getToken());
    }

    @Test
    public void showsFreeStatusAndProductsAndLinksTheOrders() throws Exception {
        PayTypeActivity pay = open();
        TextView name = pay.productsLayout.getChildAt(1).findViewById(R.id.product_name_tv);
        assertEquals("1 Month", name.getText().toString());
        // The stored premium JSON keeps is_premium as the string "0" for a free account.
        assertEquals("0", new JSONObject(PreferenceUtils.getString("premium")).getString("is_premium"));
        pay.findViewById(R.id.order_tv).performClick();
        assertEquals(MyOrdersActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedProductIsOrderedAndTheCancelledPurchaseLeavesItUnpaid() throws Exception {
        PayTypeActivity pay = open();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the tap ends in the network-disabled dialog; the saved
        // NetworkInfo is put back afterwards so the second tap can go through.
        shadowOf(cm).setActiveNetworkInfo(null);
        buy(pay, 0);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.center_text);
        assertEquals(pay.getString(R.string.network_disabled), text.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        buy(pay, 0);
        // The order is created on the server first; waiting for it before the pause keeps the
        // checks below from racing the request.
        assertTrue(host.runUntil(() -> ordersPage().contains("1 Week")));
        // Extra run time lets the cancelled purchase finish, so any status change would already
        // have happened by the asserts below.
        host.run(300);
        assertTrue(ordersPage().contains("created"));
        assertFalse(MyApplication.isVip);
        assertEquals("", PayTypeActivity.purchaseData);
    }

    @Test
    public void aStorePurchaseWithoutTheStoreSignatureIsRefused() throws Exception {
        // Registered with the billing service before the screen opens, with a signature that is
        // not the store's, so tapping row 2 returns a purchase that must be turned down locally.
        InAppBillingService.addTestPurchase(InAppBillingService.ITEM_TYPE_INAPP, "vip_30days", "bm90IHNpZ25lZA==");
        PayTypeActivity pay = open();
        buy(pay, 2);
        assertTrue(host.runUntil(() -> ordersPage().contains("30 Days")));
        host.run(300);
        // BillingHelper refused it, so nothing reached the server to verify.
        assertEquals("", PayTypeActivity.purchaseData);
        // The order keeps its created state because no verification reached the server.
        assertTrue(ordersPage().contains("created"));
        assertFalse(MyApplication.isVip);
    }

    @Test
    public void aStoredPendingPurchaseIsSentAgainAndRefused() throws Exception {
        // Shaped like the pending record the screen reads back: a subscription flag, the purchase
        // JSON and its signature.
        String pending = new JSONObject().put("isSubscribe", false)
                .put("purchaseData", "{\"productId\":\"vip_30days\"}").put("dataSignature", "c2ln").toString();
        // Stored before open(), so the screen finds it on start and sends it again without any
        // tap.
        PreferenceUtils.putString("purchase_data", pending);
        open();
        assertTrue(host.runUntil(() -> "The purchase could not be verified.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(MyApplication.isVip);
        // After the refusal the pending record is kept in preferences, signature unchanged, rather
        // than removed.
        assertEquals("c2ln", new JSONObject(PreferenceUtils.getString("purchase_data")).getString("dataSignature"));
    }
}
