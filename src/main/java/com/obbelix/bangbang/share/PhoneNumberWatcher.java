/*
 * After every edit of the phone field it recomputes whether ShareRewardActivity's submit button is
 * enabled; the other two TextWatcher callbacks do nothing.
 */
package com.obbelix.bangbang.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets ShareRewardActivity submit only once a number has been typed or filled in.
 */
class PhoneNumberWatcher implements TextWatcher {

    private final ShareRewardActivity activity;

    PhoneNumberWatcher(ShareRewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming first means that a field of only spaces, such as "  ", gives length 0 and keeps
        // the button disabled.
        activity.submitButton.setEnabled(s.toString().trim().length() > 0);
    }
}
