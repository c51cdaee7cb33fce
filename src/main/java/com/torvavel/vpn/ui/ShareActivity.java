/*
 * Shows the share screen, connects six share rows to a ShareHelper, and keeps the app-wide
 * MyApplication.shareList filled from the server. initViews reads the caller's key, builds the
 * helper with it and, unless the key is FROM_FREE_PREMIUM, requests the share config when the list
 * is null or empty. The reply reaches mHandler as MSG_GET_SHARE, which hands the JSON to
 * parseGetShare. That call rebuilds the list and, for twitter entries whose thumbnail is not on
 * disk, starts a download that reports back as MSG_GET_SHARE_PHOTO, which only logs whether the
 * image file now exists.
 */
package com.torvavel.vpn.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ShareBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.ShareHelper;

@SuppressLint("NewApi")
public class ShareActivity extends BaseActivity {


    /**
     * Built in initViews from the intent's key; the click listener relies on it being set before
     * any row is tapped.
     */
    ShareHelper shareHelper = null;
    
    public static final String EXTRA_FROM_ACTIVITY = "from_activity_key";
    public static final String FROM_FREE_PREMIUM = "from_activity_freePremium";
    /**
     * mHandler message codes: MSG_GET_SHARE expects the config JSON string in obj,
     * MSG_GET_SHARE_PHOTO expects the ShareBean whose image was requested.
     */
    public static final int MSG_GET_SHARE_PHOTO = 1;
    public static final int MSG_GET_SHARE = 0;
    public String fromKey = "";
    
    /**
     * Values of each entry's "type" field; within this class only TYPE_TWITTER is compared, in
     * parseGetShare.
     */
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_WHATSAPP = "whatsapp";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_SMS = "sms";
    public static final String TYPE_COPY = "copy";
    
