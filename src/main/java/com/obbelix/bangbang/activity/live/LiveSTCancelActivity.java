/*
 * Loads an H5 feedback page for one order, built from the user id, teacher id and order id in the
 * Intent, and lets the page close the activity through a JavaScript bridge. WebClient switches
 * between the loading and no-network views through showState and sets loadError, which
 * onBackPressed reads to finish with RESULT_OK. Tapping the no-network layout reloads the same
 * URL. JsBridge.finishActivity, called by page script, shows a toast and finishes the activity.
 */
package com.obbelix.bangbang.activity.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.live.LiveLog;

/**
 * 学生答疑取消页
 */
public class LiveSTCancelActivity extends BaseActivity3 implements
		View.OnClickListener {

	/**
	 * 界面显示模式
	 */
	private static final int LOADING = 0;
	private static final int NO_NETWORK = 1;

	private WebView webView; // 浏览器控件
	private BeatLoadingView loadingView; // 加载控件
	private LinearLayout noNetworkLayout; // 无网络模块
	/**
	 * Set by WebClient.onReceivedError; once true, the back key finishes with RESULT_OK.
	 */
	private boolean loadError = false; // 加载页面是否出错

	/**
	 * Three %s placeholders; uid "12", teacherId 7, orderId "a1" give
	 * "...uid=12&teacherId=7&orderId=a1", and a missing string extra is written as "null".
	 */
	private String url = ApiUrls.getH5BaseUrl()
			+ "h5/feed-live-stu.html?uid=%s&teacherId=%s&orderId=%s";

	/**
	 * 设置显示状态
	 * 
	 * @param state
	 */
	private void showState(int state) {
		switch (state) {
		case LOADING:
			webView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			loadingView.showLoading();
			break;
		case NO_NETWORK:
			webView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void loadPage() {
		showState(LOADING);
		webView.loadUrl(url);
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Page history is consumed before the error exit and the default back behaviour.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (loadError) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_no_network_layout: // 网络出错，点击重新加载
			loadPage();
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		titleBar.setTitleBarText("\u7528\u6237\u53cd\u9988");

		String uid = this.getIntent().getStringExtra("live_uid");
		// A missing teacher id defaults to 0; %s formats the int as its decimal text.
		int teacherId = this.getIntent().getIntExtra("live_teacherid", 0);
		String orderId = this.getIntent().getStringExtra("live_orderid");
		url = String.format(url, uid, teacherId, orderId);
		LiveLog.e("LiveSTCancelActivity url:" + url);
		// 初始化模块
		noNetworkLayout = (LinearLayout) findViewById(R.id.active_no_network_layout);
		noNetworkLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.active_webView);

		loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
		loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
		loadingView.showLoading();
		// 设置WebViewClient
		webView.setWebViewClient(new WebClient());
		// H5页面与Android进行交互
		webView.addJavascriptInterface(new JsBridge(this),
				"LiveSTCancelActivity");

		// 设置webView属性
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setAppCacheEnabled(true); // 开启应用程序的缓存
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持window.open
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This later call overrides the earlier setAppCacheEnabled(true), leaving the app cache
		// disabled.
		settings.setAppCacheEnabled(false);// 不开启缓存
		settings.setBuiltInZoomControls(false); // 不启用内置变焦
		settings.setSupportZoom(false); // 不支持变焦
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true); // 内容过大时自适应大小
		loadPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * H5页面与Android进行交互
	 */
	public class JsBridge {
		/**
		 * The enclosing activity, passed in onCreate; finishActivity closes it.
		 */
		private Activity activity;

		public JsBridge(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Called from the page's script once feedback is submitted; the toast uses the application
		 * context.
		 */
		@JavascriptInterface
		public void finishActivity() {

			ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u6210\u529f\uff0c\u8c22\u8c22\u4f60\u5e2e\u52a9\u6211\u4eec\u6539\u8fdb");
			activity.finish();

		}
	}

	/**
	 * 设置Webview加载页面时所需监听的方法
	 */
	public class WebClient extends WebViewClient {

		/**
		 * 页面加载完成
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingView.setLoadingVisible(true); // 关闭loading页面
		}

		/**
		 * 页面加载出错
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showState(NO_NETWORK);
			loadError = true;
		}

		/**
		 * 证书错误时取消加载
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		/**
		 * 跳转浏览器页面
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			// No URL is intercepted; every link gets the default WebViewClient behaviour.
			result = super.shouldOverrideUrlLoading(view, url);
			return result;
		}

	}

}
