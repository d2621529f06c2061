/*
 * Shows one of two web pages in a WebView, chosen by the url_type intent extra (default 1). Type 1
 * loads a fixed agreement page under the user-protocol title, and type 2 loads the coupon rules
 * page built from the API base URL. onCreate binds the views and then configures the WebView,
 * which reads the extra and starts loading while the loading view is shown. onReload repeats the
 * load for the stored type, and any other type loads nothing.
 */
package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.views.BeatLoadingView;

/**
 * 用户协议页
 *
 */
public class UserProtocolActivity extends BaseActivity3 implements
		BeatLoadingView.OnReloadListener {

	/**
	 * Built once when the class loads, from the base URL returned at that moment.
	 */
	private static final String couponRulesUrl = ApiUrls.getBaseUrl() +"h5/rules-of-coupons.html";
	
	WebView webView;
	BeatLoadingView loadingView;

	/**
	 * Kept from the intent so that onReload loads the same page again.
	 */
	private int urlType;

	Handler handler = new ProtocolHandler(this);

	@Override
	public boolean isSwipeBackEnabled() {
		return false;
	}

	/**
	 * Sets the title, starts the load and shows the loading indicator. Types other than 1 and 2
	 * leave the title, WebView and loading view unchanged.
	 */
	private void loadPage(int type) {
		switch (type) {
		case 1:
			titleBar.setTitleBarText(getResources().getString(
					R.string.activity_title_user_protocol));
			webView.loadUrl("http://protocol.example/recharge-agreement.html");
			webView.setVisibility(View.VISIBLE);
			loadingView.showLoading();
			break;
		case 2:
			titleBar.setTitleBarText("卡券规则");
			webView.loadUrl(couponRulesUrl);
			webView.setVisibility(View.VISIBLE);
			loadingView.showLoading();
			break;

		default:
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages are fetched from the network rather than taken from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new ProtocolWebViewClient(this));
		// The page type is read only after the client is set above, so the first load already goes
		// through that client.
		Intent intent = getIntent();
		urlType = intent.getIntExtra("url_type", 1);
		loadPage(urlType);
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.user_protocol_webView);
		loadingView = (BeatLoadingView) findViewById(R.id.user_protocol_loading);
		loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
		loadingView.setOnReloadListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		// bindViews must come first, because setupWebView and loadPage use webView and
		// loadingView.
		bindViews();
		setupWebView();
	}

	@Override
	public void onReload() {
		loadPage(urlType);
	}
}
