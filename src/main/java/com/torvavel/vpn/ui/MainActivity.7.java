package com.torvavel.vpn.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;
import com.torvavel.vpn.ui.bean.ServerConfigBean;
import com.torvavel.vpn.ui.bean.ShareBean;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.ApiClient;
import unnamed.AesCrypto;
import unnamed.Logger;
import unnamed.FileUtils;
import unnamed.PreferenceUtils;

/**
 * Main screen that fetches the token, config and server lists, builds the IKEv2-EAP profile and
 * reacts to VPN state changes. Request replies arrive through mHandler as numbered messages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

	public static Boolean connectPending = false;

	public static boolean rateDialogShown = false;
	public static boolean autoConnectEnabled = false;

	private long startTime;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private RelativeLayout connectionLayout;
	private LinearLayout bottomAdLayout;

	private Bundle savedState;

	private ImageView logoImage;

	VpnProfile mProfile;

	private int connectCount;
	private int retryCount;
	private Boolean configRequested;
	private Boolean connectPending2;
	private Boolean connectRequested;
	private Boolean adShown2;

	private ImageView statusImage;
	private TextView titleText;
	private TextView contentText;

	long bytesIn;
	long bytesOut;

	/**
	 * true表示连接已超时需取消连接
	 */
	private Boolean adRequested;

	private Boolean connectBusy;

	TextView purchaseGuideText;

	/**
	 * 当前连接状态
	 */
	ConnectState connectState;

	boolean autoConnectPending;

	public Handler mHandler;

	/**
	 * Loads trusted certificates from assets in the background. The result is handled on the UI
	 * thread, where the connect may start.
	 */
	private class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {

		private CertificateLoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return TrustedCertificateManager.getInstance().loadAllCertificatesFromAssets();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			onCertificatesLoaded(success);
		}

		protected void onCertificatesLoaded(Boolean success) {
			try {
				if (success) {
					// Set before the checks below, so that handleXuqiResponse, which tests this
					// flag, connects directly on later replies.
					MyApplication.certificatesLoaded = true;
					// Any one of these flags is enough. If none holds, the flag above is still
					// recorded but no connection starts. A failed load leaves everything
					// unchanged.
					if (connectRequested) {
						startConnectVpn();
					} else if (fullScreenAdFailed) {
						startConnectVpn();
					} else if (isAdShown) {
						startConnectVpn();
					} else if (customAdClicked) {
						startConnectVpn();
					} else if (closeFullScreenClicked) {
						startConnectVpn();
					} else if (customAdError) {
						startConnectVpn();
					} else if (isReadyToConnect()) {
						startConnectVpn();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 连接状态枚举
	 */
	public enum ConnectState {
		/**
		 * 开始连接
		 */
		start_connect,
		/**
		 *连接中
		 */
		connecting,
		/**
		 * 断开连接
		 */
		disconnect,
		/**
		 * 断开连接中
		 */
		disconnecting
	}

	/**
	 * 连接超时无法连接时的处理逻辑
	 */
	private void onConnectTimeout() {
		try {
			Logger.info("MainActivity", "连接超时，取消连接");
			// Back to start_connect, so the next tap begins a fresh connection.
			connectState = ConnectState.start_connect;
			statusImage.setImageResource(R.drawable.connection_default_status);
			titleText.setText(R.string.noconnected_title);
			contentText.setText(R.string.noconnected_content);
			logoImage.setImageResource(R.drawable.connection_default_logo);
			showConnectionResult(false);
			// The purchase hint is shown only to non-VIP users.
			if (!MyApplication.isVip) {
				purchaseGuideText.setText(R.string.connect_failer_purchase_guide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void openAppMarket() {

		try {
			// The market scheme needs a store app. Without one, ActivityNotFoundException is
			// caught and nothing opens.
			Uri uri = Uri.parse("market://details?id=" + MyApplication.getContext().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Needed because the intent may be started outside the current task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty reply is ignored without logging an event. Code 0 means success.
	 */
	private void handleTokenResponse(String response) {
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				final String info = jsonObject.optString("message");
				if (code == 0) {
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "success");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_token", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String token = jsonObject.optString("token");
					String username = jsonObject.optString("username");
					String password = jsonObject.optString("password");
					// Only the password is decrypted. The username is stored as sent.
					password = AesCrypto.decryptPayload(password);
					MyApplication.token = token;
					MyApplication.channelCode = username;
					MyApplication.deviceId = password;
					PreferenceUtils.putString("username", username);
					PreferenceUtils.putString("password", password);
					PreferenceUtils.putString("token", token);
					PreferenceUtils.putLong("tokenBeginDate", System.currentTimeMillis());
					// The second argument is the message code posted back to mHandler with the
					// reply. The handler tells replies apart by these numbers.
					ApiClient.getPremium(mHandler, 31);
					ApiClient.getProduct(mHandler, 32);
					ApiClient.getServer(mHandler, 22);
					// Config is requested only once per activity instance. Later token replies
					// refetch only premium, product and server data.
					if (configRequested == false) {
						ApiClient.getConfig(mHandler, 11);
						configRequested = true;
					}
				} else {
					Logger.info("MainActivity", "login接口失败1，code=" + code);
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "获取TOKEN接口失败ErrorCode=0x01");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_token", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Up to four delayed retries: connectCount goes 0, 1, 2, 3 and each failure
					// schedules one more login 60 s later. From 4 on, a failed login is not
					// retried. A parse exception in the catch below never schedules a retry.
					if (connectCount < 4) {
						Runnable helloRunnable = new Runnable() {
							public void run() {
								ApiClient.login(mHandler, 24);
							}
						};
						mHandler.postDelayed(helloRunnable, 60000);//延迟60s后再尝试登录
						connectCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "login接口失败2，异常信息=" + e.toString());
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "获取TOKEN接口失败ErrorCode=0x02");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "get_token", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void handleXuqiResponse(String response) {
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				Logger.info("MainActivity", "免费用户续期接口返回 ，是否需取消连接=" + adRequested + "（true表示20秒超时需取消连接）");
				if (code == 0) {
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "success");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "xuqi", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// adRequested true means the connect timeout has already fired, so a late
					// success reply must not start a connection.
					if (adRequested == false) {
						mProfile = new VpnProfile();
						/*>>>>>>连接IKEV2+EAP开始*/
						Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.isAutoServer=" + MyApplication.serverIndex);
						// serverIndex 0 means the current server is used, and any other value
						// means the selected server. If that bean is null, the profile gets no
						// name or gateway.
						if (MyApplication.serverIndex == 0) {
							Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.autoServerBean=" + MyApplication.currentServer);
							if (MyApplication.currentServer != null) {
								mProfile.setName(MyApplication.currentServer.getIp());
								mProfile.setGateway(MyApplication.currentServer.getIp());
							}
						} else {
							Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.manualServerBean=" + MyApplication.selectedServer);
							if (MyApplication.selectedServer != null) {
								mProfile.setName(MyApplication.selectedServer.getIp());
								mProfile.setGateway(MyApplication.selectedServer.getIp());
							}
						}
						mProfile.setVpnType(VpnType.IKEV2_EAP);
						mProfile.setUsername(MyApplication.channelCode);//发送登录接口返回的username
						mProfile.setPassword(MyApplication.deviceId);//发送登录接口返回的password
						Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 mProfile=" + mProfile);
						// Set before the certificate check, so the connect intent is already
						// recorded when certificates are still loading.
						connectPending2 = true;
						Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 MyApplication.load_cert=" + MyApplication.certificatesLoaded);
						if (MyApplication.certificatesLoaded) {
							Logger.info("MainActivity", "msg_vpn_xuqi 免费用户续期接口返回 startConnectVpn");
							startConnectVpn();
						}
						/*<<<<<<连接IKEV2+EAP结束*/
					}
				} else {
					Logger.info("MainActivity", "免费用户续期接口失败，code=" + code);
					// 0x17 marks a non-zero code and 0x18 a parse exception. Each failure is
					// reported under both the "xuqi" and the "connect" events.
					showConnectFailure("0x17");
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "免费用户续期接口失败ErrorCode=0x17");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "xuqi", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "免费用户续期接口失败ErrorCode=0x17");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "connect", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "免费用户续期接口失败，异常信息=" + e.toString());
				showConnectFailure("0x18");
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "免费用户续期接口失败ErrorCode=0x18");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "xuqi", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "免费用户续期接口失败ErrorCode=0x18");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "connect", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析后台返回的分享数据列表
	 * <p>
	 * shares	List	分享内容配置列表
	 * 以下是List包裹内容
	 * type	String	分享类别
	 * title	String	分享标题
	 * desc	String	分享描述
	 * thumb	String	分享图标
	 * url	String	分享网址
	 */
	public static void parseShareConfig(Handler mHandler, String response) {

		if (response != null && !"".equals(response)) {

			try {

				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				String info = jsonObject.optString("message");

				if (code == 0) {

					JSONArray shaes = jsonObject.optJSONArray("shares");

					// A missing or empty "shares" array keeps the previous share list.
					if (shaes != null && shaes.length() > 0) {
						if (MyApplication.shareList == null) {
							MyApplication.shareList = new ArrayList<ShareBean>();
						}
						if (MyApplication.shareList.size() > 0) {
							MyApplication.shareList.clear();
						}
						for (int i = 0; i < shaes.length(); i++) {

							ShareBean mShareBean = new ShareBean();
							JSONObject shareObject = shaes.getJSONObject(i);


							// getString throws on a missing key, which abandons the remaining
							// entries. Beans already added stay in the list.
							String type = shareObject.getString("type");
							mShareBean.setType(type);

							String title = shareObject.getString("title");
							mShareBean.setTitle(title);

							String desc = shareObject.getString("desc");
							mShareBean.setDesc(desc);

							String thumb = shareObject.getString("thumb");
							mShareBean.setImgUrl(thumb);

							String url = shareObject.getString("url");
							mShareBean.setUrl(url);

							// The bean is added before its image name is set. The list holds the
							// same object, so the name still shows up there.
							MyApplication.shareList.add(mShareBean);

							if (thumb != null && !"".equals(thumb) && "twitter".equals(mShareBean.getType())) {
								// Takes the file name after the last "/", e.g. ".../img/share.png"
								// gives "share.png". With no "/", lastIndexOf is -1 and the whole
								// string is kept.
								String substring = thumb.substring(thumb.lastIndexOf("/") + 1, thumb.length());
								mShareBean.setImageName(substring);
								// Downloads the image only when it is not already stored.
								if (!FileUtils.imageExists(substring)) {
									ApiClient.postShare(mHandler, 27, mShareBean);
								}
							}
						}
					}
				} else {
					Logger.info("MainActivity", "parseGetShare 获取分享配置接口失败1 code=" + code);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "parseGetShare 获取分享配置接口失败 异常信息=" + e.toString());
			}
		}
	}

	public void parseServerConfig(Handler mHandler, String serverResponse) {
		if (serverResponse != null && !"".equals(serverResponse)) {
			try {
				// 将整个响应解析为 JSONObject
				JSONObject jsonObject = new JSONObject(serverResponse);
				int code = jsonObject.optInt("code");
				String info = jsonObject.optString("message");

				if (code == 0) {// success
					// A good reply resets the retry counter, so later failures start counting from
					// zero again.
					retryCount = 0;
					// 处理顶层字段
					JSONObject configReceived = new JSONObject();
					MyApplication.serverConfig = new ServerConfigBean();
					int cacheTime = jsonObject.optInt("cache_time");
					int reconnectCount = jsonObject.optInt("reconnect_count");
					MyApplication.serverConfig.setServer_cache_time(cacheTime);
					MyApplication.serverConfig.setServer_reconnect_count(reconnectCount);
					configReceived.put("cache_time", MyApplication.serverConfig.getServer_cache_time());
					configReceived.put("reconnect_count", MyApplication.serverConfig.getServer_reconnect_count());
					Double bestRatio = jsonObject.optDouble("best_ratio");
					if (bestRatio != null) {
						// Converts double to float through text, e.g. 0.8 becomes "0.8" and then
						// 0.8f.
						float bestRatio2 = Float.valueOf(String.valueOf(bestRatio));
						MyApplication.serverConfig.setServer_best_ratio(bestRatio2);
						configReceived.put("best_ratio", MyApplication.serverConfig.getServer_best_ratio());
					}
					JSONObject signalGrade = jsonObject.optJSONObject("signal_grade");
					if (signalGrade != null) {
						int bestSignal = signalGrade.optInt("best");
						int normalSignal = signalGrade.optInt("normal");
						MyApplication.serverConfig.setServer_signal_grade_best(bestSignal);
						MyApplication.serverConfig.setServer_signal_grade_normal(normalSignal);
						configReceived.put("signal_grade", signalGrade);
					}
					// 解析 VIP 服务器配置
					JSONObject vipObj = jsonObject.optJSONObject("vip");
					if (vipObj != null) {
						parseVipServers(vipObj, configReceived);
					}
					// 解析免费服务器配置
					JSONObject freeObj = jsonObject.optJSONObject("free");
					if (freeObj != null) {
						parseFreeServers(freeObj, configReceived);
					}
					if (configReceived.length() > 0) {
						PreferenceUtils.putString("server_config", configReceived.toString());
					}
					// Runs only while a connect is in progress and before the timeout. A true
					// adShown2 is used up once and skips the renew request for this reply.
					if (this.connectBusy && !this.adRequested) {
						Logger.info("JsonUtils", "获取服务器列表接口成功 isReceiveVipExpire =" + this.adShown2);
						if (this.adShown2) {
							this.adShown2 = false;
						} else {
							ApiClient.renew(mHandler, 23);
						}
					}
					Logger.info("JsonUtils", "-----------------获取服务器列表接口成功----------------");
					mHandler.sendEmptyMessage(25);
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "success");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_server", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.info("JsonUtils", "获取服务器列表接口失败1，code=" + code);
					try {
						HashMap<String, String> param = new HashMap<>();
						param.put("result", "fail");
						param.put("reason", "获取服务器列表接口失败ErrorCode=0x23");
						//友盟统计
						MobclickAgent.onEvent(MainActivity.this, "get_server", param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("MainActivity", "获取服务器列表接口失败2，异常信息=" + e.toString());
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("result", "fail");
					param.put("reason", "获取服务器列表接口失败ErrorCode=0x24");
					//友盟统计
					MobclickAgent.onEvent(MainActivity.this, "get_server", param);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析vip服务器配置
	 */
	private void parseVipServers(JSONObject vipObj, JSONObject configReceived) {
		if (vipObj == null || vipObj.length() == 0) {
			return;
		}
		try {
			configReceived.put("vip", vipObj);
			int bestDelay = vipObj.optInt("best_delay");
			Double pingIndex = vipObj.optDouble("ping_index");
			if (pingIndex != null) {
				float ping = Float.valueOf(String.valueOf(pingIndex));
				MyApplication.serverConfig.setServer_vip_ping_index(ping);
			}
			MyApplication.serverConfig.setServer_vip_best_delay(bestDelay);
			JSONArray serversArray = vipObj.optJSONArray("servers");
			// The old list is cleared only when the reply has servers. A missing or empty array
			// keeps the previous list. If an entry fails mid-loop, the list stays partly filled.
			if (serversArray != null && serversArray.length() > 0) {
				if (MyApplication.defaultServerList == null) {
					MyApplication.defaultServerList = new ArrayList<ServerBean>();
				}
				if (MyApplication.defaultServerList.size() > 0) {
					MyApplication.defaultServerList.clear();
				}
				StringBuffer serverName = new StringBuffer();
				for (int i = 0; i < serversArray.length(); i++) {
					ServerBean serverBean = new ServerBean();
					// A non-object entry throws ClassCastException, which ends the loop through
					// the catch.
					JSONObject jsonObjects2 = (JSONObject) serversArray.get(i);
					String ip = jsonObjects2.optString("ip");
					int load = jsonObjects2.optInt("load");
					ip = AesCrypto.decryptPayload(ip);
					String area = jsonObjects2.optString("area");
					// Only VIP entries are marked. Free servers keep the bean's default.
					serverBean.setIsVipServer(1);
					serverBean.setIp(ip);
					serverBean.setLoad(load);
					serverBean.setAreaSuoXie(area);
					// Writes the decrypted address back into the same object that configReceived
					// already holds, so the cached "server_config" stores decrypted addresses
					// instead of the values sent by the server.
					jsonObjects2.put("ip", serverBean.getIp());
					MyApplication.defaultServerList.add(serverBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析免费服务器配置
	 */
	private void parseFreeServers(JSONObject freeObj, JSONObject configReceived) {
		if (freeObj == null || freeObj.length() == 0) {
			return;
		}
		try {
			configReceived.put("free", freeObj);
			int bestDelay = freeObj.optInt("best_delay");
			// Read with opt, so a non-numeric value makes Float.valueOf throw. The catch then
			// skips best_delay and the whole server list.
			Object pingIndex = freeObj.opt("ping_index");
			if (pingIndex != null) {
				float ping = Float.valueOf(String.valueOf(pingIndex));
				MyApplication.serverConfig.setServer_free_ping_index(ping);
			}
			MyApplication.serverConfig.setServer_free_best_delay(bestDelay);
			JSONArray serversArray = freeObj.optJSONArray("servers");
			if (serversArray != null && serversArray.length() > 0) {
				if (MyApplication.serverList == null) {
					MyApplication.serverList = new ArrayList<ServerBean>();
				}
				if (MyApplication.serverList.size() > 0) {
					MyApplication.serverList.clear();
				}
				StringBuffer serverName = new StringBuffer();
				for (int i = 0; i < serversArray.length(); i++) {
					ServerBean serverBean = new ServerBean();
					JSONObject jsonObjects2 = (JSONObject) serversArray.get(i);
					String ip = jsonObjects2.optString("ip");
					int load = jsonObjects2.optInt("load");
					ip = AesCrypto.decryptPayload(ip);
					String area = jsonObjects2.optString("area");
					serverBean.setIp(ip);
					serverBean.setLoad(load);
					serverBean.setAreaSuoXie(area);
					// As in the VIP loop, the cached "free" object ends up holding decrypted
					// addresses.
					jsonObjects2.put("ip", serverBean.getIp());
					MyApplication.serverList.add(serverBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载服务器配置缓存
	 */
	void loadServerConfigCache() {
		// A missing or empty cache returns early and leaves any existing serverConfig untouched.
		String configJsonString = PreferenceUtils.getString("server_config");
		if (configJsonString == null || "".equals(configJsonString)) {
			return;
		}
		try {
			JSONObject configReceived = new JSONObject(configJsonString);
			// Replaces the current config object, and the fields below refill it from the cache.
			MyApplication.serverConfig = new ServerConfigBean();
			int cacheTime = configReceived.optInt("cache_time");
			int reconnectCount = configReceived.optInt("reconnect_count");
			MyApplication.serverConfig.setServer_cache_time(cacheTime);
			MyApplication.serverConfig.setServer_reconnect_count(reconnectCount);
			Double bestRatio = configReceived.optDouble("best_ratio");
			if (bestRatio != null) {
				float bestRatio2 = Float.valueOf(String.valueOf(bestRatio));
				MyApplication.serverConfig.setServer_best_ratio(bestRatio2);
			}
			JSONObject signalGrade = configReceived.optJSONObject("signal_grade");
			if (signalGrade != null) {
				int bestSignal = signalGrade.optInt("best");
				int normalSignal = signalGrade.optInt("normal");
				MyApplication.serverConfig.setServer_signal_grade_best(bestSignal);
				MyApplication.serverConfig.setServer_signal_grade_normal(normalSignal);
			}
			// Free settings are applied before VIP, the reverse of parsing order in
			// parseServerConfig.
			JSONObject freeObj = configReceived.optJSONObject("free");
			if (freeObj != null) {
				applyFreeServerConfig(freeObj);
			}
			JSONObject vipObj = configReceived.optJSONObject("vip");
			if (vipObj != null) {
				applyVipServerConfig(vipObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
