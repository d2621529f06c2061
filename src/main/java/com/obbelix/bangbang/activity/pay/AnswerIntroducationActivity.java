package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 加载答疑介绍页
 */
public class AnswerIntroducationActivity extends BaseActivity3 {

    private WebView webView;
    /**
     * Stays null unless the user is logged in, and setupWebView closes the screen in that case.
     */
    private String url = null;

    private BeatLoadingView loadingView;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (AccountUtil.isLoggedIn()) {
            url = AccountUtil.getAccountUrl();
        }

        // Also covers a logged-in account whose URL comes back null, so the WebView never loads a
        // null address.
        if (url == null) {
            finish();
            return;
        }
        webView.setWebViewClient(new IntroWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(url);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.answer_intro_webView);
        loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
        loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
        loadingView.showLoading();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_introducation);
        bindViews();
        // Must follow bindViews, since setupWebView uses the webView field that bindViews assigns.
        setupWebView();
    }

    public class IntroWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setLoadingVisible(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error aborts the load instead of letting it proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (url != null && url.startsWith("obbelix://xuebajun")) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = true;
            }
            // Other links fall through to the base client, whose default lets the WebView load
            // them itself.
            if (!result) {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

}
