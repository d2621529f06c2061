package com.obbelix.bangbang.activity.user;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed nickname; a nickname that differs from the profile's marks the form changed, so
 * leaving the page saves it.
 */
class NicknameTextWatcher implements TextWatcher {

    private final UserProfileActivity activity;

    NicknameTextWatcher(UserProfileActivity activity) {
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
        activity.nickName = s.toString();
        if (activity.profile != null && !activity.nickName.equals(activity.profile.getNickName())) {
            activity.profileUnchanged = false;
        }
    }
}
