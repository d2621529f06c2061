/*
 * Opens the feedback web page in a WebView, with the user id and device details appended to its
 * URL as query parameters. A loading view shows until the page finishes, and then the title bar is
 * set up. Links clicked inside the page are not followed, and file-chooser requests get no answer.
 */
package com.obbelix.bangbang.activity.setting;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.util.ToastUtil;

import java.net.URLEncoder;

@SuppressLint("ValidFragment")
public class OpinionCallbackActivity extends BaseActivity3
{

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opinion_callback);

        webView = (WebView) findViewById(R.id.opinion_callback_webview);
        loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
        loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
        loadingView.showLoading();

        // JavaScript and automatic window opening are allowed for the page, and the cache mode
        // makes every load go to the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Title bar setup waits until the page has finished loading, which is also when
                // the loading view stops.
                initTitleBar();
                loadingView.stopLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true for every URL means the WebView follows no link from the page;
                // only loadUrl calls made in this class take effect.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {

            // Left empty, so the upload callback is never invoked and no file is returned to the
            // page.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                // 不支持选择文件
            }

        });

        String phoneBrand = ToastUtil.getPhoneModel();
        String systemVersion = android.os.Build.VERSION.RELEASE;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int ScreenDisply_h = dm.heightPixels;
        int ScreenDisply_w = dm.widthPixels;

        String uid = UserSession.getUid();

        // uid phoneType systemVersion
        // screenDisplay density platform
        String schedule = "?uid=" + uid;
        // The model and release strings are URL-encoded because they may hold spaces or symbols;
        // uid and version are appended as they are.
        schedule += "&phoneType=" + URLEncoder.encode(phoneBrand);
        schedule += "&systemVersion=" + URLEncoder.encode(systemVersion);
        // Width comes first, so a 1080 by 1920 pixel screen gives screenDisplay=1080X1920. Density
        // follows as a float such as 3.0, and platform is always 0.
        schedule += "&screenDisplay=" + ScreenDisply_w + "X" + ScreenDisply_h;
        schedule += "&density=" + density;
        schedule += "&platform=" + 0;
        schedule += "&version=" + ToastUtil.getVersionName(getApplicationContext());

        pageUrl = ApiUrls.getApiUrl("1000039") + schedule;
        webView.loadUrl(pageUrl);
    }

    private String pageUrl;
    WebView webView;
    BeatLoadingView loadingView;
}
