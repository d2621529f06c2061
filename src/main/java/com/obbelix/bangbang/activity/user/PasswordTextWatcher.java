package com.obbelix.bangbang.activity.user;

/**
 * Clear button of the password field, on text changes.
 */
class PasswordTextWatcher extends UsernameTextWatcher {

    PasswordTextWatcher(LoginFragment fragment) {
        super(fragment.passwordEdit, fragment.clearPwdView);
    }
}
