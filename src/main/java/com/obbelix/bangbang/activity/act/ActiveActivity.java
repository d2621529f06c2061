/*
 * Shows a server-chosen promotion page in a WebView. onCreate wires up the views, then asks the
 * server for the page address through RequestManager. ActiveResponseListener gets the answer and
 * either loads the page or switches to the error view. setViewState swaps between the web view
 * with its loading indicator and the no-network layout, and tapping that layout sends the request
 * again. Links with the app's own scheme prefix leave the WebView as ACTION_VIEW intents, and Back
 * walks the WebView history before closing the screen.
 */
package com.obbelix.bangbang.activity.act;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ActiveUrlBean;
import com.obbelix.bangbang.net.ResponseListener;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ActiveActivity extends BaseActivity implements View.OnClickListener {
    private static final int VIEW_STATE_CONTENT = 0;
    private static final int VIEW_STATE_NETWORK_ERROR = 1;

    WebView webView;
    private LinearLayout noNetworkLayout;
    private BeatLoadingView loadingView;
    /**
     * Address last returned by the server. Only ActiveResponseListener writes it, and only on a
     * successful response with a non-empty address.
     */
    String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        // Records an analytics event each time the screen is created, before any view work.
        StatisticsUtil.onEvent(getApplicationContext(), "100164", null);
        initViews();
        initWebView();
    }

    private void initWebView() {
        // Queues the address request. The page itself loads only once ActiveResponseListener gets
        // an answer.
        requestActiveUrl();
        webView.setWebViewClient(new ActiveWebViewClient());
        webView.setWebChromeClient(new ChromeClient());
        initWebSettings(webView.getSettings());
    }

    /**
     * Both states set all three views. The content state also reloads whatever the WebView
     * currently holds, so callers load the new address right after.
     */
    private void setViewState(int viewState) {
        switch (viewState) {
            case VIEW_STATE_CONTENT:
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                webView.reload();
                break;

            case VIEW_STATE_NETWORK_ERROR:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initViews() {
        noNetworkLayout = (LinearLayout) findViewById(R.id.active_no_network_layout);
        noNetworkLayout.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.active_webView);
        // 设置刷新控件
        loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
        loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
        // Shows the loading state as soon as the views exist, while the address request is still
        // pending.
        loadingView.showLoading();
    }

    public class ActiveWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setLoadingVisible(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error hides the page and shows the retry layout. A tap there asks the server
            // for the address again rather than just reloading.
            setViewState(VIEW_STATE_NETWORK_ERROR);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself. A link starting with
            // the app scheme prefix is first URL-decoded as UTF-8, then handed to the system as an
            // ACTION_VIEW intent. If decoding throws, the undecoded string is used. Any other
            // link, or null, gets the default handling.
            boolean shouldOverride = false;
            if (url != null) {
                if (url.startsWith("obbelix://xuebajun")) {
                    shouldOverride = true;
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                } else {
                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }

            } else {
                shouldOverride = super.shouldOverrideUrlLoading(view, url);
            }
            return shouldOverride;
        }
    }

    private void requestActiveUrl() {
        // Sends an empty parameter map. Each call builds a new listener, so a retry after an error
        // gets its own weak reference to this activity.
        Map<String, String> paramMap = new HashMap<String, String>();
        ApiRequest apiRequest = new ApiRequest(ApiUrls.getUrl("1000090"), paramMap, ActiveUrlBean.class,
                new ActiveResponseListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(apiRequest);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView. The activity closes only when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry layout is the only view registered with this listener.
            case R.id.active_no_network_layout:
                requestActiveUrl();
                break;
        }
    }

    /**
     * Loads the activity page whose address the server gives; without one, shows the error view
     * that retries on a tap.
     */
    private static class ActiveResponseListener implements ResponseListener<ActiveUrlBean> {
        /**
         * Weak, so a request still in flight does not keep a closed activity alive. Both callbacks
         * drop the result when the reference is cleared or the activity is finishing.
         */
        private final WeakReference<ActiveActivity> activityRef;

        ActiveResponseListener(ActiveActivity activity) {
            activityRef = new WeakReference<ActiveActivity>(activity);
        }

        @Override
        public void onResponse(ActiveUrlBean response) {
            ActiveActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Success needs all three: a response object, its success flag and a non-empty
            // address. Anything else goes to the error view.
            if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.getUrl())) {
                activity.url = response.getUrl();
                // The content state is set before loadUrl. setViewState reloads the current page,
                // and the load that follows replaces it with the new address.
                activity.setViewState(VIEW_STATE_CONTENT);
                activity.webView.loadUrl(activity.url);
            } else {
                activity.setViewState(VIEW_STATE_NETWORK_ERROR);
            }
        }

        @Override
        public void onError(VolleyError error) {
            ActiveActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.setViewState(VIEW_STATE_NETWORK_ERROR);
            }
        }
    }
}
