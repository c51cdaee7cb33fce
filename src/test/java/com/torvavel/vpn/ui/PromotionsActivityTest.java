/*
 * Checks the promotions screen for a logged-in free user. A refused code shows the server's
 * message, an unreachable server still closes the progress dialog, and the tips row leads to the
 * free premium screen. The promo flag on a fresh ConfigBean is set before the activity is built,
 * so it is already in place when the screen starts.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ConfigBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.AppUtils;

/** The promotions screen: redeeming a code and the way to free premium. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {
    private AppHarness host;
    private PromotionsActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        host.login();
        // Starts false so the asserts below show that neither a refused nor a failed code turns it
        // on.
        MyApplication.isVip = false;
        MyApplication.config = new ConfigBean();
        // With promo "1" the tips row is visible, as theTipsRowOpensFreePremium checks.
        MyApplication.config.setPromo("1");
        screen = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void apply(String code) {
        ((EditText) screen.findViewById(R.id.verification_code_edt)).setText(code);
        // The text is set before the click because the button stays disabled while the field is
        // empty.
        screen.findViewById(R.id.apply_btn).performClick();
    }

    @Test
    public void aCodeIsRefusedWithTheServersMessageAndVipStaysOff() throws Exception {
        // An empty code cannot be applied.
        assertFalse(screen.findViewById(R.id.apply_btn).isEnabled());
        apply("WRONG7");
        // Entering text is what enables the button.
        assertTrue(screen.findViewById(R.id.apply_btn).isEnabled());
        assertTrue(host.runUntil(() -> "Unknown code: WRONG7".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(MyApplication.isVip);
        // After the refusal the dialog must be closed while the screen stays open, ready for
        // another code.
        assertFalse(AppUtils.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnreadableReplyClosesTheProgressDialog() throws Exception {
        // No server answers on this port, so the reply is an error text instead of JSON.
        ApiClient.baseUrl = "http://127.0.0.1:1";
        apply("K7M2QX");
        // The progress dialog appears right after the tap and has to close once the failed reply
        // arrives.
        assertTrue(AppUtils.progressDialog.isShowing());
        assertTrue(host.runUntil(() -> !AppUtils.progressDialog.isShowing()));
        assertFalse(MyApplication.isVip);
    }

    @Test
    public void theTipsRowOpensFreePremium() throws Exception {
        View tips = screen.findViewById(R.id.layout_promo_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        // The started intent is read from the application's shadow.
        assertEquals(FreePremiumActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
