package com.obbelix.util;

import android.content.Context;

import com.obbelix.comm.ScreenUtils;

/**
 * ScreenUtils under the names the older pages and dialogs use.
 */
public class ScreenUtil extends ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        return getStatusHeight(context);
    }

    /** Dialogs take 85% of the screen width. */
    public static int getDialogWidth(Context context) {
        return getScreenWidth(context) * 85 / 100;
    }
}
