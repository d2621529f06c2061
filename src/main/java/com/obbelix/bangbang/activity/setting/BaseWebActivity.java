package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.share.BottomShareDialog;

/**
 * A web page in the app's frame, e.g. the credit mall: the title bar shows the "page_title" extra
 * and the page is "page_url", or without it what a subclass loads in onStartLoading. The page
 * hands text to copy and what the menu shares through the JavaScript object "obbelix"; a subclass
 * that is a WebViewListener hears of them and of the page's end and errors.
 */
public class BaseWebActivity extends BaseActivity3 {

    public interface WebViewListener {
        void onPageFinished(WebView view, String url);

        void onCopyRequested(WebView view, String text);

        void onPageError(WebView view, String url);
    }

    protected WebView webView;
    /** The page the activity was opened for ("page_url"); empty until known. */
    protected String mUrl = "";
    protected BaseWebActivity instance;
    protected BottomShareDialog shareDialog;
    protected String shareTitle, shareContent, shareImage, shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        setTitleText(getIntent().getStringExtra("page_title"));
        webView = (WebView) findViewById(R.id.base_web_view);
        initWebSettings(webView.getSettings());
        webView.addJavascriptInterface(new PageBridge(), "obbelix");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                BaseWebActivity.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (getListener() != null) {
                    getListener().onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (getListener() != null) {
                    getListener().onPageError(view, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return BaseWebActivity.this.shouldOverrideUrlLoading(view, url);
            }
        });
        String url = getIntent().getStringExtra("page_url");
        if (url != null) {
            mUrl = url;
            loadWebPage(url);
        } else {
            onStartLoading();
        }
    }

    private WebViewListener getListener() {
        return this instanceof WebViewListener ? (WebViewListener) this : null;
    }

    /** Called to find the page when the activity was opened without "page_url". */
    protected void onStartLoading() {
    }

    protected void onPageStarted(WebView view, String url) {
    }

    /** Web links stay in the page; other schemes go to the app that handles them. */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // no app for this scheme
        }
        return true;
    }

    protected void loadWebPage(String url) {
        webView.loadUrl(url);
    }

    protected void reloadPage() {
        webView.reload();
    }

    protected boolean isLoggedIn() {
        return UserSession.isLoggedIn();
    }

    /** Whether the page is the user's points detail page. */
    protected boolean isPointsDetail(String url) {
        return url != null && url.contains("points-detail");
    }

    /** What the page may call: window.obbelix.copy(text), window.obbelix.setShare(...). */
    private class PageBridge {
        @JavascriptInterface
        public void copy(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onCopyRequested(webView, text);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setShare(String title, String content, String image, String url) {
            shareTitle = title;
            shareContent = content;
            shareImage = image;
            shareUrl = url;
        }
    }
}
