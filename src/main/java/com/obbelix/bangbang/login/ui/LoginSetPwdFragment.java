/*
 * Runs the set-new-password step of the login flow: it reads a username and verification code from
 * the page arguments and shows a masked password field. The submit button stays disabled until the
 * field holds at least six characters. Submitting validates the text, sends the code, phone and
 * MD5 of the password to the "user_10001" endpoint, and on success logs in through "user_10004"
 * with the same plain password before animating to the main page. The back button and back key
 * share one 500 ms debounce timestamp with the submit button, and they animate back to
 * LoginPhoneFragment with the username and code.
 */
package com.obbelix.bangbang.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.AccountManager;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.login.LoginResources;
import com.obbelix.bangbang.login.util.KeyboardUtils;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;

/**
 * 页面：设置密码
 */
public class LoginSetPwdFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = LoginSetPwdFragment.class.getSimpleName();
    private RelativeLayout pwdLayout; //输入密码布局
    private EditText pwdEditText; //输入的密码
    private Button submitButton; //提交
    private ImageView backImage; //返回按钮
    private TextView forgetPwdText; //忘记密码
    private TextView hintText; //用户提示
    /**
     * Set from the "verify" argument by readArguments and sent back to the phone page on back
     * navigation so it can be reused there.
     */
    private String verifyCode; //验证码
    private String username; //用户名
    /**
     * Starts at construction time, so a tap or back press within 500 ms of the fragment being
     * created is ignored. onClick and onKeyDown both update it.
     */
    long lastClickTime = System.currentTimeMillis();//记录点击时间（防止重复点击）

    @Override
    protected String getPageCode() {
        // A null page code means this page reports no page identifier to the base class.
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return LoginResources.Drawable.login_bg;
    }

    /**
     * 读取从上个fragment传过来的参数
     */
    private void readArguments(Bundle args) {
        // Both fields are overwritten on every call, so a reset bundle without these keys leaves
        // them null.
        username = args.getString("username");
        verifyCode = args.getString("verify");
    }

    /**
     * 自动登录请求
     *
     * @param username 用户名
     * @param password 密码
     */
    private void doLogin(final String username, final String password) {
        // The params come from the shared login helper and take the plain password, unlike
        // submitNewPassword, which hashes it itself.
        HashMap<String, String> params = UserManager.getUserLoginParams(getApplicationContext(), username, password);
        ObbelixRequest loginRequest = new ObbelixRequest(ClientConfig.getFullUrl("user_10004"), params,
                new ObbelixResponse<UserProfile>() {
                    private void handleProfile(UserProfile profile) {
                        // Callbacks may arrive after the page is gone, so late responses are
                        // dropped before any view or toast is touched.
                        if (isPageDestroyed() || profile == null) {
                            return;
                        }
                        if (profile.isSuccess()) {
                            // The username and plain password are stored only after the server
                            // accepts them, which restores the password that submitNewPassword
                            // cleared.
                            UserManager.saveUserName(username);
                            UserManager.saveUserPassword(password);
                            UserManager.asynInitLoginInfo(profile);
                            APPUtil.getNotificationManager(getApplicationContext()).cancel(1);
                            KeyboardUtils.hideKeyboard(getApplicationContext(), pwdEditText);
                            String avator = UserManager.getCurUserProfile() != null ? UserManager.getCurUserProfile().getAvatar() : null;
                            // The account entry stores the MD5 of the password, not the plain
                            // text. The avatar is null when no current profile exists yet.
                            AccountManager.addUserInfoToAccountManager(getApplicationContext(), username, StringUtil.md5(password), avator);
                            // The animation must run before navigation, because gotoObbelixMain is
                            // only reached from its end listener.
                            animateToMain();
                        } else {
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
                    public void onResponse(UserProfile data) {
                        // The response is already typed as UserProfile, so the cast only forwards
                        // it unchanged.
                        handleProfile((UserProfile) data);
                    }

                    @Override
                    public void onStart() {
                        if (isPageDestroyed()) {
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }
        );
        ObbelixWebLoader.startHttpLoader(loginRequest);
    }

    /**
     * 提交验证码、手机号和新密码
     *
     * @param phone    手机号
     * @param verify   验证码
     * @param password 密码
     */
    private void submitNewPassword(final String phone, String verify, final String password) {
        // The server expects the keys "veriCode", "phoneNo" and "pass", and "pass" carries the MD5
        // digest rather than the typed text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("veriCode", verify);
        params.put("phoneNo", phone);
        params.put("pass", StringUtil.md5(password));

        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10001"), params,
                new ObbelixResponse<BBObject>() {
                    private void handleObject(BBObject data) {
                        if (isPageDestroyed() || data == null) {
                            return;
                        }
                        if (data.isSuccess()) {
                            // Clears the stored preference flag and the saved password before the
                            // automatic login. If that login fails, no old password is left
                            // behind.
                            PrefsMgr.putBoolean("user_prefs", "user_login_password_is_obbelix", false);
                            UserManager.saveUserPassword(null);
                            // Chains straight into login with the same credentials, so the user
                            // does not retype them.
                            doLogin(phone, password);
                        } else {
                            APPUtil.showToast(data.getMsg());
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

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResponse(BBObject data) {
                        handleObject((BBObject) data);
                    }
                }
        );
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * Reports only the first problem: an empty password gets the "null" message and skips the
     * format check. Any other text that StringUtil.isValidPassWord rejects gets the register-rule
     * message.
     */
    private boolean validatePassword(String password) {
        boolean result = true;
        if (StringUtil.isEmpty(password)) {
            result = false;
            APPUtil.showToast(getString(LoginResources.Strings.login_error_password_null));
        } else if (!StringUtil.isValidPassWord(password)) {
            result = false;
            APPUtil.showToast(getString(LoginResources.Strings.comm_error_register_password));
        }
        return result;
    }

    private void showViews() {
        // Posting to a view's queue defers the keyboard and entry animations to a later turn of
        // the main thread, after the freshly inflated views are attached.
        backImage.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getApplicationContext(), pwdEditText);
                pwdLayout.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), LoginResources.Anim.login_fragment_normal_in));
                backImage.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), LoginResources.Anim.login_back_ic_fragment_in));
                // Both views start INVISIBLE or hidden from the layout and only become visible
                // here, together with their entry animation.
                pwdLayout.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true unconditionally so onKeyDown can report the back key as consumed. Navigation
     * waits until the exit animation on the password layout ends.
     */
    private boolean animateBackToPhone(final Bundle bundle) {
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), LoginResources.Anim.login_back_fragment_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The page switch uses no extra transition because the exit animation has already
                // played.
                gotoPage(LoginPhoneFragment.class.getSimpleName(),
                        bundle,
                        CoreAnim.none, false);
            }
        });
        pwdLayout.startAnimation(anim);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Inflated without a parent, so the layout's root layout params are not applied from a
        // container.
        rootView = inflater.inflate(LoginResources.Layout.login_pwd_fragment, null);
        pwdLayout = (RelativeLayout) this.rootView.findViewById(LoginResources.Id.login_pwd_layout);
        pwdLayout.setVisibility(View.INVISIBLE);
        backImage = (ImageView) this.rootView.findViewById(LoginResources.Id.login_back_iv);
        backImage.setOnClickListener(this);
        submitButton = (Button) this.rootView.findViewById(LoginResources.Id.login_submit_btn);
        // Disabled until the text watcher sees six or more characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        forgetPwdText = (TextView) this.rootView.findViewById(LoginResources.Id.login_forget_pwd_tv);
        // The forgot-password link shares this layout but is not used on this page.
        forgetPwdText.setVisibility(View.INVISIBLE);
        hintText = (TextView) this.rootView.findViewById(LoginResources.Id.login_hint_tv);
        hintText.setText(this.getString(LoginResources.Strings.login_hint_setpwd_string));

        pwdEditText = (EditText) this.rootView.findViewById(LoginResources.Id.login_pwd_et);
        pwdEditText.setHint(this.getString(LoginResources.Strings.login_new_pwd_string));
        pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes Chinese characters and rewrites the field, which fires this watcher
                // again with the filtered text. The cursor is moved to the end so typing continues
                // after the last character.
                if (StringUtil.checkChinese(s.toString())) {
                    String string = StringUtil.filterChinese(s.toString());
                    pwdEditText.setText(string);
                    pwdEditText.setSelection(string.length());
                    APPUtil.showToast("不支持中文密码哦！");
                }
                // Length gate only: "abc12" (5 characters) keeps the button disabled, and "abc123"
                // (6) enables it. The full format check happens later in validatePassword.
                if (!TextUtils.isEmpty(s) && s.length() >= 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showViews only posts a runnable, so reading the arguments right after it still happens
        // before that runnable runs. getArguments() must not be null here.
        this.showViews();
        readArguments(getArguments());
    }

    private void submitPassword() {
        // Validation runs on click rather than in the watcher, so a six-character password can
        // still be rejected by the format rule.
        String password = pwdEditText.getText().toString();
        if (validatePassword(password)) {
            submitNewPassword(username, verifyCode, password);
        }
    }


    private void animateToMain() {
        Animation anim = AnimationUtils.loadAnimation(
                this.getApplicationContext(),
                LoginResources.Anim.login_verify_expand_alpha_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoObbelixMain();
            }
        });
        pwdLayout.startAnimation(anim);
    }


    private void gotoObbelixMain() {
        Log.i("login-cj", "LoginSetPwdFragment toObbelixMainFragment");
        // Opens the main page without an animation and then closes the hosting activity with
        // finishActivity(false).
        gotoPage("ObbelixMainFragment", null,
                CoreAnim.none, true);
        finishActivity(false);
    }

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Example: a previous accepted click at 1000 ms and a new one at 1300 ms differ by 300 ms,
        // which is under 500, so the new click is ignored and the timestamp is kept.
        if (clickTime - lastClickTime < 500L) {
            return;
        }
        lastClickTime = clickTime;
        int id = v.getId();
        if (id == LoginResources.Id.login_submit_btn) {
            submitPassword();
        } else if (id == LoginResources.Id.login_back_iv) {
            hideSoftInput();
        }
    }

    /**
     * Despite the name, this performs back navigation: it packs the source page name, username and
     * code so the phone page can restore its state.
     */
    public boolean hideSoftInput() {
        Bundle bundle = new Bundle();
        bundle.putString("source",
                LoginSetPwdFragment.class.getSimpleName());
        bundle.putString("username", username);
        bundle.putString("verify", verifyCode);
        return animateBackToPhone(bundle);
    }

    @Override
    public void onDestroyView() {
        Log.i("login-cj", "LoginSetPwdFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("login-cj", "LoginSetPwdFragment onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // A back press within 500 ms of the last accepted click or key is swallowed by
            // returning true. Otherwise the timestamp is updated and back navigation starts, which
            // also returns true.
            if ((currentTime - lastClickTime) < 500L) {
                return true;
            } else {
                lastClickTime = currentTime;
                return hideSoftInput();
            }
        }
        // Keys other than back are left to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentDataReset(Bundle bundle) {
        super.onFragmentDataReset(bundle);
        // Handles reuse of an existing instance: the new bundle replaces username and verifyCode,
        // and the keyboard is raised again without replaying the entry animations.
        this.readArguments(bundle);
        KeyboardUtils.showKeyboard(getApplicationContext(), this.pwdEditText);
    }
}
