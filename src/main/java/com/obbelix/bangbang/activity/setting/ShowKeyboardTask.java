package com.obbelix.bangbang.activity.setting;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Opens the keyboard on the amount field of ConvertCentreActivity's dialog; the timer runs it off
 * the main thread, so the work is posted to the field.
 */
class ShowKeyboardTask extends TimerTask {

    private final ConvertCentreActivity activity;
    private final EditText numberText;

    ShowKeyboardTask(ConvertCentreActivity activity, EditText numberText) {
        this.activity = activity;
        this.numberText = numberText;
    }

    @Override
    public void run() {
        numberText.post(new Runnable() {
            @Override
            public void run() {
                numberText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(numberText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
