/*
 * Shows the signed-in user's order page inside an embedded WebView. onCreate sets the layout, then
 * initWebView configures the view and its two clients. If the network is up, it shows a loading
 * dialog and loadOrdersUrl requests the order page with an optional language query and a bearer
 * token header. The chrome client dismisses the dialog once progress passes 50. The view client
 * keeps link navigation inside the WebView and swaps in a bundled error page when a load fails.
 */
package com.torvavel.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvavel.vpn.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppUtils;

public class MyOrdersActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setTransparentStatusBar(this);
		setContentView(R.layout.my_order_activity);
		initWebView();
	}

	/**
	 * Must run after setContentView, because it looks up help_web in that layout; mWebView set
	 * here is then used by loadOrdersUrl and by both client callbacks.
	 */
	void initWebView() {
		mWebView = (WebView) findViewById(R.id.help_web);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE sends every load to the network, so the order list is not served from a
		// cached copy.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("utf-8");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs 0 to 100, so this can fire several times per load (for example at
				// 60, 80 and 100), calling dismissProgressDialog each time and dismissing before
				// the page fully finishes.
				if (newProgress > 50) {
					AppUtils.dismissProgressDialog();
					Rect r = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					int statusBarHeight = r.top;
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels;
					int screenHeight = dm.heightPixels;
					mWebView.requestFocus();
				}
			}

		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps navigation in this WebView; these
				// follow-up loads carry no extra headers, unlike the first load in loadOrdersUrl.
				view.loadUrl(url);
				view.requestFocus();
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				try {
					if (mWebView != null) {
						mWebView.loadUrl("file:///android_asset/error.html");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// With no network, no request is made and no progress dialog is shown.
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showNetworkDisabledDialog(this);
		} else {
			AppUtils.showProgressDialog(this,
					AppUtils.getString(R.string.loading), true);
			loadOrdersUrl();
		}
	}

	/**
	 * With language "en" the url becomes baseUrl + "/account/order?language=en"; a null or empty
	 * language adds no query.
	 */
	void loadOrdersUrl() {

		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(ApiClient.baseUrl);
			strBuffer.append("/account/order");

			String language = AppUtils
					.getLocale(MyApplication.getContext());
			if (language != null && language.length() > 0) {
				strBuffer.append("?language=" + language);
			}

			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Authorization",
					"bearer " + MyApplication.getToken());

			mWebView.loadUrl(strBuffer.toString(), extraHeaders);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only btn_back acts, finishing the activity; any other id is ignored.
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
