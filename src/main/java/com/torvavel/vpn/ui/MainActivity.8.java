package com.torvavel.vpn.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ServerBean;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import unnamed.DialogCallback;
import unnamed.HttpApi;
import unnamed.LogUtil;
import unnamed.NetworkUtils;
import unnamed.PrefsUtil;
import unnamed.TimeUtils;
import unnamed.UiUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStateService.VpnStateListener {

	public Handler mHandler;
	private ImageView arrowImage;
	public static Boolean connectPending=false;
	private VpnStateService mService;

	private TextView countryNameText;
	private Animation fadeInAnimation,fadeOutAnimation;
	private LinearLayout adContainer2;
	public static String EXTRA_REQUEST_CODE = "requestCode";

	private LinearLayout countryLayout;
	private RelativeLayout connectionLayout;
	
	private Boolean configRequested,fullScreenAdFailed,fullScreenAdFinished;
	
	private Boolean customAdError,customAdClicked,isAdShown,closeFullScreenClicked;

	private Boolean connectBusy,checkingPurchase,vipExpired;
	ConnectState connectState;
	private Boolean disconnectRequested;
	private int pendingRequestCode;
	public static boolean rateDialogShown =false;
	private long connectedTime;
	private LinearLayout vpnLayout;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int request = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
		LogUtil.i("MainActivity", "onNewIntent request=" + request);
		if(request==1){ //点击付费到期通知，进入"我的VIP"界面
			try {
				LogUtil.i("MainActivity", "点击付费到期通知，进入“我的VIP”界面");
				Intent intent2 = new Intent();
				intent2.setClass(MainActivity.this, PayTypeActivity.class);
				MainActivity.this.startActivity(intent2);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}
	private void showShareGuideDialog(){
		PrefsUtil.putBoolean("share_guide",true);
		try {
			UiUtils.showTwoButtonDialog(false, MainActivity.this, UiUtils.getString(R.string.dialog_share_later), UiUtils.getString(R.string.dialog_share_sure), UiUtils.getString(R.string.dialog_share_content), null, new DialogCallback() {
				@Override
				public void onResult(int which, Object data) {
					MobclickAgent.onEvent(MainActivity.this, "share_guide_button_cancel");
				}
			}, new DialogCallback() {
				@Override
				public void onResult(int which, Object data) {
					Intent intent =new Intent();
					intent.setClass(MainActivity.this,ShareActivity.class);
					MainActivity.this.startActivity(intent);
					LogUtil.i("MainActivity", "分享弹框点击去分享");
					MobclickAgent.onEvent(MainActivity.this, "share_guide_button_ok");
				}
			});
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	private void showRateDialog(){
			LogUtil.i("MainActivity", "showGoodReputationDialog");
			UiUtils.showRatingDialog(this, new DialogCallback() {
				@Override
				public void onResult(int which, Object data) {
					//好评，点击弹框的好评按钮
					MainActivity.this.openAppMarket();
					LogUtil.i("MainActivity", "好评弹框点击好评按钮");
					PrefsUtil.putBoolean("rate_guide", true);
					MobclickAgent.onEvent(MainActivity.this, "comment_good");
				}
			}, new DialogCallback() {
				@Override
				public void onResult(int which, Object data) {
					// 好评时，问题反馈
					Intent intent2 = new Intent();
					intent2.setClass(MainActivity.this, FeedbackActivity.class);
					MainActivity.this.startActivity(intent2);
					LogUtil.i("MainActivity", "好评弹框点击吐槽按钮");
					PrefsUtil.putBoolean("rate_guide", true);
					MobclickAgent.onEvent(MainActivity.this, "comment_bad");
				}
			}, new DialogCallback() {
				@Override
				public void onResult(int which, Object data) {
					//好评时，点击弹框的下次再说按钮
					pendingRequestCode++;
					LogUtil.i("MainActivity", "好评弹框点击下次再说按钮");
					PrefsUtil.putInt("rate_guide_click_later", pendingRequestCode);
					MobclickAgent.onEvent(MainActivity.this, "comment_cancle");
				}
			});

	}
	private void checkGuideDialogs(){
		//表示引导分享弹框已经展示过
		Boolean flag=PrefsUtil.getBoolean("share_guide");
		//表示引导好评弹框已经展示过
		Boolean flag2=PrefsUtil.getBoolean("rate_guide");
		pendingRequestCode=PrefsUtil.getInt("rate_guide_click_later");
	   if(flag){
		      // The rating prompt stops for good once rating was chosen or "later" was pressed 3
		      // times. It is only offered after the share guide has been shown.
		      if(flag2 || pendingRequestCode >=3){
				   PrefsUtil.putBoolean("rate_guide", true);
			   }else{
		      	   if(disconnectRequested){
		      	   		   accumulateUsageTime();
			      	   // Usage is counted in seconds, so the rating prompt needs one hour (3600)
			      	   // of total connected time, and the share guide below needs 30 minutes
			      	   // (1800).
			      	   if(MyApplication.vipEndTime >= 60 * 60){
				      	   showRateDialog();
			      	   }
		      	   }
		      }
	   }else{
		   if(disconnectRequested){
			   accumulateUsageTime();
			   if(MyApplication.vipEndTime >= 30 * 60){
				   //显示引导分享弹框
				   showShareGuideDialog();
			   }
		   }

	   }


	}
	private void accumulateUsageTime(){
		if(connectedTime>0){
			// Elapsed milliseconds become whole seconds. For example, 125,400 ms adds 125. Nothing
			// is added while connectedTime is 0.
			MyApplication.vipEndTime=MyApplication.vipEndTime+((System.currentTimeMillis()-connectedTime)/1000);
		}
	}
	private void refreshCountryDisplay(){
		ServerBean b=null;
		// serverIndex 0 means automatic selection and shows currentServer. Any other value shows
		// the user's selectedServer.
		if(MyApplication.serverIndex==0){
			if(MyApplication.currentServer!=null){
				b=MyApplication.currentServer;
			}
		}else{
			if(MyApplication.selectedServer!=null){
				b=MyApplication.selectedServer;
			}
		}
		if(b!=null){
			countryLayout.setVisibility(View.VISIBLE);
			try {
				String areaSuoXie = b.getAreaSuoXie();
				// The "MR" area code shows a default label that depends on VIP status instead of a
				// country name.
				if("MR".equals(areaSuoXie)&&MyApplication.isVip){
					countryNameText.setText(UiUtils.getString(R.string.country_default_vip));
				}else if("MR".equals(areaSuoXie)&&(!MyApplication.isVip)){
					countryNameText.setText(UiUtils.getString(R.string.country_default_notvip));
				}else {
					countryNameText.setText(UiUtils.getCountryName(areaSuoXie));
				}
				int drawableId = b.getDrawableId();
				// The flag resource is resolved only when missing and is stored on the bean for
				// later calls.
				if (drawableId <= 0) {
					drawableId = UiUtils.getFlagResId(areaSuoXie);
					b.setDrawableId(drawableId);
				}
				Drawable drawable2 = UiUtils.getDrawable(drawableId);
				if (drawable2 != null) {
					arrowImage.setImageDrawable(drawable2);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	class InitTask extends AsyncTask<Void, Void, Void> {
		private InitTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(final Void... params) {
            MyApplication.channelCode = PrefsUtil.getString("username");
            MyApplication.deviceId= PrefsUtil.getString("password");
			//本地获取缓存的支付成功的数据
			MainActivity.loadPremiumCache();
			//从本地缓存中读取产品列表数据
			MainActivity.loadProductsCache();
			//从本地缓存中读取广告相关的配置
			MainActivity.this.loadAdCache();
			// The stored version is read before it is overwritten below, so the check for a
			// changed version further down still compares against the previous launch's value.
			String old_version = PrefsUtil.getString("old_version");
			//保存当前版本号到本地

			if (!HttpApi.version.equals(old_version)) {
				PrefsUtil.putString("old_version", HttpApi.version);
			}


			long diff = 0;
			long c = PrefsUtil.getLong("tokenBeginDate");
			if (c > 0) {
				// This counts whole days. For example, 16 days and 3 hours gives 16, which forces
				// a new login, while exactly 15 days does not. If no token date was ever stored,
				// diff stays 0 and age alone never triggers a login.
				diff = (System.currentTimeMillis() - c) / (1000 * 60 * 60 * 24);
			}
			//channelCode或者deviceId或者token无效，需要重新初始化登录
			if ("".equals(MyApplication.channelCode) || "".equals(MyApplication.deviceId) || "".equals(MyApplication.getToken())
					|| diff > 15 ||!HttpApi.version.equals(old_version)) {
				HttpApi.initLogin(mHandler, 24);
					                    	
	     //使用本地缓存信息登录连接VPN
	     //这种情况下，channelCode、deviceId、token都不是空，并且距离上一次初始化时间没有超过15天
			} else {
				//解析本地保存的服务器列表的缓存
				MainActivity.this.loadServerConfigCache();
				//解析本地保存的支付待校验数据
				LogUtil.i("MainActivity", "LoginTask parseLocalPurchaseData");
				MainActivity.this.parseLocalPurchaseData();
				HttpApi.queryIpCountry(mHandler, 31);
				HttpApi.queryIpCountryStatus(mHandler, 32);
				HttpApi.requestProducts(mHandler, 22);

				// The ad config is requested only while configRequested is false, so this branch
				// asks for it at most once until the flag is reset.
				if (!configRequested) {
					//获取广告配置信息
					HttpApi.requestAdConfig(mHandler, 11);
					configRequested = true;
				}
			}


			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs on the UI thread after the background work and resets the country display
			// before ad config is applied. Message 25 is sent whichever login branch ran.
			MainActivity.this.resetCountryDisplay();
			MainActivity.this.refreshPromoVisibility();
			MainActivity.this.loadAdConfig();
			mHandler.sendEmptyMessage(25);
			
		}
	}

	/**
	 * 解析后台配置的会员服务器列表
	 */
    private void applyVipServerConfig(JSONObject config){
    	if (config != null && config.length() != 0) {
    		try {
    			 int bestDelay = config.optInt("best_delay");
    			 Double pingIndex = config.optDouble("ping_index");
    			 if(pingIndex!=null){
    				 float pingIndexF=Float.valueOf(String.valueOf(pingIndex));
    				 MyApplication.serverConfig.setServer_vip_ping_index(pingIndexF);
                 }
                 MyApplication.serverConfig.setServer_vip_best_delay(bestDelay);
                  
                 final JSONArray serverArrays=config.optJSONArray("servers");
                 if(serverArrays!=null){
                	 // The list is replaced only when "servers" has at least one entry, so an
                	 // empty or missing array keeps the previous list. It is cleared in place, so
                	 // existing references to the list see the new contents.
                	 if(serverArrays.length()>0){
                		 if(MyApplication.defaultServerList==null){
                		 	 	MyApplication.defaultServerList=new ArrayList<ServerBean>();
                		     }
                		 if(MyApplication.defaultServerList.size()>0){
                                MyApplication.defaultServerList.clear();
                               }
                		 new StringBuffer();
                		 for(int i=0;i<serverArrays.length();i++){
                			 ServerBean sb=new ServerBean();
                			 // A non-object element throws here. The catch below then leaves the
                			 // list cleared and only partly rebuilt.
                			 JSONObject item=(JSONObject) serverArrays.get(i);
                			 String ip=item.optString("ip");
                			 int load=item.optInt("load");
                			 String areaName=item.optString("area");
                			 // Only entries from this config are marked as VIP servers. The free
                			 // list below leaves the flag at its default.
                			 sb.setIsVipServer(1);
                			 sb.setIp(ip);
                			 sb.setLoad(load);
                			 sb.setAreaSuoXie(areaName);
                			 MyApplication.defaultServerList.add(sb);
                		 }
                          
                	 }
                 }
    			
            } catch (final Exception e) {
                e.printStackTrace();
            }
    		
    	}
    }
    /**
     * 解析后台配置的普通服务器列表
     */
    private void applyFreeServerConfig(JSONObject config){
    	if (config != null && config.length() != 0) {
    		try {
    			 int bestDelay = config.optInt("best_delay");
    			 Object pingIndex = config.opt("ping_index");
                 if(pingIndex!=null){
					 // The raw value goes through its string form, for example 0.8 becomes "0.8"
					 // and then 0.8f. A non-numeric string throws and skips best_delay and the
					 // server list, because those are set after this step.
					 float pingIndexF=Float.valueOf(String.valueOf(pingIndex));
    				 MyApplication.serverConfig.setServer_free_ping_index(pingIndexF);
                 }
                 MyApplication.serverConfig.setServer_free_best_delay(bestDelay);
                  
                 final JSONArray serverArrays=config.optJSONArray("servers");
                 if(serverArrays!=null){
                	 if(serverArrays.length()>0){
                		 if(MyApplication.serverList==null){ 
                		 	MyApplication.serverList=new ArrayList<ServerBean>();
                		   }
                		 if(MyApplication.serverList.size()>0){
                		    MyApplication.serverList.clear();
                		   }
                		 new StringBuffer();
                		 for(int i=0;i<serverArrays.length();i++){
                			 ServerBean sb=new ServerBean();
                			 JSONObject item=(JSONObject) serverArrays.get(i);
                			 String ip=item.optString("ip");
                			 int load=item.optInt("load");
                			 String areaName=item.optString("area");
                			 sb.setIp(ip);
                			 sb.setLoad(load);
                			 sb.setAreaSuoXie(areaName);
                			 MyApplication.serverList.add(sb);
                		 }
                		 
                	 }
                 } 
    			
            } catch (final Exception e) {
                e.printStackTrace();
            }
    		
    	}
    }
    /**
     * 解析支付成功的数据
     */
    void verifyGooglePurchaseResult(String message){
    	LogUtil.i("MainActivity","校验GOOGLE支付成功的数据返回="+message);
    	JSONObject json;
        try {
            json = new JSONObject(message);
            String code=json.getString("code");
            String msg=json.getString("message");
            if(code.equals("0")){
                //成功购买，并上传支付数据，进行有效性的校验
            	PrefsUtil.putString("purchase_data","");
            	
            	JSONObject purchase=new JSONObject();
				//表示是订阅
				if(pendingPurchase!=null&&pendingPurchase.length()>0){
					final Boolean isSubscribe=pendingPurchase.optBoolean("isSubscribe");
						if(isSubscribe){
							MyApplication.vipType="subscription";
							purchase.put("purchase_type", MyApplication.vipType);
						}
					pendingPurchase=null;
				}
            	
				String group=json.getString("group");
	         	String expire=json.getString("expire");
	         	MyApplication.isVip=true;
	         	// expire is in seconds; the log below multiplies it by 1000 to get milliseconds.
	         	MyApplication.expireTimestamp=Long.valueOf(expire);
	         	purchase.put("expire", expire);
	         	purchase.put("is_premium","1"); 
	         	purchase.put("group",group);
	         	 
	            if(purchase!=null&&purchase.length()>0){
	            	 PrefsUtil.putString("premium", purchase.toString());
	            }
	           
	            LogUtil.i("MainActivity","校验GOOGLE支付成功的数据 有效期="+TimeUtils.format(MyApplication.expireTimestamp*1000L, "yyyy-MM-dd HH:mm"));
	            Intent localIntent = new Intent();
	    	    localIntent.setAction("action_purchase_vip");
    	    	// ActionReceiver handles this action. It resets the server choice to automatic and
    	    	// reloads the server list.
    	    	MyApplication.getContext().sendBroadcast(localIntent);
    	    	LogUtil.i("MainActivity","校验GOOGLE支付成功的数据 发送广播");
            }else{
               //失败了，没有成功验证上传购买成功的数据
               LogUtil.i("MainActivity","校验GOOGLE支付成功的数据 失败  code="+code);
            }
        } catch (final Exception e) {
        	e.printStackTrace();
        	LogUtil.i("MainActivity","校验GOOGLE支付成功的数据 失败  异常信息= "+e.toString());
        }
  
    }
    //获取本地的支付待校验数据
    JSONObject pendingPurchase;
    void parseLocalPurchaseData(){
    	String returnString=PrefsUtil.getString("purchase_data");
    	if(returnString!=null&&!("".equals(returnString))){
    		try{
    			pendingPurchase = new JSONObject(returnString);
        		LogUtil.i("MainActivity","获取本地的支付待校验数据 returnString="+pendingPurchase.toString());
        		String purchaseData=pendingPurchase.optString("purchaseData");
        		String dataSignature=pendingPurchase.optString("dataSignature");
        		String price=pendingPurchase.optString("price");
        		// Verification is sent only when both purchaseData and dataSignature are
        		// non-empty. price may be empty.
        		if(!"".equals(purchaseData)&&!"".equals(dataSignature)){
        			LogUtil.i("MainActivity","获取本地的支付待校验数据，去调用购买成功校验接口");
            		HttpApi.verifyPurchase(mHandler, 33,purchaseData,dataSignature,price);
            	}
        	
        	}catch (final Exception e){
        		e.printStackTrace();
        	}
    		
    	}
    }
    
	class CertificateLoadTask extends AsyncTask<Void, Void, Boolean> {

		private CertificateLoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return TrustedCertificateManager.getInstance().loadAllCertificatesFromAssets();
		}

		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					MyApplication.certificatesLoaded=true;
					//广告已经展示结束，去执行VPN开始连接的操作
					if(fullScreenAdFinished||fullScreenAdFailed||isAdShown||customAdClicked||closeFullScreenClicked||customAdError){
						startConnectVpn();
					}else{
						if(isReadyToConnect()){
								startConnectVpn();
						 }
						
					}
				}
			}catch (final Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加载广播
	 */
	class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action_show_full_screen_ad".equals(action)){
				if(MyApplication.isVip) {
					LogUtil.i("MainActivity", "onReceive如果是会员，不需要显示全屏广告");
				}else {
					// The full-screen ad is triggered only for non-VIP users and only while a
					// connect is in progress.
					if (connectState != ConnectState.disconnect) {
						checkingPurchase = true;
						mHandler.sendEmptyMessage(17);

					}
				}
			
			}else  if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				//网络切换由"无网和wifi"切换到"流量上网" 
				//或者网络切换由"无网和流量"切换到"wifi"
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager != null) {
					NetworkInfo info = manager.getActiveNetworkInfo();
					if(info!=null) {
						//网络是可用的
						if (info.isAvailable() && info.isConnected()) {
							//获取当前的ip
							boolean availIp = NetworkUtils.isIpAvailable(context);
							if (availIp) {
								LogUtil.i("MainActivity", "onReceive ip变化");
								// The network change is acted on only while the VPN is not
								// connected. A manual disconnect consumes its flag here, so only
								// the first network change after it is ignored.
								if (mService == null || mService.getState() != VpnStateService.State.CONNECTED) {
									if (disconnectRequested) {//手动主动断开
										disconnectRequested = false;
									} else {
										// Free users reload the cached servers and ping again to
										// pick a new server. VIP level 1 is dropped back to 0.
										if (MyApplication.vipLevel == 0) {//免费用户
											LogUtil.i("MainActivity", "onReceive  parseLocalServerConfig");
											loadServerConfigCache();
											//去ping服务器列表，重新选择服务器
											LogUtil.i("MainActivity", "onReceive  MSG_PING ping服务器列表");
											mHandler.sendEmptyMessage(25);
										} else if (MyApplication.vipLevel == 1) {//会员
											MyApplication.vipLevel = 0;
										}


									}
								}
							}
						}
					}
				}
			}else  if("action_get_server".equals(action)){
				LogUtil.i("MainActivity","onReceive ACTION_GET_SERVER 获取服务器列表");
				mHandler.sendEmptyMessage(18);
			}else  if("action_purchase_vip".equals(action)){
				LogUtil.i("MainActivity","onReceive  购买会员成功 获取服务器列表");
	    	    LogUtil.i("MainActivity","onReceive  购买会员成功 将自动选择的ip置为空，连接方式重置为自动选择");
	    	    // After a purchase or an expiry, the automatic choice is cleared and serverIndex 0
	    	    // selects automatic mode, so the next connection picks again from the reloaded
	    	    // list.
	    	    MyApplication.currentServer=null;
	    	    //默认的连接方式为自动选择
	    	    MyApplication.serverIndex=0;
	    	    mHandler.sendEmptyMessage(18);
		        mHandler.sendEmptyMessage(29);
	    	} else if ("action_vip_expire".equals(action)) {
	    	    LogUtil.i("MainActivity", "onReceive  会员过期 获取服务器列表");
	    	    vipExpired = true;
	    	    LogUtil.i("MainActivity", "onReceive  会员过期  将自动选择的ip置为空，连接方式重置为自动选择");
	    	    MyApplication.currentServer = null;
	    	    MyApplication.serverIndex = 0;
	    	    mHandler.sendEmptyMessage(18);
	    	    mHandler.sendEmptyMessage(30);
			}else if ("action_ping_finished".equals(action)) {
				mHandler.sendEmptyMessage(26);


			} else if ("action_login_request".equals(action)) {
				mHandler.sendEmptyMessage(35);
			}
		}
	
	}
	/**
	 * 重置显示国家和国家对应的图标
	 */
    private void resetCountryDisplay(){
    	arrowImage.setImageResource(R.drawable.country_default_logo);
    	if(MyApplication.isVip){
    		countryNameText.setText(R.string.country_default_vip);
    	}else{
    		countryNameText.setText(R.string.country_default_notvip);
    	}
    	
    }

	/**
	 * 是否显示推广
	 */
	private void refreshPromoVisibility() {
		if (adContainer2 == null) {
			return;
		}
		if (MyApplication.config != null) {
			final String promo = MyApplication.config.getPromo();
			// The promo view is shown only when promo is exactly "1". A missing config hides it.
			if ("1".equals(promo)) {
				adContainer2.setVisibility(View.VISIBLE);
			} else {
				adContainer2.setVisibility(View.GONE);
			}
		} else {
			adContainer2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ActionReceiver turns this broadcast into message 35 on mHandler.
	 */
	public static void requestLoginBroadcast(){
		Intent localIntent = new Intent();
		localIntent.setAction("action_login_request");
		MyApplication.mContext.sendBroadcast(localIntent);
	}
	/**
	 * 生成一个新的ServerBean对象
	 */
	private   ServerBean copyServerBean(ServerBean temp){
		// Null input gives null. An exception while copying returns a partly filled bean.
		if(temp==null) return  null;
		ServerBean sb=null;
		try {
			sb = new ServerBean();
			sb.setAreaSuoXie(temp.getAreaSuoXie());
			sb.setYouxuanResult(temp.getYouxuanResult());
			sb.setSignalResultGrade(temp.getSignalResultGrade());
			
			 //自动选择
			 sb.setAreaSuoXie("MR");
			 sb.setCurrentChoose(1);
			
			            sb.setDelay(temp.getDelay());
				 		sb.setIp(temp.getIp());
				 		sb.setIsVipServer(temp.getIsVipServer());
				 		sb.setLoad(temp.getLoad());
		} catch (Exception e) {
			         e.printStackTrace();
			           }
		return sb;
	}


	public enum ConnectState{
		start_connect,
		connecting,
	    disconnect,
	    disconnecting
	}
	boolean animating;

	public static void loadVpnInfo(){
		String vpnInfo=PrefsUtil.getString("vpn_info_key");
		try {
			if(!TextUtils.isEmpty(vpnInfo)){
				ServerBean sb = new ServerBean();
				JSONObject json = new JSONObject(vpnInfo);
				// Every key is required. A missing key throws and abandons the restore, leaving
				// currentServer unchanged.
				String ip = json.getString("ip");
				String areaSuoXie = json.getString("areaSuoXie");
				String areaName = json.getString("areaName");

				int isVipServer = json.getInt("isVipServer");
				int load = json.getInt("load");
				int delay = json.getInt("delay");
				int youxuan = json.getInt("youxuanResult");
				int signal = json.getInt("signalResult");
				int signalGrade = json.getInt("signalResultGrade");
				int currentChoose = json.getInt("currentChoose");
				int drawableId = json.getInt("drawableId");
				sb.setIp(ip);
				sb.setAreaName(areaName);
				sb.setAreaSuoXie(areaSuoXie);
				sb.setCurrentChoose(currentChoose);
				sb.setDelay(delay);
				sb.setDrawableId(drawableId);
				sb.setIsVipServer(isVipServer);
				sb.setLoad(load);
				sb.setSignalResult(signal);
				sb.setSignalResultGrade(signalGrade);
				sb.setYouxuanResult(youxuan);

				MyApplication.currentServer = sb;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void saveVpnInfo(){
		// The selected server takes precedence over the automatic one. loadVpnInfo parses the
		// saved string as JSON with its fixed keys.
		if(MyApplication.selectedServer!=null){
			PrefsUtil.putString("vpn_info_key",MyApplication.selectedServer.toString());
		}else if(MyApplication.currentServer!=null){
			PrefsUtil.putString("vpn_info_key",MyApplication.currentServer.toString());
		}
	}
}
