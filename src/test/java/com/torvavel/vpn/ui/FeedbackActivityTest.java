/*
 * Runs the feedback screen under Robolectric against a fresh AppHarness host that setUp starts
 * before the activity is built and tearDown stops. The tests check three things. The submit button
 * follows every change of the content field. A submitted text brings the server's thank-you toast
 * and then finishes the screen. With no active network, a dialog is shown, no progress dialog is
 * kept, and the screen stays open.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;

/** The feedback screen: writing and sending feedback to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private AppHarness host;
    private FeedbackActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        // The host is already running at this point, so any request the screen makes while it is
        // being set up has a server to reach.
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Only the content field is set here, and the submit button's enabled state is read back after
     * each call.
     */
    private void write(String content) {
        ((EditText) screen.findViewById(R.id.content_et)).setText(content);
    }

    @Test
    public void submitIsEnabledOnlyWithContent() {
        assertFalse(screen.findViewById(R.id.commit_btn).isEnabled());
        write("x");
        assertTrue(screen.findViewById(R.id.commit_btn).isEnabled());
        // Clearing the text again must disable the button, so the state tracks each edit rather
        // than only the first input.
        write("");
        assertFalse(screen.findViewById(R.id.commit_btn).isEnabled());
    }

    @Test
    public void aTextReachesTheServerAndTheScreenCloses() throws Exception {
        write("Connecting takes long in the evening.");
        ((EditText) screen.findViewById(R.id.qq_et)).setText("me@example.com");
        screen.findViewById(R.id.commit_btn).performClick();
        // The server answers this only once it has stored the text.
        assertTrue(host.runUntil(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(host.runUntil(screen::isFinishing));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        // With no active network info, the screen sees itself as offline.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing this static field first means the null check below proves that the offline path
        // never created a progress dialog, rather than passing or failing on one left behind by
        // another test.
        AppUtils.progressDialog = null;
        write("Connecting takes long in the evening.");
        screen.findViewById(R.id.commit_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppUtils.progressDialog);
        // Advancing host time by 300 ms gives any delayed send or finish a chance to run before
        // the check that the screen is still open.
        host.run(300);
        assertFalse(screen.isFinishing());
    }
}
