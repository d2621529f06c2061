/*
 * Login page with two modes, picked by restoreState from the phone number cached on
 * LoginRegisterActivity. With no cached phone it is mode 1, where the username and password fields
 * are shown and filled from UserSession. With a cached phone it is mode 2, where only a
 * new-password field and a tip are shown and the cached phone is used as the username. A login
 * click reads the fields for the current mode, runs validateLogin, then submitLogin, which passes
 * the credentials to eventSink.login. restoreState runs when the view is built and each time the
 * host shows this fragment again.
 */
package com.obbelix.bangbang.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * 登录页。
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends UserBaseFragment implements View.OnClickListener {

    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Contains an HTML line break; onCreateView passes it through Html.fromHtml, so tipView shows
     * it as two lines.
     */
    private final String tipText = "此号码已注册<br>请输入密码登录";

    private View rootView;

    private View pwdLayout = null;
    private View newPwdLayout = null;
    private View usernameLayout = null;

    View clearUsernameView = null;
    View clearPwdView = null;
    View clearNewPwdView = null;

    private TextView tipView = null;
    private View registerView = null;
    private View forgotPwdView = null;
    private View loginView = null;
    EditText usernameEdit = null;
    EditText passwordEdit = null;
    private EditText newPasswordEdit = null;
    private String username = null;
    private String savedPassword = null;
    /**
     * Stays -1 until restoreState sets it to 1 (username plus password form) or 2 (new password
     * only); onClick reads the input fields according to this value, and any other value leaves
     * the password null.
     */
    private int loginMode = -1;

    /**
     * setRetainInstance(true) keeps this instance and its fields when the activity is re-created;
     * the views are still rebuilt in onCreateView.
     */
    public LoginFragment() {
        super();
        setRetainInstance(true);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(View et) {
        // SHOW_FORCED asks the input method to show even though the user did not tap the field;
        // the view is then given focus so typing goes to it.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        et.requestFocus();
    }

    /**
     * The cached phone decides the mode: empty gives mode 1, anything else gives mode 2. The
     * intent parameter is not read.
     */
    private void restoreState(final Intent intent) {
        username = LoginRegisterActivity.getCachedPhone();
        if (StringUtils.isEmpty(username)) {
            // savedPassword is refreshed only in this branch; validateLogin and submitLogin later
            // compare the typed password against it.
            savedPassword = UserSession.getPassword();
            String name = UserSession.getUserName();

            usernameLayout.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.VISIBLE);
            newPwdLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);


            usernameEdit.requestFocus();
            showKeyboard(usernameEdit);

            // With a stored name, both fields are filled. Tapping login without edits sends the
            // stored password, which equals savedPassword, so the preference flag is left
            // unchanged.
            if (!StringUtils.isEmpty(name)) {
                usernameEdit.setText(name);
                passwordEdit.setText(savedPassword);
            } else {
                usernameEdit.setText(null);
                passwordEdit.setText(null);
            }
            loginMode = 1;
        } else {
            usernameLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.GONE);
            newPwdLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(username)) {
                // The username field is filled even though its layout is hidden; in mode 2,
                // onClick takes the username from the username field set by restoreState, not from
                // this view.
                usernameEdit.setText(username);
            }
            // Each time this mode is shown, the new-password field starts empty and focused with
            // the keyboard up.
            newPasswordEdit.setText(null);
            newPasswordEdit.requestFocus();
            showKeyboard(newPasswordEdit);
            loginMode = 2;
        }
    }

    /**
     * Runs the same four checks in the same order as validateLogin: blank name, not a phone or
     * account number, empty password, invalid password. The first check that fails shows its toast
     * and stops. If all pass and an eventSink is attached, the flag is cleared when the password
     * differs from savedPassword, and login is called with false as its third argument. With no
     * eventSink nothing is sent.
     */
    private void submitLogin(String userName, String password) {
        if (StringUtils.isBlank(userName)) {
            ToastUtil.show(getAppContext(), R.string.error_invalid_phone_null);
        } else if (!StringUtils.isPhoneNumber(userName) && !StringUtils.isAccountNumber(userName)) {
            ToastUtil.show(getAppContext(), R.string.error_invalid_phone);
        } else if (StringUtils.isEmpty(password)) {
            ToastUtil.show(getAppContext(), R.string.error_password_null);
        } else if (!StringUtils.isValidPassword(password)) {
            ToastUtil.show(getAppContext(), R.string.error_password);
        } else {
            if (eventSink != null) {
                // A null savedPassword counts as a mismatch, so any typed password clears the
                // flag.
                if (savedPassword == null || !savedPassword.equals(password)) {
                    PrefsUtil.putBoolean("user_prefs", "user_login_password_is_obbelix", false);
                }
                eventSink.login(userName, password, false);
            }
        }
    }

    /**
     * Returns true only when every check passes; it also writes the flag, so a valid click writes
     * it once here and again in submitLogin.
     */
    public boolean validateLogin(String userName, String password) {
        boolean valid = false;
        if (StringUtils.isBlank(userName)) {
            ToastUtil.show(getAppContext(), R.string.error_invalid_phone_null);
        } else if (!StringUtils.isPhoneNumber(userName) && !StringUtils.isAccountNumber(userName)) {
            ToastUtil.show(getAppContext(), R.string.error_invalid_phone);
        } else if (StringUtils.isEmpty(password)) {
            ToastUtil.show(getAppContext(), R.string.error_password_null);
        } else if (!StringUtils.isValidPassword(password)) {
            ToastUtil.show(getAppContext(), R.string.error_password);
        } else {
            valid = true;
            if (savedPassword == null || !savedPassword.equals(password)) {
                PrefsUtil.putBoolean("user_prefs", "user_login_password_is_obbelix", false);
            }
        }
        return valid;
    }

    public void clearPasswordFields() {
        passwordEdit.setText(null);
        newPasswordEdit.setText(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the request code used when starting ResetPasswordActivity below. On RESULT_OK
        // both password fields are emptied, so the user must type the new password.
        if (requestCode == 10001 &&
                resultCode == Activity.RESULT_OK) {
            clearPasswordFields();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the host to toggle pages; in LoginRegisterActivity this moves to the register
            // fragment.
            case R.id.login_register_tv: {
                if (dataSource != null) {
                    dataSource.switchPage();
                }
                break;
            }
            case R.id.login_pw_miss_tv: {
                Intent service = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivityForResult(service, 10001);
                break;
            }
            // Mode 1 overwrites username from the field; mode 2 keeps the cached phone set by
            // restoreState and reads only the new-password field.
            case R.id.login_login_tv1: {
                String password = null;

                if (loginMode == 1) {
                    username = usernameEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                } else if (loginMode == 2) {
                    password = newPasswordEdit.getText().toString();
                }
                if (validateLogin(username, password)) {
                    submitLogin(username, password);
                }
                break;
            }
            case R.id.login_clear_username_iv: {
                usernameEdit.setText(null);
                break;
            }
            case R.id.login_clear_pwd_iv: {
                passwordEdit.setText(null);
                break;
            }
            case R.id.login_clear_pwd1_iv: {
                newPasswordEdit.setText(null);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups must finish before restoreState at the end, because it touches these
        // layouts and edit fields.
        rootView = inflater.inflate(R.layout.activity_login, null);

        tipView = (TextView) rootView.findViewById(R.id.login_tip_tv);
        usernameEdit = (EditText) rootView.findViewById(R.id.login_username_et);
        passwordEdit = (EditText) rootView.findViewById(R.id.login_passwd_et);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.login_passwd_et1);
        registerView = rootView.findViewById(R.id.login_register_tv);
        forgotPwdView = rootView.findViewById(R.id.login_pw_miss_tv);
        loginView = rootView.findViewById(R.id.login_login_tv1);
        clearUsernameView = rootView.findViewById(R.id.login_clear_username_iv);
        clearPwdView = rootView.findViewById(R.id.login_clear_pwd_iv);
        clearNewPwdView = rootView.findViewById(R.id.login_clear_pwd1_iv);

        usernameLayout = rootView.findViewById(R.id.login_username_layout);
        pwdLayout = rootView.findViewById(R.id.login_pwd_layout);
        newPwdLayout = rootView.findViewById(R.id.login_pwd1_layout);

        registerView.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        clearUsernameView.setOnClickListener(this);
        clearPwdView.setOnClickListener(this);
        clearNewPwdView.setOnClickListener(this);

        tipView.setText(Html.fromHtml(tipText));

        // Each watcher and focus listener is given this fragment.
        usernameEdit.addTextChangedListener(new UsernameTextWatcher(this));
        usernameEdit.setOnFocusChangeListener(new UsernameFocusListener(this));
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
        newPasswordEdit.addTextChangedListener(new NewPasswordTextWatcher(this));

        // Called last because restoreState changes visibility and text on the views found above;
        // calling it earlier would use null fields.
        restoreState(getActivity().getIntent());

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again re-reads the cached phone, so the mode follows any change
        // made while it was hidden; hiding does nothing extra.
        if (!hidden) {
            restoreState(null);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
