/*
 * Web page shown on the way into the app. It loads the "web_url" argument and shows "web_title" on
 * the bar. Leaving it by the back key or the bar's back button goes to the main page or to login.
 * openMainOrLogin checks for an expired cookie and the current user id, and openReloginOrLogin
 * picks ReloginFragment when a saved name and password both exist, else LoginPhoneFragment. While
 * the web view has history and the network is up, back steps through the web history instead.
 */
package com.obbelix.bangbang.boot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.login.ui.LoginPhoneFragment;
import com.obbelix.bangbang.login.ui.ReloginFragment;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class CoverAdFragment extends BaseWebFragment {
    private void openReloginOrLogin() {
        // Both the saved name and the saved password must be non-blank to count as an account.
        boolean hasAccount = StringUtil.isNotBlank(UserManager.getUserName()) && StringUtil.isNotBlank(UserManager.getUserPassword());
        if (hasAccount) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("status_relogin", true);
            openPage(ReloginFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
            finishActivity();
        } else {
            // 没有用户名和密码，跳转到登录流程
            Bundle bundle = new Bundle();
            // Both branches pass status_relogin as true.
            bundle.putBoolean("status_relogin", true);
            openPage(LoginPhoneFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
            finishActivity();
        }
    }

    public void openMainOrLogin() {
        // Any last login time above 0 counts as logged in, and that flag is passed to the cookie
        // expiry check.
        boolean hasLoggedIn = ObbelixSetting.getLastLoginTime() > 0L;
        // Either an expired cookie or a blank current user id sends the user to a login page.
        if (ObbelixWebLoader.hasHttpCookieExpired(hasLoggedIn) || !StringUtil.isNotBlank(UserManager.getCurUserId())) {
            openReloginOrLogin();
        } else {
            openPage(ObbelixMainFragment.class.getSimpleName(), null, CoreAnim.none, true, true);
            finishActivity();
        }

    }

    @Override
    public void backListener(View v) {
        // Stepping back inside the page needs both web history and a working network; otherwise
        // the page is left.
        if (webView != null && webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
            webView.goBack();
        } else {
            openMainOrLogin();
            // The next page is opened first, then the base back handling runs.
            super.backListener(v);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            String webTitle = arguments.getString("web_title");
            String url = arguments.getString("web_url");
            // A null title leaves the bar unchanged, because setBarTitle ignores null.
            setBarTitle(webTitle);
            loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null && webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
            webView.goBack();
        } else {
            openMainOrLogin();
            // Passes a null view to the base back handling. Returning true consumes the key in
            // both branches.
            super.backListener(null);
        }
        return true;
    }
}
