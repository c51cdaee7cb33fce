/*
 * Unit tests for AppUtils under Robolectric. They cover VIP expiry measured against the server
 * clock, country code to name and flag lookups, replacing a shown progress dialog, and the device
 * id fallback. The tests set MyApplication's static fields directly, so each check inside a test
 * starts from what the one before it left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void vipExpiryFollowsTheServerClockOnceKnown() {
        long now = System.currentTimeMillis() / 1000;
        MyApplication.isVip = true;
        MyApplication.vipStartTime = -1;
        MyApplication.expireTimestamp = now - 3600;
        // With vipStartTime at -1 no server time is known, and an expiry one hour in the past
        // reads as inactive.
        assertFalse(AppUtils.isVipActive());

        // Server clock two hours behind: still active although the local clock has passed expiry.
        MyApplication.isVip = true;
        // The gap between vipStartTime and trialEndTime is the server clock's offset: two hours
        // behind puts server time at now − 7200, still before expiry at now − 3600.
        MyApplication.vipStartTime = now - 7200;
        MyApplication.trialEndTime = now;
        assertTrue(AppUtils.isVipActive());

        // Server clock two hours ahead: expired although the local clock has not reached expiry.
        MyApplication.expireTimestamp = now + 3600;
        // Now the offset is +7200, so server time now + 7200 is past an expiry of now + 3600.
        MyApplication.vipStartTime = now + 7200;
        MyApplication.trialEndTime = now;
        MyApplication.vipLevel = 2;
        assertFalse(AppUtils.isVipActive());
        assertFalse(MyApplication.isVip);
        // On expiry the level drops to 1 and isVip goes false; two broadcasts in all means the
        // first expired check also sent action_vip_expire.
        assertEquals(1, MyApplication.vipLevel);
        assertEquals(2, shadowOf(context).getBroadcastIntents().size());
        assertEquals("action_vip_expire", shadowOf(context).getBroadcastIntents().get(1).getAction());
    }

    @Test
    public void countryCodesGiveNamesAndFlags() {
        assertEquals(context.getString(R.string.us), AppUtils.getCountryName("US"));
        // MR maps to the default VIP name; an empty code gives an empty string, an unmapped code
        // such as GB gives null, and an unmapped flag gives 0.
        assertEquals(context.getString(R.string.country_default_vip), AppUtils.getCountryName("MR"));
        assertEquals("", AppUtils.getCountryName(""));
        assertNull(AppUtils.getCountryName("GB"));
        assertEquals(R.drawable.jp, AppUtils.getCountryFlagResId("JP"));
        assertEquals(0, AppUtils.getCountryFlagResId("XX"));
    }

    @Test
    public void aNewCancelableProgressDialogClosesTheShownOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showProgressDialog(activity, "one", true);
        Dialog first = AppUtils.progressDialog;
        AppUtils.showProgressDialog(activity, "two", true);
        // Only the second dialog is dismissed directly; the first was closed by the second show
        // call.
        AppUtils.dismissProgressDialog();
        assertFalse(first.isShowing());
    }

    @Test
    public void deviceIdFallsBackWhenTelephonyRefuses() {
        // Without phone-state permission the id comes from the fallback, which begins with
        // daily1234.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertTrue(AppUtils.getDeviceId(context).startsWith("daily1234"));
    }
}
