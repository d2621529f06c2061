/*
 * A web page fragment that, once its activity is created, requests a share list from the
 * "friend_10001" endpoint and, on success, sets it as the share model and shows the title bar
 * menu. The title bar back button and the hardware back key follow one history rule: when the
 * WebView can go back and the network is up, a blank previous entry is skipped by jumping three
 * entries back instead of one. Otherwise control passes to the base class or leaves the page.
 */
package com.obbelix.bangbang.act.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.obbelix.bangbang.comm.model.FriendImpressionBean;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;
import java.util.Map;

public class FriendImpressionFragment extends CommWebFragment {

    /**
     * 拉取网络数据，显示分享按钮列表
     */
    private void hideSoftInput() {
        // The request sends an empty parameter map. Only a non-null bean that reports success
        // becomes the title bar menu's share; any other result is dropped without a message.
        Map<String, String> param = new HashMap<String, String>();
        ObbelixRequest friendRequest = new ObbelixRequest(ClientConfig.getFullUrl("friend_10001"), param,
                new ObbelixResponse<FriendImpressionBean>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(FriendImpressionBean object) {
                        onSuccess(object);
                    }

                    public void onSuccess(FriendImpressionBean resultBean) {
                        // The response can arrive after the page is destroyed, so the title bar
                        // and share model are touched only while it is alive.
                        if (isPageDestroyed()) {
                            return;
                        }
                        if (resultBean == null || !resultBean.isSuccess()) {
                            return;
                        }
                        setShareModel(resultBean.getShareList());
                        obbelixTitleBarView.setMenuVisible(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onExcepetion(String error) {
                        // Errors are dropped once the page is destroyed; otherwise the error text
                        // is shown and checkNetWorkAvailable(1) runs.
                        if (isPageDestroyed()) {
                            return;
                        }
                        APPUtil.showToast(error);
                        checkNetWorkAvailable(1);
                    }
                });
        ObbelixWebLoader.startHttpLoader(friendRequest);

    }

    @Override
    public void backListener(View view) {
        // History alone is not enough: without a network connection the base handler runs even
        // when the WebView could go back.
        if (webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList.getCurrentIndex() > 0) {
                String histroyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                // Worked case: with history [A, B, about:blank, C] and current index 3, the
                // previous entry is blank and 3 > 2, so goBackOrForward(-3) lands on A. At index 1
                // or 2, a blank predecessor hands off to the base handler.
                if (!histroyUrl.contains("about:blank")) {
                    webView.goBack();
                } else {
                    if (mWebBackForwardList.getCurrentIndex() > 2) {
                        int step = -3;
                        if (webView.canGoBackOrForward(step)) {
                            webView.goBackOrForward(step);
                            return;
                        }
                    } else {
                        super.backListener(view);
                        return;
                    }
                }
            }
            // Reached at index 0, or when the three-step jump is not possible; the press is
            // consumed with no navigation.
            return;
        }
        super.backListener(view);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the share request after the base class's own activity setup.
        hideSoftInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press is reported as handled; other keys go to the base class.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                if (mWebBackForwardList.getCurrentIndex() > 0) {
                    String histroyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                    if (!histroyUrl.contains("about:blank")) {
                        webView.goBack();
                    } else {
                        // Unlike backListener, a blank predecessor at index 2 or less leaves the
                        // page through popToBack. The -3 jump that follows cannot succeed there,
                        // because it would need an index below zero.
                        if (mWebBackForwardList.getCurrentIndex() <= 2) {
                            popToBack();
                        }
                        int step = -3;
                        if (webView.canGoBackOrForward(step)) {
                            webView.goBackOrForward(step);
                        }
                    }
                }
            } else {
                popToBack();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
