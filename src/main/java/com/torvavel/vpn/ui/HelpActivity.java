/*
 * Builds the help screen once in onCreate and loads a page from the app's assets into the WebView.
 * Its only other code is the title bar's back button, which closes the screen.
 */
package com.torvavel.vpn.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvavel.vpn.R;

import unnamed.AppUtils;

/**
 * Shows the help page from the app's assets in a WebView.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setTransparentStatusBar(this);
		// The my_order_activity layout must contain title_tv and help_web. If either is missing,
		// findViewById returns null and the next lines throw.
		setContentView(R.layout.my_order_activity);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.help_title);
		WebView webView = (WebView) findViewById(R.id.help_web);
		webView.loadUrl("file:///android_asset/help.html");
	}

	/**
	 * Only btn_back acts, by finishing this screen. Clicks from any other view id are ignored.
	 */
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
