package com.obbelix.bangbang.views;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * When a page of CommHtmlView has loaded, asks its script for the content height and tells the
 * page listener. Links go to the url listener, else web links open in CommWebActivity and tel:
 * links in the dialler.
 */
class HtmlViewClient extends WebViewClient {
    private final CommHtmlView view;

    HtmlViewClient(CommHtmlView view) {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        webView.loadUrl("javascript:obbelix.resize(document.body.getBoundingClientRect().height)");
        if (view.pageFinishedListener != null) {
            view.pageFinishedListener.onPageFinished(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url == null) {
            return false;
        }
        if (view.overrideUrlListener != null) {
            view.overrideUrlListener.onOverrideUrl(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            view.startWebActivity(url);
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } else {
            return false;
        }
        return true;
    }
}
