package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.torvavel.vpn.ui.MyApplication;

import java.io.File;
import java.util.Collections;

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
        MyApplication.clientIp = NetworkUtils.getLocalIpAddress(context);
        assertFalse(DateUtils.shouldRefresh(context, 0));
        assertFalse(DateUtils.shouldRefresh(context, 10));
        assertTrue(DateUtils.shouldRefresh(context, ServerPinger.getCacheTime()));
        assertTrue(DateUtils.isThirtyDaysOrMore(30));
        assertFalse(DateUtils.isThirtyDaysOrMore(29));
    }

    @Test
    public void addressChangeIsNoticedOnce() {
        MyApplication.clientIp = "203.0.113.9";
        NetworkUtils.updateNetworkAddress(context);
        assertFalse(NetworkUtils.updateNetworkAddress(context));
        assertEquals("192.168.1", NetworkUtils.stripLastOctet("192.168.1.20"));
    }

    @Test
    public void md5Checksums() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5HexString("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5HexChars("abc"));
    }

    @Test
    public void preferencesKeepTheirValuesAndDefaults() {
        PreferenceUtils.putString("username", "u1");
        PreferenceUtils.putLong("tokenBeginDate", 42L);
        PreferenceUtils.putInt("count", 3);
        PreferenceUtils.putBoolean("flag", true);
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
        assertFalse(FileUtils.imageExists(""));
        assertTrue(FileUtils.getCertsDir().isDirectory());
        assertTrue(FileUtils.getUpgradeApkFile().exists());
    }

    @Test
    public void backgroundStateFromTheProcessList() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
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
                .setValue("bad name", "z").setValue("on", true).build();
        assertEquals("k=\"1\"\non=\"1\"\na {\nb=\"x\\\"y\"\n}\n", built);
    }

    @Test
    public void toastShowsTheLatestMessage() {
        ToastHelper.showToast(context, "first");
        ToastHelper.showToast(context, "second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        ToastHelper.cancel();
    }
}
