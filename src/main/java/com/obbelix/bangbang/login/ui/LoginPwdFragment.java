/*
 * Runs the password step of a phone-number login. It receives the username, the page it came from
 * and a resend-countdown state through its arguments, and checks the typed password. It then posts
 * the password to the login endpoint; on success it stores the credentials and animates into the
 * main page. "Forget password" either asks the server for a code or, while the countdown still
 * runs, goes straight to the verify page. The countdown state (timeLimit, sendVerifyTime) is
 * shared by restoreArguments, the timer callbacks and the two navigation methods, and is packed
 * back into a Bundle when leaving for the phone or verify page, so that page can resume it.
 */
package com.obbelix.bangbang.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.AccountManager;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.login.LoginResources;
import com.obbelix.bangbang.login.util.KeyboardUtils;
import com.obbelix.bangbang.login.view.LoadingView;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixCountDownTimer;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;

public class LoginPwdFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout usernameLayout;
    private RelativeLayout pwdLayout;
    private EditText pwdEditText;
    private Button submitButton;
    private TextView forgetPwdView;
    private String username;
    private ObbelixCountDownTimer countDownTimer;
    /**
     * Remaining resend countdown in milliseconds. 0 means no countdown is running, which makes
     * "forget password" request a new code instead of jumping to the verify page. restoreArguments
     * overwrites the initial 30000, and a missing "timelimit" key reads as 0.
     */
    private int timeLimit = 30 * 1000; // 毫秒
    /**
     * Send time handed between pages. It is only passed through here; gotoVerifyFragment puts the
     * current time in the Bundle instead when timeLimit is 0.
     */
    private long sendVerifyTime = 0; //毫秒
    private ImageView backView;
    private LoadingView loadingView;
    private String source;
    /**
     * Set when the login reply has status 14 and cleared by the text watcher on the next non-empty
     * edit, which changes how that one edit is applied.
     */
    private boolean pwdInvalid = false;//记录密码是否输入错误
    public static final String TAG = LoginPwdFragment.class.getSimpleName();

    /**
     * Any running timer is cancelled first, so at most one instance writes to timeLimit. The timer
     * ticks every 1000 ms from the given remaining time.
     */
    private void startCountDown(final int time) {
        cancelCountDown();
        countDownTimer = new ObbelixCountDownTimer(time, 1000) {

            @Override
            public void onFinish() {
                // Dropping the reference marks the countdown as over, so a later cancelCountDown
                // does nothing.
                timeLimit = 0;
                countDownTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Stores the remaining milliseconds by converting the long through its decimal
                    // text. A value outside int range throws, is caught, and leaves the previous
                    // tick's value in place.
                    timeLimit = Integer.parseInt(String.valueOf(millisUntilFinished));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Called with the fragment arguments on creation and with new arguments on reuse. It reads the
     * keys source, username, timelimit and sendverifytime, and restarts the timer only when time
     * is left. Example: timelimit 12000 starts a 12-second countdown; an absent key gives 0 and no
     * timer.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        KeyboardUtils.showKeyboard(getActivity(), pwdEditText);
        source = savedInstanceState.getString("source");
        username = savedInstanceState.getString("username");
        timeLimit = savedInstanceState.getInt("timelimit");
        sendVerifyTime = savedInstanceState.getLong("sendverifytime");
        if (timeLimit != 0) {
            startCountDown(timeLimit);
        }
    }


    /**
     * 直接使用密码登陆
     *
     * @param phoneNo
     * @param password
     */
    private void loginWithPassword(final String phoneNo, final String password) {
        // UserManager builds the login form fields from the phone number and the plain password.
        HashMap<String, String> params = UserManager.getUserLoginParams(getApplicationContext(), phoneNo, password);
        ObbelixResponse response = new ObbelixResponse<UserProfile>() {
            @Override
            public void onStart() {
                // Each callback checks isPageDestroyed, because the reply can arrive after the
                // fragment is gone.
                if (!isPageDestroyed()) {
                    loadingView.show();
                }
            }

            // On success, the steps run in this order: stop the countdown, save name and password,
            // start login-info setup, clear notification 1, log the event, and hide the keyboard.
            // It then registers the account with the MD5 of the password and finally plays the
            // exit animation. A null result, or a destroyed page, does nothing.
            public void handleLoginResult(UserProfile userProfile) {
                if (isPageDestroyed() || userProfile == null) {
                    return;
                }
                if (userProfile.isSuccess()) {
                    cancelCountDown();
                    UserManager.saveUserName(phoneNo);
                    UserManager.saveUserPassword(password);
                    UserManager.asynInitLoginInfo(userProfile);
                    APPUtil.getNotificationManager(getApplicationContext()).cancel(1);
                    UserEventHandler.addEvent(new UserEvent("login_password_entry_click"));
                    MobclickAgent.onEvent(getApplicationContext(), "login_password_entry_click");
                    KeyboardUtils.hideKeyboard(getActivity(), pwdEditText);
                    //添加到AccountManager中
                    UserProfile up = UserManager.getCurUserProfile();
                    String avatarUrl = null;
                    // The avatar stays null when UserManager has no current profile, and is passed
                    // on as null.
                    if (up != null) {
                        avatarUrl = up.getAvatar();
                    }
                    AccountManager.addUserInfoToAccountManager(getApplicationContext(), phoneNo,
                            StringUtil.md5(password), avatarUrl);
                    animateToMain();
                } else {
                    // Status 14 gets the shake-and-retype handling; any other failure shows the
                    // server's message.
                    if (userProfile.getStatusCode() == 14) {
                        shakeInput();
                        pwdInvalid = true;
                    } else {
                        APPUtil.showToast(userProfile.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                if (!isPageDestroyed()) {
                    loadingView.hide();
                }
            }

            @Override
            public void onExcepetion(String e) {
                if (!isPageDestroyed()) {
                    APPUtil.showToast(e);
                }
            }

            @Override
            public void onResponse(UserProfile result) {
                handleLoginResult((UserProfile) result);
            }
        };
        // The endpoint key is resolved to a full URL by ClientConfig, and the loader runs the
        // request and drives the callbacks above.
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10004"),
                params, response);
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * Stops at the first failing check, so only one toast is shown: empty first, then the format
     * rule in StringUtil.isValidPassWord.
     */
    private boolean validatePassword(final String password) {
        if (StringUtil.isEmpty(password)) {
            APPUtil.showToast(getString(LoginResources.Strings.login_error_password_null));
            return false;
        }
        if (!StringUtil.isValidPassWord(password)) {
            APPUtil.showToast(getString(LoginResources.Strings.comm_error_register_password));
            return false;
        }
        return true;
    }

    private void submitPassword() {
        String password = pwdEditText.getText().toString();
        // The username comes from the arguments, not from any field on this page.
        if (validatePassword(password)) {
            loginWithPassword(username, password);
        }
    }

    /**
     * 显示主页
     */
    private void gotoMainFragment() {
        Log.i("login", "LoginPwdFragment toObbelixMainFragment");
        // The main page opens with no page animation, because animateToMain has already played
        // one, and then the hosting activity is finished.
        gotoPage("ObbelixMainFragment", null, CoreAnim.none, true);
        finishActivity(false);
    }

    /**
     * The page switch is deferred to the end of the back animation on pwdLayout, so the animation
     * is visible before the fragment is replaced.
     */
    private void backToPhoneFragment(final Bundle args) {
        Animation backAnim = AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_back_fragment_anim);
        backAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoPage(LoginPhoneFragment.class.getSimpleName(), args, CoreAnim.none, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pwdLayout.startAnimation(backAnim);
    }

    /**
     * Only reached from onClick when timeLimit is 0. A successful reply therefore leads
     * gotoVerifyFragment to start a fresh 30-second countdown. The start and finish callbacks are
     * empty, so no loading view is shown for this request.
     */
    private void requestForgetCode(final String phoneNo) {
        //根据手机号码生成一个token值
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phoneNo);
        String token = DeviceIdUtil.generateToken(params);
        // The token is added only when DeviceIdUtil produces one; otherwise the request carries
        // the phone number alone.
        if (token != null) {
            params.put("token", token);
        }
        ObbelixResponse response = new ObbelixResponse<BBObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onExcepetion(String e) {
                if (!isPageDestroyed()) {
                    APPUtil.showToast(e);
                }
            }

            @Override
            public void onResponse(BBObject result) {
                handleForgetResult((BBObject) result);
            }

            public void handleForgetResult(BBObject bbObject) {
                if (isPageDestroyed() || bbObject == null) {
                    return;
                }

                if (bbObject.isSuccess()) {
                    UserEventHandler.addEvent(new UserEvent("login_password_forgot_click"));
                    gotoVerifyFragment();
                } else {
                    APPUtil.showToast(bbObject.getMsg());
                }
            }
        };
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10002"),
                params, response);
        ObbelixWebLoader.startHttpLoader(request);
    }

    private void shakeInput() {
        Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_shake);
        shakeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The shake plays on the username row, and its listener takes no action.
        usernameLayout.startAnimation(shakeAnim);
    }

    /**
     * Safe to call repeatedly; it does nothing when no timer exists.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void playEnterAnimation() {
        // Posted so the animations start after the view is laid out. pwdLayout was left INVISIBLE
        // in onCreateView and is revealed here.
        backView.post(new Runnable() {
            @Override
            public void run() {
                // The slide direction depends on the previous page: normal from the phone page,
                // reverse from the verify page. For any other source, pwdLayout appears with no
                // animation.
                if (LoginPhoneFragment.class.getSimpleName().equals(source)) {
                    pwdLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_fragment_normal_in));
                } else if (LoginVerifyFragment.class.getSimpleName().equals(source)) {
                    pwdLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_fragment_reverse_in));
                }
                backView.startAnimation(AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_back_ic_fragment_in));
                pwdLayout.setVisibility(View.VISIBLE);
                backView.setVisibility(View.VISIBLE);
            }
        });
    }


    private void animateToMain() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_verify_expand_alpha_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoMainFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // gotoMainFragment runs only when this expand animation ends.
        pwdLayout.startAnimation(animation);
    }

    private void gotoVerifyFragment() {
        // The timer is stopped before timeLimit is read, so the value handed on stays fixed.
        cancelCountDown();
        final Bundle args = new Bundle();
        args.putString("source", LoginPwdFragment.class.getSimpleName());
        args.putString("username", username);
        // Example: timeLimit 0 passes 30000 with the current time as the send time. timeLimit
        // 18000 passes 18000 with the stored send time, so the verify page continues the same
        // countdown.
        if (timeLimit == 0) {
            args.putInt("timelimit", 30 * 1000);
            args.putLong("sendverifytime", System.currentTimeMillis());
        } else {
            args.putInt("timelimit", timeLimit);
            args.putLong("sendverifytime", sendVerifyTime);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), LoginResources.Anim.login_forward_fragment_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoPage(LoginVerifyFragment.class.getSimpleName(), args, CoreAnim.none, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pwdLayout.startAnimation(animation);
    }

    /**
     * 返回手机号输入页
     */
    public boolean hideSoftInput() {
        // Logs the event, stops the countdown, packs the current state and animates back to the
        // phone page. It always returns true, so onKeyDown reports the back key as handled.
        UserEventHandler.addEvent(new UserEvent("login_password_forgot_return_click"));
        cancelCountDown();
        final Bundle args = new Bundle();
        args.putString("source", LoginPwdFragment.class.getSimpleName());
        args.putString("username", username);
        args.putLong("sendverifytime", sendVerifyTime);
        args.putInt("timelimit", timeLimit);
        backToPhoneFragment(args);
        return true;
    }

    @Override
    protected String getPageCode() {
        return "login_password_pv";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are restored before the enter animation, because playEnterAnimation picks its
        // direction from source.
        restoreArguments(getArguments());
        playEnterAnimation();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the previous click or back press are dropped, since both share
        // lastClickTime.
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = curClickTime;
        }
        int id = v.getId();
        if (id == LoginResources.Id.login_submit_btn) {
            submitPassword();
        } else if (id == LoginResources.Id.login_forget_pwd_tv) {
            // While the countdown runs, the verify page is opened directly without asking the
            // server for another code.
            if (timeLimit == 0) {
                requestForgetCode(username);
            } else {
                gotoVerifyFragment();
            }
        } else if (id == LoginResources.Id.login_back_iv) {
            hideSoftInput();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("login", "LoginPwdFragment onCreateView");

        // Inflated with no parent; BaseFragment's rootView holds the result.
        rootView = inflater.inflate(LoginResources.Layout.login_pwd_fragment, null);

        pwdLayout = (RelativeLayout) rootView.findViewById(LoginResources.Id.login_pwd_layout);
        pwdLayout.setVisibility(View.INVISIBLE);
        usernameLayout = (RelativeLayout) rootView.findViewById(LoginResources.Id.login_pwd_username_layout);

        backView = (ImageView) rootView.findViewById(LoginResources.Id.login_back_iv);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        submitButton = (Button) rootView.findViewById(LoginResources.Id.login_submit_btn);
        // Stays disabled until the watcher sees at least 6 characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        forgetPwdView = (TextView) rootView.findViewById(LoginResources.Id.login_forget_pwd_tv);
        forgetPwdView.setOnClickListener(this);

        pwdEditText = (EditText) rootView.findViewById(LoginResources.Id.login_pwd_et);
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Called on every edit, including the ones caused by the setText calls below, which
            // run this method again with the new text.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //若密码校验错误，当用户重新输入密码时校验逻辑
                if (pwdInvalid) {
                    if (TextUtils.isEmpty(charSequence)) {
                        return;
                    }
                    //当用户点了一下删除键时
                    if (before == 1) {
                        pwdEditText.setText("");
                        //输入满6位时登录按钮可点
                        if (!TextUtils.isEmpty(charSequence) && charSequence.length() >= 6) {
                            submitButton.setEnabled(true);
                        } else {
                            submitButton.setEnabled(false);
                        }
                        pwdInvalid = false;
                        return;
                    }
                    //当用户输入新字符时
                    else if (before == 0) {
                        if (StringUtil.checkChinese(charSequence.toString())) {
                            String result = StringUtil.filterChinese(charSequence.toString());
                            pwdEditText.setText(result);
                            pwdEditText.setSelection(result.length());
                            APPUtil.showToast("不支持中文密码哦！");
                            return;
                        }
                        //当用户输入英文或其他字符时，只将最后一个字符保存展示
                        else if (charSequence.length() > 1) {
                            pwdEditText.setText(charSequence.toString().substring(charSequence.length() - 1));
                            pwdEditText.setSelection(1);
                        }
                        pwdInvalid = false;
                        return;
                    }
                }
                // Chinese characters are filtered out, the cursor moves to the end, and a toast
                // explains why.
                if (StringUtil.checkChinese(charSequence.toString())) {
                    String result = StringUtil.filterChinese(charSequence.toString());
                    pwdEditText.setText(result);
                    pwdEditText.setSelection(result.length());
                    APPUtil.showToast("不支持中文密码哦！");
                }
                // Example: "abc12" keeps the button disabled and "abc123" enables it; the full
                // format check still happens in validatePassword on submit.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() >= 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadingView = (LoadingView) rootView.findViewById(LoginResources.Id.login_loading_view);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("login", "LoginPwdFragment onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("login", "LoginPwdFragment onDestroyView");
        // Stops the timer with the view, so no callbacks keep changing timeLimit after the view is
        // destroyed.
        cancelCountDown();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("login", "LoginPwdFragment onDetach");
    }

    /**
     * When the page is reused with new arguments, they are reloaded the same way as on creation,
     * but the enter animation is not replayed.
     */
    @Override
    public void onFragmentDataReset(Bundle args) {
        super.onFragmentDataReset(args);
        restoreArguments(args);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 500毫秒内的重复按键忽略
            long curClickTime = System.currentTimeMillis();
            // Uses the same 500 ms window and timestamp as onClick, so a back press right after a
            // tap is ignored and still reported as handled.
            if (curClickTime - lastClickTime < 500) {
                return true;
            } else {
                lastClickTime = curClickTime;
            }
            return hideSoftInput();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return LoginResources.Drawable.login_bg;
    }

    /**
     * Starts at the time the fragment object is created, so clicks and back presses in the first
     * 500 ms after creation are ignored.
     */
    long lastClickTime = System.currentTimeMillis();

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }
}
