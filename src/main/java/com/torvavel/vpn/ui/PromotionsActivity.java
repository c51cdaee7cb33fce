/*
 * Lets the user type a promo code and redeem it, and opens the free-premium screen from a tips
 * row. The apply button is enabled only while the input is non-empty. Tapping it shows a progress
 * dialog and calls ApiClient.redeemCoupon with what 1, whose reply messageHandler routes to
 * handlePremiumResult. On success that marks the user premium, stores the reply in preferences,
 * broadcasts action_purchase_vip and requests premium status with MSG_APPLY_RESULT. That reply
 * goes to savePremiumStatus, after which the activity toasts the saved message and finishes. The
 * tips row is shown only when the app config's promo flag is "1".
 */
package com.torvavel.vpn.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.vpn.R;
import com.torvavel.vpn.ui.bean.ShareCodeBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.Logger;
import unnamed.PreferenceUtils;

/**
 * 领取优惠码界面
 */
@SuppressLint("NewApi")
public class PromotionsActivity extends BaseActivity {
	/**
	 * These what values select a branch in messageHandler; MSG_PARSE_RESULT equals the 1 passed to
	 * redeemCoupon.
	 */
	final int MSG_SHARE_CODE_RESULT = 1003;
	final int MSG_APPLY_RESULT = 1004;
	private static final int MSG_PARSE_RESULT = 1;
	TextView promoTitleView;
	TextView promoSubtitleView;
	TextView promoHintView;
	TextView applyButton = null;
	private EditText codeInput = null;
	private LinearLayout promoTipsLayout = null;

	public final String defaultIsPremium = "0";
	public final String defaultPurchaseType = "0";
	public final String defaultUsingCounter = "5";

	public boolean applyInProgress = false;
	/**
	 * Holds the server message from the last redeem reply, set in handlePremiumResult and toasted
	 * when MSG_APPLY_RESULT arrives; while empty, no toast is shown.
	 */
	String message = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.setTransparentStatusBar(this);

