/*
 * Base for the app's activities that records, in static fields on MyApplication, which activity
 * was last in front and when the user left it, so that coming back after a home press can send
 * app-wide broadcasts. onStart and onPause record this activity's tag, a single shared HomeWatcher
 * stamps the leave time on a home press, and onResume calls onActivityReturn when the same
 * activity comes back with no other one started in between. onActivityReturn then sends a
 * full-screen-ad broadcast and a server-refresh broadcast depending on the elapsed seconds. The
 * class also hooks Umeng page statistics into resume and pause, and fetches the analytics tracker
 * and the session helper in onCreate.
 */
package com.torvavel.vpn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;

import unnamed.DateUtils;
import unnamed.HomeWatcher;
import unnamed.SessionHelper;

public class BaseActivity extends Activity {
	/**
	 * The simple class name serves as the activity's identity when it is compared with
	 * lastActivityTag and leftActivityTag.
	 */
	protected String mTag = getClass().getSimpleName();
	Tracker tracker;
	SessionHelper sessionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((MyApplication) getApplication()).getTracker();
		sessionHelper = SessionHelper.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The return check runs only when the last recorded tag is this activity's and neither
		// returningFromFullScreenAd nor returningFromVpnConsent is set. Both flags are cleared on
		// every resume, so each one suppresses a single check.
		if(MyApplication.lastActivityTag != null && MyApplication.lastActivityTag.equals(mTag) && !MyApplication.returningFromFullScreenAd && !MyApplication.returningFromVpnConsent) {
			onActivityReturn(this);
		}
		MyApplication.returningFromFullScreenAd = false;
		MyApplication.returningFromVpnConsent = false;
	}

	@Override
	protected void onStart() {
		// Starting any activity overwrites lastActivityTag. When the previous activity later
		// resumes, its tag no longer matches, so moving between screens inside the app runs no
		// return check.
		MyApplication.lastActivityTag = mTag;
		MyApplication.activityStartCount++;
		// Only one HomeWatcher is created, while MyApplication.homeWatcher is null; later
		// activities reuse it.
		if(MyApplication.activityStartCount > 0 && MyApplication.homeWatcher == null){
			if(MyApplication.homeWatcher != null)
				MyApplication.homeWatcher.stopWatch();
			MyApplication.homeWatcher = new HomeWatcher(this);
			MyApplication.homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					// A home press stamps the leave time and arms sentToBackground for the
					// full-screen ad broadcast.
					recordLeaveTime(BaseActivity.this);
					MyApplication.sentToBackground = true;
					MainActivity.saveVpnInfo();
				}

				@Override
				public void onHomeLongPressed() {

				}
			});
			MyApplication.homeWatcher.startWatch();
		}
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Recording the tag again on pause means that sending this same activity to the background
		// and coming back still matches in onResume.
		MyApplication.lastActivityTag = mTag;
	}

	private void showConfirmDialog(String text, DialogInterface.OnClickListener clickListener){
		new AlertDialog.Builder(this)
		.setMessage(text)  
		.setPositiveButton("OK", clickListener)  
		.setNegativeButton("Cancel",null).create().show();
	}
	
	public void onDataReady() {
		
	}
	
	private void onPreload() {
		
	}
	
	private void onPostLoad() {
		
	}
	public static void recordLeaveTime(Context context) {
		// leftActivityTag ties the return check to the activity that was in front when the user
		// left.
		MyApplication.leaveTime = System.currentTimeMillis();
		MyApplication.leftActivityTag = MyApplication.lastActivityTag;
	}
	public static void onActivityReturn(Context context) {
		// Elapsed whole seconds since the last recorded leave; integer division truncates, so
		// 45,900 ms gives 45.
		long time = (System.currentTimeMillis() - MyApplication.leaveTime) / 1000;
		if(MyApplication.leftActivityTag.equals(context.getClass().getSimpleName())) {
			// Stamping the time again here makes the next return measure from this return, not
			// from the original leave.
			recordLeaveTime(context);				
			if(DateUtils.isThirtyOrMore(time) && MyApplication.sentToBackground) {
				Intent intent = new Intent();
				// 广播的标记
				intent.setAction("action_show_full_screen_ad");
				// 发送无序广播
				MyApplication.getContext().sendBroadcast(intent);
				// Clearing sentToBackground allows one ad broadcast per home press, even if later
				// returns also pass the time check.
				MyApplication.sentToBackground = false;
			} 
			// The refresh broadcast is decided apart from the ad and does not depend on
			// sentToBackground.
			if (DateUtils.shouldRefresh(context, time)) {
				Intent intent = new Intent();
				// 广播的标记
				intent.setAction("action_get_server");
				// 发送无序广播
				MyApplication.getContext().sendBroadcast(intent);
			}
		}
	}
}