    /**
     * The same handler is passed to the config request and on to parseGetShare, so image downloads
     * report back here as well.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_GET_SHARE:
                Logger.info("ShareActivity", "msg_getShare 获取分享配置接口返回");
                //处理向服务器获取到数据
                if(msg.obj != null){
                    parseGetShare(mHandler, msg.obj.toString());
                }else{
                    Logger.info("ShareActivity", "msg_getShare 获取分享配置接口失败");
                }
                break;
            case MSG_GET_SHARE_PHOTO:
                Logger.info("ShareActivity", "msg_getSharePhoto 获取分享图片接口返回");
                if(msg.obj != null){
                    // obj is cast straight to ShareBean, and its image name was set by
                    // parseGetShare before the download began.
                    String imageName = ((ShareBean)msg.obj).getImageName();
                    if(FileUtils.imageExists(imageName)){
                        Logger.info("ShareActivity", "msg_getSharePhoto 获取分享图片接口成功");
                    }else{
                        Logger.info("ShareActivity", "msg_getSharePhoto 获取分享图片接口失败1");
                    }
                }else{
                    Logger.info("ShareActivity", "msg_getSharePhoto 获取分享图片接口失败2");
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.share_view);
        initViews();
    }


    void initViews(){
        findViewById(R.id.share_message_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_facebook_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_twitter_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_whatsapp_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_email_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_copyUrl_layout).setOnClickListener(shareClickListener);
        
        
        // fromKey is null when the extra is absent; FROM_FREE_PREMIUM.equals(null) is false, so
        // such a launch still fetches the config.
        fromKey = this.getIntent().getStringExtra(EXTRA_FROM_ACTIVITY);
        shareHelper = new ShareHelper(ShareActivity.this, fromKey);
        
        if(!FROM_FREE_PREMIUM.equals(fromKey)){
            // A list filled by an earlier visit is reused without a request; an empty list is
            // treated the same as no list.
            if(MyApplication.shareList == null || MyApplication.shareList.size() == 0){
                ApiClient.getShare(mHandler, MSG_GET_SHARE);
            }
        }
    }
    
    
    /**
     * Only btn_back is handled; any other id does nothing.
     */
    public void OnClickBar(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        }
    }
    

    public View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.share_message_layout:
                shareHelper.shareSms("");
                break;
            case R.id.share_facebook_layout:
                shareHelper.shareFacebook();
                break;
            case R.id.share_twitter_layout:
                shareHelper.shareTwitter();
                break;
            case R.id.share_whatsapp_layout:
                // The tip dialog gets a null callback, so its button only closes it.
                boolean whatsapp = shareHelper.isAppInstalled(ShareActivity.this, "com.whatsapp");
                if(whatsapp){
                    shareHelper.openWhatsapp();
                }else{
                    String tips = getString(R.string.whatsapp_share_content_tips);
                    String title = getString(R.string.whatsapp_share_title_tips);
                    AppUtils.showOkDialog(ShareActivity.this, tips, title, null, null);
                }
                break;
            case R.id.share_email_layout:
                shareHelper.shareEmail();
                break;
            case R.id.share_copyUrl_layout:
                shareHelper.shareCopy();
                break;
            }
        }

    };


    /**
     * Static, so it needs no activity instance; the handler is used only to route twitter image
     * downloads back.
     */
    public static void parseGetShare(Handler handler, String resultJson){
        if(resultJson != null && !"".equals(resultJson)){
            try {
            JSONObject js = new JSONObject(resultJson);
            // optInt returns 0 when "code" is absent, so such a reply takes the success branch;
            // any non-zero code is logged and the list is untouched.
            int code = js.optInt("code");
            js.optString("message");
            if(code == 0){
                JSONArray jsArray = js.optJSONArray("shares");
                // A missing or empty "shares" array keeps the previous list instead of clearing
                // it.
                if(jsArray != null && jsArray.length() > 0){
                    if(MyApplication.shareList == null){
                        MyApplication.shareList = new ArrayList<ShareBean>();
                    }
                    if(MyApplication.shareList.size() > 0){
                        MyApplication.shareList.clear();
                    }
                    // getString throws if any of the five keys is missing; the catch then stops
                    // parsing, leaving the entries added before the bad one in the list.
                    for(int i = 0; i < jsArray.length(); i++){
                        ShareBean shareBean = new ShareBean();
                        JSONObject object = jsArray.getJSONObject(i);
                        String type = object.getString("type");
                        shareBean.setType(type);
                        String title = object.getString("title");
                        shareBean.setTitle(title);
                        String desc = object.getString("desc");
                        shareBean.setDesc(desc);
                        String thumb = object.getString("thumb");
                        shareBean.setImgUrl(thumb);
                        String url = object.getString("url");
                        shareBean.setUrl(url);
                        
                        // The list holds this same object, so the image name set below is visible
                        // through the list.
                        MyApplication.shareList.add(shareBean);
                        
                        if(thumb != null && !"".equals(thumb)){
                            if (TYPE_TWITTER.equals(type)) {
                                // Keeps the text after the last slash: "a/b/pic.png" gives
                                // lastIndexOf 3, so "pic.png"; with no slash, lastIndexOf is -1
                                // and the whole thumb is used.
                                String imageName = thumb.substring(thumb.lastIndexOf("/")+1, thumb.length());
                                shareBean.setImageName(imageName);
                                boolean isExists = FileUtils.imageExists(imageName);
                                // A download starts only when the file is missing, so a saved
                                // image is not fetched again.
                                if(!isExists){
                                    ApiClient.downloadShareImage(handler, MSG_GET_SHARE_PHOTO, shareBean);
                                }
                            }
                        }
                    }
                    Logger.info("ShareActivity", "获取分享配置接口成功 MyApplication.shareList="+MyApplication.shareList);
                }
            }else{
                Logger.info("ShareActivity", "parseGetShare 获取分享配置接口失败1");
            }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("ShareActivity", "parseGetShare 获取分享配置接口失败2");
            }
        }
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