		setContentView(R.layout.promotions_view);
		initViews();
	}

	void initViews() {
		codeInput = (EditText) findViewById(R.id.verification_code_edt);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (codeInput.getText() != null
						&& codeInput.getText().length() > 0) {
					applyButton.setEnabled(true);
				} else {
					applyButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		applyButton = (TextView) findViewById(R.id.apply_btn);
		applyButton.setEnabled(false);
		promoTipsLayout = (LinearLayout) findViewById(R.id.layout_promo_tips);
		// A null config, or any promo value other than "1", hides the tips row.
		if (MyApplication.config != null) {
			String promo = MyApplication.config.getPromo();
			if ("1".equals(promo)) {
				promoTipsLayout.setVisibility(View.VISIBLE);
			} else {
				promoTipsLayout.setVisibility(View.GONE);
			}
		} else {
			promoTipsLayout.setVisibility(View.GONE);
		}
	}

	public void OnClickBar(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.apply_btn:

			try {
				String enteredCode = codeInput.getText().toString();
				if (!TextUtils.isEmpty(enteredCode)) {

					// Without a token, a login broadcast is requested, but the redeem request
					// below is still sent.
					if (TextUtils.isEmpty(MyApplication.getToken())) {
						MainActivity.requestLoginBroadcast();
					}
					AppUtils.showProgressDialog(this,
							AppUtils.getString(R.string.loading), true);
					ApiClient
							.redeemCoupon(messageHandler, 1, enteredCode);
					MobclickAgent.onEvent(this, "promotions_apply_click");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.layout_promo_tips:
			try {
				openFreePremium();
				MobclickAgent.onEvent(this, "promotions_to_share_click");
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * A Handler built without a Looper binds to the constructing thread, here the main thread
	 * during activity construction, so handleMessage can touch views and show toasts.
	 */
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PARSE_RESULT:
				try {
					handlePremiumResult(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case MSG_SHARE_CODE_RESULT: {
				AppUtils.dismissProgressDialog();
				String content = "";
				// A null obj becomes an empty string, so applyShareCode always gets a non-null
				// argument.
				if (msg.obj != null) {
					content = msg.obj.toString();
				} else {
					content = "";
				}

				applyShareCode(content);

			}
				break;

			case MSG_APPLY_RESULT:
				AppUtils.dismissProgressDialog();

				// Only arg1 200 with a non-empty body saves the status; every MSG_APPLY_RESULT
				// still toasts any message and finishes the activity.
				if (msg.arg1 == 200) {
					if (msg.obj != null && !"".equals(msg.obj)) {
						savePremiumStatus(msg.obj.toString());
					} else {
						Logger.info(
								"MainActivity",
								"获取用户的用户组与付费状态失败  ErrorCode=0x26");
					}
				}
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(PromotionsActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}

				finish();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * The reply must have "code" and "message", or getString throws and the catch below only
	 * dismisses the dialog. For {"code":"0","message":"ok","expire":"12345"}, isVip becomes true
	 * and expireTimestamp becomes 12345. A non-numeric expire throws after isVip is already set.
	 */
	void handlePremiumResult(Message msg) throws JSONException {
		String json = "";
		try {

			json = msg.obj.toString();
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			message = jsonObject.getString("message");

			if ("0".equals(code)) {
				MyApplication.isVip = true;
				String expire = jsonObject.optString("expire");
				MyApplication.expireTimestamp = Long.valueOf(expire);
				// The whole reply plus is_premium "1" is stored under "premium"; the dialog stays
				// up until the MSG_APPLY_RESULT reply.
				jsonObject.put("is_premium", "1");
				jsonObject.put("expire", expire);
				PreferenceUtils.putString("premium", jsonObject.toString());
				Intent intent = new Intent();
				intent.setAction("action_purchase_vip");
				sendBroadcast(intent);
				ApiClient.getPremium(messageHandler, MSG_APPLY_RESULT);
			} else {
				AppUtils.dismissProgressDialog();
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(PromotionsActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			AppUtils.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * optInt returns 0 for a missing "code", so such a reply takes the success path. The local
	 * message shadows the field, so the toast text is unchanged here.
	 */
	public void savePremiumStatus(String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.optInt("code");
			String message = jsonObject.optString("message");

			if (code == 0) {
				JSONObject premiumObject = new JSONObject();
				String isPremium = jsonObject.optString("is_premium");
				MyApplication.vipType = jsonObject.optString("purchase_type");
				String group = jsonObject
						.optString("group");
				int server_time = jsonObject.optInt("server_time");
				int using_counter = jsonObject.optInt("using_counter");
				MyApplication.vipStartTime = server_time;
				MyApplication.vipEndTime = using_counter;
				// Stores the current time in epoch seconds.
				MyApplication.trialEndTime = System.currentTimeMillis() / 1000L;

				String expire = jsonObject.optString("expire");

				// is_premium "0" clears isVip and "1" sets it with expire. Any other value leaves
				// isVip as it was but is still stored.
				if ("0".equals(isPremium)) {
					MyApplication.isVip = false;

				} else if ("1".equals(isPremium)) {
					MyApplication.isVip = true;
					MyApplication.expireTimestamp = Long.valueOf(expire);
					premiumObject.put("expire", expire);
				}

				premiumObject.put("is_premium", isPremium);
				premiumObject.put("group", group);
				premiumObject.put("purchase_type", MyApplication.vipType);

				if (premiumObject != null && premiumObject.length() > 0) {
					// Overwrites the "premium" entry written earlier by handlePremiumResult.
					PreferenceUtils.putString("premium", premiumObject.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null bean does nothing. Code "0" stores the coupon and opens FreePremiumActivity; any
	 * other code toasts the bean's message if present.
	 */
	public void applyShareCode(String content) {

		try {

			MyApplication myApp = (MyApplication) this.getApplication();
			ShareCodeBean shareCodeBean = myApp.parseShareCode(content);

			if (shareCodeBean != null) {
				if ("0".equals(shareCodeBean.getCode())) {
					MyApplication.couponCode = shareCodeBean
							.getCoupon();
					Intent intent = new Intent();
					intent.setClass(PromotionsActivity.this,
							FreePremiumActivity.class);
					startActivity(intent);

				} else {
					if (!TextUtils.isEmpty(shareCodeBean.getMessage())) {
						Toast.makeText(PromotionsActivity.this,
								shareCodeBean.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens FreePremiumActivity directly, leaving couponCode unchanged.
	 */
	public void openFreePremium() {
		Intent intent = new Intent();
		intent.setClass(PromotionsActivity.this, FreePremiumActivity.class);
		startActivity(intent);
	}

}
