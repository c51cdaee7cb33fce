/*
 * Keeps the process-wide state as static fields that screens and helpers read and write directly.
 * This covers the token and VPN credentials, VIP status, config and ads, server lists and
 * selection, and flags for returning from the background. onCreate must run before getContext or
 * any ApiClient call, because it stores the application context and sets ApiClient.baseUrl.
 * Screens register through addActivity so that exitApp can finish them all together. None of the
 * statics is guarded by a lock, even though ApiClient reads the token through getToken on its
 * worker threads.
 */
package com.torvavel.vpn.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.Advertisement;
import com.torvavel.vpn.ui.bean.ConfigBean;
import com.torvavel.vpn.ui.bean.ProductBean;
import com.torvavel.vpn.ui.bean.ServerBean;
import com.torvavel.vpn.ui.bean.ServerConfigBean;
import com.torvavel.vpn.ui.bean.ShareBean;
import com.torvavel.vpn.ui.bean.ShareCodeBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import unnamed.ApiClient;
import unnamed.HomeWatcher;
import unnamed.PreferenceUtils;

/**
 * The application: holds the state that the screens and helpers share, as statics.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate and null before then, so getContext returns null if called earlier.
	 */
	private static Context context;
	/**
	 * Holds every screen passed to addActivity. Entries are removed only by exitApp.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();
	private Tracker tracker;

	// Account, share, billing
	public static String token;
	public static String vpnUsername;
	public static String vpnPassword;
	public static String deviceIdHash = "";
	public static String couponCode;
	public static ShareBean currentShare;
	public static List<ShareBean> shareList = new ArrayList<ShareBean>();
	/** The store's key for this app; the project does not have it. */
	public static String rsaPublicKey = "";
	public static List<ProductBean> productList = new ArrayList<ProductBean>();

	// VIP state, times in seconds
	public static boolean isVip;
	/**
	 * Starts at -1. MyAccountActivity treats any value not above 0 as having no expiry to show.
	 */
	public static long expireTimestamp = -1;
	public static String vipType;
	public static long vipStartTime = -1;
	public static long trialEndTime;
	public static long vipEndTime;
	public static int vipLevel;

	// Config, ads, caches
	public static ConfigBean config;
	public static List<Advertisement> advertisements = new ArrayList<Advertisement>();
	public static String adMobAppId;
	public static boolean certificatesLoaded;
	public static String lastUpgradeTipsDate = "";

	// Server selection
	public static ServerConfigBean serverConfig = new ServerConfigBean();
	public static List<ServerBean> serverList = new ArrayList<ServerBean>();
	public static List<ServerBean> defaultServerList = new ArrayList<ServerBean>();
	public static List<ServerBean> freeServerList = new ArrayList<ServerBean>();
	public static List<ServerBean> vipServerList = new ArrayList<ServerBean>();
	public static List<ServerBean> recommendServerList = new ArrayList<ServerBean>();
	public static List<ServerBean> favoriteServerList = new ArrayList<ServerBean>();
	public static int manualServerIndex;
	public static ServerBean currentServer;
	public static ServerBean selectedServer;
	public static int connectMode;
	/**
	 * Auto-selected server indexes start at -1, below any valid list position.
	 */
	public static int freeAutoServerIndex = -1;
	public static int vipAutoServerIndex = -1;
	public static String autoServerIp;
	public static String connectServerIp;
	public static ExecutorService pingExecutor;

	// Activity lifecycle, return from background
	public static String lastActivityTag;
	public static String leftActivityTag = "";
	public static long leaveTime;
	public static boolean sentToBackground;
	public static boolean returningFromFullScreenAd;
	public static boolean returningFromVpnConsent;
	public static int activityStartCount;
	public static HomeWatcher homeWatcher;
	public static String clientIp = "";
	public static long lastBackPressTime;
	public static long exitPressIntervalMs = 2000;
	public static long lastCheckTime;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Every ApiClient request prefixes its path with this value, so it must be set before the
		// first request is queued.
		ApiClient.baseUrl = getString(R.string.api_base_url);
	}

	public static Context getContext() {
		return context;
	}

	/** The login token; after a restart, the one the last login stored. */
	public static String getToken() {
		if (token == null || "".equals(token)) {
			token = PreferenceUtils.getString("token");
		}
		return token;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every registered screen and clears the list, then finishes the screen passed in,
	 * whether or not it was registered.
	 */
	public static void exitApp(Activity activity) {
		for (Activity a : activities) {
			a.finish();
		}
		activities.clear();
		activity.finish();
	}

	/**
	 * Built on first use and reused for later calls.
	 */
	public Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	/** Reads a coupon reply: code, message and coupon. */
	public ShareCodeBean parseShareCode(String response) {
		try {
			JSONObject json = new JSONObject(response);
			ShareCodeBean bean = new ShareCodeBean();
			bean.setCode(json.optString("code"));
			bean.setMessage(json.optString("message"));
			bean.setCoupon(json.optString("coupon"));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
