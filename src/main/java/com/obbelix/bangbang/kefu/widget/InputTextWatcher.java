/*
 * Enables the send button of the owning KefuChatInputView after every edit, but only while the
 * input holds a character that is not blank.
 */
package com.obbelix.bangbang.kefu.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets the send button be pressed only while there is text to send.
 */
final class InputTextWatcher implements TextWatcher {

    private final KefuChatInputView inputView;

    InputTextWatcher(KefuChatInputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming first means text of only spaces or line breaks, such as "  ", gives length 0
        // and keeps the button disabled.
        inputView.sendButton.setEnabled(s.toString().trim().length() > 0);
    }
}
