/*
 * Password change screen. The submit button validates the old, new and confirm fields, then sends
 * both passwords, encoded, through RequestManager. The PasswordChangeResponseListener receives the
 * plain new password. On creation, when the "user_prefs" flag is true and the session holds a
 * password, the old password is filled in and its field hidden.
 */
package com.obbelix.bangbang.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

import java.util.HashMap;

/**
 * 密码修改页。
 */
public class PasswordEditActivity extends BaseActivity3 implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Checks run in order: old password valid, new password valid, new equals confirm; the first
     * failure shows its toast and no request is sent. Example: a valid old and new password with a
     * different confirm value shows the mismatch toast.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String newPasswordConfirm = confirmPasswordEdit.getText().toString();

        if (!StringUtils.isValidPassword(oldPassword)) {
            ToastUtil.show(getApplicationContext(), R.string.error_register_password);
        } else if (!StringUtils.isValidPassword(newPassword)) {
            ToastUtil.show(getApplicationContext(), R.string.error_register_password);
        } else if (!newPassword.equals(newPasswordConfirm)) {
            ToastUtil.show(getApplicationContext(), R.string.error_mismatch_two_psw);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oldPass", StringUtils.encodePassword(oldPassword));
            params.put("newPass", StringUtils.encodePassword(newPassword));
            ApiRequest req = new ApiRequest(ApiUrls.buildUrl("1000017"),
                    params, BBObject.class,
                    new PasswordChangeResponseListener(this, newPassword));
            RequestManager.getInstance(getApplicationContext()).addRequest(req);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_password_edit_submit_btn: {
                submitPasswordChange();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_password_edit);
        oldPasswordEdit = (EditText) findViewById(R.id.skin_password_edit_oldpassword_et);
        newPasswordEdit = (EditText) findViewById(R.id.skin_password_edit_newpassword_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.skin_password_edit_comfirm_newpassword_et);

        findViewById(R.id.skin_password_edit_submit_btn).setOnClickListener(this);

        // With the flag true and a non-empty session password, the old password is filled in and
        // hidden, so the user only types the new one twice. With the flag false the field keeps
        // its layout state.
        if (PrefsUtil.getBoolean("user_prefs", "user_login_password_is_obbelix", false)) {
            String pwd = UserSession.getPassword();
            if (StringUtils.isNotEmpty(pwd)) {
                oldPasswordEdit.setText(pwd);
                oldPasswordEdit.setFocusable(false);
                oldPasswordEdit.setVisibility(View.GONE);
            } else {
                oldPasswordEdit.setVisibility(View.VISIBLE);
            }
        }
    }
}
