/*
 * A credit-mall web page shown below a sign-in calendar in one scroll view. After the activity is
 * created, a calendar controller is built on the root view and refreshes its sign config. 300 ms
 * later the mall URL is requested from "user_10015", with an optional redirect page, and loaded
 * into the WebView. Finished loads of the home URL resize the page and reveal the calendar
 * content, while load errors blank the WebView and hide it through load state 1.
 */
package com.obbelix.bangbang.act.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.model.CreditMallUrl;
import com.obbelix.bangbang.act.sign.SignCalendarController;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到获取积分Fragment
 */
public class SignCreditFragment extends CreditFragment {

    /**
     * Null until onActivityCreated and released in onDestroyView; goBackOrExit checks for null.
     */
    private SignCalendarController creditHelper;

    private Handler handler2 = new Handler();

    public SignCreditFragment() {
        super();
    }

    private void popCreditFragments() {
        // Clearing signRefreshPending keeps the next onResume from fetching again; the null page
        // sends no dbredirect parameter.
        signRefreshPending = false;
        reloadOnResume = false;
        isItemTwo(null);
    }

    @Override
    protected void updateLoadState(int loadState) {
        super.updateLoadState(loadState);
        switch (loadState) {
            // State 1 is the state onReceivedError sets; besides the base handling, it hides the
            // calendar content.
            case 1:
                creditHelper.setContentVisible(false);
                break;
        }
    }

    /**
     * 拉取网络数据，显示积分商城list
     */
    protected void isItemTwo(String page) {
        Map<String, String> param = new HashMap<String, String>();
        if (StringUtil.isNotBlank(page)) {
            param.put("dbredirect", page);
        }
        ObbelixRequest creditRequest = new ObbelixRequest(ClientConfig.getFullUrl("user_10015"), param,
                new ObbelixResponse<CreditMallUrl>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(CreditMallUrl object) {
                        onUrlReceived(object);
                    }

                    public void onUrlReceived(CreditMallUrl creditMallUrl) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        // A missing bean or a blank URL leaves the page through popToBack.
                        // Otherwise the URL is kept in currentUrl, which onPageFinished later
                        // overwrites with each finished http or https page.
                        if (creditMallUrl != null) {
                            currentUrl = creditMallUrl.getUrl();
                            if (StringUtil.isNotBlank(currentUrl)) {
                                webView.loadUrl(currentUrl);
                            } else {
                                popToBack();
                            }
                        } else {
                            popToBack();
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadingView.endLoading(true);
                    }

                    @Override
                    public void onExcepetion(String error) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        APPUtil.showToast(error);
                    }
                });
        ObbelixWebLoader.startHttpLoader(creditRequest);

    }

    public void goBackOrExit() {
        if (null == creditHelper) {
            return;
        }
        // The sign config is refreshed only while the fragment is attached.
        if (isAdded()) {
            creditHelper.refreshSignConfig();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        creditHelper = new SignCalendarController(getApplicationContext(), this);
        creditHelper.initViews(rootView);
        creditHelper.refreshSignConfig();
        // handler2's callbacks are cleared in onDestroyView, so a view destroyed within these 300
        // ms never sends the request. getArguments() must be non-null; a missing redirect_url
        // gives a request without dbredirect.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                String signPageUrl = getArguments().getString("redirect_url");
                isItemTwo(signPageUrl);
            }

        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, scrollView, webView and loadingView are assigned here and read later by
        // onActivityCreated and the WebView callbacks.
        rootView = inflater.inflate(R.layout.sign_credit_mail_layout, null);
        // 初始化标题栏
        initTitleBar();
        scrollView = (ScrollView) rootView.findViewById(R.id.sign_scroll);
        webView = (WebView) rootView.findViewById(R.id.act_credit_webview);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.comm_web_loadview);
        loadingView.startLoading();
        loadingView.setOnReloadListener(this);

        configureWebView();
        // 添加JS bridge
        addJsBridge(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Blank pages and non-http(s) schemes are ignored, so the about:blank loaded by
                // onReceivedError never becomes currentUrl.
                if (isPageDestroyed() || url.equals("about:blank") || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                    return;
                }
                currentUrl = url;
                updateMenuText(url);
                if (isHomeUrl(currentUrl)) {
                    // Passes the document body height to the page's resize function, then shows
                    // the calendar content, but only for the home URL.
                    webView.loadUrl("javascript:duiba_app.resize(document.body.getBoundingClientRect().height)");
                    creditHelper.setContentVisible(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isPageDestroyed()) {
                    return;
                }
                view.stopLoading();
                // The failed page is replaced with about:blank before state 1 hides the calendar
                // content.
                view.loadUrl("about:blank");
                updateLoadState(1);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pending delayed requests are removed before teardown; the controller is released after
        // the base teardown.
        handler2.removeCallbacksAndMessages(null);
        super.onDestroyView();
        if (creditHelper != null) {
            creditHelper.release();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        super.onFragmentResult(requestCode, resultCode, intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the flag is set, the mall URL is fetched again without a redirect page before the
        // scroll position is restored.
        if (signRefreshPending) {
            popCreditFragments();
        }
        restoreScrollPosition();
    }
}
