package com.obbelix.bangbang.activity.user;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Mirrors the hidden code field into the four boxes and registers once the fourth digit is in.
 */
class VerifyTextWatcher implements TextWatcher {

    private final RegisterFragment fragment;

    VerifyTextWatcher(RegisterFragment fragment) {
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
        String code = s.toString();
        String oldCode = fragment.verifyCode == null ? "" : fragment.verifyCode;
        fragment.verifyCode = code;
        // A longer code fills the next box, a shorter one clears the box just vacated.
        if (code.length() == 0 || code.length() > oldCode.length()) {
            fragment.updateVerifyBoxes(code);
            if (code.length() == 4) {
                fragment.submitRegister();
            }
        } else {
            fragment.resetVerifyBoxes(code);
        }
    }
}
