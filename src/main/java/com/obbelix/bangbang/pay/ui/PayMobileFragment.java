/*
 * Loads a mobile payment web page and goes to PayClassMainFragment once the payment finishes or
 * the user backs out. onCreate reads the page URL from the "mobile_pay_url" argument.
 * onActivityCreated sets the bar title and loads that URL, so arguments must be set before the
 * fragment is created. PayWebViewClient checks each navigation. When a URL on the configured app
 * host contains "h5/pay-success.html", it calls the fragment's hideSoftInput, which records a
 * "pay_by_mobile" success event and leaves through backListener.
 */
package com.obbelix.bangbang.pay.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.comm.BBLog;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.lang.ref.WeakReference;

public class PayMobileFragment extends BaseWebFragment {

    public static final String logTag=PayMobileFragment.class.getSimpleName();

    private String payUrl;

    /**
     * Reached only from PayWebViewClient after the success URL is seen; the event is recorded
     * before navigating away.
     */
    private void hideSoftInput() {
        UserEvent event = new UserEvent("pay_by_mobile");
        event.addEventArgs("status", "success");
        UserEventHandler.addEvent(event);
        backListener(null);
    }

    @Override
    public void backListener(View v) {
        // The back key and the title-bar back button both end here, opening PayClassMainFragment
        // by its simple class name with a slide animation.
        gotoPage(PayClassMainFragment.class.getSimpleName(), null, CoreAnim.slide);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBarTitle(getResources().getString(PayResources.string.pay_way_mobile));
        loadUrl(payUrl);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //支付链接
        Bundle bundle = getArguments();
        if (bundle != null) {
            payUrl = bundle.getString("mobile_pay_url");
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // The base handler still runs, but its result is ignored: the back key is always consumed
        // and every other key reports false.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            backListener(null);
            return true;
        }
        return false;
    }

    @Override
    protected void setWebChromeClient() {
        webView.setWebChromeClient(new PayWebChromeClient());
    }

    @Override
    protected void setWebViewClient() {
        webView.setWebViewClient(new PayWebViewClient(PayMobileFragment.this));
    }

    private class PayWebChromeClient extends BaseWebFragment.BaseWebChromeClient {
        private PayWebChromeClient() {
            super();
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Left empty and without calling super, so titles reported by the page skip the base
         * client's handling.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

    }

    private static class PayWebViewClient extends WebViewClient {

        /**
         * Weak, so the client held by the WebView does not keep the fragment reachable; get() may
         * return null.
         */
        public WeakReference<PayMobileFragment> fragmentRef;

        public PayWebViewClient(PayMobileFragment frag) {
            fragmentRef = new WeakReference<>(frag);
        }

        /**
         * 判断url是否属于应用的host
         *
         * @param host
         * @return
         */
        private boolean isAppHost(String host) {
            if (host != null) {

                String topHost = ClientConfig.getHost();
                if (topHost != null) {
                    if (host.startsWith("https://" + topHost)) {
                        return true;
                    } else if (host.startsWith("http://" + topHost)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {



            BBLog.d(logTag, "shouldOverrideUrlLoading url=" + url);

            boolean keep = true;
            if (url != null && isAppHost(url)) {
                // Returning true keeps the WebView from loading the success page. A cleared
                // fragment reference only skips the completion step.
                if (url.contains("h5/pay-success.html")) {
                    keep = true;
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().hideSoftInput();
                    }
                } else {
                    // Any other URL gets WebViewClient's default answer and loads in this WebView.
                    keep = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                keep = super.shouldOverrideUrlLoading(view, url);
            }

            return keep;
        }

    }

}
