/*
 * Shows the user's reward coupon code and lets them open the share screen to invite others. On
 * creation it displays the coupon cached in MyApplication.couponCode. If none is cached it
 * requests one through ApiClient.getCoupon, and the reply comes back to mHandler as msgCoupon,
 * where handleCouponResponse stores and displays it. Tapping apply opens ShareActivity at once
 * when MyApplication.currentShare already has a description. Otherwise it fetches the invite
 * details through ApiClient.getInviteCode, whose msgShare reply handleShareResponse caches before
 * opening the share screen. Both caches live in static application fields, so later visits in the
 * same process skip these requests.
 */
package com.torvavel.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ShareBean;
import com.torvavel.vpn.ui.bean.ShareCodeBean;
import com.torvavel.vpn.ui.customview.NewTextView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.Logger;

public class FreePremiumActivity extends BaseActivity {
    public static final String ORDER_ID_KEY = "order_id_key";


    /**
     * Message ids passed to ApiClient and matched in mHandler to tell the invite-code reply apart
     * from the coupon reply.
     */
    final int msgShare = 1003;
    final int msgCoupon = 34;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgShare:
                    AppUtils.dismissProgressDialog();
                    // A null reply becomes an empty string, which handleShareResponse ignores;
                    // only the dialog dismissal takes effect.
                    String jsonInvite = "";
                    if (msg.obj != null)
                        jsonInvite = msg.obj.toString();

                    handleShareResponse(jsonInvite);
                    break;
                case msgCoupon:
                    try {
                        AppUtils.dismissProgressDialog();
                        String jsonCoupon = "";
                        if (msg.obj != null)
                            jsonCoupon = msg.obj.toString();
                        if (!TextUtils.isEmpty(jsonCoupon)) {
                            handleCouponResponse(jsonCoupon);
                        } else {
                            // An empty coupon reply returns without calling super.handleMessage;
                            // the progress dialog has already been dismissed by then.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public NewTextView couponView;
    public Button applyButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.free_premium_view);

        //设置状态栏透明
            AppUtils.setTransparentStatusBar(this);

        initCouponView();// 初始化奖励码

        initData();
    }

    /**
     * 初始化奖励码
     */
        private void initCouponView() {
        try {
            couponView = (NewTextView) findViewById(R.id.verification_code_txt);
            // Selectable text lets the user copy the coupon code.
            couponView.setTextIsSelectable(true);
                // Shows the cached code; when it is empty, initData requests one and
                // handleCouponResponse later updates this view.
                couponView.setText(MyApplication.couponCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求网络数据
     */
    public void initData() {

        try {

            Logger.info("PayTypeActivity","-------------------------------分割线-------------------------------------------");
            Logger.info("PayTypeActivity","初始化数据  有效期="+MyApplication.expireTimestamp);

            /**加载premium缓存*/
            MainActivity.loadPremiumCache();


            // The coupon is requested only while no code is cached, so reopening this screen in
            // the same process reuses it.
            if (TextUtils.isEmpty(MyApplication.couponCode)) {
                requestCoupon();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles both the back button and the apply button, told apart by view id.
     */
    public void OnClickBar(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.apply_btn: {
                try {
                    if (MyApplication.currentShare != null && !TextUtils.isEmpty(MyApplication.currentShare.getDesc())) {
                        openShareActivity();

                    } else {
                        AppUtils.showProgressDialog(FreePremiumActivity.this, AppUtils.getString(R.string.loading), true);
                        ApiClient.getInviteCode(mHandler, msgShare);
                    }

                    // The Umeng event is logged on every apply tap, whether the share was cached
                    // or has to be fetched.
                    MobclickAgent.onEvent(FreePremiumActivity.this, "freePremium_to_share_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            default:
                break;
        }
    }


    /**
     * 请求奖励码
     */
    public void requestCoupon() {
        // Without a token a login broadcast is sent, but the coupon request below still goes out
        // at once without waiting for the login.
        if (TextUtils.isEmpty(MyApplication.getToken())) {
            MainActivity.requestLoginBroadcast();
        }

        AppUtils.showProgressDialog(FreePremiumActivity.this, AppUtils.getString(R.string.loading), true);
        ApiClient.getCoupon(mHandler, msgCoupon);
    }

    public void handleCouponResponse(String coupon) {
        ShareCodeBean bean = ((MyApplication) getApplication()).parseShareCode(coupon);
        if (bean != null) {
            // The code is compared as the string "0". On success the coupon is cached app-wide and
            // shown; otherwise the server message, if any, is toasted. A null bean does nothing.
            if ("0".equals(bean.getCode())) {
                MyApplication.couponCode = bean.getCoupon();
                couponView.setText(MyApplication.couponCode);
            } else if (!TextUtils.isEmpty(bean.getMessage())) {
                Toast.makeText(FreePremiumActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 处理分享返回的json
     *
     * @param response
     */
    public void handleShareResponse(String response) {
        try {

            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                // On code "0" MyApplication.currentShare is replaced once every field is read, so
                // later taps skip the request. A missing key throws and is caught below, so no
                // share screen opens and the old share stays.
                if ("0".equals(jsonObject.getString("code"))) {

                    ShareBean share = new ShareBean();
                    share.setTitle(jsonObject.getString("title"));
                    share.setDesc(jsonObject.getString("description"));
                    String imageURI = jsonObject.getString("image");
                    share.setImgUrl(imageURI);
                    share.setUrl(jsonObject.getString("url"));
                    MyApplication.currentShare = share;

                    openShareActivity();

                } else if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开分享页面
     */
    public void openShareActivity() {
        Intent intent = new Intent();
        intent.setClass(FreePremiumActivity.this, ShareActivity.class);
        // Tells ShareActivity that it was opened from this screen.
        intent.putExtra(ShareActivity.EXTRA_FROM_ACTIVITY, ShareActivity.FROM_FREE_PREMIUM);
        startActivity(intent);

    }


}
