/*
 * Builds the account screen once in onCreate from the static VIP state in MyApplication. Nothing
 * refreshes the text while the screen is open, and the back button closes it.
 */
package com.torvavel.vpn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvavel.vpn.R;

import unnamed.AppUtils;
import unnamed.DateUtils;

/**
 * Shows the account's VIP state and its expiry, as MyApplication holds them.
 */
public class MyAccountActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setTransparentStatusBar(this);
		setContentView(R.layout.my_account_activity);
		TextView stateView = (TextView) findViewById(R.id.account_state_tv);
		// Both conditions are needed, so a VIP whose expiry is not above 0 (the default is -1)
		// shows as free. The expiry is in seconds and is multiplied by 1000 to give milliseconds.
		// For example, 1000 becomes 1000000.
		if (MyApplication.isVip && MyApplication.expireTimestamp > 0) {
			stateView.setText(getString(R.string.account_vip_until, DateUtils.formatTime(MyApplication.expireTimestamp * 1000, "yyyy-MM-dd HH:mm")));
		} else {
			stateView.setText(R.string.account_free);
		}
	}

	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
