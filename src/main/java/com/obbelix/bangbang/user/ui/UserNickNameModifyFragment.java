/*
 * Edits the signed-in user's nickname and uploads it together with the rest of the profile.
 * onCreateView wires the text field: a watcher enforces a 10-character cap and toggles the save
 * button, and a focus listener shows or hides the save button and the keyboard. onActivityCreated
 * takes the UserProfile and an optional head image path from the arguments, remembers the original
 * nickname and fills the field. Both the back key and the title-bar back compare the field with
 * that original and ask before dropping a change. Saving posts to user_10006; on success it stores
 * the returned profile, broadcasts USER_PROFILE_INFO_UPDATE and hands the new nickname back as the
 * page result.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.Constants;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class UserNickNameModifyFragment extends BaseTitleBarFragment implements View.OnClickListener {

    private EditText nickNameEdit;

    View topSpan;

    View bottomSpan;

    View saveButton;

    UserProfile userProfile;

    /**
     * Path of a head image taken from the arguments. It is sent with the save only when it names
     * an existing regular file.
     */
    private String headImagePath;

    /**
     * Nickname as loaded in onActivityCreated, and the baseline that isNickNameChanged compares
     * against.
     */
    private String originalNickName;

    int linkColor;

    @Override
    protected String getPageCode() {
        return null;
    }

    /**
     * An empty field never counts as a change, so clearing the name and going back leaves without
     * a prompt. Otherwise any text that differs from the original counts, and any text at all
     * counts when the original is empty. With original "Tom", current "Tom" gives false and
     * current "Tim" gives true.
     */
    private boolean isNickNameChanged(String current, String original) {
        boolean result = false;
        if (!TextUtils.isEmpty(current)) {
            if (TextUtils.isEmpty(original) || (!current.equals(original))) {
                result = true;
            }
        }
        return result;
    }

    private void showDiscardDialog() {
        // obbelixDialog is a field of the base class. setCancelable(false) stops back presses and
        // outside touches from dismissing it, so the user must pick a button.
        obbelixDialog = new CommObbelixDialog(getActivity(), null, "放弃本次修改？", false);
        obbelixDialog.show();
        obbelixDialog.showSingleButton(true);
        obbelixDialog.setCancelable(false);

        // The right button confirms the discard: it closes the dialog, hides the keyboard and
        // finishes the page without saving.
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                obbelixDialog.cancel();
                hideKeyboard(nickNameEdit);
                finishPage();
            }
        });

        // The left button only closes the dialog and keeps the edit.
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                obbelixDialog.cancel();
            }
        });
    }

    /**
     * Needs the fragment to be attached, since getActivity() supplies the input service; a null
     * view skips the call.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Returning true consumes the back key, so the page stays while the discard dialog is up.
        // Other keys, and a back press with no change, go to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNickNameChanged(nickNameEdit.getText().toString(), originalNickName)) {
            showDiscardDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void backListener(View view) {
        String nickName = nickNameEdit.getText().toString();
        boolean isNickNameChanged = isNickNameChanged(nickName, originalNickName);
        if (isNickNameChanged) {
            showDiscardDialog();
        } else {
            hideKeyboard(nickNameEdit);
            // The keyboard is hidden before the base back handling leaves the page.
            super.backListener(view);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_save:
                saveNickName();
                break;

            default:
                break;
        }
    }

    private void saveNickName() {
        String nickName = nickNameEdit.getText().toString();
        // A single character is rejected with a toast. An empty field passes this check and the
        // request then goes out without a nickName value, while 2 to 10 characters are sent as
        // typed.
        if (nickName.length() > 0 && nickName.length() < 2) {
            ToastUtils.showToast(getHostContext(), getString(R.string.comm_error_username_length));
            return;
        }

        hideKeyboard(nickNameEdit);
        HashMap<String, String> params = new HashMap<String, String>();
        // userId is always sent. Every other profile field is copied from the loaded profile only
        // when it is non-empty, so the update carries the existing values alongside the new
        // nickname.
        params.put("userId", userProfile.getUid());
        if (StringUtils.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }
        if (StringUtils.isNotEmpty(userProfile.getSex())) {
            params.put("sex", userProfile.getSex());
        }
        if (StringUtils.isNotEmpty(userProfile.getBirthDate())) {
            params.put("birthDate", userProfile.getBirthDate());
        }
        if (StringUtils.isNotEmpty(userProfile.getSchoolId())) {
            params.put("schoolId", userProfile.getSchoolId());
        }
        if (StringUtils.isNotEmpty(userProfile.getGrade())) {
            params.put("grade", userProfile.getGrade());
        }
        if (StringUtils.isNotEmpty(userProfile.getClassName())) {
            params.put("className", userProfile.getClassName());
        }
        ApiRequest.FilePart fileName = null;
        if (StringUtils.isNotEmpty(headImagePath)) {

            File headImage = new File(headImagePath);
            // The image goes as the multipart part "file" with type image/jpeg; a missing path or
            // a directory sends no part at all.
            if (headImage.exists() && headImage.isFile()) {
                fileName = new ApiRequest.FilePart("file", headImagePath, "image/jpeg", (String[][]) null);
            }
        }

        ApiRequest apiRequest = new ApiRequest(UrlConfig.getUrl("user_10006"), params, fileName, UserProfile.class,
                new ApiRequest.Callback<UserProfile>() {
                    @Override
                    public void onFailure(String msg, int statusCode) {
                        ToastUtils.showToast(getHostContext(),
                                StringUtils.isNotEmpty(msg) ? msg : getString(R.string.comm_system_error));
                    }

                    @Override
                    public void onSuccess(UserProfile userProfile, int statusCode) {
                        UserInfo2.updateUserInfo(userProfile);
                        sendBroadcast(new Intent(Constants.Broadcast.USER_PROFILE_INFO_UPDATE));
                        ToastUtils.showToast(getHostContext(), getString(R.string.user_toast_save_success));
                        Intent data = new Intent();
                        data.putExtra("user_profile_nick", userProfile.getNickName());
                        // setPageResult followed by popToBack hands user_profile_nick back to the
                        // opener with RESULT_OK.
                        setPageResult(Activity.RESULT_OK, data);
                        popToBack();
                    }
                });
        RequestManager.getInstance(getHostContext()).add(apiRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        linkColor = getResources().getColor(R.color.te_text_link_light);
        Bundle data = getArguments();
        // Arguments must carry a user_profile, and originalNickName is read from it once, here.
        userProfile = (UserProfile) data.getSerializable("user_profile");
        headImagePath = data.getString("user_profile_head");
        originalNickName = userProfile.getNickName();
        if (TextUtils.isEmpty(originalNickName)) {
            nickNameEdit.setText("");
        } else {
            nickNameEdit.setText(originalNickName);
            int length = originalNickName.length();
            // setText runs the watcher, which cuts the text to 10 characters. The cursor index is
            // therefore capped at 10 to stay inside the text, because setSelection past the end
            // throws.
            nickNameEdit.setSelection((length > 10) ? 10 : length);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_nickname_modify, null);

        initTitleBar();

        topSpan = rootView.findViewById(R.id.user_span_top);
        bottomSpan = rootView.findViewById(R.id.user_span_bottom);
        nickNameEdit = (EditText) rootView.findViewById(R.id.user_nick_name_edit);
        saveButton = rootView.findViewById(R.id.user_save);
        saveButton.setOnClickListener(this);

        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                String nickName = str.toString();
                int length = nickName.length();

                // An empty field disables save and clears any error color.
                if (length == 0) {
                    topSpan.setBackgroundResource(R.color.space_bg);
                    bottomSpan.setBackgroundResource(R.color.space_bg);
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                    if (length > 10) {
                        String s0 = str.subSequence(0, 10).toString();
                        nickNameEdit.setText(s0);
                        nickNameEdit.setSelection(10);
                        topSpan.setBackgroundResource(R.color.nickname_error);
                        bottomSpan.setBackgroundResource(R.color.nickname_error);
                    } else {
                        topSpan.setBackgroundResource(R.color.space_bg);
                        bottomSpan.setBackgroundResource(R.color.space_bg);
                    }
                }

            }
        });

        nickNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The save button shows while the field has focus and is hidden again when
                    // focus leaves.
                    saveButton.setVisibility(View.VISIBLE);
                    showKeyboard(nickNameEdit);
                } else {
                    saveButton.setVisibility(View.GONE);
                    hideKeyboard(nickNameEdit);
                }
            }
        });

        return rootView;
    }
}
