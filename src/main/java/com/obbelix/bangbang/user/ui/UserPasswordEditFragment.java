/*
 * Changes the user's password, or sets one when the account's current password is app-managed.
 * onCreateView reads the arguments, wires both fields and sets up the layout. When the
 * user_login_password_is_obbelix preference is set and a stored password exists, the old-password
 * field is filled with that password and hidden. Watchers cap each field at 16 characters and
 * enable submit only when both fields hold at least 6. Submitting validates locally, sends both
 * passwords encoded to user_10011, and on success stores the new password, broadcasts a logout,
 * clears the session and returns RESULT_FIRST_USER to the opener.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;

public class UserPasswordEditFragment extends BaseTitleBarFragment implements View.OnClickListener {

    EditText oldPasswordEdit;

    EditText newPasswordEdit;

    private View submitButton;

    View span01;

    View span02;

    View span03;

    /**
     * Read from the passwoed_type argument, with the key spelled as shown; getInt gives 0 when the
     * key is absent.
     */
    int passwordType;

    /**
     * Set in onCreateView from preferences. It makes submitPassword send the stored password in
     * place of the typed old one.
     */
    boolean isObbelixPassword;

    int colorLink;

    int colorLine;

    @Override
    protected String getPageCode() {
        // A type of 0 reports the change page, and any other value reports the reset page.
        if (passwordType == 0) {
            return "change_password_pv";
        } else {
            return "reset_password_pv";
        }
    }

    private void submitPassword() {

        String oldPass = oldPasswordEdit.getText().toString();
        // When the password is app-managed and a stored one exists, the stored value is sent as
        // the old password whatever the field holds.
        if (isObbelixPassword) {
            String password = UserInfo2.getPassword();
            if (StringUtils.isNotEmpty(password)) {
                oldPass = password;
            }
        }

        String newPassword = newPasswordEdit.getText().toString();

        // Checks run in order and stop at the first failure: old password format, then new
        // password format, then Chinese characters in the new one. Both format failures show the
        // same message.
        if (!StringUtils.isValidPassword(oldPass)) {
            ToastUtils.showToast(getHostContext(), getString(R.string.comm_error_register_password));

        } else if (!StringUtils.isValidPassword(newPassword)) {
            ToastUtils.showToast(getHostContext(), getString(R.string.comm_error_register_password));

        } else if (StringUtils.containsChinese(newPassword)) {
            ToastUtils.showToast(getHostContext(), "不支持中文密码哦！");

        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Both values go through StringUtils.encodePassword before they are sent.
            params.put("oldPass", StringUtils.encodePassword(oldPass));
            params.put("newPass", StringUtils.encodePassword(newPassword));

            ApiRequest request = new ApiRequest(UrlConfig.getUrl("user_10011"), params, BBObject.class,
                    new ApiRequest.Callback<BBObject>() {
                        @Override
                        public void onFailure(String msg, int statusCode) {
                            ToastUtils.showToast(getHostContext(), StringUtils.isNotEmpty(msg) ?
                                    msg : getString(R.string.comm_system_error));
                        }

                        @Override
                        public void onSuccess(BBObject bbObject, int statusCode) {
                            // On success the new password is stored with a null first argument and
                            // the account is marked as having a password. The user is then logged
                            // out through the broadcast and the session clear.
                            UserInfo2.updateLoginName2(null, newPassword);
                            UserInfo2.setHasPassword(true);
                            broadcastLogout();
                            UserSession.clear();
                            // RESULT_FIRST_USER with no data is the only result this page sets.
                            setPageResult(Activity.RESULT_FIRST_USER, null);
                            popToBack();
                        }
                    });
            RequestManager.getInstance(getHostContext()).add(request);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    final void broadcastLogout() {
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.user_not_login");
        intent.putExtra("user_logout_initiative", true);
        sendBroadcast(intent);
    }

    @Override
    public void backListener(View view) {
        hideKeyboard(newPasswordEdit);
        super.backListener(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_password_edit_submit_btn:
                submitPassword();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Submit stays disabled when either field is empty or shorter than 6; the upper limit of 16
     * comes from the watchers. For example, old "abc123" (6) with new "abcde" (5) disables submit,
     * and one more character in the new field enables it.
     */
    protected void updateSubmitState(String oldPass, String newPass) {
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)) {
            submitButton.setEnabled(false);
        } else if ((oldPass.length() >= 6) && (newPass.length() >= 6)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_password_edit, null);

        initTitleBar();

        Bundle data = getArguments();
        passwordType = data.getInt("passwoed_type");

        colorLine = getResources().getColor(R.color.listview_line_1);
        colorLink = getResources().getColor(R.color.te_text_link_light);

        span01 = rootView.findViewById(R.id.user_span_01);
        span02 = rootView.findViewById(R.id.user_span_02);
        span03 = rootView.findViewById(R.id.user_span_03);

        oldPasswordEdit = (EditText) rootView.findViewById(R.id.user_password_edit_oldpassword_et);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.user_password_edit_newpassword_et);

        submitButton = rootView.findViewById(R.id.user_password_edit_submit_btn);
        submitButton.setOnClickListener(this);
        // Starts disabled because no watcher has run yet.
        submitButton.setEnabled(false);

        isObbelixPassword = PreferenceUtils.getBoolean("user_prefs", "user_login_password_is_obbelix", false);
        if (isObbelixPassword) {
            String password = UserInfo2.getPassword();
            if (StringUtils.isNotEmpty(password)) {
                // This setText happens before the watchers are added below, so it does not update
                // submit. The button turns on only when the new field reaches 6 and its watcher
                // reads this hidden old value, which must also be at least 6 long.
                oldPasswordEdit.setText(password);
                oldPasswordEdit.setFocusable(false);
                oldPasswordEdit.setVisibility(View.GONE);
                span02.setVisibility(View.GONE);
                // The title is changed only under the app-managed flag; without the flag this
                // method does not set it.
                titleBar.setTitleBarText("设置密码");
            } else {
                oldPasswordEdit.setVisibility(View.VISIBLE);
                titleBar.setTitleBarText("修改密码");
            }
        }

        oldPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus on a field hides submit and gives its line the line color; losing focus
                // restores the link color and shows submit again.
                if (hasFocus) {
                    span01.setBackgroundColor(colorLine);
                    submitButton.setVisibility(View.GONE);
                } else {
                    span01.setBackgroundColor(colorLink);
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
        });

        newPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    span03.setBackgroundColor(colorLine);
                    submitButton.setVisibility(View.GONE);
                    showKeyboard(newPasswordEdit);
                } else {
                    span03.setBackgroundColor(colorLink);
                    submitButton.setVisibility(View.VISIBLE);
                    hideKeyboard(newPasswordEdit);
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
        });

        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                // Truncating with setText reruns this watcher on the 16-character text, and that
                // pass calls updateSubmitState itself. The outer call afterwards passes the longer
                // original string, but both strings exceed 6, so the state is the same. For 17
                // typed characters, the field ends with the first 16 and the cursor at the end.
                String oldPassword = str.toString();
                int length = oldPassword.length();
                if (length > 16) {
                    String s0 = str.subSequence(0, 16).toString();
                    oldPasswordEdit.setText(s0);
                    oldPasswordEdit.setSelection(16);
                }
                updateSubmitState(oldPassword, newPasswordEdit.getText().toString());
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                String newPassword = str.toString();
                int length = newPassword.length();

                if (length > 16) {
                    String s0 = str.subSequence(0, 16).toString();
                    newPasswordEdit.setText(s0);
                    newPasswordEdit.setSelection(16);
                }

                // Reads the other field's current text, so a change in either field re-evaluates
                // the pair.
                updateSubmitState(oldPasswordEdit.getText().toString(), newPassword);
            }
        });

        return rootView;
    }

}
