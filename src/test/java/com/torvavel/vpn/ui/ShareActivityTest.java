/*
 * Opens the share screen against the local API server and checks that it loads six share entries
 * and downloads the twitter image. It then checks that each channel, sms, twitter chooser, email,
 * copy link and whatsapp, sends the text of its own entry. The expected text is built from
 * ApiServer.DATA_FILE, so the tests follow the data file rather than fixed strings. share() opens
 * a fresh screen for each channel and clears recorded starts first, so the intent it returns is
 * the one that tap started.
 */
package com.torvavel.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torvavel.vpn.AppHarness;
import com.torvavel.vpn.R;
import com.torvavel.vpn.server.ApiServer;

import java.io.File;
import java.io.FileReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FileUtils;

/** The share screen: the entries it loads and each way of sharing them. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness().start();
        host.login();
        // shareList and currentShare are static and are cleared so open() counts only this
        // screen's six entries.
        MyApplication.shareList.clear();
        MyApplication.currentShare = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the screen and waits for its entries and the whole twitter image. */
    private ShareActivity open() throws Exception {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Waiting for a non-zero length, not just for the file to exist, keeps the tests from
        // reading an image that is still being written.
        assertTrue(host.runUntil(() -> MyApplication.shareList.size() == 6
                && new File(FileUtils.getImagesDir(), "twitter.png").length() > 0));
        return screen;
    }

    /** The text of the given type's entry in data.json: its own description, then the invite link. */
    private String text(String type) throws Exception {
        // Walks the shares array and matches on type; a missing type returns null, which fails the
        // equality checks that use it.
        for (JsonElement entry : new JsonParser().parse(new FileReader(ApiServer.DATA_FILE)).getAsJsonObject().getAsJsonArray("shares")) {
            if (type.equals(entry.getAsJsonObject().get("type").getAsString())) {
                // Every entry's text ends with the url of the first loaded entry, joined by one
                // space.
                return entry.getAsJsonObject().get("desc").getAsString() + " " + MyApplication.shareList.get(0).getUrl();
            }
        }
        return null;
    }

    /** Taps the given entry of a newly opened screen; answers the activity it starts. */
    private Intent share(int entry) throws Exception {
        ShareActivity screen = open();
        // Clearing first means a tap that starts nothing returns null, which the whatsapp test
        // relies on.
        shadowOf(host.app).clearNextStartedActivities();
        screen.findViewById(entry).performClick();
        return shadowOf(host.app).getNextStartedActivity();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package with the shadow package manager is enough for the screen to see
        // the app as installed.
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    @Test
    public void openingLoadsTheEntriesAndTheTwitterImage() throws Exception {
        // The image must be absent beforehand so the checks after open() show that the screen
        // fetched it.
        assertFalse(FileUtils.imageExists("twitter.png"));
        open();
        assertEquals("facebook", MyApplication.shareList.get(0).getType());
        assertEquals("twitter.png", MyApplication.shareList.get(1).getImageName());
        assertTrue(MyApplication.shareList.get(1).getUrl().contains("/invite/"));
    }

    @Test
    public void eachChannelSharesItsOwnEntry() throws Exception {
        Intent sms = share(R.id.share_message_layout);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getData().toString());
        assertEquals(text("sms"), sms.getStringExtra("sms_body"));

        // Twitter is not installed: the chooser, with the image.
        Intent chooser = share(R.id.share_twitter_layout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text("twitter"), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra points at the downloaded file and is checked by its name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/twitter.png"));

        Intent mail = share(R.id.share_email_layout);
        assertEquals("mailto:", mail.getData().toString());
        // The subject is a fixed string; it is not taken from the entry.
        assertEquals("A fast free VPN", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text("email"), mail.getStringExtra(Intent.EXTRA_TEXT));

        share(R.id.share_copyUrl_layout);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying starts no activity, so its text is read from the clipboard's first item.
        assertEquals(text("copy"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void whatsappShowsATipUntilInstalledThenGetsTheText() throws Exception {
        // With the package absent nothing starts, and a tip dialog shows instead.
        assertEquals(null, share(R.id.share_whatsapp_layout));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.center_text);
        assertEquals(host.app.getString(R.string.whatsapp_share_content_tips), tip.getText().toString());
        install("com.whatsapp");
        Intent send = share(R.id.share_whatsapp_layout);
        // Once the package is installed, the send intent is aimed at it.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(text("whatsapp"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
