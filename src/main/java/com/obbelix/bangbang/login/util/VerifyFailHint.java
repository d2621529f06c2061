package com.obbelix.bangbang.login.util;

import android.content.Context;
import android.view.View;

/**
 * Tells the user that a verify code was refused: the code boxes shake.
 */
public class VerifyFailHint {

    public static void show(Context context, View codeLayout) {
        if (codeLayout != null) {
            LoginHelper.shakeView(context, codeLayout);
        }
    }
}
