package com.obbelix.bangbang.activity.user;

/**
 * Clear button of the password field, on focus changes.
 */
class PasswordFocusListener extends UsernameTextWatcher {

    PasswordFocusListener(LoginFragment fragment) {
        super(fragment.passwordEdit, fragment.clearPwdView);
    }
}
