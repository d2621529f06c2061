package com.obbelix.bangbang.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.config2.ClientConfig;

public class SettingTermfragment extends BaseWebFragment {
    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on super.onActivityCreated having set up obbelixTitleBarView. The menus are hidden
        // because this page only shows the terms.
        obbelixTitleBarView.setTitleBarText("使用条款");
        obbelixTitleBarView.setMenuVisible(View.GONE);
        obbelixTitleBarView.setMenu2Visible(View.GONE);
        // The page path is relative to the configured base URL.
        loadUrl(ClientConfig.getBaseUrl()+"termsofuse.html");
    }

    /**
     * Nothing is changed on the WebSettings here.
     */
    @Override
    protected void setWebSetting(WebSettings settings) {

    }
}
