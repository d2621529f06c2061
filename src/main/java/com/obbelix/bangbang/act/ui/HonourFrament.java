/*
 * Shows a web page in a BaseWebFragment, loaded from the "enterHonourUrl" argument once the
 * activity is created, with both title bar menus hidden. A back press, from the title bar or the
 * key, steps back through the web history when there is history and the network check passes;
 * otherwise the fragment sets result -1 and pops itself. Each resume calls the page's
 * JSBridgeDispatch function with a 'webviewShow' event.
 */
package com.obbelix.bangbang.act.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;

public class HonourFrament extends BaseWebFragment {

    private String honourUrl = null;

    @Override
    public void backListener(View v) {
        if ((webView != null) && webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
            webView.goBack();
        } else {
            setFragmentResult(-1, null);
            popToBack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        obbelixTitleBarView.setMenuVisible(View.GONE);
        obbelixTitleBarView.setMenu2Visible(View.GONE);
        // 获取荣誉墙地址
        Bundle bundle = getArguments();
        honourUrl = bundle.getString("enterHonourUrl");
        if (StringUtil.isBlank(honourUrl)) {
            popToBack();
        }
        loadUrl(honourUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here and always reported as processed; other keys take the
        // superclass's answer.
        boolean processed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((webView != null) && webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
                webView.goBack();
            } else {
                setFragmentResult(-1, null);
                popToBack();
            }
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.loadUrl("javascript:JSBridgeDispatch('webviewShow','来自native的数据~~~~(json也行)')");
    }

}
