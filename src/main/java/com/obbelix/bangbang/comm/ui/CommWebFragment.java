/*
 * In-app web page with an optional share button, driven by arguments: a page title, a URL, a flag
 * to hide the title bar and an optional ShareModel. onActivityCreated sets up the title bar, shows
 * the share menu icon only when a ShareModel was passed, then loads the URL. Tapping the menu
 * opens a BottomShareDialog for that model. The back button steps back through the web view's
 * history while it can go back and the network is available, and otherwise falls through to the
 * base behaviour.
 */
package com.obbelix.bangbang.comm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.app.R;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.comm.NetWorkUtils;

/**
 * APP内浏览功能<br/>
 * 1、应用内浏览+分享<br/>
 * 2、仅应用内浏览<br/>
 *
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class CommWebFragment extends BaseWebFragment {
    /**
     * 页面标题
     */
    public static final String COMM_WEB_TITLE = "web_title";
    /**
     * 页面URL
     */
    public static final String COMM_WEB_URL = "web_url";
    /**
     * 是否隐藏TITLE
     */
    public static final String COMM_WEB_HIDE_TITLE = "web_hide_title";
    // Key for an optional Parcelable ShareModel; its presence decides whether the share button is
    // shown.
    public static final String EXTRA_SHARE = "EXTRA_SHARE";
    private ShareModel shareModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 传参，页面标题、URL
        Bundle bundle = getArguments();
        if (bundle != null) {
            String pageTitle = bundle.getString(COMM_WEB_TITLE);
            String url = bundle.getString(COMM_WEB_URL);
            // The title bar stays visible unless this flag is explicitly true.
            boolean hideTitle = bundle.getBoolean(COMM_WEB_HIDE_TITLE, false);
            shareModel = bundle.getParcelable(EXTRA_SHARE);

            setBarTitle(pageTitle);
            if (hideTitle) {
                // Hiding only changes visibility; the menu icon and its visibility below are still
                // set on the hidden bar.
                obbelixTitleBarView.setVisibility(View.GONE);
            }
            obbelixTitleBarView.setMenuIcon(R.drawable.comm_his_share_selector);

            //根据是否有分享参数，决定右侧按钮是否展示
            obbelixTitleBarView.setMenuVisible(shareModel == null ? View.GONE
                : View.VISIBLE);
            // The URL is loaded after the title bar is configured.
            loadUrl(url);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void menuListener(View v) {
        // Runs the base menu handling first, then opens the share dialog.
        super.menuListener(v);
        hideSoftInput();
    }

    // Does not change the menu visibility chosen in onActivityCreated; the model is used the next
    // time the menu is tapped.
    protected void setShareModel(ShareModel model) {
        this.shareModel = model;
    }

    /**
     * 点击分享按钮时触发
     */
    private void hideSoftInput() {
        // 防御性编程
        if (shareDialog != null && shareDialog.isShowing()) {
            // A dialog already showing is cancelled and dropped, so at most one share dialog is
            // open at a time.
            shareDialog.cancel();
            shareDialog = null;
        }

        // With no model nothing opens, even if the menu button was reached.
        if (shareModel != null) {
            shareDialog = new BottomShareDialog(getActivity(), shareModel);
            shareDialog.show();
        }
    }

    @Override
    public void backListener(View v) {
        // 此处根据逻辑判断是否拦截后退事件
        if (webView != null && webView.canGoBack() && NetWorkUtils
            .checkNetWork(getApplicationContext())) {
            // Offline, or with no earlier page, the tap goes to the base backListener instead of
            // the web history.
            webView.goBack();
        } else {
            super.backListener(v);
        }
    }

}
