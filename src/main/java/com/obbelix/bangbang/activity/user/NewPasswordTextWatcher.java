/*
 * Toggles the clear button of LoginFragment's new password field after each edit.
 */
package com.obbelix.bangbang.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button of the new password field while it holds text.
 */
class NewPasswordTextWatcher implements TextWatcher {

    private final LoginFragment fragment;

    NewPasswordTextWatcher(LoginFragment fragment) {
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
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
        // text is typed or erased.
        fragment.clearNewPwdView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
