/*
 * Login-screen helpers: one plays the login_shake animation on a view, and the other accepts a
 * phone number by length alone.
 */
package com.obbelix.bangbang.login.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obbelix.bangbang.login.R;

public class LoginHelper {

    public static void shakeView(Context context, View view) {
        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.login_shake);

        view.startAnimation(animation);
    }

    public static boolean isValidPhone(String phoneNumber) {
        // Null or empty fails; otherwise only the length counts, so "12345678901" passes and a
        // 10-character string fails.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11;
    }

}
