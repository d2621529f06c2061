/*
 * Shows the goods list for payment as a web page. On each resume it asks the server for the page
 * URL and loads it into the inherited web view. The "activity_from" argument is read in
 * onActivityCreated and registered with ParamHelper just before loading, and a value of 1 also
 * logs a separate page event. A result with request code 101 and RESULT_OK reloads the page and
 * makes popToBack report RESULT_OK to the opener.
 */
package com.obbelix.bangbang.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.model.PayUrlBean;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页，加载商品列表网页.
 */
public class PayClassMainFragment extends BaseWebFragment {

    private String pageUrl = null;
    private int activityFrom;
    /**
     * Set on the first 101 result and never cleared, so any later exit from this page reports
     * RESULT_OK.
     */
    private boolean needsReload = false;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle param = getArguments();
        // Defaults to 0 when absent (the "me" tab and the "keshi" link pass no arguments). It is
        // handed to the web page through ParamHelper once the URL arrives.
        activityFrom = param == null ? 0 : param.getInt("activity_from", 0);
    }

    @Override
    public void onPause() {
        hideCustomView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the URL is fetched again and the page reloaded each time the
        // user returns here.
        hideSoftInput();
    }

    @Override
    protected String getPageCode() {
        Bundle args = getArguments();
        if (args != null) {
            int activityFrom = args.getInt("activity_from", 0);
            if (activityFrom == 1) {
                UserEventHandler.addEvent(new UserEvent("pay_balance_not_enough_pv"));
            }
        }
        return "pay_pv";
    }

    private void hideSoftInput() {
        Map<String, String> paramMap = new HashMap<>();
        // Sends no parameters; failures are ignored and only a successful, non-null response
        // stores and loads the URL.
        String url = ClientConfig.getBaseUrl() + "goods/getGoodsListUrl";
        ObbelixRequest obbelixRequest = new ObbelixRequest(url, paramMap, new ObbelixResponse<PayUrlBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(PayUrlBean response) {
                handlePayUrl(response);
            }

            @Override
            public void onExcepetion(String msg) {
            }

            public void handlePayUrl(PayUrlBean urlBean) {
                if (!isPageDestroyed() && urlBean != null) {
                    if (urlBean.isSuccess()) {
                        // The value is registered under this class's name before loadUrl, so it is
                        // already there when the page loads.
                        ParamHelper.acquireParamsReceiver(PayClassMainFragment.class.getName())
                                .put("activity_from", activityFrom);
                        pageUrl = urlBean.getUrl();
                        loadUrl(pageUrl);
                    }
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(obbelixRequest);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onFragmentResult(requestCode, resultCode, intent);
        // -1 equals Activity.RESULT_OK.
        if (requestCode == 101 && resultCode == -1) {
            needsReload = true;
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Back pops this page instead of stepping back in the web view and consumes the key; other
        // keys return false after the superclass has seen them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popToBack();
            return true;
        }
        return false;
    }

    @Override
    public void popToBack() {
        if (needsReload) {
            setFragmentResult(Activity.RESULT_OK, null);
        }
        super.popToBack();
    }
}
