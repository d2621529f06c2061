/*
 * Offers re-login for a remembered account: it shows the stored username, or falls back to the
 * current profile's phone number. It also offers a quick login with the saved credentials or a
 * switch to phone login. The quick login posts the stored name and password to "user_10004".
 * Success registers the account and opens the main page, and status code 14 clears the saved
 * password and redirects to phone login. The back key opens a non-cancelable exit dialog whose
 * confirm button closes the activity and logs the account out.
 */
package com.obbelix.bangbang.login.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.AccountManager;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.AccountLogout;
import com.obbelix.bangbang.login.LoginResources;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.config2.ClientConfig;

import java.util.HashMap;

public class ReloginFragment extends BaseFragment implements View.OnClickListener {
    private Button savedLoginButton; //自动登陆按钮
    private TextView otherLoginText; //其他账户登陆文本
    private TextView accountText; //当前用户文本

    @Override
    protected String getPageCode() {
        // The same string is sent as an analytics event when the view is created.
        return "login_relog_pv";
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return LoginResources.Drawable.login_bg;
    }

    /**
     * Despite the name, this opens the exit confirmation. It is skipped once the page is
     * destroyed, so no dialog is built for a dead activity.
     */
    private void hideSoftInput() {
        if (isPageDestroyed()) {
            return;
        }
        obbelixDialog = new CommObbelixDialog(
                getActivity(),
                getString(LoginResources.Strings.tips_exit_title),
                getString(LoginResources.Strings.tips_exit_hit), false
        );
        obbelixDialog.show();
        // The left button is the positive-styled cancel, and the right button is the exit action.
        obbelixDialog.setLeftButtonPositive(true);
        obbelixDialog.setRightButtonPositive(false);
        obbelixDialog.setLeftButtonText(getString(LoginResources.Strings.tips_exit_cancel));
        obbelixDialog.setRightButtonText(getString(LoginResources.Strings.tips_exit_ok));
        // Back or outside taps cannot dismiss it, so one of the two buttons must be pressed.
        obbelixDialog.setCancelable(false);
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the activity finishes and logout runs with the
                // application context, which outlives the activity.
                cancelDialog(false);
                finishActivity();
                AccountLogout.logout(getApplicationContext());
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(true);
            }
        });
    }

    private void gotoPhoneLogin(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        // The "status_relogin" flag tells the phone login page it was reached from re-login. The
        // current activity is finished right after navigating.
        bundle.putBoolean("status_relogin", true);
        gotoPage(LoginPhoneFragment.class.getSimpleName(), bundle,
                CoreAnim.slide, true);

        finishActivity();
    }

    private void loginWithSaved(final String username, final String password, boolean showError) {
        HashMap<String, String> params = UserManager.getUserLoginParams(getApplicationContext(), username, password);
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10004"), params,
                new ObbelixResponse<UserProfile>() {
                    private void handleProfile(UserProfile profile) {
                        // Responses arriving after the page is destroyed are ignored.
                        if (isPageDestroyed() || profile == null) {
                            return;
                        }
                        if (profile.isSuccess()) {
                            UserManager.asynInitLoginInfo(profile);
                            APPUtil.getNotificationManager(getApplicationContext()).cancel(1);
                            String avator = UserManager.getCurUserProfile() != null ? UserManager.getCurUserProfile().getAvatar() : null;
                            // The account entry stores the MD5 of the saved password together with
                            // the avatar, which may be null.
                            AccountManager.addUserInfoToAccountManager(getApplicationContext(), username, StringUtil.md5(password), avator);
                            gotoPage("ObbelixMainFragment", null,
                                    CoreAnim.none, true);
                            finishActivity();
                        } else {
                            // For status 14, the saved password is blanked and the user is sent to
                            // phone login with the stored name. The server message is still shown
                            // as a toast in this case as well.
                            if (profile.getStatusCode() == 14) {
                                UserManager.saveUserPassword("");
                                gotoPhoneLogin(UserManager.getUserName());
                            }
                            APPUtil.showToast(profile.getMsg());
                        }
                    }

                    @Override
                    public void onExcepetion(String exception) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        APPUtil.showToast(exception);
                    }

                    @Override
                    public void onStart() {
                        if (isPageDestroyed()) {
                            return;
                        }
                        // The loading dialog is shown only while the page is alive and is closed
                        // in onFinish.
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        cancelLoadingDialog();
                    }

                    @Override
                    public void onResponse(UserProfile data) {
                        handleProfile((UserProfile) data);
                    }
                });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LoginResources.Layout.login_relogin_fragment, null);
        accountText = (TextView) rootView.findViewById(LoginResources.Id.login_relogin_text_show);
        otherLoginText = (TextView) rootView.findViewById(LoginResources.Id.login_relogin_other_tv);
        savedLoginButton = (Button) rootView.findViewById(LoginResources.Id.login_relogin_saved_btn);
        savedLoginButton.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        MobclickAgent.onEvent(this.getApplicationContext(), "login_relog_pv");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stored username takes precedence. If it is null, the current profile's phone number
        // is used, and if both are missing the layout's default text stays.
        String name = UserManager.getUserName();
        if (name == null) {
            UserProfile profile = UserManager.getCurUserProfile();
            if (profile != null) {
                name = profile.getPhoneNo();
            }
        }
        if (name != null) {
            // For a name "user1" the label reads the fixed prefix, a line break, then "user1".
            accountText.setText(String.format("你正在使用账号\n%s", name));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("login", "ReloginFragment onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the exit dialog but still returns the base class's result, so the key is
            // not consumed here.
            hideSoftInput();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == LoginResources.Id.login_relogin_saved_btn) {
            String name = UserManager.getUserName();
            String password = UserManager.getUserPassword();
            // Quick login needs both a saved name and a saved password. If either is empty, the
            // user goes to phone login with no username filled in.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                gotoPhoneLogin("");
            } else {
                loginWithSaved(name, password, false);
            }
        } else if (id == LoginResources.Id.login_relogin_other_tv) {
            gotoPhoneLogin("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the base class's gesture handling for this page.
        setGestureEnabled(true);
    }
}
