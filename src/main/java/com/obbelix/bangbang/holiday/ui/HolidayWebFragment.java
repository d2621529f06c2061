/*
 * Shows a web page whose title and url come from the "web_title" and "web_url" arguments, and
 * sends both the title-bar back action and the hardware back key through backListener.
 */
package com.obbelix.bangbang.holiday.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.comm.NetWorkUtils;

/**
 * This class: 承载h5页面
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class HolidayWebFragment extends BaseWebFragment {

    @Override
    public void backListener(View v) {
        // Goes back in the web history only when there is history and a network connection;
        // otherwise it finishes the whole activity, not just this page.
        if (webView != null && webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, no title is set and nothing is loaded.
        if (bundle != null) {
            String title = bundle.getString("web_title");
            String url = bundle.getString("web_url");
            setBarTitle(title);
            loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and handled as a back press.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        backListener(null);
        return true;
    }


}
