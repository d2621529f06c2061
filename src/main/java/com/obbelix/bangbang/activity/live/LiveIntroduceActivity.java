package com.obbelix.bangbang.activity.live;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.live.LiveLog;
import com.obbelix.util.ToastUtil;

@SuppressLint("SetJavaScriptEnabled")
public class LiveIntroduceActivity extends BaseActivity3 implements
		View.OnClickListener {

	/**
	 * 界面显示模式
	 */
	private static final int LOADING = 0;
	/**
	 * LOADING and NO_NETWORK are the only values showState handles; any other value leaves every
	 * view unchanged.
	 */
	private static final int NO_NETWORK = 1;

	private WebView webView; // 浏览器控件
	private BeatLoadingView loadingView; // 加载控件
	private LinearLayout noNetworkLayout; // 无网络模块
	private FrameLayout videoFullView;
	/**
	 * Holds the full-screen video view while it sits inside videoFullView, otherwise null;
	 * hasCustomView and onHideCustomView both test this null.
	 */
	private View customView = null;
	/**
	 * Set by WebClient.onReceivedError; once true, onBackPressed ends the activity with RESULT_OK
	 * instead of the default back handling.
	 */
	private boolean pageError = false; // 加载页面是否出错

	/**
	 * Read from the Intent in onCreate; when true, the live link returns RESULT_OK and takes
	 * precedence over isBanned.
	 */
	private boolean isOpen = false;

	private boolean isBanned = false;

	private CustomChromeClient chromeClient;

	/**
	 * Format template with one %d; onCreate overwrites it with the formatted string, so free = 3
	 * yields "...live-intro.html?free=3" and later reloads reuse that finished URL.
	 */
	private String url = ApiUrls.getH5BaseUrl()
			+ "live-intro.html?free=%d";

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


	/**
	 * Switches to the loading state before requesting, so a retry from the no-network layout hides
	 * that layout first; used at startup and from onClick.
	 */
	private void loadPage() {
		showState(LOADING);
		webView.loadUrl(url);
	}

	private void showBannedDialog() {
		if (isPageFinishing()) {
			return;
		}
		// Closes any dialog held in the inherited dialog field before it is replaced by the new
		// one.
		dismissDialog(false);
		dialog = new ObbelixDialog(this, "\u63d0\u793a",
				"\u5df2\u8fde\u7eed\u53d6\u6d88\u591a\u6b21\uff0c\u7b54\u7591\u529f\u80fd\u88ab\u9501\u5b9a\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", true);
		dialog.show();
		dialog.setAutoDismiss(true);
		dialog.setPositiveText("\u597d\uff0c\u6211\u77e5\u9053\u4e86");
		dialog.setPositiveListener(new BannedDialogListener(this));
	}

	/**
	 * Shown when the live link is tapped while both isOpen and isBanned are false.
	 */
	private void showRegionDialog() {
		if (isPageFinishing()) {
			return;
		}
		dismissDialog(false);
		dialog = new ObbelixDialog(this, "\u5f53\u524d\u57ce\u5e02\u6682\u672a\u5f00\u653e",
				"\u76ee\u524d\u53ea\u5f00\u653e\u4e86\u90e8\u5206\u5730\u533a\uff0c\u60f3\u4f18\u5148\u4f53\u9a8c\uff1f", false);
		dialog.show();
		// Not cancelable, so the dialog stays up until one of its two buttons is pressed and its
		// listener runs.
		dialog.setCancelable(false);
		dialog.setAutoDismiss(true);
		dialog.setNegativeText("\u7b97\u4e86");
		dialog.setPositiveText("\u6211\u8981\u4f18\u5148\u7528");
		dialog.setPositiveListener(new RegionDialogPositiveListener(this));
		dialog.setNegativeListener(new RegionDialogNegativeListener(this));
	}

	public boolean hasCustomView(){
		return customView != null;
	}
	
	public void hideCustomView(){
		chromeClient.onHideCustomView();
	}


	@Override
	public boolean isSwipeBackEnabled() {
		return false;
	}

	/**
	 * Checks in a fixed order: page history first, then the load-error exit, then a full-screen
	 * video, then the default; so with history present, back navigates the page even while a video
	 * is full screen.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (pageError) {
			setResult(RESULT_OK);
			finish();
		} else if(hasCustomView()){
			hideCustomView();
		}else {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		titleBar.setTitleBarText("\u7b54\u7591\u4ecb\u7ecd");

		// Missing extras default to free = 0 and both flags false, which makes the live link open
		// the region dialog.
		int free = this.getIntent().getIntExtra("live_free", 0);
		isOpen = this.getIntent().getBooleanExtra("is_open", false);
		isBanned = this.getIntent().getBooleanExtra("is_banned", false);
		url = String.format(url, free);
		LiveLog.e("LiveIntroduceActivity url:" + url);
		// 初始化模块
		noNetworkLayout = (LinearLayout) findViewById(R.id.active_no_network_layout);
		noNetworkLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.active_webView);
		videoFullView = (FrameLayout) findViewById(R.id.video_fullView);
		loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
		loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
		loadingView.showLoading();
		// 支持视频播放
		chromeClient = new CustomChromeClient();
		webView.setWebChromeClient(chromeClient);
		// 设置WebViewClient
		webView.setWebViewClient(new WebClient());
		// 设置webView属性
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setAppCacheEnabled(true); // 开启应用程序的缓存
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持window.open
		// 设置缓存模式：不使用缓存，只从网络获取
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This later call overrides the earlier setAppCacheEnabled(true), so the app cache ends up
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
		// webView is cleared after destroy, so the null checks in onPause and onResume skip a
		// destroyed view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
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
			// Hides the page and loader and shows the tappable no-network layout, then marks the
			// error for onBackPressed.
			showState(NO_NETWORK);
			pageError = true;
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
			if (url != null && url.startsWith("obbelix://live")) {
				if (isOpen) {
					// 点击按钮统计
					StatisticsUtil.reportEvent(getApplicationContext(), "100243",
							null);
					setResult(RESULT_OK);
					finish();
				} else if(isBanned){
					showBannedDialog();
				} else {
					showRegionDialog();
				}
				result = true;
			} else {
				// Any other URL gets the default WebViewClient behaviour.
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

	}

	/**
	 * Shows HTML5 full-screen video by placing the WebView's custom view in videoFullView and
	 * hiding the page and title bar, restoring them on hide.
	 */
	class CustomChromeClient extends WebChromeClient {

		/**
		 * Callback from the last accepted onShowCustomView; onHideCustomView uses it to tell the
		 * WebView the view is gone.
		 */
		private CustomViewCallback customViewCallback = null;

		@Override
		public View getVideoLoadingProgressView() {
			// Returns an empty FrameLayout filling its parent as the placeholder while a video
			// loads.
			FrameLayout frameLayout = new FrameLayout(
					getApplicationContext());
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Returns when no view is shown, so a second hide call from the back key or the
			// WebView does nothing.
			if (customView == null) {
				return;
			}
			customView.setVisibility(View.GONE);
			videoFullView.removeView(customView);
			customView = null;
			videoFullView.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
			titleBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			webView.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			// A show request while a view is already displayed is answered at once through the new
			// callback and customView is reset to null.
			if (customView != null){
				callback.onCustomViewHidden();
				customView = null;
			} else {
				videoFullView.addView(view);
				customView = view;
				customViewCallback = callback;
				videoFullView.setVisibility(View.VISIBLE);
			}
		}
	}
	

	/** The locked student closes the notice and leaves the introduction. */
	static class BannedDialogListener implements DialogInterface.OnClickListener {
		private final LiveIntroduceActivity activity;

		BannedDialogListener(LiveIntroduceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Finishes without setting a result, unlike the isOpen path.
			activity.finish();
		}
	}

	/** The student asks to be among the first in the city: the wish is noted. */
	static class RegionDialogPositiveListener implements DialogInterface.OnClickListener {
		private final LiveIntroduceActivity activity;

		RegionDialogPositiveListener(LiveIntroduceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			ToastUtil.showText(activity, "\u6536\u5230\uff01\u7533\u8bf7\u6570\u591a\u7684\u57ce\u5e02\u6211\u4eec\u4f1a\u5148\u5f00\u653e~");
			// Records the request as a user event; the activity stays open.
			UserEventHandler.addEvent(new UserEvent("live_not_open_try"));
		}
	}

	/**
	 * Records the refusal as a user event, then closes the dialog; the activity stays open.
	 */
	static class RegionDialogNegativeListener implements DialogInterface.OnClickListener {
		private final LiveIntroduceActivity activity;

		RegionDialogNegativeListener(LiveIntroduceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			UserEventHandler.addEvent(new UserEvent("live_not_open_cancel"));
			dialog.dismiss();
		}
	}
}
