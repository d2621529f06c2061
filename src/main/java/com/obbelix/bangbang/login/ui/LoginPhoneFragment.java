/*
 * Runs the phone-number step of login: the user types a number, the submit control animates as
 * characters are added or removed, and submitting either sends a login request or, when returning
 * from a later page with the same number, jumps straight back to that page. State is passed
 * between pages in Bundles: source, username, timelimit, verify and sendverifytime. This page
 * reads that state in onFragmentDataReset and writes it in onSubmit and handleResponse. A
 * countdown timer keeps timeLimit at the milliseconds remaining, and each forward transition
 * cancels the timer before the next page opens. The flow runs onClick, then onSubmit, then
 * requestLogin, then handleResponse, then a forwardTo method, and each forwardTo method opens the
 * next page only when its exit animation ends.
 */
package com.obbelix.bangbang.login.ui;

import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.AccountLogout;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.login.LoginResources;
import com.obbelix.bangbang.login.util.KeyboardUtils;
import com.obbelix.bangbang.login.util.LoginHelper;
import com.obbelix.bangbang.login.view.LoadingView;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.comm.ObbelixCountDownTimer;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;

public class LoginPhoneFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = LoginPhoneFragment.class.getSimpleName();
    private RelativeLayout phoneLayout;
    private RelativeLayout shakeLayout;
    private EditText usernameEdit;
    private TextView hintView;
    private TextView submitText;
    private ProgressBar submitProgress;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    private ImageView backButton;
    private String username;
    private String source;
    /**
     * Milliseconds left in the verification-code window, starting at 30 s. Zero means the window
     * is over, and onSubmit and restoreUsername treat it that way.
     */
    private int timeLimit = 30 * 1000;
    private long sendVerifyTime = 0;//检验码发送时间戳
    /**
     * Carried through from the incoming Bundle and handed back unchanged when jumping to the
     * verify or set-password page; nothing on this page reads it.
     */
    private String verify;
    private ObbelixCountDownTimer countDownTimer;
    private boolean isRelogin;
    private LoadingView loadingView;
    /**
     * Starts at construction time, so onClick ignores any click in the first 500 ms after the
     * fragment is created.
     */
    long lastClickTime = System.currentTimeMillis();


    @Override
    protected String getPageCode() {
        // Logs the analytics event on every call as well as returning the code, so each call
        // counts as another page view.
        MobclickAgent.onEvent(getApplicationContext(), "login_login_pv");
        return "login_login_pv";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(true);
    }

    @Override
    public void onFragmentDataReset(Bundle data) {
        super.onFragmentDataReset(data);
        Log.i("login", "LoginPhoneFragment onFragmentDataReset");
        if (data != null) {
            source = data.getString("source");
            username = data.getString("username");
            // Bundle.getInt and getLong return 0 for a missing key, so a Bundle without these
            // entries leaves timeLimit at 0 and restoreUsername starts no countdown.
            timeLimit = data.getInt("timelimit");
            verify = data.getString("verify");
            sendVerifyTime = data.getLong("sendverifytime");
            // 隐藏和显示布局
            showLayout();
            // 恢复上次输入的手机号码
            restoreUsername();
        }
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return LoginResources.Drawable.login_bg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("login", "LoginPhoneFragment onCreateView");
        rootView = inflater.inflate(
                LoginResources.Layout.login_phoneno_fragment, null);
        phoneLayout = (RelativeLayout) rootView.findViewById(LoginResources.Id.login_phoneno_layout);
        phoneLayout.setVisibility(View.VISIBLE);
        shakeLayout = (RelativeLayout) rootView.findViewById(LoginResources.Id.login_username_shake_layout);
        hintView = (TextView) rootView.findViewById(LoginResources.Id.login_hint_tv);
        submitText = (TextView) rootView.findViewById(LoginResources.Id.login_enter_submit_tv);
        ViewHelper.setAlpha(submitText, 0.6f);
        submitProgress = (ProgressBar) rootView.findViewById(LoginResources.Id.login_enter_submit_prog);
        submitProgress.setEnabled(false);
        submitProgress.setOnClickListener(LoginPhoneFragment.this);
        protocolCheckBox = (CheckBox) rootView.findViewById(LoginResources.Id.login_user_protocol_checkbox);
        protocolText = (TextView) rootView.findViewById(LoginResources.Id.login_user_protocol_text);
        protocolText.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(LoginResources.Id.login_back_iv);
        backButton.setOnClickListener(this);
        usernameEdit = (EditText) rootView.findViewById(LoginResources.Id.login_username_et);
        // Text-change listener that drives the submit animation, enables submit for a valid number
        // and logs when input begins.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passing count means one inserted character takes the growing branch of
                // animateProgress, while deletions (count 0) and multi-character pastes take the
                // shrinking branch.
                animateProgress(count);
                if (LoginHelper.isValidPhone(s.toString())) {
                    submitProgress.setEnabled(true);
                    playAmplifyAnim();
                } else {
                    // Enabling happens only through LoginHelper.isValidPhone, which is a different
                    // check from the toast-showing isValidPhone in this class that onSubmit uses.
                    submitProgress.setEnabled(false);
                }
                // Clearing the field also replays the amplify animation, even though submit stays
                // disabled.
                if (s.toString().equals("")) {
                    playAmplifyAnim();
                }
                // Fires whenever the text becomes exactly one character long, including when the
                // user deletes back down to one character.
                if (s.length() == 1) {
                    UserEventHandler.addEvent(new UserEvent("login_login_input"));
                    MobclickAgent.onEvent(getApplicationContext(), "login_login_input");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loadingView = (LoadingView) rootView.findViewById(LoginResources.Id.login_loading_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSoftInput();
        if (getArguments() != null) {
            // The username from the arguments fills the field and puts the cursor at the end.
            // onFragmentDataReset can overwrite it later with the value from a returning page.
            username = getArguments().getString("username");
            if (!TextUtils.isEmpty(username)) {
                usernameEdit.setText(username);
                usernameEdit.setSelection(username.length());
            }
            // Defaults to false when absent. Only when it is true does the back key open the exit
            // dialog.
            isRelogin = getArguments().getBoolean("status_relogin", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFragmentTop(LoginPhoneFragment.class.getSimpleName())) {
            hideSoftInput();
        }
    }

    /**
     * Falls back to the stored user name when no username came in, then restarts the resend
     * countdown with the remaining time when returning from the verify or password page.
     */
    private void restoreUsername() {
        if (username == null)
            // TODO 此处记住登录用户名
            username = UserManager.getUserName();
        if (StringUtil.isNotEmpty(username)) {
            usernameEdit.setText(username);
            usernameEdit.setSelection(username.length());
        } else if (GuideFragment.class.getSimpleName().equals(source)) {
            hideSoftInput();
        } else {
            usernameEdit.setText(null);
        }
        if (source != null && (LoginVerifyFragment.class.getSimpleName().equals(source)
                || LoginPwdFragment.class.getSimpleName().equals(source))) {
            // timeLimit here is the remaining time handed back by the previous page, so a return
            // with 12000 ms left restarts a 12 s countdown instead of a fresh 30 s one.
            if (timeLimit != 0) {
                startCountDown(timeLimit);
            }
        }
    }

    /**
     * Springs the progress bar across one 100-unit segment per character and moves the submit
     * text's alpha by one step. Example: typing the fifth character gives count 1 and length 5, so
     * valueCount is 4 and progress runs from 401 to 500 as the spring goes from 1 to 100. Deleting
     * down to 4 characters gives valueCount 5, and progress runs from 499 down to 400.
     */
    private void animateProgress(int count) {

        SpringConfig config = new SpringConfig(120, 10);
        Spring spring2 = SpringSystem.create().createSpring();
        spring2.setSpringConfig(config);
        spring2.setCurrentValue(1);
        spring2.setEndValue(100);
        // Copied to a final local so the listener can read it; its value only ever selects between
        // the two branches.
        final int direction = count;
        spring2.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                float value = (float) spring.getCurrentValue();
                // The current text length is read on every spring update, so the segment is placed
                // from the length after the edit, not the length when the spring was created.
                int valueCount = usernameEdit.getText().toString().length();
                if (direction == 1) {
                    valueCount -= 1;
                    submitProgress.setProgress((int) (value * direction) + valueCount * 100);
                } else {
                    valueCount += 1;
                    submitProgress.setProgress(valueCount * 100 - (int) value);
                }
            }
        });
        // Starting from the 0.6 alpha set in onCreateView, eleven upward steps bring the text to
        // about full opacity. Each downward step removes the same amount.
        float value = ViewHelper.getAlpha(submitText);
        if (direction == 1) {
            ViewHelper.setAlpha(submitText, value + 0.036363635f);
        } else {
            ViewHelper.setAlpha(submitText, value - 0.036363635f);
        }
    }

    private void hideSoftInput() {
        phoneLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    KeyboardUtils.showKeyboard(getApplicationContext(), usernameEdit);
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only for a non-blank number that passes StringUtil.checkMobile. Otherwise it
     * shows a toast for either the blank case or the invalid case and returns false.
     */
    private boolean isValidPhone(String phone) {
        if (StringUtil.isBlank(phone)) {
            APPUtil.showToast(getString(LoginResources.Strings.login_error_invalid_phone_null));
        } else if (!StringUtil.checkMobile(phone)) {
            APPUtil.showToast(getString(LoginResources.Strings.comm_error_invalid_phone));
        } else {
            return true;

        }
        return false;
    }

    /**
     * Cancels any running timer first, so only one timer writes timeLimit. It ticks once a second:
     * starting at 30000, timeLimit is about 20000 after ten seconds and 0 when the timer finishes.
     */
    private void startCountDown(int millis) {
        cancelCountDown();
        countDownTimer = new ObbelixCountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Converting through a string means a remaining time outside int range would
                    // throw, be caught and leave timeLimit unchanged.
                    timeLimit = Integer.parseInt(String.valueOf(millisUntilFinished));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                timeLimit = 0;
                // Nulling the field here lets cancelCountDown skip a timer that has already
                // finished.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * One Animation instance runs on both the progress bar and the text. When it ends, each view
     * gets its own freshly loaded scale animation.
     */
    private void playAmplifyAnim() {
        Log.i("login", "startAmplifyAnim");
        Animation amplifyAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                LoginResources.Anim.login_phoneno_submit_amplify_anim);
        amplifyAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                submitProgress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        LoginResources.Anim.login_phoneno_submit_scale_anim));
                submitText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        LoginResources.Anim.login_phoneno_submit_scale_anim));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        submitProgress.startAnimation(amplifyAnim);
        submitText.startAnimation(amplifyAnim);
    }

    private void onSubmit() {
        final String phone = usernameEdit.getText().toString();
        // 从验证码或设置密码页面返回且号码未改时直接跳转
        if (source != null) {
            if (LoginVerifyFragment.class.getSimpleName().equals(source)) {
                // The jump back to the verify page is allowed only while the countdown is still
                // running and the number is unchanged. An expired window or an edited number sends
                // a new request instead.
                if (timeLimit != 0) {
                    if (phone.equals(username)) {
                        // 需要先验证协议
                        if (protocolCheckBox.isChecked()) {
                            Bundle data = new Bundle();
                            data.putString("source", LoginPhoneFragment.class.getSimpleName());
                            data.putString("username", phone);
                            data.putInt("timelimit", timeLimit);
                            data.putString("verify", verify);
                            data.putLong("sendverifytime", sendVerifyTime);
                            // Cancels the timer before forwarding so it no longer changes
                            // timeLimit after the remaining value has been copied into the Bundle.
                            cancelCountDown();
                            forwardToVerify(data);
                            return;
                        } else {
                            APPUtil.showToast(getString(LoginResources.Strings.login_phone_check_protocol_toast));
                            return;
                        }
                    }
                }
            } else if (LoginSetPwdFragment.class.getSimpleName().equals(source)) {
                // Going back to the set-password page with the same number skips both the protocol
                // checkbox and any request.
                if (phone.equals(username)) {
                    Bundle data = new Bundle();
                    data.putString("source", LoginPhoneFragment.class.getSimpleName());
                    data.putString("username", username);
                    data.putString("verify", verify);
                    cancelCountDown();
                    forwardToSetPassword(data);
                    return;
                }
            }
        }

        if (isValidPhone(phone)) {
            if (protocolCheckBox.isChecked()) {
                requestLogin(phone);
                return;
            } else {
                APPUtil.showToast(getString(LoginResources.Strings.login_phone_check_protocol_toast));
            }
        } else {
            // An invalid number shakes the input area, and isValidPhone has already shown the
            // matching toast.
            LoginHelper.shakeView(getApplicationContext(), shakeLayout);
        }
    }

    /**
     * Posts the number, plus a device token when DeviceIdUtil returns one, to the endpoint
     * ClientConfig resolves from "user_10003". The loading view is shown when the request starts
     * and hidden when it finishes, provided the page still exists.
     */
    private void requestLogin(final String phone) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("phoneNo", phone);
        String token = DeviceIdUtil.getToken(param);
        if (token != null) {
            param.put("token", token);
        }
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("user_10003"), param,
                new ObbelixResponse<BBObject>() {
                    @Override
                    public void onExcepetion(String message) {
                        if (!isPageDestroyed()) {
                            APPUtil.showToast(message);
                        }
                    }

                    @Override
                    public void onStart() {
                        loadingView.show();
                    }

                    @Override
                    public void onFinish() {
                        if (!isPageDestroyed()) {
                            loadingView.hide();
                        }
                    }

                    @Override
                    public void onResponse(BBObject object) {
                        handleResponse((BBObject) object);
                    }

                    public void handleResponse(BBObject result) {
                        // A reply that arrives after the page is gone, or an empty reply, is
                        // dropped so the code does not touch views that no longer exist.
                        if (isPageDestroyed() || result == null) {
                            return;
                        }
                        Log.i(TAG, "response getStatusCode:" + result.getStatusCode());
                        if (result.isSuccess()) {//用户未注册，且返回检验码判断用户真实
                            UserEventHandler.addEvent(new UserEvent("login_login_click"));
                            MobclickAgent.onEvent(getApplicationContext(), "login_login_click");
                            Bundle data = new Bundle();
                            data.putString("source", LoginPhoneFragment.class.getSimpleName());
                            data.putString("username", phone);
                            // Keeps the remaining window only for the same number while time is
                            // left. Example: 12000 ms left with an unchanged number passes 12000
                            // on, while an edited number or an expired window resets it to 30000.
                            // In both cases sendverifytime is set to the current time.
                            if ((timeLimit == 0) || (!phone.equals(username))) {
                                timeLimit = 30 * 1000;
                            }
                            data.putInt("timelimit", timeLimit);
                            data.putLong("sendverifytime", System.currentTimeMillis());
                            cancelCountDown();
                            forwardToVerify(data);
                        } else if (result.getStatusCode() == 3) {//用户已注册
                            UserEventHandler.addEvent(new UserEvent("login_login_click"));
                            MobclickAgent.onEvent(getApplicationContext(), "login_login_click");
                            String password = UserManager.getUserPassword();
                            Bundle data = new Bundle();
                            data.putString("source", LoginPhoneFragment.class.getSimpleName());
                            data.putString("username", phone);
                            data.putString("password", password);
                            if (source != null && LoginPwdFragment.class.getSimpleName().equals(source)) {
                                data.putInt("timelimit", timeLimit);
                                data.putLong("sendverifytime", sendVerifyTime);
                            }
                            cancelCountDown();
                            forwardToPassword(data);
                        } else {
                            // Any other status shows the server's message and leaves the user on
                            // this page.
                            APPUtil.showToast(result.getMsg());
                        }
                    }
                }
        ));
    }

    /**
     * Resets the progress bar and makes the text fully opaque, then slides the layout out. On
     * animation end it opens the verify page, hides this layout so showLayout can reveal it on
     * return, and records the user as new.
     */
    private void forwardToVerify(final Bundle data) {
        Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(), LoginResources.Anim.login_forward_fragment_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoPage(LoginVerifyFragment.class.getSimpleName(), data, CoreAnim.none, false);
                phoneLayout.setVisibility(View.INVISIBLE);
                ObbelixSetting.saveIsNewUser(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        submitProgress.setProgress(0);
        ViewHelper.setAlpha(submitText, 1.0f);
        phoneLayout.startAnimation(animation);
    }

    /**
     * Same transition as forwardToVerify, but it opens the set-password page and leaves the
     * new-user flag untouched.
     */
    private void forwardToSetPassword(final Bundle data) {
        // 动画跳转set password
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                LoginResources.Anim.login_forward_fragment_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoPage(LoginSetPwdFragment.class.getSimpleName(), data, CoreAnim.none, false);
                phoneLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        submitProgress.setProgress(0);
        ViewHelper.setAlpha(submitText, 1.0f);
        phoneLayout.startAnimation(animation);
    }

    /**
     * Same transition, but it opens the password page and records the user as existing rather than
     * new.
     */
    private void forwardToPassword(final Bundle data) {
        // 动画跳转password
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                LoginResources.Anim.login_forward_fragment_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoPage(LoginPwdFragment.class.getSimpleName(), data, CoreAnim.none, false);
                // 标记为老用户
                ObbelixSetting.saveIsNewUser(false);
                phoneLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ViewHelper.setAlpha(submitText, 1.0f);
        submitProgress.setProgress(0);
        phoneLayout.startAnimation(animation);
    }

    /**
     * Nulls the field after cancelling, so a later startCountDown or cancelCountDown sees that no
     * timer is running.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 打开用户协议页面
     */
    private void openUserProtocol() {
        KeyboardUtils.hideKeyboard(getApplicationContext(), usernameEdit);
        gotoPage("SettingTermfragment", null, CoreAnim.slide);
    }

    @Override
    public void onClick(View v) {
        // Ignores any click that comes within 500 ms of the last accepted one, which covers all
        // three clickable views.
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) < 500) {// 节流
            return;
        } else {
            lastClickTime = time;
        }
        int id = v.getId();
        if (id == LoginResources.Id.login_enter_submit_prog) {
            onSubmit();
        } else if (id == LoginResources.Id.login_user_protocol_text) {
            openUserProtocol();
        } else if (id == LoginResources.Id.login_back_iv) {
            onBackClicked();
        }
    }

    /**
     * 退出对话框
     */
    private void showExitDialog() {
        if (!isPageDestroyed()) {
            // obbelixDialog is not declared in this class. The dialog has no message, is not
            // cancelable, and offers a stay button on the left and an exit button on the right.
            obbelixDialog = new CommObbelixDialog(getActivity(), getString(LoginResources.Strings.tips_logout_transient_hit), null, false);
            obbelixDialog.show();
            obbelixDialog.hideMessageView();
            obbelixDialog.setTitleViewPadding((int) (getResources().getDimension(LoginResources.Dimen.dp20)),
                    (int) (getResources().getDimension(LoginResources.Dimen.dp25)), (int) (getResources().getDimension(LoginResources.Dimen.dp20)), 0);
            obbelixDialog.setLeftButtonText(getString(LoginResources.Strings.tips_exit_stay));
            obbelixDialog.setRightButtonText(getString(LoginResources.Strings.tips_exit_sure));
            obbelixDialog.setLeftButtonPositive(true);
            obbelixDialog.setRightButtonPositive(false);
            obbelixDialog.setCancelable(false);
            obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exiting closes the dialog, finishes the activity and then logs the account
                    // out.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键总被消费，重新登录时弹出退出对话框
            if (isRelogin) {
                showExitDialog();
            }
            // Outside a relogin the back key does nothing. The on-screen back icon is the way back
            // to the guide page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("login", "LoginPhoneFragment onDestroyView");
        // Stops the countdown with the view, so the timer cannot keep changing timeLimit after the
        // view has been destroyed.
        cancelCountDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("login", "LoginPhoneFragment onDestroy");
    }

    private void showLayout() {
        // 判断上一个fragment隐藏和显示布局
        if (LoginPwdFragment.class.getSimpleName().equals(source) ||
                LoginSetPwdFragment.class.getSimpleName().equals(source) ||
                LoginVerifyFragment.class.getSimpleName().equals(source)) {
            // Plays the reverse-in animation only when returning from the password, set-password
            // or verify page.
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    LoginResources.Anim.login_fragment_reverse_in);
            phoneLayout.startAnimation(animation);
        }
        // The layout must be made visible again here, because every forwardTo method sets it
        // INVISIBLE when leaving.
        phoneLayout.setVisibility(View.VISIBLE);
    }

    // 返回到引导页面
    private void backToGuide(final Bundle data) {
        KeyboardUtils.hideKeyboard(getApplicationContext(), usernameEdit);
        gotoPage(GuideFragment.class.getSimpleName(), data, CoreAnim.none, false);
    }

    // 点击返回到引导页面
    private void onBackClicked() {
        // A second double-click guard on top of the 500 ms throttle in onClick.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        final Bundle data = new Bundle();
        // The guide page receives this page's name as source, matching the way this page reads
        // source from the pages that return to it.
        data.putString("source", LoginPhoneFragment.class.getSimpleName());
        backToGuide(data);
    }
}
