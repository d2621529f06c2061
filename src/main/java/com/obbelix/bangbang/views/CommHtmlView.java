/*
 * Shows HTML fragments inside the asset template htmlbase.html and exposes itself to page scripts
 * as "obbelix". Scripts call back resize, scrollWebView, selectGoods, getThemeId and webviewReady;
 * resize and scrollWebView post their work to the handler instead of touching the view from the
 * bridge thread. When custom measuring is on, the content height that resize reports drives
 * onMeasure, capped by maxHeight. Listener fields are package-visible and are reached through this
 * view by the gesture, chrome, client and runnable helpers. Touch input can be blocked entirely or
 * only for moves.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.activity.CommWebActivity;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 包括css和js在内的html视图，js支持的功能主要是自适应大小和对视图操作
 * 
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class CommHtmlView extends WebView implements View.OnLongClickListener {

	public static final String TAG = CommHtmlView.class.getSimpleName();

	private String htmlTemplate;

	private SizeChangedListener sizeChangedListener;
	private boolean scrollEnabled = true, disallowTouch = false;
	// This is the page content height as resize reports it, before density scaling; it is 0 until
	// the first report.
	private float contentHeight = 0.0f;
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new HtmlGestureListener(this);
	// The handler is bound to the looper of the thread that builds the view, normally the UI
	// thread; bridge callbacks post here.
	Handler handler = new Handler();
	ScrollListener listener;
	ViewClickListener clickListener;
	UrlOverrideListener overrideUrlListener;
	PageFinishedListener pageFinishedListener;
	private BuyClassActivity.GoodSelectListener goodSelectListener;
	private boolean customMeasure = false;
	private boolean scrollRangeEnabled = true;
	private boolean nativeLike = false;
	private int maxHeight = -1;

	public CommHtmlView(Context context) {
		super(context);
		init(context, null);
	}

	public CommHtmlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CommHtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (null != attrs) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					AppAttrs.Styleables.CommHtmlView);
			if (null != typedArray) {
				// Index 0 is the scroll-range switch, 1 the height cap and 2 native-like body
				// styling; the cap is clamped to the screen height held in sw.
				scrollRangeEnabled = typedArray.getBoolean(0, true);
				maxHeight = typedArray.getDimensionPixelSize(1, -1);
				nativeLike = typedArray.getBoolean(2, false);
				int sw = ScreenUtil.getScreenHeight(context);
				if (maxHeight > sw) {
					maxHeight = sw;
				}
				typedArray.recycle();
			}
		}
		setOnLongClickListener(this);
		// In the layout editor preview, setup stops before the WebView settings, the script bridge
		// and asset loading.
		if (isInEditMode())
			return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_NONE, null);
		}
		setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// Makes this object's @JavascriptInterface methods callable from page script as
		// window.obbelix.
		addJavascriptInterface(this, "obbelix");
		loadUrl("file:///android_asset/htmlbase.html");
		gestureDetector = new GestureDetector(gestureListener);
		setWebChromeClient(new HtmlChromeClient(this));
		setWebViewClient(new HtmlViewClient(this));
		// The same asset is read as text so loadHtml can splice fragments into it.
		htmlTemplate = ToastUtil.readAsset("htmlbase.html");
	}

	final void startWebActivity(String url) {
		Intent i = new Intent(getContext(), CommWebActivity.class);
		i.putExtra("web_url", url);
		i.putExtra("web_title", "来自网络");
		i.putExtra("web_hide_title", false);
		// The flag is needed because the context may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
	}

	/** 执行javascript */
	public void runJavascript(String js) {
		loadUrl("javascript:" + js);
	}

	/** 加载显示页面 */
	public void loadUrl2(String html, String resUrl) {
		if (StringUtils.isEmpty(html))
			return;
		// The suffix from AppUrls is appended before templating.
		String htmlAddn = html + AppUrls.getHtmlSuffix();
		loadHtml(htmlAddn, resUrl);
	}

	/** 加载显示页面 */
	public void loadHtml(String html, String resUrl) {
		// Returns without loading anything when the template text or the fragment is empty.
		if (StringUtils.isEmpty(htmlTemplate) || StringUtils.isEmpty(html))
			return;
		String newHtml = htmlTemplate;
		// Matches the single space between <body> and </body> by lookbehind and lookahead.
		// Inserting at its start turns "<body> </body>" into "<body>" + html + " </body>". If the
		// template lacks that exact text, no match is found and the bare template is loaded.
		String pattern = "(?<=<body>) (?=</body>)";

		if (nativeLike) {
			// Native-like mode adds a class to the body tag, so the pattern must match the changed
			// tag.
			newHtml = htmlTemplate.replace("<body> </body>",
					"<body class=\"native-like\"> </body>");
			pattern = "(?<=<body class=\"native-like\">) (?=</body>)";
		}

		Matcher matcher = Pattern.compile(pattern).matcher(newHtml);
		if (matcher.find()) {// htmlTemplate为模板html，这里替换主体
			StringBuilder sb = new StringBuilder(newHtml);
			sb.insert(matcher.start(), html);
			newHtml = sb.toString();
		}
		// resUrl is the base URL against which relative links and resources in the fragment
		// resolve.
		loadDataWithBaseURL(resUrl, newHtml, "text/html", "UTF-8", null);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// With the range disabled, the view reports nothing to scroll horizontally or vertically.
		if (!scrollRangeEnabled)
			return 0;
		return super.computeHorizontalScrollRange();
	}

	@Override
	protected int computeVerticalScrollRange() {
		if (!scrollRangeEnabled)
			return 0;
		return super.computeVerticalScrollRange();
	}

	public ViewClickListener getOnCommHtmlViewClickListener() {
		return clickListener;
	}

	public ScrollListener getOnCommHtmlViewListener() {
		return listener;
	}

	public SizeChangedListener getOnCommHtmlViewSizeChangedListener() {
		return sizeChangedListener;
	}

	public PageFinishedListener getOnPageFinishedListener() {
		return pageFinishedListener;
	}

	@JavascriptInterface
	public String getThemeId() {
		return SkinManager.getInstance(getContext()).getThemeId();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so default handling continues.
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (customMeasure) {
			// Example: content 300 at density 2 gives (300 + 40) * 2 = 680 px; with maxHeight 500
			// the view is 500 px. The width always follows the spec size.
			int height = Math.round((contentHeight + 40) * ScreenUtil.getDensity(getContext()));
			if (maxHeight != -1
					&& height > maxHeight) {
				height = maxHeight;
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning before the gesture detector leaves the events unconsumed, so they fall through
		// to parent views.
		if (disallowTouch)
			return false;
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The view moves down one pixel and straight back, so the net scroll position is
			// unchanged.
			int scrollY = CommHtmlView.this.getScrollY();
			CommHtmlView.this.scrollTo(getScrollX(), scrollY + 1);
			CommHtmlView.this.scrollTo(getScrollX(), scrollY);
			break;

		case MotionEvent.ACTION_MOVE:
			// Only moves are dropped, so taps and link clicks still reach the WebView.
			if (!scrollEnabled) {
				return false;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// 取消点击webview时，webview自动获取焦点的行为
		return false;
	}

	/**
	 * 由js回调，根据页面内容高度调整视图大小
	 */
	@JavascriptInterface
	public void resize(final float height) {
		// Zero heights and heights equal to the current view height are ignored. Otherwise the
		// relayout and the listener call are posted to the handler, and the listener gets the raw
		// script height.
		if (height != 0.0f && height != getHeight()) {
			handler.post(new ResizeRunnable(this));
			contentHeight = height;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != sizeChangedListener) {
						sizeChangedListener.onSizeChanged(CommHtmlView.this, height);
					}
				}
			});
		}
	}

	/**
	 * 页面滚动时由js回调，通知滚动监听器
	 */
	@JavascriptInterface
	public void scrollWebView(final int scrollY, final int oldScrollY, final int maxScrollY) {
		// Nothing is posted when no scroll listener is set at call time.
		if (null != listener) {
			handler.post(new ScrollRunnable(this, scrollY, oldScrollY, maxScrollY));
		}
	}

	/**
	 * 选中商品
	 * 
	 * @param goodId
	 * @param goodName
	 * @param goodPrice
	 */
	@JavascriptInterface
	public boolean selectGoods(String goodId, String goodName, float goodPrice) {
		// The listener is called directly on the bridge thread, not through the handler, and the
		// result is true whether or not a listener is set.
		if (goodSelectListener != null) {
			goodSelectListener.onGoodSelected(goodId, goodName, goodPrice);
		}
		return true;
	}

	/**
	 * js准备完毕时回调
	 */
	@JavascriptInterface
	public void webviewReady() {
	}

	// The change takes effect at the next measure pass; no relayout is requested here.
	public void setCustomOnMeasure(boolean custom) {
		this.customMeasure = custom;
	}

	public void setDisallowTouch(boolean disallowTouch) {
		this.disallowTouch = disallowTouch;
	}

	public void setGoodSelectListener(BuyClassActivity.GoodSelectListener listener) {
		this.goodSelectListener = listener;
	}

	public void setOnCommHtmlViewClickListener(ViewClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnCommHtmlViewListener(ScrollListener listener) {
		this.listener = listener;
	}

	public void setOnPageFinishedListener(PageFinishedListener listener) {
		this.pageFinishedListener = listener;
	}

	public void setOnViewSizeChangedListener(SizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	public void setOverrideUrlLoadingListener(UrlOverrideListener listener) {
		this.overrideUrlListener = listener;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public interface PageFinishedListener {

		/**
		 * 页面已加载完毕
		 */
		void onPageFinished(String url);
	}

	public interface UrlOverrideListener {

		/**
		 * 重定向URL通知
		 * 
		 */
		void onOverrideUrl(String url);
	}

	public interface ScrollListener {
		/**
		 * 当页面滚动时
		 * 
		 * @param scrollnNowY
		 * @param scrollOldY
		 * @param maxScrollY
		 */
		void onScroll(int scrollnNowY, int scrollOldY, int maxScrollY);

		void onReady2();
	}

	public interface SizeChangedListener {

		void onSizeChanged(CommHtmlView view, float height);
	}

	public interface ViewClickListener {

		void onClick(View v);
	}
}
