/*
 * Thin static helpers that store and read single string, boolean, long and int values in one
 * private SharedPreferences file, looked up through MyApplication's context on every call. Each
 * writer uses commit(), so the value is on disk before it returns. Each reader catches any
 * exception and falls back to a default. Writers ignore a null or empty key, and readers return
 * their default for one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvavel.vpn.ui.MyApplication;

public class PreferenceUtils {
    public static void putString(String name, String string) {
        // A null or empty key is dropped silently, and nothing is written.
        if (name == null || "".equals(name)) {
            return;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(name, string);
            // commit() writes synchronously on the calling thread and its boolean result is
            // ignored, so a failed write goes unnoticed.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(String name) {
        // Starting with "" means a null or empty key, a missing key and a thrown exception all
        // give the same empty result.
        String string = "";
        if (name == null || "".equals(name)) {
            return string;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            string = preferences.getString(name, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    public static void putBoolean(String name, Boolean value) {
        if (name == null || "".equals(name)) {
            return;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The Boolean is unboxed here, so a null value throws, is caught below, and stores
            // nothing.
            editor.putBoolean(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Boolean getBoolean(String name) {
        // False is returned for a null or empty key, a missing key, or an error, so a stored false
        // looks the same as no entry.
        Boolean value = false;
        if (name == null || "".equals(name)) {
            return value;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            value = preferences.getBoolean(name, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putLong(String name, long value) {
        if (name == null || "".equals(name)) {
            return;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLong(String name) {
        // A null or empty key or an exception returns -1, but a key that was never stored returns
        // 0, the default passed to getLong below.
        long value = -1;
        if (name == null || "".equals(name)) {
            return value;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            value = preferences.getLong(name, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putInt(String name, int value) {
        if (name == null || "".equals(name)) {
            return;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(String name) {
        // The same split as getLong: -1 for a null or empty key or an error, 0 for a key that was
        // never stored.
        int value = -1;
        if (name == null || "".equals(name)) {
            return value;
        }
        try {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("dailyvpn", Context.MODE_PRIVATE);
            value = preferences.getInt(name, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
