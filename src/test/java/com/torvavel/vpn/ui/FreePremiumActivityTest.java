/*
 * Tests the free-premium screen for a signed-in account against an AppHarness host. setUp clears
 * the static couponCode and currentShare, so each test decides whether a reward code is already
 * known. The first test builds the screen with no code, so it asks the server, which answers with
 * a message instead of a code. It then builds a second screen with a code set by hand, which shows
 * that code. The second test follows the invite button through ShareActivity to the SMS intent,
 * checking that the invite text and link travel together.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The free-premium screen: the user's reward code and the invite-friends button. */
@RunWith(RobolectricTestRunner.class)
public class FreePremiumActivityTest {
    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        // Reward codes and invites belong to an account, so the login comes before any screen is
        // built.
        host.login();
        MyApplication.couponCode = null;
        MyApplication.currentShare = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myCodeIsFetchedWhenAbsentAndShownWhenKnown() throws Exception {
        // couponCode is null here, so building the screen triggers a request for the code.
        Robolectric.buildActivity(FreePremiumActivity.class).setup();
        // The account has earned no code: the server's message is shown and no code is kept.
        assertTrue(host.runUntil(() -> "No reward code has been earned on this account.".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(MyApplication.couponCode);
        MyApplication.couponCode = "K7M2QX";
        // A second screen built with the code already set shows it as is in verification_code_txt.
        FreePremiumActivity screen = Robolectric.buildActivity(FreePremiumActivity.class).setup().get();
        assertEquals("K7M2QX", ((TextView) screen.findViewById(R.id.verification_code_txt)).getText().toString());
    }

    @Test
    public void inviteFriendsOpensShareWithTheInviteText() throws Exception {
        FreePremiumActivity screen = Robolectric.buildActivity(FreePremiumActivity.class).setup().get();
        // Clearing the queue of started activities means the wait below can only be satisfied by
        // what the button starts.
        shadowOf(host.app).clearNextStartedActivities();
        screen.findViewById(R.id.apply_btn).performClick();
        // The share screen starts asynchronously after the click, so the test waits for it instead
        // of reading the queue at once.
        assertTrue(host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(ShareActivity.FROM_FREE_PREMIUM, share.getStringExtra(ShareActivity.EXTRA_FROM_ACTIVITY));
        // The click sets MyApplication.currentShare, and its desc is the text the SMS body must
        // start with.
        String desc = MyApplication.currentShare.getDesc();
        assertTrue(desc.startsWith("Share your invite code "));
        // The share screen sends the invite text and link, here by SMS.
        Robolectric.buildActivity(ShareActivity.class, share).setup().get()
                .findViewById(R.id.share_message_layout).performClick();
        // The sms_body extra must be desc, a space, then a link on the local harness server whose
        // path contains /invite/.
        String sms = shadowOf(host.app).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(sms.startsWith(desc + " http://127.0.0.1:") && sms.contains("/invite/"));
    }
}
