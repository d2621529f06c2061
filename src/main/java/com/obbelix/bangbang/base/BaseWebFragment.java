/*
 * Hosts an H5 page in a WebView and bridges it to native features. URL loads go through a matching
 * BasicSchemeExecutor or through customShouldOverrideUrlLoading, and the page reaches share,
 * scanCode, getLocation and openCamera through special URLs and the "obbelix" JavaScript
 * interface. Native results go back by loading javascript: URLs that call JSBridgeCB with the id
 * from the request's "cb" parameter, or JSBridgeDispatch with an event name. Several flows share
 * mutable fields: url and callbackId are overwritten by each request, and cameraBean, maxWidth,
 * maxHeight, quality and imageUri, set in openCamera, steer the later crop, compression and upload
 * in onActivityResult and onFragmentResult. Request codes tie each launched page or activity to
 * its branch in those two result handlers.
 */
package com.obbelix.bangbang.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.obbelix.bangbang.camera.model.CameraFromH5Bean;
import com.obbelix.bangbang.camera.model.UploadFromH5Bean;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.ui.CameraPublishFragment;
import com.obbelix.bangbang.camera.util.ImagePathUtil;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.utils.BasicSchemeExecutor;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.WebUrlTracker;
import com.obbelix.bangbang.config.Constants;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.bangbang.share.platform.ShareAction;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixUploadResponse;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;
import com.obbelix.res.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseWebFragment extends BaseLiveFragment implements
		CommBeatLoadingView.OnReloadListener, BottomShareDialog.OnShareListener {

	protected WebView webView;
	private WebChromeClient chromeClient;
	protected CommBeatLoadingView loadingView;
	private ProgressBar progressBar;

	private View customView = null;
	private FrameLayout videoFullView;

	/**
	 * Set when a load fails and cleared at each page start; while true, onPageFinished leaves the
	 * WebView hidden behind the error view.
	 */
	private boolean loadError;
	/**
	 * Set by the legacy onReceivedError and cleared at each page start; while true, the back key
	 * closes the page instead of trying history.
	 */
	private boolean errorPage = false;
	protected RelativeLayout classLiveRL;
	protected String url;// 记录当前请求的Url
	protected BottomShareDialog shareDialog;
	/**
	 * Flags for checkNetWorkAvailable: 0 reloads the recorded url, 1 shows the tap-to-reload error
	 * view.
	 */
	protected static final int NET_WORK_AVAILABLE = 0;
	protected static final int NET_WORK_NOT_AVAILABLE = 1; // 网络请求失败
	/**
	 * Request codes handled in onFragmentResult: 3003 reopens the holiday index after a successful
	 * upload, 3004 asks the page to refresh.
	 */
	public static final int OPEN_HOMEWORK_REQUEST_CODE = 3003;
	public static final int OPEN_HOMEWORK_REFRESH_REQUEST_CODE = 3004;

	/**
	 * Callback id read from the "cb" query parameter of the latest bridge request; share,
	 * sendUploadResult, sendCallbackCode and getLocation all overwrite it, so a newer request
	 * replaces the id of one not yet answered.
	 */
	private String callbackId;
	private String answerId;
	private int subjectId;
	private int liveSrc;
	protected String holidayIndexUrl;
	// H5调起相机时携带的参数
	private CameraFromH5Bean cameraBean;
	// 从H5接受图片参数
	private int maxWidth, maxHeight, quality;

	CommObbelixDialog confirmDialog;
	/**
	 * Page titles keyed by URL, filled in onReceivedTitle and reused in onPageStarted so the title
	 * bar updates before the new title arrives.
	 */
	private HashMap<String, String> titleMap = new HashMap<String, String>();
	/**
	 * Image the crop intent reads; set to the camera's output uri in openCamera or to a file uri
	 * from the gallery in the 2003 result.
	 */
	private Uri imageUri;
	/**
	 * Runs javascript: URLs queued with a 100 ms delay by onEventMainThread and
	 * LoadLocalCoverImageTask. Because it goes through loadUrl, the script string is tracked and
	 * becomes the recorded url. onDestroy removes pending messages.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String url=(String)msg.obj;
			loadUrl(url);
		}
	};

	public int getLiveSrc() {
		return liveSrc;
	}

	public void setLiveSrc(int liveSrc) {
		this.liveSrc = liveSrc;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	@Override
	protected String getPageCode() {
		return null;
	}

	/**
	 * Binds the layout's views and wires the WebView: three interface names are removed before
	 * BaseWebJavascript is exposed to page script as window.obbelix, then settings and both
	 * clients are installed. It must run before any load, since loadUrl and the clients use
	 * webView, progressBar and loadingView.
	 */
	@SuppressLint("JavascriptInterface")
	protected void initView(View view) {
		webView = (WebView) view.findViewById(R.id.comm_webview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxjavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		webView.addJavascriptInterface(new BaseWebJavascript(), "obbelix");
		setWebSetting(webView.getSettings());
		setWebViewClient();
		setWebChromeClient();

		classLiveRL = (RelativeLayout) view.findViewById(R.id.classlive_rl);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		progressBar.setVisibility(View.GONE);
		videoFullView = (FrameLayout) view.findViewById(R.id.video_fullView); // H5视频播放
		loadingView = (CommBeatLoadingView) view
				.findViewById(R.id.comm_web_loadview);// 统一加载
		loadingView.hideAllLoading();
		loadingView.setOnReloadListener(this);
		initTitleBar();
	}

	/**
	 * Hook for subclasses, called from onCreateView right after initView; empty here.
	 */
	protected void initData() {
	}

	/**
	 * JavaScript, DOM storage and geolocation are on, file access is off, and every load bypasses
	 * the cache. The user agent gets " xuebajun/" plus the app's version code appended, so pages
	 * can detect this client.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	protected void setWebSetting(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setGeolocationEnabled(true);
		settings.setUserAgentString(settings.getUserAgentString() + " xuebajun/"
				+ AppInfoUtils.getCurrentVersionCode(getApplicationContext()));
		settings.setSavePassword(false);
		settings.setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

	/**
	 * Each call builds a new client holding only a soft reference to this fragment, so the client
	 * checks for a cleared reference before touching fragment state. Subclasses may override this
	 * to supply their own client.
	 */
	protected WebViewClient getWebViewClient() {
		return new BaseWebViewClient(new SoftReference<BaseWebFragment>(this));
	}

	protected void setWebViewClient() {
		webView.setWebViewClient(getWebViewClient());
	}

	/**
	 * Lazily creates one chrome client and reuses it, so hideCustomView reaches the same instance
	 * that holds the fullscreen callback.
	 */
	protected WebChromeClient getWebChromeClient() {
		if (chromeClient == null) {
			chromeClient = new BaseWebChromeClient();
		}
		return chromeClient;
	}

	protected void setWebChromeClient() {
		webView.setWebChromeClient(getWebChromeClient());
	}

	/**
	 * Handles fullscreen video, load progress, titles, geolocation prompts and file pickers for
	 * the page.
	 */
	public class BaseWebChromeClient extends WebChromeClient {

		/**
		 * Callback of the fullscreen view currently shown; onHideCustomView notifies it so the
		 * WebView ends fullscreen playback.
		 */
		private CustomViewCallback myCallback = null;

		@Override
		public View getVideoLoadingProgressView() {
			FrameLayout loadingView = new FrameLayout(
					getApplicationContext());
			loadingView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return loadingView;
		}

		/**
		 * Grants location to every origin; the false last argument means the grant is not
		 * remembered, so this method is asked again next time.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			callback.invoke(origin, true, false);
		}

		/**
		 * Reverses onShowCustomView only when a custom view is showing, restoring the title bar
		 * and WebView; it is also reached from hideCustomView on the back key.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (customView != null) {
				customView.setVisibility(View.GONE);
				videoFullView.removeView(customView);
				customView = null;
				videoFullView.setVisibility(View.GONE);
				myCallback.onCustomViewHidden();
				obbelixTitleBarView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * Progress below 100 shows the bar and sets its value; at 100 the bar hides, so 40
		 * followed by 100 shows the bar at 40 and then hides it.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (View.GONE == progressBar.getVisibility()) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Shows the page title and caches it under the page URL for onPageStarted.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			getTitleBar().setTitleBarText(title);
			titleMap.put(view.getUrl(), title);
		}

		/**
		 * Hides the WebView and title bar and shows the video view inside videoFullView. If a view
		 * is already shown, the new request is ended at once through its own callback and the
		 * field is cleared, instead of adding a second view.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback myCallback) {
			super.onShowCustomView(view, myCallback);
			webView.setVisibility(View.INVISIBLE);
			obbelixTitleBarView.setVisibility(View.INVISIBLE);
			if (customView != null) {
				myCallback.onCustomViewHidden();
				customView = null;
				return;
			}
			videoFullView.addView(view);
			customView = view;
			this.myCallback = myCallback;
			videoFullView.setVisibility(View.VISIBLE);
		}

		/**
		 * These three openFileChooser overloads are not part of the public WebChromeClient API;
		 * older WebView versions call them by name for file inputs, and each forwards to openFile.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFile(uploadMsg);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			openFile(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFile(uploadMsg);
		}
	}

	// 加载页面并记录当前Url
	protected void loadUrl(String url) {
		// Blank URLs are ignored; otherwise the URL is tracked, loaded and stored in url, and
		// recordCurrWebUrl may also remember it as the holiday index.
		if (!StringUtil.isBlank(url)) {
			WebUrlTracker.track(ObbelixApplication.getInstance(), url);
			webView.loadUrl(url);
			recordCurrWebUrl(url);
		}
	}

	/**
	 * Routes navigation, reports load errors and toggles WebView visibility; all fragment access
	 * goes through the soft reference and is skipped once that reference is cleared.
	 */
	public class BaseWebViewClient extends WebViewClient {

		private SoftReference<BaseWebFragment> mBaseWebFragment;

		protected BaseWebViewClient(
				SoftReference<BaseWebFragment> baseWebFragment) {
			mBaseWebFragment = baseWebFragment;
		}

		public SoftReference<BaseWebFragment> getBaseWebFragment() {
			return mBaseWebFragment;
		}

		/**
		 * Returns true, meaning handled here, whenever the fragment and URL are present: a
		 * matching BasicSchemeExecutor runs for bridge URLs, otherwise
		 * customShouldOverrideUrlLoading decides. Only a missing fragment or URL falls back to the
		 * default behavior.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseWebFragment fragment = mBaseWebFragment.get();
			BBLog.d("BaseWebView", "shouldOverrideUrlLoading==" + url);
			boolean result = true;
			if (fragment == null || url == null) {
				result = super.shouldOverrideUrlLoading(view, url);
			} else {
				BasicSchemeExecutor schemeExecutor = BasicSchemeExecutor
						.findSchemeExecutor(url);
				if (schemeExecutor != null) {
					schemeExecutor.execute(fragment);
				} else {
					customShouldOverrideUrlLoading(view, url);
				}
			}
			return result;
		}

		@Override
		public void onReceivedClientCertRequest(WebView view,
				ClientCertRequest request) {
			BBLog.e("onReceivedClientCertRequest",
					"onReceivedClientCertRequest:" + request.toString());
			super.onReceivedClientCertRequest(view, request);
		}

		/**
		 * Every certificate error cancels the load, and no prompt is shown.
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError sslError) {
			BBLog.e("onReceivedSslError",
					"onReceivedSslError " + sslError.toString());
			sslErrorHandler.cancel();
		}

		/**
		 * Legacy error callback: stops and hides the WebView, shows the error view through
		 * checkNetWorkAvailable, and marks errorPage so the back key leaves the page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			BaseWebFragment fragment = mBaseWebFragment.get();
			view.stopLoading();
			view.setVisibility(View.GONE);
			if (fragment != null) {
				fragment.checkNetWorkAvailable(BaseWebFragment.NET_WORK_NOT_AVAILABLE);
				fragment.errorPage = true;
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		/**
		 * A new load clears both error flags and reuses a title cached for this URL, if there is
		 * one.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			view.setVisibility(View.VISIBLE);
			BaseWebFragment fragment = mBaseWebFragment.get();
			if (fragment != null) {
				fragment.loadError = false;
				fragment.errorPage = false;
				String title = fragment.titleMap.get(url);
				if (StringUtil.isNotBlank(title)) {
					fragment.getTitleBar().setTitleBarText(title);
				}
			}
		}

		/**
		 * The WebView is shown only if no error was flagged since the page started.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			BaseWebFragment fragment = mBaseWebFragment.get();
			if (fragment != null && !fragment.loadError
					&& fragment.webView != null) {
				fragment.webView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 检查网络调整等待视图控件
	 * 
	 * @param flag
	 */
	protected void checkNetWorkAvailable(int flag) {
		// Available: ends the loading state and reloads the recorded url directly on the WebView,
		// bypassing loadUrl's tracking. Not available: sets loadError, hides the progress bar and
		// WebView, and shows a tap-to-reload view whose tap reaches onReload.
		switch (flag) {
		case NET_WORK_AVAILABLE:
			loadingView.endLoading(true);
			if (!StringUtil.isBlank(url)) {
				webView.loadUrl(url);
			}
			break;
		case NET_WORK_NOT_AVAILABLE:
			loadError = true;
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			loadingView.setZeroStaticBackgroundClickAble(
					R.drawable.comm_location_fail, "网络好像不太好呀，点我刷新");
			break;
		}

	}

	/**
	 * Records the URL, then loads http and https URLs in place. Alipay URLs go to an external app,
	 * with a dialog offering the download page when that launch fails. Any other scheme is tried
	 * as an ACTION_VIEW intent, and a missing handler is only logged. The result is always true,
	 * though shouldOverrideUrlLoading ignores it.
	 */
	public boolean customShouldOverrideUrlLoading(WebView view, String url) {
		recordCurrWebUrl(url);
		// Needs an attached activity, since it is used for the intents and the dialog.
		final Activity context = getActivity();
		if (url.startsWith("http") || url.startsWith("https")) {
			view.loadUrl(url);
		} else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
			} catch (Exception e) {
				new AlertDialog.Builder(context)
						.setMessage("未检测到支付宝客户端，请安装后重试。")
						.setPositiveButton("立即安装",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Uri alipayUrl = Uri
												.parse("https://d.alipay.com");
										context.startActivity(new Intent(
												Intent.ACTION_VIEW, alipayUrl));
									}
								}).setNegativeButton("取消", null).show();
			}
		} else {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
			} catch (ActivityNotFoundException e) {
				BBLog.w("obbelix", e);
			}
		}
		return true;
	}

	/**
	 * Inflates without a parent, then runs initView before initData, so subclasses can rely on the
	 * views inside initData.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comm_fragment_comm_web,
				null);
		initView(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroyView, so CloseEvent is received only while
		// the view exists.
		EventBus.getDefault().register(this);
	}

	/**
	 * Null models are ignored.
	 */
	protected void share(ShareModel model) {
		if (model == null) {
			return;
		}
		showShareDialog(model);
	}

	/**
	 * Handles a share bridge URL: the "data" query parameter holds a ShareModel as JSON, and "cb"
	 * holds the callback id that sendCallbackStatus later answers. A parse failure is only logged,
	 * and no dialog appears.
	 */
	public void share(String shareUrl) {
		Uri uri = Uri.parse(shareUrl);
		String dataStr = uri.getQueryParameter("data");
		callbackId = uri.getQueryParameter("cb");
		ShareModel model;
		try {
			model = JSONToBeanHandler.fromJsonString(dataStr, ShareModel.class);
		} catch (Exception e) {
			BBLog.w("obbelix", e);
			model = null;
		}
		if (model != null) {
			showShareDialog(model);
		}
	}

	@Override
	public void onStarted(ShareAction action) {
	}

	/**
	 * Share outcomes map to status codes sent to the page: complete 1, platform cancel 2, app
	 * cancel 3, error 0.
	 */
	@Override
	public void onComplete(ShareAction action, int platform,
			HashMap<String, Object> datas) {
		BBLog.e("onComplete", "onComplete");
		sendCallbackStatus(1);
	}

	@Override
	public void onPlatformCanceled(ShareAction action, int platform) {
		BBLog.e("onPlatformCanceled", "onPlatformCanceled");
		sendCallbackStatus(2);
	}

	@Override
	public void onAppCanceled() {
		BBLog.e("onAppCanceled", "onAppCanceled: ");
		sendCallbackStatus(3);
	}

	@Override
	public void onError(ShareAction action, int platform, Throwable error) {
		BBLog.e("onError", "onError");
		sendCallbackStatus(0);
	}

	/**
	 * Methods exposed to page script as window.obbelix; they run on a WebView background thread,
	 * not the UI thread.
	 */
	public class BaseWebJavascript {
		/**
		 * Title updates are posted to the UI thread, and the title bar is checked again there
		 * because the page may be torn down in the meantime.
		 */
		@JavascriptInterface
		public void setNaviTitle(final String title) {// 定制activity的标题
			if (StringUtil.isNotBlank(title) && getActivity() != null
					&& !isPageDestroyed()
					&& BaseWebFragment.this.obbelixTitleBarView != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (BaseWebFragment.this.obbelixTitleBarView != null) {
							BaseWebFragment.this.obbelixTitleBarView
									.setTitleBarText(title);
						}
					}
				});
			}
		}

		/**
		 * Posts a CloseEvent when either argument is non-empty, then closes this page; every
		 * registered fragment that is not destroyed forwards a non-empty event to its own page.
		 */
		@JavascriptInterface
		public void closePage(String event, String data) {// 关闭页面
			if (StringUtil.isNotEmpty(event) || StringUtil.isNotEmpty(data)) {
				EventBus.getDefault().post(new CloseEvent(event, data));
			}
			popToBack();
		}
	}

	/**
	 * Cancels the dialog if it is showing and always drops the reference.
	 */
	protected void cancelShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.cancel();
		}
		shareDialog = null;
	}

	/**
	 * Pairs with the registration in onActivityCreated and closes open dialogs so they do not
	 * outlive the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		cancelShareDialog();
		if (confirmDialog != null) {
			confirmDialog.cancel();
			confirmDialog = null;
		}
	}

	/** Perform any final cleanup before the fragment is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending delayed scripts are dropped first so none reaches a destroyed WebView. The
		// WebView is then detached from its parent before destroy and the field cleared, which
		// later null checks rely on.
		handler.removeCallbacksAndMessages(null);
		if (webView != null && !isDetached()) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			// WebView onPause and onResume exist from API 11, hence the version check in both
			// lifecycle methods.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			}
		}
	}

	/**
	 * Back key order: go back in history only when the network is up, else close an error page,
	 * else leave fullscreen video, else use default handling. A page that has both history and
	 * fullscreen video therefore navigates back before the video closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView != null && webView.canGoBack()
					&& NetWorkUtils.checkNetWork(getApplicationContext())) {
				webView.goBack();
				flag = true;
			} else if (errorPage) {
				popToBack();
				flag = true;
			} else if (hasCustomView()) {
				hideCustomView();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Goes through getWebChromeClient so the same client instance that showed the view also hides
	 * it.
	 */
	protected void hideCustomView() {
		if (getWebChromeClient() != null) {
			getWebChromeClient().onHideCustomView();
		}
	}

	private boolean hasCustomView() {
		return customView != null;
	}

	/**
	 * Tap handler of the error view: reloads when the network is up, otherwise only shows a toast
	 * and keeps the error view.
	 */
	@Override
	public void onReload() {
		if (NetWorkUtils.checkNetWork(getApplicationContext())) {
			checkNetWorkAvailable(NET_WORK_AVAILABLE);
		} else {
			APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
		}
	}

	/**
	 * Stores the URL in url, which checkNetWorkAvailable reloads and the callback senders parse
	 * for "cb". A URL containing the holiday index path is also kept in holidayIndexUrl for the
	 * 3003 result.
	 */
	public void recordCurrWebUrl(String recordUrl) {
		this.url = recordUrl;
		if (recordUrl.contains("activity/holiday/html/index.html")) {
			holidayIndexUrl = recordUrl;
		}
	}

	/**
	 * If another order may be opened: with an answerId the live page opens for that answer;
	 * without one, publishing is set to live, and either the system camera or the multi-camera
	 * page (request 9002) opens, depending on the saved setting. Otherwise the pay-class page
	 * opens in a new CorePageActivity. A null config does nothing.
	 */
	@Override
	protected void checkLiveResult(LiveConfigBean config) {
		// 是否可以提交下一个订单
		if (config != null) {
			if (config.isOpenNextOrder()) {
				// 当前还有订单在进行中
				if (StringUtil.isNotBlank(answerId)) {
					Bundle bundle = new Bundle();
					bundle.putInt("src", liveSrc);
					bundle.putInt("subject", subjectId);
					bundle.putString("answer_id", answerId);
					openPage("LiveFragment", bundle, CoreAnim.none, true, true);
				} else {
					PublishHelper.setPublishType(PublishHelper.PUBLISH_TYPE_LIVE);
					if (ObbelixSetting.getSystemCameraStatus()) {
						startSystemCamera(false);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("multi_camera_index", 0);
						openPageForResult(true, CameraMultiFragment.class.getSimpleName(), bundle,CoreAnim.present, 9002);
					}
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("activity_from", 1);
				CoreSwitchBean switchBean = new CoreSwitchBean(
						"PayClassMainFragment", bundle, CoreAnim.slide, true,
						true);
				Intent intent = new Intent(getApplicationContext(),
						CorePageActivity.class);
				intent.putExtra("switch_page", switchBean);
				startActivity(intent);
			}
		}
	}

	/**
	 * Carries a page event name and a data string from closePage to registered fragments through
	 * EventBus.
	 */
	public class CloseEvent {
		String event;
		String data;

		public CloseEvent(String event, String data) {
			this.setEvent(event);
			this.setData(data);
		}

		public String getData() {
			return data;
		}

		public String getEvent() {
			return event;
		}

		public void setData(String data) {
			this.data = data;
		}

		public void setEvent(String event) {
			this.event = event;
		}

	}

	@Subscribe
	public void onEventMainThread(CloseEvent closeEvent) {
		// Forwards a non-empty event to this page as JSBridgeDispatch(event, data), with both
		// escaped so they stay inside the single-quoted literals. The script is queued on handler
		// with a 100 ms delay rather than loaded at once.
		if (!isPageDestroyed()) {
			String event = closeEvent.getEvent();
			String dataStr = closeEvent.getData();
			if (StringUtil.isNotEmpty(event)) {
				StringBuilder builder = new StringBuilder();
				builder.append("javascript:JSBridgeDispatch('")
						.append(escapeJsString(event)).append("','")
						.append(escapeJsString(dataStr)).append("');");
				Message message=new Message();
				message.obj=builder.toString();
				handler.sendMessageDelayed(message,100);
			}
		}
	}

	/**
	 * <展示分享弹窗/>
	 * 
	 * @param model
	 */
	protected void showShareDialog(ShareModel model) {
		// Tags the model with source type 1000 and replaces any dialog that is showing; this
		// fragment receives the share outcome callbacks.
		model.setSrcType(1000);
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.cancel();
			shareDialog = null;
		}
		shareDialog = new BottomShareDialog(getActivity(), model);
		shareDialog.setOnShareListener(this);
		shareDialog.show();
	}

	/* ========读取图片旋转角度========== */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a clockwise angle in degrees: ROTATE_90 gives 90,
		// ROTATE_180 gives 180, ROTATE_270 gives 270, and any other value or an unreadable file
		// gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
			return degree;

		} catch (IOException exception) {
			Log.w("obbelix", exception);
		}

		return degree;
	}

	/**
	 * Returns a new bitmap rotated by angle degrees, with filtering on; a 1000 by 600 image turned
	 * 90 degrees comes back 600 by 1000.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotaingImageView = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return rotaingImageView;
	}

	/**
	 * Lets the user pick camera or album; the camera result arrives as request 3001 and the album
	 * result as 3002, and both end in uploadFilePath.
	 */
	public void getPicture() {
		CommListDialog listDialog = new CommListDialog(getActivity());
		listDialog.setDataList(new String[] { "从相机", "从相册" });
		listDialog
				.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {

					@Override
					public void onItemClick(int position) {
						switch (position) {
						case 0: // 相机
							startSystemCamera();
							break;
						case 1: // 相册
							openPhotoSelector();
							break;
						}
					}
				});
		listDialog.show();
	}

	/**
	 * 通知H5页面刷新
	 **/
	private void sendRefreshEvent() {
		// Dispatches a fixed refresh event with status 0; the data contains no single quote, so it
		// is inserted without escaping.
		JSONObject object = new JSONObject();
		object.put("status", 0);
		String data = object.toString();
		String jsBackCall = "javascript:JSBridgeDispatch('refresh','" + data
				+ "');";
		webView.loadUrl(jsBackCall);
	}

	/**
	 * 将Bitmap保存成图片
	 * 
	 * @param strFileName
	 * @param myBitmap
	 */
	public void saveBitmap(String strFileName, Bitmap myBitmap) {
		// Writes the bitmap as JPEG at the requested quality, or 80 when quality is 0, then
		// recycles it, so callers must not use the bitmap afterwards. Failures are only printed,
		// and the file may then be missing or partial.
		File f = new File(strFileName);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			if (quality != 0) {
				myBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			} else {
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			}
			fOut.flush();
			if (myBitmap != null && !myBitmap.isRecycled()) {
				myBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知H5分享结果
	 */
	private void sendCallbackStatus(int status) {
		// Answers the pending share request; nothing is sent without a WebView or a callback id.
		if (webView != null && !StringUtil.isBlank(callbackId)) {
			JSONObject object = new JSONObject();
			object.put("status", status);
			String data = object.toString();
			String jsBackCall = "javascript:JSBridgeCB('"
					+ escapeJsString(callbackId) + "','"
					+ escapeJsString(data) + "');";
			webView.loadUrl(jsBackCall);
		}
	}

	/**
	 * 通知H5图片上传结果
	 */
	private void sendUploadResult(int status, String msg, String downloadUrl) {
		// Inverts the server code for the page: 0 becomes 1 and anything else becomes 0, so a
		// failure passed as 1 reaches the page as status 0. The callback id comes from the current
		// url, which openCamera set.
		status = status == 0 ? 1 : 0;
		Uri uri = Uri.parse(url);
		callbackId = uri.getQueryParameter("cb");
		if (webView != null && !StringUtil.isBlank(callbackId)) {
			JSONObject object = new JSONObject();
			object.put("status", status);
			object.put("errMsg", msg);
			object.put("imgUrl", downloadUrl);
			String data = object.toString();
			String jsBackCall = "javascript:JSBridgeCB('"
					+ escapeJsString(callbackId) + "','"
					+ escapeJsString(data) + "');";
			webView.loadUrl(jsBackCall);
		}
	}

	/**
	 * 裁剪图片
	 */
	private void startCropIntent() {
		// Output size is 300 by 300 when either limit is 0, else half of each limit, so 1080 by
		// 1920 gives 540 by 960. With return-data, the cropped bitmap comes back in the "data"
		// extra and is handled as request 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		Log.d("kkkkkkkk", "imgUri --> " + imageUri);
		if (maxHeight == 0 || maxWidth == 0) {
			intent.putExtra("outputX", 300); // 图片的最终分辨率
			intent.putExtra("outputY", 300);
		} else {
			intent.putExtra("outputX", maxWidth / 2);
			intent.putExtra("outputY", maxHeight / 2);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 通知H5扫码结果
	 */
	private void sendCallbackCode(String msg) {
		// An empty scan result reports status 0 and any other text status 1, with the text as
		// code; the callback id is read from url, which scanCode set.
		int status = msg.equals("") ? 0 : 1;
		Uri uri = Uri.parse(url);
		callbackId = uri.getQueryParameter("cb");
		if (webView != null && !StringUtil.isBlank(callbackId)) {
			JSONObject object = new JSONObject();
			object.put("status", status);
			object.put("code", msg);
			String data = object.toString();
			String jsBackCall = "javascript:JSBridgeCB('"
					+ escapeJsString(callbackId) + "','"
					+ escapeJsString(data) + "');";
			webView.loadUrl(jsBackCall);
		}
	}

	/**
	 * 将当前位置回传给H5
	 */
	private void sendLocation(String cb) {
		// With no known location no callback is sent, so the page gets no answer.
		BBLocation location = ObbelixSetting.getLocation();
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			JSONObject object = new JSONObject();
			object.put("lat", lat);
			object.put("lng", lng);
			String data = object.toString();
			String jsBackCall = "javascript:JSBridgeCB('" + escapeJsString(cb)
					+ "','" + escapeJsString(data) + "');";
			webView.loadUrl(jsBackCall);
		}
	}

	private Uri fixImageRotation(Uri imgUri) {
		// Rotation is read from the uri's path. When it is nonzero, a rotated copy is inserted
		// into the media store and its uri returned, falling back to the original uri on failure
		// or when the insert returns null.
		int angel = readPictureDegree(imgUri.getPath());
		if (angel != 0) {
			Bitmap bitmap;
			try {
				bitmap = MediaStore.Images.Media
						.getBitmap(getActivity().getContentResolver(), imgUri);
				bitmap = rotaingImageView(angel, bitmap);
				String uriString = MediaStore.Images.Media.insertImage(
						getActivity().getContentResolver(), bitmap, null, null);
				return uriString == null ? imgUri : Uri.parse(uriString);
			} catch (FileNotFoundException e) {
				Log.w("obbelix", e);
			} catch (IOException e) {
				Log.w("obbelix", e);
			}
		}
		return imgUri;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9001: system camera for live publishing. The photo path comes from the result data, else
		// from the camera path saved in ObbelixSetting, which is then cleared so a later result
		// cannot reuse it; a found path opens the publish page as request 9004.
		if (requestCode == 9001) {// 使用系统相机拍照获取图片返回
			if (resultCode == Activity.RESULT_OK) {
				String imagePath = null;
				if (data != null) {
					imagePath = data.getDataString();
				}
				if (imagePath == null) {
					imagePath = ObbelixSetting.getSystemCameraPicPath();
					ObbelixSetting.saveSystemCameraPicPath(null);
				}
				if (StringUtil.isNotBlank(imagePath)) {
					Bundle bundle = new Bundle();
					bundle.putString("pic_url", imagePath);
					openPageForResult(CameraPublishFragment.class.getSimpleName(), bundle,
									CoreAnim.slide,
									9004);
				} else {
					APPUtil.showToast(getString(R.string.tips_user_system_camera));
				}
			}
		} else if (requestCode == 9005) {// h5界面发送消息到界面的拍照
			// 9005: camera opened by openCamera; the result code is not checked. Path sources are
			// tried in order: result data, the saved path, then ImagePathUtil. Edit mode fixes the
			// rotation of imageUri and crops; otherwise the decoded bitmap, bounded by screen
			// size, is rotated, saved under external storage and uploaded to the server.
			if (cameraBean != null && StringUtil.isNotBlank(url)) {
				String picPath = null;
				if (data != null) {
					picPath = data.getDataString();
				}
				if (picPath == null) {
					picPath = ObbelixSetting.getSystemCameraPicPath();
					ObbelixSetting.saveSystemCameraPicPath(null);
				}
				if (picPath == null) {
					picPath = ImagePathUtil.getPathFromIntent(getApplicationContext(),
							data);
				}
				if (picPath == null) {
					return;
				}
				int angel = BitmapUtil.getBitmapAngle(picPath);
				Bitmap bitmap = null;
				if (picPath.contains("content://")
						|| picPath.contains("file://")) {
					bitmap = BitmapUtil.getBmpFromUriSafely(Uri.parse(picPath),
							ScreenUtils.getScreenWidth(getApplicationContext()),
							ScreenUtils
									.getScreenHeight(getApplicationContext()));
				} else {
					bitmap = BitmapUtil.getBmpFromFileSafely(picPath,
							ScreenUtils.getScreenWidth(getApplicationContext()),
							ScreenUtils
									.getScreenHeight(getApplicationContext()));
				}
				if (cameraBean.isEdit()) {
					imageUri = fixImageRotation(imageUri);
					if (bitmap != null) {
						startCropIntent();
					}
				} else {
					if (angel != 0) {
						bitmap = rotaingImageView(angel, bitmap);
					}
					if (bitmap != null) {
						String imgName = Environment
								.getExternalStorageDirectory()
								+ "/h5_crop_"
								+ System.currentTimeMillis() + ".jpg";
						saveBitmap(imgName, bitmap);
						uploadImage(imgName);
					}
				}
			}
			// Stops the keep-alive service started in openCamera; this runs for every 9005 result,
			// even when nothing was uploaded.
			getApplicationContext().stopService(new Intent("com.obbelix.bangbang.service.KeepAppAliveService")
					.setPackage(getApplicationContext().getPackageName()));
		} else if (requestCode == 2) { // 系统相机裁剪图片
			// 2: crop result from startCropIntent; the cropped bitmap is saved and then uploaded.
			if (data != null) {
				String path = saveCroppedBitmap(data);
				uploadImage(path);
				Log.d("kkkkkkkk", "picPath --> " + path);
			}
		} else if (requestCode == 3001) {// h5界面发送消息到界面的拍照
			// 3001: result of startSystemCamera; the path is resolved as above and sent to the
			// page as base64 by uploadFilePath.
			if (resultCode == Activity.RESULT_OK) {
				String picPath = null;
				if (data != null) {
					picPath = data.getDataString();
				}
				if (picPath == null) {
					picPath = ObbelixSetting.getSystemCameraPicPath();
					ObbelixSetting.saveSystemCameraPicPath(null);
				}
				if (picPath == null) {
					picPath = ImagePathUtil.getPathFromIntent(getApplicationContext(),
							data);
				}
				uploadFilePath(picPath);
			}
		}
	}

	/**
	 * Saves the bitmap returned by the crop to a timestamped JPEG under external storage; with no
	 * extras it returns null.
	 */
	private String saveCroppedBitmap(Intent data) {
		Bundle extras = data.getExtras();
		String imagePath = null;
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			imagePath = Environment.getExternalStorageDirectory()
					+ "/h5_crop_" + System.currentTimeMillis() + ".jpg";
			saveBitmap(imagePath, bitmap);
		}
		return imagePath;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// 9004: the publish page returned OK, so the camera reopens, with its tip shown unless the
		// page asked otherwise.
		if (requestCode == 9004) {
			if (resultCode == Activity.RESULT_OK) {
				boolean canShowSystemCameraTip = true;
				if (data != null) {
					canShowSystemCameraTip = data.getBooleanExtra(
							"system_camera_faile_tip", true);
				}
				startSystemCamera(canShowSystemCameraTip);
			}
		} else if (requestCode == 9002) {
			// 9002: a result of -10 from the multi-camera page switches to the system camera.
			if (resultCode == -10) {
				startSystemCamera(false);
			}
		} else if (requestCode == 8001) {
			// 8001: file chooser opened by openFile. The first selected photo becomes a media
			// store uri built from its index, and null is delivered when nothing was picked so the
			// page's input is released; fileCallback must have been set by openFile.
			ArrayList<PhotoBean> photoBeans = null;
			Uri uri = null;
			if (data != null && data.getExtras() != null) {
				photoBeans = data.getExtras().getParcelableArrayList(
						"selected_photos");
			}
			if (photoBeans != null && photoBeans.size() > 0) {
				PhotoBean photo = photoBeans.get(0);
				uri = Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(photo.getIndex()));
			}
			fileCallback.onReceiveValue(uri);
			fileCallback = null;
		} else if (requestCode == 100 && data != null) {// 扫描二维码
			// 100: scan result; a missing bundle reports an empty code, and so status 0.
			Bundle bundle = data.getExtras();
			String resmsg = (bundle != null) ? bundle.getString("msg") : "";
			sendCallbackCode(resmsg);
		} else if (requestCode == 2003) {// 拍照或者从相册选取
			// 2003: gallery opened by openCamera; the first photo is uploaded directly, or cropped
			// when the H5 page asked for editing.
			if (data != null && data.getExtras() != null) {
				ArrayList<PhotoBean> photoBeans = data.getExtras()
						.getParcelableArrayList(
								"selected_photos");
				if (photoBeans != null && photoBeans.size() > 0) {
					PhotoBean photo = photoBeans.get(0);
					imageUri = Uri.parse("file://"
							+ photo.getOriginalPath());
					if (cameraBean != null && !cameraBean.isEdit()) {
						uploadImage(imageUri.getPath().replace("file://", ""));
					} else {
						if (cameraBean != null) {
							startCropIntent();
						}
					}
				}
			}
		} else if (requestCode == 3002) {// 拍照或者从相册选取
			// 3002: album choice from getPicture; the first photo's file is sent to the page as
			// base64.
			if (data != null && data.getExtras() != null) {
				ArrayList<PhotoBean> photoBeans = data.getExtras()
						.getParcelableArrayList(
								"selected_photos");
				if (photoBeans != null && photoBeans.size() > 0) {
					PhotoBean photo = photoBeans.get(0);
					uploadFilePath(photo.getOriginalPath());
				}
			}
		} else if (requestCode == OPEN_HOMEWORK_REQUEST_CODE) {
			// 3003: without a known holiday index the page reloads; otherwise an OK result opens
			// that index in a new HolidayWebFragment.
			if (isPageDestroyed() || !isAdded()) {
				return;
			}
			if (StringUtil.isEmpty(holidayIndexUrl)) {
				if (webView != null) {
					webView.reload();
				}
			} else {
				if (resultCode == Activity.RESULT_OK) {
					BBLog.d("BaseWebView", "=====上传成功,打开我的作业");
					Bundle bundle = new Bundle();
					bundle.putString("web_title", "暑假作业");
					bundle.putString("web_url", holidayIndexUrl);
					openPage("HolidayWebFragment", bundle, CoreAnim.none);
				}
			}
		} else if (requestCode == OPEN_HOMEWORK_REFRESH_REQUEST_CODE) {
			// 3004: on an OK result the page is told to refresh.
			Activity context = getActivity();
			if (context == null || isPageDestroyed() || !isAdded()) {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				sendRefreshEvent();
			}
		}
	}

	@Override
	public void scanCode(String url) {
		// Stores the request URL so that sendCallbackCode can read its "cb" when the scanner
		// returns as request 100.
		this.url = url;
		Bundle bundle = new Bundle();
		bundle.putString(
				"sourceKey",
				getString(R.string.web_zxing_msg));
		openPageForResult(true, "ZXingCaptureFragment", null, CoreAnim.fade,
				100);
	}

	public void getLocation(String url) {
		// Reads "cb" from the request and answers with the stored location, if there is one.
		Uri uri = Uri.parse(url);
		callbackId = uri.getQueryParameter("cb");
		if (webView != null && !StringUtil.isBlank(callbackId)) {
			sendLocation(callbackId);
		}
	}

	/**
	 * Handles the camera bridge URL: "data" holds a CameraFromH5Bean whose limits and quality are
	 * kept for later steps. "camera" launches the system camera as 9005 after saving the output
	 * path and starting a keep-alive service; "gallery" opens the photo selector as 2003;
	 * "camera_gallery" shows the chooser dialog. Malformed JSON is only logged.
	 */
	@Override
	public void openCamera(String sh5) {
		this.url = sh5;
		Uri uri = Uri.parse(url);
		String dataStr = uri.getQueryParameter("data");
		String imgUrl;
		if (dataStr != null) {
			try {
				cameraBean = JSONToBeanHandler.fromJsonString(dataStr,
						CameraFromH5Bean.class);
				maxWidth = cameraBean.getMaxWidth();
				maxHeight = cameraBean.getMaxHeight();
				quality = cameraBean.getQuality();
				if (cameraBean.getFrom().equals("camera")) {
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						imgUrl = CacheStoreUtil
								.getCameraPicPath(getApplicationContext());
						Intent intent = APPUtil.getSystemCameraIntent(
								getApplicationContext(), imgUrl);
						ObbelixSetting.saveSystemCameraPicPath(imgUrl);
						// Kept for the crop in edit mode; taken from the camera intent's output
						// extra.
						imageUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
						Intent keepAliveService=new Intent("com.obbelix.bangbang.service.KeepAppAliveService");
						keepAliveService.setPackage(getApplicationContext().getPackageName());
						keepAliveService.putExtra("keep_app_alive_type", Constants.KEEP_APP_ALIVE_TYPE_CAMERA);
						getApplicationContext().startService(keepAliveService);
						startActivityForResult(intent,
								9005);
					} else {
						APPUtil.showToast("没有发现存储卡,打开相机失败。");
					}
				} else if (cameraBean.getFrom().equals("gallery")) {
					openPageForResult(true,"PhotoSelectorFragment", null, CoreAnim.slide,
							2003, false);
				} else if (cameraBean.getFrom().equals("camera_gallery")) {
					getPicture();
				}
			} catch (JSONFormatExcetion e) {
				BBLog.w("obbelix", e);
			}
		}
	}

	// ============文件上传相关==========//
	class LoadLocalCoverImageTask extends
			MultiThreadAsyncTask<String, Void, String> {

		/**
		 * Reads an image off the UI thread and delivers it to the page as base64 through
		 * JSBridgeDispatch('photo', ...); the fragment is held through a soft reference.
		 */
		File mFile;
		String fileName = "";
		SoftReference<BaseWebFragment> mCoverFragment;

		LoadLocalCoverImageTask(BaseWebFragment coverFragment) {
			mCoverFragment = new SoftReference<BaseWebFragment>(coverFragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mFile = new File(params[0]);
			fileName = mFile.getName();
			String coverBytes;
			// Only edit mode with a file of at least 204800 bytes is decoded, rotated and
			// re-encoded as JPEG; anything else is sent as raw file bytes. Both paths set
			// fileLength, to the re-encoded size or to the file size.
			boolean compress = cameraBean != null && cameraBean.isEdit();
			if (compress && mFile.length() >= (200 * 1024)) {
				Bitmap bitmap = compressPhoto(params[0]);
				coverBytes = bitmapToBase64(bitmap);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} else {
				fileLength = mFile.length();
				coverBytes = encodeBase64File(mFile);
			}
			return coverBytes;
		}

		@Override
		protected void onPostExecute(String result) {
			BaseWebFragment coverFragment = mCoverFragment.get();
			// Stops if the fragment was destroyed before the work finished.
			if (coverFragment != null && coverFragment.isPageDestroyed()) {
				return;
			}
			if (StringUtil.isEmpty(result)) {
				return;
			}
			String encodeULR = result;
			// The Base64 text is URL-encoded, so '+', '/', '=' and the line breaks of
			// Base64.DEFAULT become percent escapes; "a+b=" becomes "a%2Bb%3D".
			try {
				encodeULR = URLEncoder.encode(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JSONObject object = new JSONObject();
			String extension = StringUtil.isNotEmpty(fileName) ? getFileExtension(fileName)
					: "";
			object.put("name", fileName);
			object.put("extension", extension);
			object.put("file", encodeULR);
			object.put("length", fileLength);
			// The JSON is escaped before going into the single-quoted literal, and the script is
			// queued on handler like CloseEvent dispatches.
			String jsBackCall = "javascript:JSBridgeDispatch('photo','"
					+ escapeJsString(object.toString()) + "');";
			Message message=new Message();
			message.obj=jsBackCall;
			handler.sendMessageDelayed(message,100);
		}
	}

	/**
	 * Byte count reported with the photo; written by doInBackground and read by onPostExecute.
	 */
	private long fileLength = 0;

	/**
	 * Keeps letters, digits, space and , . : _ - { } [ ] and turns every other char into a
	 * backslash-u escape padded to four hex digits, so quotes and backslashes cannot end the
	 * surrounding literal. A single quote becomes backslash u0027 and char 0xE9 becomes backslash
	 * u00e9; a null value becomes the text null.
	 */
	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' ' || c == ','
					|| c == '.' || c == ':' || c == '_' || c == '-'
					|| c == '{' || c == '}' || c == '[' || c == ']') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the text after the last dot: "photo.jpg" gives "jpg", while no dot, or only a
	 * leading dot as in ".jpg", gives "".
	 */
	private static String getFileExtension(String fileName) {
		int index = fileName.lastIndexOf(".");
		return index > 0 ? fileName.substring(index + 1) : "";
	}

	/**
	 * JPEG-encodes at quality, or 80 when it is 0, records the byte count in fileLength and
	 * returns Base64 with line breaks; a null bitmap returns null.
	 */
	public String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				if (quality != 0) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				}
				baos.flush();
				baos.close();
				byte[] bytes = baos.toByteArray();
				fileLength = bytes.length;
				result = Base64.encodeToString(bytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Decodes from a content or file uri, or from a plain path, bounded by screen size, then
	 * applies the EXIF rotation read from the same string.
	 */
	public Bitmap compressPhoto(String originPath) {
		Bitmap bitmap;
		if (originPath.contains("content://")
				|| originPath.contains("file://")) {
			bitmap = BitmapUtil.getBmpFromUriSafely(Uri.parse(originPath),
					ScreenUtils.getScreenWidth(getApplicationContext()),
					ScreenUtils.getScreenHeight(getApplicationContext()));
		} else {
			bitmap = BitmapUtil.getBmpFromFileSafely(originPath,
					ScreenUtils.getScreenWidth(getApplicationContext()),
					ScreenUtils.getScreenHeight(getApplicationContext()));
		}
		int angel = BitmapUtil.getBitmapAngle(originPath);
		if (angel != 0) {
			bitmap = rotaingImageView(angel, bitmap);
		}
		return bitmap;
	}

	/**
	 * Reads the file into a buffer sized to its length and returns it as Base64; errors are
	 * printed and give null.
	 */
	public static String encodeBase64File(File file) {
		String result = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			fileInputStream.read(buffer);
			fileInputStream.close();
			result = Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Saves the output path first so the 3001 result can find the photo when the camera returns no
	 * data; a launch failure is ignored. Without mounted storage only a toast appears.
	 */
	protected void startSystemCamera() {
		final String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String imgUrl = CacheStoreUtil
					.getCameraPicPath(getApplicationContext());
			ObbelixSetting.saveSystemCameraPicPath(imgUrl);
			Intent intent = APPUtil.getSystemCameraIntent(
					getApplicationContext(), imgUrl);
			try {
				startActivityForResult(intent,
						3001);
			} catch (Exception e) {
			}
		} else {
			APPUtil.showToast("没有发现存储卡,打开相机失败。");
		}
	}

	/**
	 * Remembers the WebView's callback and opens the photo selector; the 8001 result must answer
	 * it.
	 */
	protected void openFile(ValueCallback<Uri> uploadMsg) {
		this.fileCallback = uploadMsg;
		openPageForResult(
				true,
				"PhotoSelectorFragment",
				null,
				CoreAnim.slide,
				8001);
	}

	private ValueCallback<Uri> fileCallback;

	/**
	 * The result arrives as request 3002.
	 */
	private void openPhotoSelector() {
		openPageForResult(true, "PhotoSelectorFragment", null,
				CoreAnim.slide,
				3002, false); // 拍照或者从图库选取
	}

	/**
	 * 网络请求上传图片
	 */
	private void uploadImage(String filePath) {
		// Posts the file as the multipart field "file" to the configured upload URL; on success
		// the image URL reaches the page through sendUploadResult. An exception shows a toast and
		// reports failure, while an unsuccessful response sends nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("file", filePath);
		ObbelixRequest request = new ObbelixRequest(
				ClientConfig.getFullUrl("h5_upload_img_10001"),
				params, files, new ObbelixUploadResponse<UploadFromH5Bean>() {

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onExcepetion(String msg) {
						APPUtil.showToast(msg);
						sendUploadResult(
								1, msg, null);
					}

					@Override
					public void onCancle() {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onResponse(UploadFromH5Bean response) {
						if (isPageDestroyed()) {
							return;
						}
						if (response != null && response.isSuccess()) {
							sendUploadResult(response.getStatusCode(),
									response.getMsg(), response.getImg());
						}
					}
				});
		ObbelixWebLoader.startHttpLoader(request);
	}

	/**
	 * Empty paths show a toast; otherwise LoadLocalCoverImageTask encodes the file on a background
	 * thread.
	 */
	public void uploadFilePath(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			APPUtil.showToast(getString(R.string.error_invalid_image_null));
		} else {
			new LoadLocalCoverImageTask(this).executeMultiThread(new String[] { filePath });
		}
	}

}
