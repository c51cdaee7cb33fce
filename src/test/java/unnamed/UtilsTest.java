/*
 * Robolectric tests for helpers of package unnamed that need no screen: refresh and address rules,
 * MD5, preferences, app folders, HTTP downloads, process state, settings text and toasts. Each
 * test first sets the global state its helper reads, such as MyApplication.clientIp, the shadow
 * storage state, the shadow process list or a local HTTP server, then checks results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.torvavel.vpn.ui.MyApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The helpers of package unnamed that need nothing from the screens. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refreshRuleFollowsAgeAndAddressChange() {
        // Setting clientIp to the current local address means no address change, so only age
        // decides: 0 and 10 give false, and the ping cache time gives true.
        MyApplication.clientIp = NetworkUtils.getLocalIpAddress(context);
        assertFalse(DateUtils.shouldRefresh(context, 0));
        assertFalse(DateUtils.shouldRefresh(context, 10));
        assertTrue(DateUtils.shouldRefresh(context, ServerPinger.getCacheTime()));
        assertTrue(DateUtils.isThirtyOrMore(30));
        assertFalse(DateUtils.isThirtyOrMore(29));
    }

    @Test
    public void addressChangeIsNoticedOnce() {
        // A differing address: the first update records the change and is not checked, and the
        // second must report none.
        MyApplication.clientIp = "203.0.113.9";
        NetworkUtils.updateNetworkAddress(context);
        assertFalse(NetworkUtils.updateNetworkAddress(context));
        assertEquals("192.168.1", NetworkUtils.stripLastOctet("192.168.1.20"));
    }

    @Test
    public void md5Checksums() {
        // All three MD5 helpers must agree on the lower-case hex digest of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5HexString("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5HexChars("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Hex("abc".getBytes()));
    }

    @Test
    public void preferencesKeepTheirValuesAndDefaults() {
        PreferenceUtils.putString("username", "u1");
        PreferenceUtils.putLong("tokenBeginDate", 42L);
        PreferenceUtils.putInt("count", 3);
        PreferenceUtils.putBoolean("flag", true);
        // A value under the empty key is not read back: getString of the empty key gives the empty
        // default, like a missing key.
        PreferenceUtils.putString("", "ignored");
        assertEquals("u1", PreferenceUtils.getString("username"));
        assertEquals(42L, PreferenceUtils.getLong("tokenBeginDate"));
        assertEquals(3, PreferenceUtils.getInt("count"));
        assertTrue(PreferenceUtils.getBoolean("flag"));
        assertEquals("", PreferenceUtils.getString("missing"));
        assertEquals("", PreferenceUtils.getString(""));
    }

    @Test
    public void filesUnderTheAppFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = FileUtils.getImagesDir();
        assertTrue(images.isDirectory());
        assertFalse(FileUtils.imageExists("flag.png"));
        File file = FileUtils.createFile(images.getPath(), "flag.png");
        assertTrue(file.exists());
        assertTrue(FileUtils.imageExists("flag.png"));
        // An empty name never counts as an existing image, though the images folder exists.
        assertFalse(FileUtils.imageExists(""));
        assertTrue(FileUtils.getCertsDir().isDirectory());
        assertTrue(FileUtils.getUpgradeApkFile().exists());
    }

    @Test
    public void downloadsKeepMultiByteTextAndReachFullProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1023 letters then é, which UTF-8 encodes in two bytes: 1025 bytes in all, with é at
        // bytes 1023 and 1024, across the 1024-byte mark.
        final byte[] text = (new String(new char[1023]).replace('\0', 'a') + "\u00e9").getBytes("UTF-8");
        // 22 × 1024 × 1024 = 23,068,672 zero bytes.
        final byte[] apk = new byte[22 * 1024 * 1024];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Passing the body length makes the response carry a Content-Length header.
        server.createContext("/text", ex -> { ex.sendResponseHeaders(200, text.length); ex.getResponseBody().write(text); ex.close(); });
        server.createContext("/apk", ex -> { ex.sendResponseHeaders(200, apk.length); ex.getResponseBody().write(apk); ex.close(); });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals(new String(text, "UTF-8"), HttpUtils.getStringWithHandler(base + "/text", null, null, 0));
            final List<Object> reports = new ArrayList<>();
            HttpUtils.downloadUpdate(base + "/apk", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages with what 14 are recorded by their obj, a progress text, and all
                    // others by their what code, so the last two must read 100% then 15.
                    reports.add(msg.what == 14 ? msg.obj : msg.what);
                }
            });
            // Delivers every message queued on the main looper before the check.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("100%", 15), reports.subList(reports.size() - 2, reports.size()));
        } finally {
            // In finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void backgroundStateFromTheProcessList() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The test later changes this same info's importance in place and expects both helpers to
        // follow it.
        Shadows.shadowOf(am).setProcesses(Collections.singletonList(info));
        assertTrue(ProcessUtils.isAppInBackground(context));
        assertTrue(ProcessUtils.isInBackgroundTask(context));
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(ProcessUtils.isAppInBackground(context));
        assertFalse(ProcessUtils.isInBackgroundTask(context));
    }

    @Test
    public void settingsNestByDotsAndSkipBadNames() {
        String built = new SettingsBuilder().setValue("a.b", "x\"y").setValue("k", 1)
                .setValue("bad name", "z").setValue("on", true).setValue("p", "c:\\").build();
        // Trace: a.b becomes a block a { b=... } written after the plain keys k, on and p; 1 and
        // true both become "1"; bad name is left out; quotes and backslashes get a backslash.
        assertEquals("k=\"1\"\non=\"1\"\np=\"c:\\\\\"\na {\nb=\"x\\\"y\"\n}\n", built);
    }

    @Test
    public void toastShowsTheLatestMessage() {
        ToastHelper.showToast(context, "first");
        ToastHelper.showToast(context, "second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        ToastHelper.cancel();
    }
}
