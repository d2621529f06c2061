package com.obbelix.bangbang.activity.user;

/**
 * Clear button of the user name field, on focus changes.
 */
class UsernameFocusListener extends UsernameTextWatcher {

    UsernameFocusListener(LoginFragment fragment) {
        super(fragment);
    }
}
