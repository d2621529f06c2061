/*
 * Raises the soft keyboard on the fragment's QQ input when the timer fires; run() runs on the
 * timer thread, so it only posts the work to the input's UI queue.
 */
package com.obbelix.bangbang.user.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Opens the keyboard on the QQ field once the page is up.
 */
class BindQqDelayedTask extends TimerTask {

    private final UserBindQQFragment fragment;

    BindQqDelayedTask(UserBindQQFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.qqInput.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens once the fragment has left its activity or the field refuses
                // focus, since the keyboard needs both.
                if (fragment.getActivity() != null && fragment.qqInput.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fragment.qqInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
