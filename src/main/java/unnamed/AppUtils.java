/*
 * Static helpers for an Android app. They load PKCS12 key stores, read resources, hash strings
 * with HMAC-MD5, read device and package details, build and size modal dialogs, and check the
 * network, locale, upgrade-tip and VIP state. Most helpers catch exceptions and return a default
 * such as "", null, Color.BLACK, false or 0 instead of throwing. The dialog builders share one
 * sequence: inflate a layout, wire its buttons to ResultCallback codes, set the content view, call
 * adjustLayoutToScreen, show, then call setDialogWidth. Shared mutable state lives in the static
 * progressDialog field and in static fields of MyApplication, which isVipActive,
 * handleBackPressExit and shouldShowUpgradeTips read and write.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    /**
     * The one progress dialog shared by showProgressDialog and dismissProgressDialog. Nothing here
     * sets it back to null, so after a dismissal it still refers to the cancelled dialog, which a
     * later non-cancelable call may reuse.
     */
    public static Dialog progressDialog = null;

    /**
     * Opens the bundled asset clients.p12 as a PKCS12 store with a fixed password. Any failure
     * (missing asset, wrong password, bad format) is printed and yields null, so callers must
     * null-check the result. The finally block closes the asset stream on both the success and
     * failure paths.
     */
    public static KeyStore loadClientKeyStore(Context context) {
        InputStream input = null;
        KeyStore keyStore;
        try {
            input = context.getAssets().open("clients.p12");
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(input, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
            return keyStore;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a successful load returns a store. A null or empty path or password skips loading and
     * returns null, as does a file that cannot be resolved or does not exist. Any exception during
     * loading also returns null. A store protected by an empty password therefore cannot be opened
     * through this method.
     */
    public static KeyStore loadKeyStore(String certificatePath, String certificatePwd) {
        FileInputStream stream = null;
        KeyStore keyStore = null;
        if (certificatePath != null && !"".equals(certificatePath) && certificatePwd != null && !"".equals(certificatePwd)) {
            try {
                // The path is resolved through FileUtils.getCertFile, and the existence check
                // covers a name that maps to no file on disk.
                File certFile = FileUtils.getCertFile(certificatePath);
                if (certFile != null && certFile.exists()) {
                    stream = new FileInputStream(certFile);
                    keyStore = KeyStore.getInstance("PKCS12");
                    keyStore.load(stream, certificatePwd.toCharArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return keyStore;
    }

    /**
     * The lookup goes through MyApplication's context, so callers need no context of their own. A
     * missing id or an unavailable context is swallowed, and the default "" is returned.
     */
    public static String getString(final int resId) {
        String value = "";
        try {
            value = MyApplication.getContext().getResources().getString(resId);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns null on any failure, so a caller that passes the result to a view must handle null.
     */
    public static Drawable getDrawable(final int resId) {
        Drawable value = null;
        try {
            value = MyApplication.getContext().getResources().getDrawable(resId);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * On failure the fallback is Color.BLACK, which cannot be told apart from a resource that
     * really is black.
     */
    public static int getColor(final int resId) {
        int value = Color.BLACK;
        try {
            value = MyApplication.getContext().getResources().getColor(resId);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The resource is used as a format string with args filled in. A missing id, or args that
     * don't fit the format's placeholders, both give "" rather than an exception.
     */
    public static String getFormattedString(int formatId, Object... args) {
        String result = "";
        try {
            result = MyApplication.getContext().getResources().getString(formatId, args);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keys HMAC-MD5 with the UTF-8 bytes of key, runs it over the UTF-8 bytes of value, and
     * returns the 16-byte result as 32 lowercase hex characters. It returns null only when one of
     * the three caught exceptions occurs. A null value or key throws NullPointerException to the
     * caller.
     */
    public static String hmacMd5Hex(String value, String key) {
        String digest = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < rawHmac.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255 so toHexString doesn't
                // sign-extend. For example, byte -1 gives "ff" rather than "ffffffff", and byte
                // 0x0A gives "a", which the next step pads to "0a".
                String hex = Integer.toHexString(rawHmac[i] & 0xFF);
                if (hex.length() == 1) {
                    hash.append('0');
                }

                hash.append(hex);
            }

            digest = hash.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }


    //获取渠道名称第一个下划线后的那一段字符串，如：us_150 取后面的 150，gp_150 取后面的150
    public static String getChannelSuffix(Context context) {
        // A null, empty or "daily" channel gives "". Otherwise only the segment after the first
        // "_" is returned, trimmed, and anything after a second "_" is dropped. For example,
        // "a_b_c" gives "b" and "_150" gives "150". "us_" gives "" because split drops the
        // trailing empty piece, leaving one element.
        String UMENG_CHANNEL = getUmengChannel(context);
        if (UMENG_CHANNEL != null && !UMENG_CHANNEL.equals("") && !UMENG_CHANNEL.equals("daily")) {
            String[] tempUmengChannel = UMENG_CHANNEL.split("_");
            if (tempUmengChannel.length > 1) {
                //说明渠道里面有_,
                return tempUmengChannel[1].trim();
            }
        }
        return "";
    }

    /**
     * Reads the UMENG_CHANNEL value from the application's manifest meta-data. If that key is
     * absent, Bundle.getString returns null, so callers can receive null as well as "".
     * getChannelSuffix checks for both.
     */
    public static String getUmengChannel(Context context) {
        String UMENG_CHANNEL = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return UMENG_CHANNEL;
    }

    /**
     * True when the application's flags carry FLAG_DEBUGGABLE, as set by the manifest or build
     * type.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The ID is persisted under the PreferenceUtils key "deviceId". The first call asks
     * TelephonyManager and stores whatever it gets, or the fallback. Every later call returns the
     * stored value without touching telephony again.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = PreferenceUtils.getString("deviceId");
            if (deviceId != null && deviceId.length() > 0)
                return deviceId;
            // Reached only when no non-empty ID has been stored yet.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();

            if (deviceId == null || deviceId.length() <= 0) {
                // The generated fallback is "daily1234" followed by a number from 100000 to
                // 999999. It is stored like a real ID, so later calls return the same value.
                deviceId = "daily1234" + (int) ((Math.random() * 9 + 1) * 100000);
            }
            PreferenceUtils.putString("deviceId", deviceId);

        } catch (Exception e) {
            // The telephony lookup throws where the platform refuses it; the fallback is used
            // then too.
            e.printStackTrace();
            deviceId = "daily1234" + (int) ((Math.random() * 9 + 1) * 100000);
            PreferenceUtils.putString("deviceId", deviceId);
        }

        return deviceId;
    }

    //获取应用版本名称
    public static String getAppVersionName(Context context) {
        // "1.0.0" is returned only when the package lookup fails. A package that declares no
        // versionName returns null instead.
        PackageManager pm = context.getPackageManager();
        String versionName = "1.0.0";
        String pkName = context.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkName, 0);
            versionName = packageInfo.versionName; //获取版本号  
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Null is returned only if getPackageName throws. A null context, for example, raises a
     * NullPointerException that is caught here.
     */
    public static String getPackageName(Context context) {
        String packName = null;
        try {
            packName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packName;
    }

    /**
     * Returns "Tablet" when isTablet reports a diagonal of 7 inches or more, and "Android"
     * otherwise or if the check throws.
     */
    public static String getDeviceType(Context context) {
        String deviceType = "Android";
        try {
            if (isTablet(context)) {
                deviceType = "Tablet";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceType;
    }

    /**
     * Estimates the screen diagonal in inches from the pixel size and the per-axis dpi. For
     * example, 1200x1920 at 320 dpi gives 3.75 and 6.0 inches, a diagonal of about 7.08, so it
     * counts as a tablet. 1080x1920 at 420 dpi gives about 2.57 and 4.57, a diagonal of about
     * 5.24, so it counts as a phone. A null context or any exception gives false.
     */
    public static boolean isTablet(Context context) {
        boolean bTablet = false;
        if (context == null) {
            return false;
        }
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            int widthPixels = metrics.widthPixels;
            int heighPixels = metrics.heightPixels;
            float xdpi = metrics.xdpi;
            float ydpi = metrics.ydpi;

            float widthInches = widthPixels / xdpi;
            float heightInches = heighPixels / ydpi;
            double screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

            StringBuilder sb = new StringBuilder();
            sb.append(Build.MANUFACTURER.replace(" ", ""));
            String device = "";
            // Device and model fall back to Build.BOARD when empty, so the per-device comparisons
            // below always compare against some value.
            if (Build.DEVICE == null || Build.DEVICE.equals("")) {
                device = Build.BOARD;
            } else {
                device = Build.DEVICE;
            }
            sb.append("-");
            sb.append(device.replace("-", ""));
            String model = "";
            if (Build.MODEL == null || Build.MODEL.equals("")) {
                model = Build.BOARD;
            } else {
                model = Build.MODEL;
            }

            // Two specific devices get a fixed diagonal instead of the measured one. Both values
            // are below 7.0, so those devices are always treated as phones.
            if (Build.MANUFACTURER.equals("nubia") && device.equals("NX40X") && model.equals("NX40X")) {
                screenInches = 4.5;
            } else if (model.equals("vivo Xplay")) {
                screenInches = 5.7F;
            }

            // The threshold is inclusive: a diagonal of exactly 7.0 counts as a tablet.
            if (screenInches >= 7.0) {
                bTablet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bTablet;
    }


    /**
     * 普通提示窗
     *
     * @param context
     * @param info
     * @param title
     * @param okStr
     * @param callback
     */
    public static void showOkDialog(final Context context, final String info, String title, String okStr, final ResultCallback callback) {
        // A null context returns at once, without showing anything or calling the callback.
        if (context == null) {
            return;
        }
        // Touches outside don't close the dialog, but the back key still cancels it, because a
        // Dialog is cancelable by default. Cancelling that way does not invoke the callback.
        final Dialog dialog = new Dialog(context, R.style.dialogshow);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.showdialog_ok, null, false);
        final TextView okTextView = (TextView) view.findViewById(R.id.button_ok);
        final TextView infoTextView = (TextView) view.findViewById(R.id.center_text);
        TextView titleTextView = (TextView) view.findViewById(R.id.texttitle);
        // A null title or button text keeps the text from the layout. The message is set in every
        // case.
        if (title != null) titleTextView.setText(title);
        if (okStr != null) okTextView.setText(okStr);
        infoTextView.setText(info);

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets code 1 and runs before the dialog is cancelled.
                if (callback != null) callback.onResult(1, null);
                dialog.cancel();
            }
        });

        // The order is content view, then layout params adjusted before show, then width set after
        // show. setDialogWidth replaces both width and height, so the screen-sized values from
        // adjustLayoutToScreen stay in effect only if that call fails.
        try {
            dialog.setContentView(view);
            LayoutParams params = dialog.getWindow().getAttributes();
            // The cast requires an Activity context. Any other context throws ClassCastException,
            // which the generic catch below swallows, so the dialog is never shown.
            AppUtils.adjustLayoutToScreen(params, (Activity) context);
            dialog.show();
            AppUtils.setDialogWidth(dialog, context);
        } catch (BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通提示窗
     *
     * @param context
     * @param info
     * @param title
     * @param okStr
     * @param callback
     */
    public static void showNotifyDialog(final Context context, final String info, String title, String okStr, final ResultCallback callback) {
        // Follows the same steps and callback rules as showOkDialog, but inflates the
        // showdialog_notify layout.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialogshow);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.showdialog_notify, null, false);
        final TextView okTextView = (TextView) view.findViewById(R.id.button_ok);
        final TextView infoTextView = (TextView) view.findViewById(R.id.center_text);
        TextView titleTextView = (TextView) view.findViewById(R.id.texttitle);
        if (title != null) titleTextView.setText(title);
        if (okStr != null) okTextView.setText(okStr);
        infoTextView.setText(info);

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onResult(1, null);
                dialog.cancel();
            }
        });

        try {
            dialog.setContentView(view);
            LayoutParams params = dialog.getWindow().getAttributes();
            AppUtils.adjustLayoutToScreen(params, (Activity) context);
            dialog.show();
            AppUtils.setDialogWidth(dialog, context);
        } catch (BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when isTablet reports true are the params set to the full screen's pixel width and
     * height; on phones they stay as they are. The params are edited in place, so the caller's
     * window picks the values up when it is shown.
     */
    public static void adjustLayoutToScreen(LayoutParams params, Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (isTablet(activity)) {
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;
        }
    }

    /**
     * The width is 80% of the screen width in pixels, truncated. For example, 1080 gives 864, and
     * 1081 gives 864.8, which becomes 864. The height wraps the content. Failures such as a
     * non-Activity context are printed and leave the window as it was.
     */
    public static void setDialogWidth(Dialog dialog, Context context) {
        try {
            float ratio = 0.8f;
            LayoutParams layoutParams = dialog.getWindow().getAttributes();
            DisplayMetrics d = DisplayUtils.getDisplayMetrics((Activity) context);// 获取屏幕宽、高用
            layoutParams.width = (int) (d.widthPixels * ratio);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when there is an active network, it reports connected, and its state is CONNECTED.
     * A missing ConnectivityManager or any exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
                if (netWorkInfo != null && netWorkInfo.isConnected()) {
                    NetworkInfo.State state = netWorkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 普通提示窗
     *
     * @param content    问题提出内容
     * @param okStr      确认内容
     * @param cancelStr  取消内容
     * @param callbackOk 确认回调，返回1
     */
    public static void showOkCancelDialog(final Activity activity, String okStr, String cancelStr, final String content, String titleStr, final ResultCallback callbackOk, final ResultCallback callbackCancel) {
        // There is no null check here, so callers must pass a live activity.
        final Dialog dialog = new Dialog(activity, R.style.dialogshow);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View view = LayoutInflater.from(activity).inflate(R.layout.showdialog_ok_cancel, null, false);
        final TextView ok = (TextView) view.findViewById(R.id.ok_bt);
        // Both button labels are set unconditionally; TextView.setText(null) displays empty text.
        ok.setText(okStr);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel_bt);
        cancel.setText(cancelStr);
        final TextView info = (TextView) view.findViewById(R.id.center_text);
        info.setText(content);
        TextView titleTextView = (TextView) view.findViewById(R.id.texttitle);
        if (titleStr != null) titleTextView.setText(titleStr);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog closes before the callback runs, the reverse of showOkDialog. A
                // callback that opens another dialog or screen therefore does so after this one is
                // gone.
                dialog.cancel();
                if (callbackOk != null) callbackOk.onResult(1, null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Cancel reports code 2. Closing with the back key calls neither callback.
                if (callbackCancel != null)
                    callbackCancel.onResult(2, null);
            }
        });

        // Only BadTokenException is caught, so other exceptions from show propagate to the caller.
        // setDialogWidth catches its own.
        try {
            dialog.setContentView(view);
            LayoutParams params = dialog.getWindow().getAttributes();
            AppUtils.adjustLayoutToScreen(params, activity);
            dialog.show();
            AppUtils.setDialogWidth(dialog, activity);
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通提示窗
     *
     * @param content    问题提出内容
     * @param okStr      确认内容
     * @param cancelStr  取消内容
     * @param callbackOk 确认回调，返回1
     */
    public static void showUpgradeDialog(Boolean showTitleView, final Activity activity, String okStr, String cancelStr, final String content, String titleStr, final ResultCallback callbackOk, final ResultCallback callbackCancel) {
        // Uses the same button flow and codes as showOkCancelDialog, plus a switch for the title
        // row.
        final Dialog dialog = new Dialog(activity, R.style.dialogshow);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View view = LayoutInflater.from(activity).inflate(R.layout.showdialog_upgrade, null, false);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.title_rl);
        final TextView ok = (TextView) view.findViewById(R.id.ok_bt);
        ok.setText(okStr);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel_bt);
        cancel.setText(cancelStr);
        final TextView info = (TextView) view.findViewById(R.id.center_text);
        info.setText(content);
        TextView titleTextView = (TextView) view.findViewById(R.id.texttitle);
        // showTitleView is a Boolean object, so a null argument throws NullPointerException when
        // unboxed here.
        if (showTitleView) {
            rl.setVisibility(View.VISIBLE);
            if (titleStr != null) titleTextView.setText(titleStr);
        } else {
            // GONE removes the whole title row from the layout, so titleStr is ignored in this
            // branch.
            rl.setVisibility(View.GONE);
        }


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                if (callbackOk != null) callbackOk.onResult(1, null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (callbackCancel != null)
                    callbackCancel.onResult(2, null);
            }
        });

        try {
            dialog.setContentView(view);
            LayoutParams params = dialog.getWindow().getAttributes();
            AppUtils.adjustLayoutToScreen(params, activity);
            dialog.show();
            AppUtils.setDialogWidth(dialog, activity);
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通提示窗
     *
     * @param context
     * @param callbackOk
     * @param callbackfeedback
     * @param callbackcancle
     */
    public static void showRateDialog(final Context context, final ResultCallback callbackOk, final ResultCallback callbackfeedback, final ResultCallback callbackcancle) {
        // Each of the three buttons has its own callback, with codes 1, 2 and 3, and each callback
        // runs before the dialog is cancelled. A null context returns without showing anything.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialogshow);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.showdialog_rate, null, false);
        final TextView okTextView = (TextView) view.findViewById(R.id.go_good_reputation);
        final TextView feedbackTextView = (TextView) view.findViewById(R.id.go_bug_feedback);
        final TextView cancleTextView = (TextView) view.findViewById(R.id.cancle);

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackOk != null) callbackOk.onResult(1, null);
                dialog.cancel();
            }
        });

        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackfeedback != null)
                    callbackfeedback.onResult(2, null);
                dialog.cancel();
            }
        });

        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackcancle != null)
                    callbackcancle.onResult(3, null);
                dialog.cancel();
            }
        });

        try {
            dialog.setContentView(view);
            LayoutParams params = dialog.getWindow().getAttributes();
            // As in showOkDialog, the context must be an Activity. Here only BadTokenException is
            // caught, so a ClassCastException reaches the caller.
            AppUtils.adjustLayoutToScreen(params, (Activity) context);
            dialog.show();
            AppUtils.setDialogWidth(dialog, context);
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示是否网络请求,适用于有网络请求的Activity
     *
     * @param activity
     */
    public static void showNetworkDisabledDialog(final Activity activity) {
        // Only code 1, the OK button, acts. It opens the system wireless settings with request
        // code 0, so the activity's onActivityResult sees request 0 when the user returns. No
        // cancel callback is passed.
        ResultCallback callbackOk = new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object data) {

                if (resultCode == 1) {
                    try {
                        // ActivityNotFoundException is thrown when no installed app handles the
                        // wireless-settings action.
                        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        // Passing a null title keeps the title text from the layout.
        AppUtils.showOkCancelDialog(activity, getString(R.string.setting), getString(R.string.dialog_cancel), getString(R.string.network_disabled), null, callbackOk, null);
    }

    /**
     * 展示进度条；不可取消且已有窗口时复用旧窗口，否则新建窗口
     */
    public static void showProgressDialog(final Context context, final String content, boolean cancelable) {
        // The cancelable argument only picks the branch; a new dialog keeps Dialog's default
        // cancelable setting. For example, the first call with false creates a dialog. A second
        // call with false reuses the same object, makes it non-cancelable, and replaces its
        // content.
        if (cancelable || progressDialog == null) {
            // A dialog still on screen is closed before its reference is replaced.
            dismissProgressDialog();
            progressDialog = new Dialog(context, R.style.dialogshow);
        } else {
            progressDialog.setCancelable(false);
        }

        // This empty listener replaces any earlier one on a reused dialog, so cancelling does
        // nothing beyond closing.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // A fresh view is inflated on every call, and setContentView below swaps it into a reused
        // dialog in place of the old text.
        final View view = LayoutInflater.from(context).inflate(R.layout.showdialog_progress, null, false);
        final TextView info = (TextView) view.findViewById(R.id.load_text);
        info.setText(content);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(view);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false for every other key lets the default handling run, so the back
                // key still cancels the dialog when it is cancelable.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {//屏蔽搜索键
                    return true;
                }
                return false;
            }

        });


        // If show fails, the error is printed, and progressDialog still refers to the dialog that
        // was never shown.
        try {
            LayoutParams params = progressDialog.getWindow().getAttributes();
            AppUtils.adjustLayoutToScreen(params, (Activity) context);
            progressDialog.show();
            AppUtils.setDialogWidth(progressDialog, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public static void dismissProgressDialog() {
        // Cancelling a dialog that was never shown or is already closed has no visible effect. The
        // reference is kept, which is what lets showProgressDialog reuse it.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    //比如，美国地区:en_US(US),中国香港:zh_HK
    public static String getLocale(Context context) {
        // The returned value is Locale.getDefault().toString(), in language_COUNTRY form such as
        // "fr_FR", or just "fr" for a language-only locale. "en_US" is returned only if an
        // exception occurs.
        String countryCode = "en_US";
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            countryCode = Locale.getDefault().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }


    public static void handleBackPressExit(Activity activity) {
        long currentTime = System.currentTimeMillis();
        // Two back presses within exitPressIntervalMs exit the app. The first press only shows a
        // toast and records the time in lastBackPressTime. Example: with a 2000 ms interval, a
        // second press 1500 ms later exits.
        if ((currentTime - MyApplication.lastBackPressTime) >= MyApplication.exitPressIntervalMs) {
            Toast.makeText(activity, getString(R.string.click_exit), Toast.LENGTH_SHORT).show();
            // The time is recorded only on a press that shows the toast, so a third quick press
            // after an exit-free pair starts a new window.
            MyApplication.lastBackPressTime = currentTime;
        } else {
            MyApplication.exitApp(activity);
        }
    }

    //判断是否需要提醒用户升级
    public static boolean shouldShowUpgradeTips(Activity activity) {
        // The stored date is cached in MyApplication.lastUpgradeTipsDate and loaded lazily from
        // the "dailyvpn" preferences. The method returns true when no date is stored. Otherwise it
        // returns DateUtils.isDateAfter for today's yyyy-MM-dd against the stored date. It only
        // reads the date and never writes it.
        boolean b1 = false;
        // While both the cache and the preference are empty, every call reads the preferences
        // again.
        if ("".equals(MyApplication.lastUpgradeTipsDate)) {
            SharedPreferences sp = activity.getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            if (sp != null) {
                String lastUpdateDlgTime = sp.getString("lastUpgradeTipsDate", "");
                MyApplication.lastUpgradeTipsDate = lastUpdateDlgTime;
            }
        }


        if ("".equals(MyApplication.lastUpgradeTipsDate)) {
            b1 = true;
        } else {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String todatTimeStr = sdf.format(date);
            b1 = DateUtils.isDateAfter(todatTimeStr, MyApplication.lastUpgradeTipsDate);
        }

        return b1;
    }

    /**
     * Computes anything only when isVip is set and expireTimestamp is not -1; otherwise it returns
     * false. expireTimestamp is in seconds, as the multiplication by 1000 into milliseconds shows.
     * Both the expiry and the reference time are passed through DateUtils format and parse as
     * "yyyy-MM-dd HH:mm:ss" before comparing, so the comparison uses whole seconds.
     */
    public static boolean isVipActive() {
        boolean b = false;
        Logger.info("Utils", "是否会员（false表示非会员或者会员已到期）=" + MyApplication.isVip + " ，" + " 有效期=" + MyApplication.expireTimestamp);
        if (MyApplication.isVip && MyApplication.expireTimestamp != -1) {
            b = false;
            String expirestr = DateUtils.formatTime(MyApplication.expireTimestamp * 1000L, "yyyy-MM-dd HH:mm:ss");
            long tempExpire = DateUtils.parseTimeToSeconds(expirestr, "yyyy-MM-dd HH:mm:ss");
            Logger.info("Utils", "isVipExpire expirestr=" + expirestr);
            Logger.info("Utils", "isVipExpire tempExpire=" + tempExpire);
            long tempCurrentTime = System.currentTimeMillis() / 1000;
            // A vipStartTime of -1 means there is no server reference, so expiry is checked
            // against the local clock. On expiry, isVip is cleared and "action_vip_expire" is
            // broadcast through the application context. Because isVip is cleared, later calls
            // return false at once, without another broadcast.
            if (MyApplication.vipStartTime == -1) {
                String localCurrentTimestr = DateUtils.formatTime(tempCurrentTime * 1000, "yyyy-MM-dd HH:mm:ss");
                Logger.info("Utils", "isVipExpire localCurrentTimestr=" + localCurrentTimestr);
                long tempLocalCurrentTime = DateUtils.parseTimeToSeconds(localCurrentTimestr, "yyyy-MM-dd HH:mm:ss");
                Logger.info("Utils", "isVipExpire tempLocalCurrentTime=" + tempLocalCurrentTime);
                if (tempExpire > tempLocalCurrentTime) {
                    b = true;
                } else {
                    b = false;
                }
                Logger.info("Utils", "isVipExpire b1=" + b);
                if (!b) {
                    MyApplication.isVip = false;
                    Intent mintent = new Intent();
                    mintent.setAction("action_vip_expire");
                    MyApplication.getContext().sendBroadcast(mintent);
                    Logger.info("Utils", "isVipExpire sendBroadcast1 ACTION_VIP_EXPIRE");
                }
            } else {
                //已有服务器时间时，按本地经过的时间推算当前服务器时间
                MyApplication.vipStartTime = tempCurrentTime - MyApplication.trialEndTime + MyApplication.vipStartTime;
                Logger.info("Utils", "isVipExpire MyApplication.serverTime=" + MyApplication.vipStartTime);
                // Storing the current time here means the next call adds only the time elapsed
                // since this call. For example, with vipStartTime 1000, trialEndTime 900 and now
                // 950, the reference becomes 950 - 900 + 1000 = 1050, and trialEndTime becomes
                // 950.
                MyApplication.trialEndTime = tempCurrentTime;
                String serverTimestr = DateUtils.formatTime(MyApplication.vipStartTime * 1000, "yyyy-MM-dd HH:mm:ss");
                long tempServerTime = DateUtils.parseTimeToSeconds(serverTimestr, "yyyy-MM-dd HH:mm:ss");
                Logger.info("Utils", "isVipExpire serverTimestr=" + serverTimestr);
                Logger.info("Utils", "isVipExpire tempServerTime=" + tempServerTime);
                if (tempExpire > tempServerTime) {
                    b = true;
                } else {
                    b = false;
                }
                Logger.info("Utils", "isVipExpire b2=" + b);
                if (!b) {
                    MyApplication.isVip = false;
                    // The level is reset to 1 only on this server-referenced expiry path.
                    MyApplication.vipLevel = 1;

                    Intent mintent = new Intent();
                    mintent.setAction("action_vip_expire");
                    MyApplication.getContext().sendBroadcast(mintent);
                    Logger.info("Utils", "isVipExpire 会员过期，sendBroadcast2 ACTION_VIP_EXPIRE");
                }
            }

        }

        return b;
    }


    //国家代码转换成国家名称
    public static String getCountryName(String countryCode) {
        // Matching is exact and case-sensitive, so "us" finds nothing. Null or empty gives "", and
        // an unlisted non-empty code gives null. Codes are compared as they stand, for example
        // "UK". "MR" maps to the country_default_vip label rather than a country.
        String countryName = null;
        if (countryCode == null || countryCode.length() == 0) {
            countryName = "";
        } else if ("US".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.us);
        } else if ("JP".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.jp);
        } else if ("CN".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.cn);
        } else if ("HK".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.hk);
        } else if ("SG".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.sg);
        } else if ("UK".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.uk);
        } else if ("CA".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.ca);
        } else if ("RU".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.ru);
        } else if ("NL".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.nl);
        } else if ("IN".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.in);
        } else if ("DE".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.de);
        } else if ("PH".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.ph);
        } else if ("AU".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.au);
        } else if ("TW".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.tw);
        } else if ("KR".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.kr);
        } else if ("FR".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.fr);
        }else if ("AE".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.ae);
        }else if ("IL".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.il);
        }else if ("MR".equals(countryCode)) {
            countryName = AppUtils.getString(R.string.country_default_vip);
        }
        return countryName;
    }

    //国家代码转换成国旗图片资源id
    public static int getCountryFlagResId(String countryCode) {
        // A null, empty or unlisted code gives 0, which is never a valid resource id, so callers
        // can test for it. The codes match getCountryName's list, and "MR" maps to
        // best_server_icon.
        int imgId = 0;
        if (countryCode == null || countryCode.length() == 0) {
            imgId = 0;
        } else if ("US".equals(countryCode)) {
            imgId = R.drawable.us;
        } else if ("JP".equals(countryCode)) {
            imgId = R.drawable.jp;
        } else if ("CN".equals(countryCode)) {
            imgId = R.drawable.cn;
        } else if ("HK".equals(countryCode)) {
            imgId = R.drawable.hk;
        } else if ("SG".equals(countryCode)) {
            imgId = R.drawable.sg;
        } else if ("UK".equals(countryCode)) {
            imgId = R.drawable.uk;
        } else if ("CA".equals(countryCode)) {
            imgId = R.drawable.ca;
        } else if ("RU".equals(countryCode)) {
            imgId = R.drawable.ru;
        } else if ("NL".equals(countryCode)) {
            imgId = R.drawable.nl;
        } else if ("IN".equals(countryCode)) {
            imgId = R.drawable.in;
        } else if ("DE".equals(countryCode)) {
            imgId = R.drawable.de;
        } else if ("PH".equals(countryCode)) {
            imgId = R.drawable.ph;
        } else if ("AU".equals(countryCode)) {
            imgId = R.drawable.au;
        } else if ("TW".equals(countryCode)) {
            imgId = R.drawable.tw;
        } else if ("KR".equals(countryCode)) {
            imgId = R.drawable.kr;
        } else if ("FR".equals(countryCode)) {
            imgId = R.drawable.fr;
        }else if ("AE".equals(countryCode)) {
            imgId = R.drawable.ae;
        }else if ("IL".equals(countryCode)) {
            imgId = R.drawable.il;
        }else if ("MR".equals(countryCode)) {
            imgId = R.drawable.best_server_icon;
        }
        return imgId;
    }

    /**
     * On API 21 and up, the content is laid out behind the status and navigation bars, and the
     * status bar is coloured with public_titlebar_color. On API 19 and 20, translucent bar flags
     * are used and the window background takes that colour. Below 19 nothing changes.
     */
    public static void setTransparentStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // setStatusBarColor only takes effect when the translucent-status flag is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, hence this clear before the add below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.public_titlebar_color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //传统api实现
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setBackgroundDrawableResource(R.color.public_titlebar_color);

        }
    }

    /**
     * color is a colour resource id resolved through getColor, not a colour value. On API 19 and
     * 20 it is ignored and public_titlebar_color is used instead.
     */
    public static void setStatusBarColor(Activity activity,int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //传统api实现
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setBackgroundDrawableResource(R.color.public_titlebar_color);

        }
    }


    public static boolean isChineseLanguage(Context context) {
        // getLanguage returns a lowercase code such as "zh" for both zh_CN and zh_TW, so both give
        // true.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.endsWith("zh")) {//中文语言
            return true;
        } else {
            return false;
        }
    }


    /**
     * 由R.drawable.xxx生成BitmapDrawable(省去Bitmap转Bytes到BitmapDrawable)
     *
     * @param id      drawable资源id
     * @param context context句柄
     * @return BitmapDrawable对象
     */
    public static BitmapDrawable loadBitmapDrawable(int id, Context context) {
        // The raw resource bytes are decoded without density scaling, so the bitmap keeps the
        // file's pixel size on every screen. RGB_565 drops alpha and uses 2 bytes per pixel
        // instead of 4; for example, a 100x100 image takes 20,000 bytes instead of 40,000. If
        // decoding fails, the BitmapDrawable wraps a null bitmap.
        Bitmap bm = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //说明:It uses the ARGB_8888 config if there is no call to
        //setPreferredConfig(Config) or if the requested config is null
        //而我们使用RGB_565则可以降低内存而又不失美观
        //（图片会有点失真,它的Config是16-bit color）
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable and inInputShareable are deprecated and ignored from API 21 onward, so these
        // two lines only matter on older releases.
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(id);
        bm = BitmapFactory.decodeStream(is, null, opts);
        try {
            // The stream is closed after decoding; a failure to close is printed and the drawable
            // is still returned.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(context.getResources(), bm);
    }

}
