/*
 * Receives JPush push-SDK broadcasts and handles each one according to its intent action.
 * Registration ids, custom messages, received notifications, rich-push callbacks and connection
 * changes are logged. A tapped notification starts an activity chosen from the notification's
 * extra JSON. Each broadcast's extras are first written to the log through printBundle, which
 * shows the notification id, the connection flag and each extra JSON field in readable form. Every
 * branch is wrapped in a catch, so a malformed payload only prints a stack trace instead of
 * crashing the receiver.
 */
package com.torvavel.vpn.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torvavel.vpn.ui.LaunchActivity;
import com.torvavel.vpn.ui.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Broadcasts without an extras Bundle return here before any logging or dispatch, and
			// this includes a connection-change broadcast that carries no extras.
			if (intent == null || intent.getExtras() == null) {
				return;
			}

			Bundle bundle = intent.getExtras();
			Logger.info(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));

			// The registration id is only logged; this receiver does not store it anywhere.
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Logger.info(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				String data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				Logger.info(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + data);
				onMessageReceived( context, bundle);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				// The extra JSON is parsed only to get its "type" for the log line; nothing else
				// is done with a received notification.
				try {
					Logger.info(TAG,
							"[MyReceiver] 接收到推送下来的通知的ID: "
									+ bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
					// 获取Extra字段
					String extar = bundle
							.getString(JPushInterface.EXTRA_EXTRA);
					String type = "";
					// An absent or empty extra leaves type as ""; text that is not a JSON object
					// makes the constructor throw, and the catch below prints the exception.
					if (extar != null && extar.length() > 0) {
						JSONObject jsonObject = new JSONObject(extar);
						if (jsonObject != null && jsonObject.length() > 0) {
							type = jsonObject.optString("type");
						}
					}
					Logger.info(TAG, "接收到推送下来的充值通知: " + type + "   extar = "
							+ extar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				// A click on a notification whose extra JSON has "type" equal to "expire_notify"
				// opens MainActivity, with request code 1. Any other click opens LaunchActivity.
				try {
					// 获取Extra字段
					String extar = bundle
							.getString(JPushInterface.EXTRA_EXTRA);
					String type = "";
					if (extar != null && extar.length() > 0) {
						JSONObject jsonObject = new JSONObject(extar);
						if (jsonObject != null && jsonObject.length() > 0) {
							type = jsonObject.optString("type");
						}
					}
					if (type != null &&  type.equals("expire_notify")) {
						Logger.info(TAG,
								"用户点击打开了通知 VIP到期提醒 打开我的VIP界面");

						Intent mainIntent = new Intent(context, MainActivity.class);
						mainIntent.putExtra(MainActivity.EXTRA_REQUEST_CODE, 1);
						// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's Context is not
						// an Activity, and starting an activity from such a context requires a new
						// task.
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mainIntent);
					} else {
						Logger.info(TAG,
								"用户点击打开了通知 打开主界面");

						Intent mainIntent = new Intent(context, LaunchActivity.class);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mainIntent);
					}
					Logger.info(TAG,
							"用户点击打开了通知: " + type + "   extar = "
									+ extar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
					.getAction())) {
				Logger.info(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				// The connection state is read from the intent itself with false as the default,
				// so a missing extra reads as disconnected.
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Logger.info(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void onMessageReceived(Context context, Bundle bundle) {

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per Bundle key, each starting with a newline, and reads each value with
		// the getter for its expected type, so the notification id prints as a number and the
		// connection flag as true or false.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty or absent extra string is logged separately and adds nothing to the
				// dump.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					// Each JSON field becomes its own line; for the extra {"type":"expire_notify"}
					// the line reads key:<extra key>, value: [type - expire_notify].
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Extra text that cannot be parsed is reported once and that key is left out
					// of the dump, while the remaining keys are still printed.
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				// Other keys are read as strings; Bundle.getString returns null for a value stored
				// under another type, so such entries print as null.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
