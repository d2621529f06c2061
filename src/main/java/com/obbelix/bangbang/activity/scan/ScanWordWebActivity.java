/*
 * Shows a web page whose URL comes from the intent extra "scan_word_web_url_key", switching
 * between a loading state and a no-network state. showState(0) is used when a load starts, and the
 * WebViewClient calls showState(1) when an error is reported. Tapping the no-network layout loads
 * the URL again. Back first walks the WebView history; once a load has failed, it ends the screen
 * with RESULT_OK. The pause, resume and destroy callbacks are forwarded to the WebView.
 */
package com.obbelix.bangbang.activity.scan;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.views.BeatLoadingView;

public class ScanWordWebActivity extends BaseActivity3 implements
        View.OnClickListener {
    private String url;
    private WebView webView;
    private LinearLayout noNetworkLayout;
    private BeatLoadingView loadingView;
    private ScanWordChromeClient chromeClient;
    /**
     * Set to true by onReceivedError and read only by onBackPressed; loadUrl does not clear it.
     */
    private boolean loadFailed = false;

    private void loadUrl() {
        showState(0);
        webView.loadUrl(url);
    }

    /**
     * State 0 shows the page with the loading view over it and hides the no-network layout; state
     * 1 hides both and shows only the no-network layout; any other value changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            case 0:
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                loadingView.showLoading();
                break;
            case 1:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * History navigation takes priority; only when there is nothing to go back to is the failure
     * flag checked to decide between returning RESULT_OK and the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        } else {
            if (loadFailed) {
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The only click handled is on the no-network layout, which retries the load and returns
        // to state 0.
        switch (v.getId()) {
            case R.id.active_no_network_layout:
                loadUrl();
                break;

            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        titleBar.setTitleBarText("单词翻译");
        url = getIntent().getStringExtra("scan_word_web_url_key");
        noNetworkLayout = (LinearLayout) findViewById(R.id.active_no_network_layout);
        noNetworkLayout.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.active_webView);
        loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
        loadingView
                .setContentText(getString(R.string.pull_to_refresh_refreshing_label));
        loadingView.showLoading();
        chromeClient = new ScanWordChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ScanWordWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 启用 Web Storage API
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        // Loads go to the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadUrl();
    }

    /**
     * Adds nothing to WebChromeClient's default behaviour.
     */
    class ScanWordChromeClient extends WebChromeClient {

    }

    public class ScanWordWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setLoadingVisible(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // This is the errorCode/description overload of onReceivedError; it switches to the
            // no-network state and records the failure for onBackPressed.
            super.onReceivedError(view, errorCode, description, failingUrl);
            showState(1);
            loadFailed = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any SSL certificate error cancels that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy().
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
