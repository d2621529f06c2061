package com.obbelix.bangbang.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows a field's clear button only while the field has focus and holds text. This one serves the
 * user name field; the password watchers and focus listeners reuse it.
 */
class UsernameTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    private final EditText edit;
    private final View clearView;

    UsernameTextWatcher(LoginFragment fragment) {
        this(fragment.usernameEdit, fragment.clearUsernameView);
    }

    UsernameTextWatcher(EditText edit, View clearView) {
        this.edit = edit;
        this.clearView = clearView;
    }

    private void updateClearView() {
        boolean show = edit.hasFocus() && edit.length() > 0;
        clearView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearView();
    }
}
