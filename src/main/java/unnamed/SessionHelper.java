/*
 * A lazily made, synchronized singleton that converts a Bundle into a string map and reports it as
 * a named Umeng event.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the screens' named events to the analytics the app already uses (Umeng), with each bundle
 * entry as an event attribute.
 */
public class SessionHelper {
    private static SessionHelper instance;
    private final Context context;

    private SessionHelper(Context context) {
        // Keeping only the application context lets the singleton outlive the caller's activity
        // without holding on to it.
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SessionHelper(context);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                // Each value becomes text through String.valueOf, so a null value is sent as null;
                // a null bundle sends an empty map.
                map.put(key, String.valueOf(params.get(key)));
            }
        }
        MobclickAgent.onEvent(context, name, map);
    }
}
