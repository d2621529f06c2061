/*
 * Hosts an app-wall web page whose address comes from ObbelixSetting, falling back to the base URL
 * plus "h5/appsWall.html". initView chooses the address and onActivityCreated loads it. Page
 * scripts can call downloadApk through a bridge named "obbelix", and http or https navigation
 * inside the page is sent to an external browser instead of the web view.
 */
package com.obbelix.bangbang.act.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config2.ClientConfig;

import java.lang.ref.SoftReference;

/**
 *
 * @ClassName AppWallFragment
 * @Description: 应用墙
 */
public class AppWallFragment extends BaseWebFragment {

    /**
     * Null until initView fills it.
     */
    private String appWallUrl = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        obbelixTitleBarView.setTitleBarText(getString(R.string.activity_title_app_wall));
        obbelixTitleBarView.setMenuVisible(View.GONE);
        obbelixTitleBarView.setMenu2Visible(View.GONE);
        // Exposes this fragment to page scripts as "obbelix". Only @JavascriptInterface methods such
        // as downloadApk are callable from there.
        webView.addJavascriptInterface(this, "obbelix");
        // Loads the address chosen in initView.
        loadUrl(appWallUrl);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        appWallUrl = ObbelixSetting.getAppWallUrl();
        // An empty or missing setting falls back to the default page under the base URL.
        if (TextUtils.isEmpty(appWallUrl)) {
            appWallUrl = ClientConfig.getBaseUrl() + "h5/appsWall.html";
        }
    }

    /**
     * @param apkInfoUrl H5调用内置浏览器打开这个apk下载地址
     * @Description: javascript调用本地接口
     */
    @JavascriptInterface
    public void downloadApk(String apkInfoUrl) {
        // Only http and https addresses are opened; others, such as a file: or intent: address,
        // are dropped without notice.
        if (!isWebUrl(apkInfoUrl)) {
            return;
        }
        openInBrowser(apkInfoUrl);
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new AppWallWebViewClient(new SoftReference<BaseWebFragment>(this));
    }

    private class AppWallWebViewClient extends BaseWebViewClient {

        AppWallWebViewClient(SoftReference<BaseWebFragment> webview) {
            super(webview);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading a link that was handed to the
            // browser.
            boolean result = true;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                openInBrowser(url);
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

    private void openInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The browsable category limits the intent to activities that accept links from a browser.
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(it);
    }

}
