/*
 * Opens the web page for one activity, described by a serialized ActivityEntry passed in the
 * fragment arguments. With no entry, the fragment returns an empty result to its caller and pops
 * itself. For the act id "invite_cash", the address comes from the "pay_10008" request; otherwise
 * the entry's own URL is loaded, and the native title bar is hidden when getIsHideNaviBar() is 1.
 * Back keys and the back button walk through web history while the network is available. Shares
 * get the entry's act id added before the dialog opens.
 */
package com.obbelix.bangbang.act.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.obbelix.bangbang.act.model.ShareUrlBean;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;

/**
 *
 * @ClassName ActivityEntryFragment
 * @Description:活动入口主页
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityEntryFragment extends BaseWebFragment {

    /**
     * Stays null when the arguments hold no ActivityEntry, which makes the fragment close itself.
     */
    private ActivityEntry activityEntry;
    /**
     * Act id whose page address is requested from the server instead of taken from the entry.
     */
    public static String inviteCashActId = "invite_cash";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // instanceof is false for a missing value too, so the cast below never sees null or
            // another type.
            if (getArguments().getSerializable("ActivityEntry") instanceof ActivityEntry) {
                activityEntry = (ActivityEntry) getArguments().getSerializable(
                        "ActivityEntry");
            }
            if (getArguments().getBoolean(
                    "is_come_from_homefragment")) {
                // The menu text appears only when this flag is set; tapping the menu opens
                // ActiveFragment.
                obbelixTitleBarView.setMenuText("活动中心");
            }
        }
        if (activityEntry == null) {
            hideSoftInput();
        } else {
            obbelixTitleBarView.setTitleBarText(activityEntry.getTitle());
            String actId = activityEntry.getActId();
            //如果是邀请返现活动，则url用wenbarequest来请求
            if (!TextUtils.isEmpty(actId) && actId.equals(inviteCashActId)) {
                // On this path the navi-bar flag is not consulted and the title bar stays visible.
                requestShareUrl();
            } else {
                //需要隐藏导航栏时隐藏原生标题栏
                if (activityEntry.getIsHideNaviBar() == 1) {
                    obbelixTitleBarView.setVisibility(View.GONE);
                }
                loadUrl(activityEntry.getUrl());
            }
        }
    }

    /**
     * 如果是邀请返现，则发送wenbarequest请求分享的url
     */
    private void requestShareUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        ObbelixRequest<ShareUrlBean> request = new ObbelixRequest(
                ClientConfig.getFullUrl("pay_10008"),
                params, new ObbelixResponse<ShareUrlBean>() {
            @Override
            public void onResponse(ShareUrlBean response) {
                handleShareUrl(response);
            }

            @Override
            public void onExcepetion(String errorMsg) {
            }

            @Override
            public void onFinish() {
            }

            private void handleShareUrl(ShareUrlBean response) {
                // A late response for a closed page is ignored, and an empty share URL loads
                // nothing.
                if (isPageDestroyed() || response == null) {
                    return;
                }
                String shareUrl = response.getShareUrl();
                if (!TextUtils.isEmpty(shareUrl)) {
                    loadUrl(shareUrl);
                }
            }

            @Override
            public void onStart() {
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * 重新加载页面
     */
    @Override
    public void onFragmentDataReset(Bundle fragmentData) {
        super.onFragmentDataReset(fragmentData);
        // Unlike onActivityCreated, this path always loads the entry's own URL and skips the
        // invite_cash request and the navi-bar flag.
        if (fragmentData != null) {
            activityEntry = (ActivityEntry) fragmentData
                    .getSerializable("ActivityEntry");
            if (activityEntry == null) {
                hideSoftInput();
            } else {
                obbelixTitleBarView.setTitleBarText(activityEntry.getTitle());
                loadUrl(activityEntry.getUrl());
            }
        }
    }

    /**
     * Returns a null result under the caller's request code and closes the page; popToBack also
     * records a user event.
     */
    public void hideSoftInput() {
        setFragmentResult(getRequestCode(), null);
        popToBack();
    }

    @Override
    public void backListener(View v) {
        // Going back in web history needs a network connection; offline, back leaves the fragment
        // at once.
        if (webView != null && webView.canGoBack()
                && NetWorkUtils.checkNetWork(getApplicationContext())) {
            webView.goBack();
        } else {
            super.backListener(v);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through backListener so it behaves like the title-bar
        // button, and consumes it by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backListener(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        gotoPage(ActiveFragment.class.getSimpleName(), null, CoreAnim.slide, true);
    }

    @Override
    public void popToBack() {
        // Every pop records "search_sign_back_click", including the one made by hideSoftInput.
        UserEvent ue = new UserEvent("search_sign_back_click");
        UserEventHandler.addEvent(ue);
        super.popToBack();
    }

    @Override
    protected void showShareDialog(ShareModel shareModel) {
        // Adds the act id before the base class shows the dialog; with no entry the share model is
        // passed on unchanged.
        if (activityEntry != null) {
            shareModel.setActId(activityEntry.getActId());
        }
        super.showShareDialog(shareModel);
    }

}
