/*
 * Activity that shows one web page, with the URL and title taken from intent extras and a loading
 * view on top. applyState switches between an error hint (state 1, page hidden) and a fresh load
 * (state 0). onReload comes through the loading view's listener and enters state 0 only when the
 * network is available. The back key walks the WebView history before it leaves the activity.
 */
package com.obbelix.bangbang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.BeatLoadingView;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class CommWebActivity extends BaseActivity3 implements BeatLoadingView.OnReloadListener {
    BeatLoadingView loadingView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_web);


        final String title = getIntent().getStringExtra("web_title");
        final String url = getIntent().getStringExtra("web_url");
        // The title bar stays visible unless the caller sets web_hide_title to true.
        boolean hideTitle = getIntent().getBooleanExtra("web_hide_title", false);

        setTitleText(title);
        if (hideTitle) {
            titleBar.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.comm_webview);
        loadingView = (BeatLoadingView) findViewById(R.id.comm_web_loadview);
        loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
        loadingView.setOnReloadListener(this);
        loadingView.showLoading();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even a stale one, and
        // goes to the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // A wide viewport with overview mode lays the page out at its own width, then zooms out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();

        //设置webview Client
        webView.setWebViewClient(new CommWebViewClient(this));

        webView.loadUrl(url);
    }

    // State 1 hides the page behind the clickable no-network hint. State 0 shows it again and
    // reloads. Any other value changes nothing.
    void applyState(int state) {
        switch (state) {
            case 1:
                webView.setVisibility(View.GONE);
                loadingView.showClickableHint(R.drawable.location_fail,
                        getString(R.string.setting_active_no_network));
                break;
            case 0:
                webView.setVisibility(View.VISIBLE);
                loadingView.showLoading();
                webView.reload();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses up the back key while the page has history; only at the first page does the
        // activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReload() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            applyState(0);
        } else {
            // Without network the hint stays up and only a toast is shown.
            ToastUtil.show(getApplicationContext(), R.string.convert_centre_no_network_toast);
        }

    }

}
