package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.resources.R;
import com.obbelix.bangbang.activity.CommWebActivity;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.bangbang.common.WebUrlTracker;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommHtmlView extends WebView implements View.OnLongClickListener {
    public static final String tag = CommHtmlView.class.getSimpleName();
    private Context context;
    private GestureDetector gestureDetector;
    private boolean disallowTouch = false;
    /**
     * Created on the constructing thread. Bridge callbacks and page-finished events are posted
     * through it.
     */
    private Handler handler = new Handler();
    private OnCommHtmlViewClickListener clickListener;
    private OnCommHtmlViewScrollListener scrollListener;
    private OnOverrideUrlLoadingListener overrideUrlListener;
    /**
     * When false, both scroll range methods report 0.
     */
    private boolean showScrollbar = true;
    /**
     * HTML 基础内容
     */
    private String htmlTemplate;
    private GestureDetector.OnGestureListener gestureListener;
    private OnCommHtmlViewPageChangedListener pageChangedListener;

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
        // Kept as the application context. Navigation intents instead use getContext(), the
        // context passed to the constructor.
        this.context = context.getApplicationContext();
        if (attrs != null) {
            TypedArray array = null;
            array = this.context.obtainStyledAttributes(attrs, R.styleable.CommHtmlView);
            if (array != null) {
                showScrollbar = array.getBoolean(R.styleable.CommHtmlView_showScrollbar, true);
                // This is -1 when the attribute is absent, and any larger value is capped at the
                // screen height just below.
                maxHeight = array.getDimensionPixelSize(R.styleable.CommHtmlView_maxHeight, -1);

                bgTransparent = array.getBoolean(R.styleable.CommHtmlView_bgTransparent, false);

                int sc = ScreenUtils.getScreenHeight(this.context);
                if (maxHeight > sc) {
                    maxHeight = sc;
                }

                array.recycle();
            }
        }
        // Only single taps matter: they reach clickListener. Every method returns false, so the
        // WebView's own touch handling still runs.
        this.gestureListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(CommHtmlView.this);
                }
                return false;
            }

        };
        setOnLongClickListener(this);
        // In a layout preview, the settings, template and clients below are skipped.
        if (isInEditMode()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        WebSettings webSettings = getSettings();
        // Script and DOM storage are on, zoom is off, and file access from the page is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setSavePassword(false);

        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // Exposes this object's @JavascriptInterface methods (resize, scrollWebView, getToken) to
        // page script under the name obbelix.
        addJavascriptInterface(this, "obbelix");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and up, these named objects are removed from the page's script context.
            removeJavascriptInterface("searchBoxjavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // The template is loaded once here with no base URL, so the view shows the empty template
        // until loadContent is called.
        htmlTemplate = BaseStoreUtil.readTextAsset(getContext().getApplicationContext(), "htmlbase.html");
        loadDataWithBaseURL(null, htmlTemplate, "text/html", "UTF-8", null);

        gestureDetector = new GestureDetector(this.gestureListener);

        WebChromeClient cwc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        };

        setWebChromeClient(cwc);

        WebViewClient ewc = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageLoaded runs first as a subclass hook. The page is then asked to report its
                // body height through obbelix.resize. That request goes through this class's
                // loadUrl override, and so through WebUrlTracker.
                onPageLoaded(view, url);
                Log.d("kkkkkkkk", "onPageFinished");
                view.loadUrl("javascript:obbelix.resize(document.body.getBoundingClientRect().height)");
                if (pageChangedListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageChangedListener.pageFinished(url);
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading is stopped before the default error handling runs.
                view.stopLoading();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load. There is no path that continues past
                // it.
                handler.cancel();
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url keeps this value of true, so that navigation is blocked.
                boolean isOverride = true;
                if (url != null) {
                    // Web links never load in this view. They open a CommWebActivity, and
                    // returning true keeps the current page in place.
                    if (StringUtil.isNotBlank(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                        CommHtmlView.this.openWebPage(url);
                        isOverride = true;
                    } else if (url.startsWith("tel:")) {
                        getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        isOverride = true;
                    } else {
                        if (url.startsWith("obbelix://") && overrideUrlListener != null) {
                            isOverride = overrideUrlListener.onOverrideUrlLoading(url);
                        } else {
                            isOverride = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }
                return isOverride;
            }

        };

        setWebViewClient(ewc);
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(getContext(), CommWebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", "来自网络");
        intent.putExtra("web_hide_title", false);
        // The new-task flag lets the start succeed when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * An empty hook called from onPageFinished before the height request, for subclasses to
     * override.
     */
    protected void onPageLoaded(WebView view, String url) {

    }

    @Override
    protected int computeHorizontalScrollRange() {
        return showScrollbar ? super.computeHorizontalScrollRange() : 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return showScrollbar ? super.computeVerticalScrollRange() : 0;
    }

    public OnCommHtmlViewClickListener getOnCommHtmlViewClickListener() {
        return this.clickListener;
    }

    private int maxHeight = -1;//最大高度

    public boolean isDisallowTouch() {
        return this.disallowTouch;
    }

    /**
     * 设置内容
     *
     * @param content
     * @param baseUrl
     */
    public void loadContent(String content, String baseUrl) {

        // Does nothing when either the template or the content is blank.
        if (!StringUtil.isBlank(htmlTemplate)) {
            if (StringUtil.isBlank(content)) {
                return;
            }

            String htmlString = htmlTemplate;
            // Matches the single space between <body> and </body>. The lookarounds keep the tags
            // out of the match, so m.start() is the index just after <body>.
            String regex = "(?<=<body>) (?=</body>)";

            if (bgTransparent) {
                // For a transparent background, the body tag first gets the native-like class, and
                // the pattern switches to that tag.
                htmlString = htmlString.replace("<body> </body>", "<body class=\"native-like\"> </body>");
                regex = "(?<=<body class=\"native-like\">) (?=</body>)";
            }

            Matcher m = Pattern.compile(regex).matcher(htmlString);
            if (m.find()) {
                StringBuilder sb = new StringBuilder(htmlString);
                // For example, template <body> </body> and content <p>a</p> give <body><p>a</p>
                // </body>. If the template lacks the exact empty-body text, there is no match and
                // the bare template is loaded.
                sb.insert(m.start(), content);
                htmlString = sb.toString();
            }
            loadDataWithBaseURL(baseUrl, htmlString, "text/html", "UTF-8", null);
        }
    }

    public void loadContentWithScript(String content, String baseUrl) {
        if (!StringUtil.isBlank(content)) {
            StringBuffer sb = new StringBuffer(content);
            // Script parameters from FeedUtils go right after the content, inside the same body.
            sb.append(FeedUtils.getScriptParam());
            loadContent(sb.toString(), baseUrl);
        }

    }

    @Override
    public void loadUrl(final String url) {
        // Tracks each URL before loading it, including the javascript: URLs built by
        // makeJavaScriptCall and by onPageFinished.
        WebUrlTracker.trackUrl(getContext(), url);
        super.loadUrl(url);
    }

    public void makeJavaScriptCall(String funcName) {//调用js内方法
        // funcName must be a complete call expression: refresh() becomes javascript:refresh().
        String call = "javascript:" + funcName;
        loadUrl(call);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses to the WebView's default handling.
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (this.scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disallowed, the event is left unconsumed and no gesture or scroll handling
        // runs.
        if (this.disallowTouch) {
            return false;
        }
        // The detector sees every event first, so a single tap reaches clickListener before the
        // WebView handles it.
        this.gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                final int scrollY = getScrollY();
                scrollTo(getScrollX(), scrollY + 1);
                scrollTo(getScrollX(), scrollY);
                break;
            default:

                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    /**
     * 是否透明背景
     */
    private boolean bgTransparent = false;

    @JavascriptInterface
    public void resize(final float height) {
        // A reported height of 0, or one equal to the current view height, is ignored.
        if (height == 0 || height == getHeight()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sizeChangedListener != null) {
                    sizeChangedListener.onSizeChanged(CommHtmlView.this, height);
                }
            }
        });
    }

    @JavascriptInterface
    public void scrollWebView(int x, int y, int duration) {
        if (pageChangedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageChangedListener.scroll(x, y, duration);
                }
            });
        }
    }

    public void setBgTransparent(boolean bgTransparent) {
        // loadContent reads this at call time, so it must be set before loadContent to change the
        // body class.
        this.bgTransparent = bgTransparent;
    }

    public void setDisallowTouch(boolean disallowTouch) {
        this.disallowTouch = disallowTouch;
    }

    public void setOnCommHtmlViewClickListener(OnCommHtmlViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnCommHtmlViewPageChangedListener(OnCommHtmlViewPageChangedListener l) {
        this.pageChangedListener = l;
    }

    public void setOnCommHtmlViewScrollListener(OnCommHtmlViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private OnViewSizeChangedListener sizeChangedListener;

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener onSizeChangedListener) {
        this.sizeChangedListener = onSizeChangedListener;
    }

    public void setOverrideUrlLoadingListener(OnOverrideUrlLoadingListener listener) {
        this.overrideUrlListener = listener;
    }

    public void setShowScrollbar(boolean showScrollbar) {
        this.showScrollbar = showScrollbar;
    }

    public interface OnCommHtmlViewClickListener {

        void onClick(View view);

    }

    public interface OnCommHtmlViewPageChangedListener {

        void pageFinished(String url);

        void scroll(int x, int y, int duration);

    }

    public interface OnCommHtmlViewScrollListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);

    }

    public interface OnOverrideUrlLoadingListener {

        boolean onOverrideUrlLoading(String url);
    }

    public interface OnViewSizeChangedListener {

        void onSizeChanged(CommHtmlView view, float height);

    }

    /**
     * Held for page script, which reads it through obbelix.getToken(). It stays null until
     * setToken is called.
     */
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    @JavascriptInterface
    public String getToken() {
        return this.token;
    }

}
