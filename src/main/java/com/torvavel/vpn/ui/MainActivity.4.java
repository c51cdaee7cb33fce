package com.torvavel.vpn.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavel.vpn.R;
import com.google.android.gms.analytics.HitBuilders;
import com.umeng.analytics.MobclickAgent;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.CommonUtils;
import unnamed.DialogCallback;
import unnamed.LogUtils;
import unnamed.UpgradeManager;

public class MainActivity extends BaseActivity
		implements View.OnClickListener,VpnStateService.VpnStateListener {

	private VpnStateService mService;
	public static Boolean connectPending =false;
	public static boolean autoConnectEnabled = false;

	public Handler mHandler;
	private long mErrorConnectionID;
	Boolean isMember;


	ConnectState connectState;
	private Boolean disconnectRequested;
	private Boolean connectBusy;
	TextView purchaseGuideText;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Boolean adSkipped;
	private LinearLayout adBannerLayout;
	private Boolean closeFullScreenClicked;
	private LinearLayout bottomAdLayout;
	private LinearLayout customFullScreenAdLayout;

	/**
	 * Loads CA certificates from assets off the main thread. onPostExecute runs on the UI thread,
	 * so any connect it starts begins there.
	 */
	class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {
		private CertificateLoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadCertificates(params);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			onCertificatesLoaded(result);
		}

		protected Boolean loadCertificates(Void... params) {
			return TrustedCertificateManager.getInstance().loadAllCertificatesFromAssets();
		}

		/**
		 * A null result throws on unboxing, and the catch swallows it, so no connect starts.
		 */
		protected void onCertificatesLoaded(Boolean result) {
			try {
				if (result) {
					MyApplication.certificatesLoaded = true;
					// Connect only once certificates are loaded and the ad step has ended in some
					// way: skipped, failed, shown, clicked, closed, errored, or
					// isReadyToConnect(). Otherwise the connect waits for another trigger, such as
					// the full-screen close button.
					if (adSkipped || fullScreenAdFailed || isAdShown || customAdClicked|| closeFullScreenClicked ||
							customAdError || isReadyToConnect()) {
						startConnectVpn();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public enum ConnectState {
		start_connect,
		connecting,
		disconnect,
		disconnecting
	}

	/**
	 * Picks a server by membership, then connects. Each branch keeps MyApplication.db set to the
	 * IP of the server it chose. If selection throws, the catch skips doConnect.
	 */
	private void prepareConnect() {
		try {
			if (MyApplication.serverIndex== 0) {
				if (MyApplication.currentServer != null) {
					LogUtils.i("MainActivity", "------------------------------------------点击连接按钮，上次自动选择的ip是"
							+MyApplication.currentServer+ "-------------------------------------");
				}
			} else {
				if (MyApplication.selectedServer != null) {
					LogUtils.i("MainActivity", "------------------------------------------点击连接按钮，上次手动选择的ip是"
							+MyApplication.selectedServer+"-------------------------------------");
				}
			}
			LogUtils.i("MainActivity", "点击连接按钮，连接失败的次数mErrorConnectionID=" + mErrorConnectionID);
			isMember = CommonUtils.isVipActive();
			LogUtils.i("MainActivity", "点击连接按钮，是否是会员（false表示已到期或者非会员）isVipExpire=" + isMember);
			if (isMember){
				selectVipServer();
			}else{
				selectFreeServer();
			}

			LogUtils.i("MainActivity", "点击连接按钮，doConnect");
			doConnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void selectFreeServer() {
		// When the previous attempt failed (mErrorConnectionID at least 1), the next server is
		// tried. When it is 0, the index is kept, so a new click reconnects to the same server.
		if (mErrorConnectionID >= 1) {
			if (MyApplication.serverIndex == 0) {//自动选择
				LogUtils.i("MainActivity", "点击连接按钮，免费用户自动选择服务器");
				LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接失败的ip索引=" + MyApplication.selectedServerIndex);
				// Round-robin step. With 3 free servers and index 2, adding 1 gives 3, which
				// equals the size, so the index wraps to 0.
				MyApplication.selectedServerIndex += 1;
				LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接失败的ip索引加1="+MyApplication.selectedServerIndex);
				if (MyApplication.selectedServerIndex == MyApplication.freeServerList.size()){
					MyApplication.selectedServerIndex = 0;
					LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.selectedServerIndex);
				}
				// If freeServerList has no entry at this index, currentServer is not reassigned
				// and keeps its earlier value.
				if (MyApplication.freeServerList != null && MyApplication.freeServerList.size() > MyApplication.selectedServerIndex) {
					MyApplication.currentServer = MyApplication.freeServerList.get(MyApplication.selectedServerIndex);
					if (MyApplication.currentServer != null) {
						MyApplication.db = MyApplication.currentServer.getIp();
						LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接失败，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
				// serverList is only used when no server came from the free list or an earlier
				// pick. A non-null currentServer from before is kept.
				if (MyApplication.currentServer==null
						&& MyApplication.serverList != null && MyApplication.serverList.size() > MyApplication.selectedServerIndex) {
					MyApplication.currentServer = copyServerBean(MyApplication.serverList.get(MyApplication.selectedServerIndex));
					if (MyApplication.currentServer != null) {
						MyApplication.db = MyApplication.currentServer.getIp();
						LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
			}else {
				// Manual mode rotates through favoriteServerList with pendingCount in the same
				// way. With 2 favourites, 1 becomes 2 and resets to 0.
				LogUtils.i("MainActivity", "点击连接按钮，免费用户上次手动连接失败的ip索引=" + MyApplication.pendingCount);
				MyApplication.pendingCount += 1;
				LogUtils.i("MainActivity", "点击连接按钮，免费用户上次手动连接失败的ip索引加1="+MyApplication.pendingCount);
				if (MyApplication.pendingCount== MyApplication.favoriteServerList.size()){
					MyApplication.pendingCount= 0;
					LogUtils.i("MainActivity", "点击连接按钮，免费用户上次手动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.pendingCount);
				}
				if (MyApplication.favoriteServerList != null && MyApplication.favoriteServerList.size() > MyApplication.pendingCount) {
					MyApplication.selectedServer = MyApplication.favoriteServerList.get(MyApplication.pendingCount);
					if (MyApplication.selectedServer != null) {
						MyApplication.db = MyApplication.selectedServer.getIp();
						LogUtils.i("MainActivity", "点击连接按钮，免费用户上次手动连接失败，本次选择的ip="
								+ MyApplication.selectedServer);
					}
				}
			}
		}else{//mErrorConnectionID为0，成功
			if (MyApplication.serverIndex== 0) {
				LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接成功的ip索引=" + MyApplication.selectedServerIndex);
				// -1 means no automatic server has been chosen yet, and only then is entry 0
				// picked. Any other index leaves currentServer and db as they were.
				if (MyApplication.selectedServerIndex==-1){
					MyApplication.selectedServerIndex = 0;
					LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接成功的ip索引重置为=" + MyApplication.selectedServerIndex);
					if (MyApplication.freeServerList != null && MyApplication.freeServerList.size() > MyApplication.selectedServerIndex) {
						MyApplication.currentServer = MyApplication.freeServerList.get(MyApplication.selectedServerIndex);
						if (MyApplication.currentServer != null) {
							MyApplication.db = MyApplication.currentServer.getIp();
							LogUtils.i("MainActivity", "点击连接按钮，免费用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
					if (MyApplication.currentServer==null
							&& MyApplication.serverList != null && MyApplication.serverList.size() > MyApplication.selectedServerIndex) {
						MyApplication.currentServer = copyServerBean(MyApplication.serverList.get(MyApplication.selectedServerIndex));
						if (MyApplication.currentServer != null) {
							MyApplication.db = MyApplication.currentServer.getIp();
							LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
				}
			}else{
				// Manual mode after a success changes nothing, so selectedServer is reused.
				LogUtils.i("MainActivity", "点击连接按钮，免费用户上次手动连接成功或重新优选服务器");
			}
		}
	}

	//VIP用户优选未连接ip操作（和免费用户操作相同）
	private void selectVipServer(){
		if (mErrorConnectionID >= 1) {
			if (MyApplication.serverIndex == 0) {//自动选择
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户自动选择服务器");
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接失败的ip索引=" +MyApplication.selectedProductIndex);
				MyApplication.selectedProductIndex += 1;
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接失败的ip索引加1="+ MyApplication.selectedProductIndex);
				if (MyApplication.selectedProductIndex == MyApplication.vipServerList.size()){
					MyApplication.selectedProductIndex = 0;
					LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.selectedProductIndex);
				}
				if (MyApplication.vipServerList != null && MyApplication.vipServerList.size() > MyApplication.selectedProductIndex) {
					MyApplication.currentServer = MyApplication.vipServerList.get(MyApplication.selectedProductIndex);
					if (MyApplication.currentServer != null) {
						MyApplication.db = MyApplication.currentServer.getIp();
						LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接失败，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
				if (MyApplication.currentServer==null
						&& MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > MyApplication.selectedProductIndex) {
					MyApplication.currentServer = copyServerBean(MyApplication.defaultServerList.get(MyApplication.selectedProductIndex));
					if (MyApplication.currentServer != null) {
						MyApplication.db = MyApplication.currentServer.getIp();
						LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
								+ MyApplication.currentServer);
					}
				}
			}else {
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次手动连接失败的ip索引=" + MyApplication.pendingCount);
				MyApplication.pendingCount += 1;
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次手动连接失败的ip索引加1="+MyApplication.pendingCount);
				if (MyApplication.pendingCount== MyApplication.favoriteServerList.size()){
					MyApplication.pendingCount= 0;
					LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次手动连接失败的ip索引加1后，超过最大值，将索引重置=" + MyApplication.pendingCount);
				}
				if (MyApplication.favoriteServerList != null && MyApplication.favoriteServerList.size() > MyApplication.pendingCount) {
					MyApplication.selectedServer = MyApplication.favoriteServerList.get(MyApplication.pendingCount);
					if (MyApplication.selectedServer != null) {
						MyApplication.db = MyApplication.selectedServer.getIp();
						LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次手动连接失败，本次选择的ip="
								+ MyApplication.selectedServer);
					}
				}
			}
		}else{//mErrorConnectionID为0，成功
			if (MyApplication.serverIndex== 0) {
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功的ip索引=" + MyApplication.selectedProductIndex);
				if (MyApplication.selectedProductIndex==-1){
					MyApplication.selectedProductIndex = 0;
					LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功的ip索引重置为=" + MyApplication.selectedProductIndex);
					if (MyApplication.vipServerList != null && MyApplication.vipServerList.size() > MyApplication.selectedProductIndex) {
						MyApplication.currentServer = MyApplication.vipServerList.get(MyApplication.selectedProductIndex);
						if (MyApplication.currentServer != null) {
							MyApplication.db = MyApplication.currentServer.getIp();
							LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
					if (MyApplication.currentServer==null
							&& MyApplication.defaultServerList != null && MyApplication.defaultServerList.size() > MyApplication.selectedProductIndex) {
						MyApplication.currentServer = MyApplication.defaultServerList.get(MyApplication.selectedProductIndex);
						if (MyApplication.currentServer != null) {
							MyApplication.db = MyApplication.currentServer.getIp();
							LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次自动连接成功，本次选择的ip="
									+ MyApplication.currentServer);
						}
					}
				}

			}else{
				LogUtils.i("MainActivity", "点击连接按钮，VIP用户上次手动连接成功或重新优选服务器1");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.connect_option_img:
				// Only start_connect and disconnect react here. Taps while connecting or
				// disconnecting are ignored.
				if (connectState==ConnectState.start_connect){
					try {
						tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
								.setAction("Connect").build());
						Bundle params = new Bundle();
						params.putString("action_name", "Connect");
						sessionHelper.logEvent("action_Connect", params);
						try {
							MobclickAgent.onEvent(this,"connect_click");
						} catch (Exception e) {
							e.printStackTrace();
						}
						//判断网络是否可用
						if (!CommonUtils.isNetworkConnected(this)) {
							// Without a network the dialog is shown and the method returns before
							// prepareConnect.
							CommonUtils.showNetworkDisabledDialog(this);
							return;
						}
						// An upgrade flag of "2" with a version equal to deviceIdHash blocks the
						// connect and shows only the upgrade dialog. Confirming it shows a
						// progress dialog and starts UpgradeManager.checkUpgrade with mHandler.
						if (MyApplication.config!=null && "2".equals(MyApplication.config.getUpgrade())){
							String  mDeviceID= CommonUtils.getAppVersionName(MyApplication.getContext());
							if (MyApplication.deviceIdHash.equals(mDeviceID)){
								CommonUtils.showUpgradeDialog(Boolean.valueOf(true),this,
										CommonUtils.getString(R.string.dialog_later_on_update),
										CommonUtils.getString(R.string.dialog_update),
										MyApplication.config.getUpgrade_message(), null,
										null, new DialogCallback() {
											@Override
											public void onResult(int requestCode, Object result) {
												//开始下载升级包
												CommonUtils.showProgressDialog(MainActivity.this,
														CommonUtils.getString(R.string.dialog_downloading_tips),true);
												UpgradeManager.checkUpgrade(mHandler);
											}
										});
								return;
							}
						}

						// Reached only when every check above passes. An exception in the tracking
						// calls still falls through to prepareConnect with the flag unchanged.
						autoConnectEnabled = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					prepareConnect();

					// The banner shows for non-VIP users once a connect was requested. 4 is
					// View.INVISIBLE, which hides the layout but keeps its space.
					if (autoConnectEnabled && !MyApplication.isVip) {
						adBannerLayout.setVisibility(View.VISIBLE);
					} else {
						adBannerLayout.setVisibility(4);
					}
				}else if (connectState==ConnectState.disconnect){
					try {
						if (mService != null){
							disconnectRequested=true;
							mService.disconnect();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;

			case R.id.purchase_guide_ll: {
				try {
					LogUtils.i("MainActivity", "付费引导弹框点击进入“我的VIP”界面");
					Intent payTypeIntent = new Intent();
					payTypeIntent.setClass(this, PayTypeActivity.class);
					startActivity(payTypeIntent);
					// The analytics event depends on which guide text is on screen. Any other text
					// sends no event.
					if (purchaseGuideText != null && purchaseGuideText.getText()
							.equals(getString(R.string.purchase_guide))) {
						MobclickAgent.onEvent(this, "recharge_guide_click");
					} else if (purchaseGuideText != null && purchaseGuideText.getText()
							.equals(getString(R.string.connect_failer_purchase_guide))) {
						MobclickAgent.onEvent(this, "connect_failer_purchase_guide");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

			case R.id.country_ll:
				try {
					if (mService!=null){

					}
					// The server list cannot open while a connect is busy or the service reports
					// CONNECTING, so the server cannot change mid-connect. This return also skips
					// the analytics event below.
					if (connectBusy || (mService != null && mService.getState() == VpnStateService.State.CONNECTING)) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(this, ServerListActivity.class);

					// Request code 100 is the code the result callback receives for this screen.
					startActivityForResult(intent, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					MobclickAgent.onEvent(this,"home_page_server_list_click");
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			case R.id.custom_full_screen_close:
				try {
					customFullScreenAdLayout.setVisibility(View.GONE);
					customFullScreenAdLayout.startAnimation(fadeOutAnimation);
					LogUtils.i("MainActivity","custom_full_screen_close click");
					// The certificate callback also checks this flag. So the connect starts on
					// whichever comes last, the certificates loading or this close.
					closeFullScreenClicked = true;
					if (isReadyToConnect()){
						LogUtils.i("MainActivity","custom_full_screen_close click  isSuccess =true");
						LogUtils.i("MainActivity","custom_full_screen_close click  startConnectVpn");
						startConnectVpn();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

}
