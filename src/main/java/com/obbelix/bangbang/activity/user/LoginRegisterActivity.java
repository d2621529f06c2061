/*
 * Hosts the login and register fragments, showing one at a time. switchFragment creates each
 * fragment on first use, wires this activity in as its DataSource and EventSink, caches it by tag,
 * and in a single transaction hides the current fragment and shows the target. The starting page
 * comes from the "fix_type" extra on a fresh start or from saved state after re-creation. As
 * EventSink, login sends the credentials as a network request. A static cached phone is shared
 * with LoginFragment and reset in finish.
 */
package com.obbelix.bangbang.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.umeng.message.UmengRegistrar;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.api.DataSource;
import com.obbelix.bangbang.api.EventSink;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.service.HeartBeatService;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.comm.StringUtils;

import java.util.HashMap;

public class LoginRegisterActivity extends BaseActivity
        implements DataSource, EventSink {

    /**
     * Set only when switchFragment creates the fragment, so each stays null until its page is
     * first shown; switchPage and onKeyDown read them.
     */
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    /**
     * Tag of the fragment now shown; null before the first switch.
     */
    private String currentPage;

    /**
     * Static, so it is shared by every instance; LoginFragment reads it to choose mode 2, and
     * finish resets it.
     */
    private static String sCachedPhone = null;

    /**
     * Tag to fragment map, so each fragment is added once and later only hidden or shown.
     */
    private HashMap<String, UserBaseFragment> fragments = new HashMap<String, UserBaseFragment>();

    /**
     * Returns early if the activity is destroyed or the tag is already current. Example: current
     * "login_fragment", target "register_fragment" for the first time creates RegisterFragment,
     * hides login, adds and shows register, and sets currentPage. Later switches reuse the cached
     * instances. commitAllowingStateLoss lets the commit go ahead even after the state has been
     * saved.
     */
    private synchronized void switchFragment(int layoutResId, String tag, int inAnime, int outAnime) {
        if (isActivityDestroyed()) {
            return;
        }

        if (tag.equals(currentPage)) {
            return; // 同一页 -- 返回
        }

        // On the first call currentPage is null; HashMap.get(null) returns null, so nothing is
        // hidden.
        Fragment cur = fragments.get(currentPage);
        FragmentTransaction ft = newTransaction(getSupportFragmentManager());
        ft.setCustomAnimations(inAnime, outAnime);

        // 隐藏前页
        if (cur != null) {
            ft.hide(cur);
        }

        // 显示目标页
        UserBaseFragment frag = fragments.get(tag);
        if (frag == null) {  // -- 目标碎片未缓存/创建
            if ("login_fragment".equals(tag)) {
                frag = loginFragment = new LoginFragment();
            } else if ("register_fragment".equals(tag)) {
                frag = registerFragment = new RegisterFragment();
            }
            // The data source and event sink are set before the add, so they are in place when the
            // fragment is created.
            frag.setDataSource(this);
            frag.setEventSink(this);

            ft.add(layoutResId, frag);
            fragments.put(tag, frag);
        }
        ft.show(frag);
        currentPage = tag;

        ft.commitAllowingStateLoss();
    }

    public static String getCachedPhone() {
        return sCachedPhone;
    }

    public static void setCachedPhone(String phone) {
        sCachedPhone = phone;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_register);
        String page;
        if (bundle == null) {
            Intent intent = getIntent();
            // A missing extra defaults to 0, which opens the register page.
            int type = intent.getIntExtra("fix_type", 0);
            if (type == 0) {
                page = "register_fragment";
            } else {
                page = "login_fragment";
            }
            // The heartbeat service is stopped only on a fresh start, not when restoring from
            // saved state.
            stopService(new Intent(this, HeartBeatService.class));
        } else {
            // A null or unknown saved page falls through to the login branch below.
            page = bundle.getString(SAVED_PAGE_INDEX);
        }

        if ("register_fragment".equals(page)) {
            switchFragment(R.id.register_fragment, "register_fragment",
                    R.anim.fragment_show, R.anim.fragment_hide);
        } else {
            switchFragment(R.id.login_fragment, "login_fragment",
                    R.anim.fragment_show, R.anim.fragment_hide);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the visible page tag so onCreate can reopen the same page.
        outState.putString(SAVED_PAGE_INDEX, currentPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true in the handled branches, so the back key is consumed there.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // On the register page, back first leaves the verify step, then switches pages if
                // the page reports refreshing, and otherwise asks to exit; the login page skips
                // the verify step.
                if (registerFragment != null && registerFragment.isVisible()) {
                    if (registerFragment.isVerifying()) {
                        registerFragment.showInputPage();
                    } else if (registerFragment.isRefreshing()) {
                        switchPage();
                    } else {
                        showExitDialog();
                    }
                } else if (loginFragment != null && loginFragment.isVisible()) {
                    if (loginFragment.isRefreshing()) {
                        switchPage();
                    } else {
                        showExitDialog();
                    }
                } else {
                    result = super.onKeyDown(keyCode, event);
                }

                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;

    }

    /**
     * 退出应用对话框
     */
    private void showExitDialog() {
        // Shows the exit dialog with cancel selected and the exit button not selected; both button
        // listeners receive this activity.
        if (!isActivityDestroyed()) {
            exitDialog = new ObbelixDialog(this,
                    getString(R.string.tips_exit_title),
                    getString(R.string.tips_exit_hit),
                    false);
            exitDialog.show();
            exitDialog.setNegativeSelected(true);
            exitDialog.setPositiveSelected(false);
            exitDialog.setNegativeText(getString(R.string.tips_exit_cancel));
            exitDialog.setPositiveText(
                    getString(R.string.tips_exit_ok));
            exitDialog.setCancelable(false);
            exitDialog.setPositiveListener(new ExitConfirmListener(this));
            exitDialog.setNegativeListener(new ExitCancelListener(this));
        }
    }

    protected FragmentTransaction newTransaction(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Every transaction gets a fade transition in addition to the custom animations set in
        // switchFragment.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        return ft;
    }


    private static final String SAVED_PAGE_INDEX = "SAVED_PAGE_INDEX";

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void switchPage() { // 登录与注册页切换
        if ("login_fragment".equals(currentPage)) {
            boolean refreshing = loginFragment.isRefreshing();
            switchFragment(R.id.register_fragment, "register_fragment",
                    R.anim.push_down_in, R.anim.push_down_out);
            registerFragment.setRefreshing(refreshing ? false : true);
        } else {
            boolean refreshing = registerFragment.isRefreshing();
            switchFragment(R.id.login_fragment, "login_fragment",
                    R.anim.push_up_in, R.anim.push_up_out);
            loginFragment.setRefreshing(refreshing ? false : true);
        }
    }

    @Override
    public void login(final String userName, final String password, final boolean isFirstBuyCoin) {
        Context c = getApplicationContext();
        String deviceToken = UmengRegistrar.getRegistrationId(c);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", StringUtils.encodePassword(password));
        params.put("androidDeviceToken", deviceToken);
        ApiRequest req = new ApiRequest(ApiUrls.buildUrl("1000010"),
                params, UserProfile.class,
                new LoginResponseListener(this, userName, password, isFirstBuyCoin));
        RequestManager.getInstance(getApplicationContext()).addRequest(req);
    }

    @Override
    public void finish() {
        super.finish();
        // Resetting the cached phone means the next LoginFragment shown starts in mode 1.
        sCachedPhone = null;
    }
}
