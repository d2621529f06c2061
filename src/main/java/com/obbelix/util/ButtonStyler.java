package com.obbelix.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.obbelix.comm.ViewUtil;

/**
 * Button backgrounds (ViewUtil.setBackground) under the names the dialogs use.
 */
public class ButtonStyler extends ViewUtil {

    public static void applyBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }
}
