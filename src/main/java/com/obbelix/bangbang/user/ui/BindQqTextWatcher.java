package com.obbelix.bangbang.user.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The bind button is enabled while a QQ number is typed; its length is checked on the tap.
 */
class BindQqTextWatcher implements TextWatcher {

    private final UserBindQQFragment fragment;

    BindQqTextWatcher(UserBindQQFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.bindButton.setEnabled(s.toString().trim().length() > 0);
    }
}
