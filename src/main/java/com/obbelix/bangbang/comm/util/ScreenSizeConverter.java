package com.obbelix.bangbang.comm.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Turns sizes and positions laid out on a 1080 x 1920 design screen into pixels of this screen.
 */
public class ScreenSizeConverter {

    private static final float DESIGN_WIDTH = 1080f;
    private static final float DESIGN_HEIGHT = 1920f;

    private final float scaleX;
    private final float scaleY;

    public ScreenSizeConverter(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        scaleX = dm.widthPixels / DESIGN_WIDTH;
        scaleY = dm.heightPixels / DESIGN_HEIGHT;
    }

    /** A size, which follows the screen width so shapes keep their proportions. */
    public int scaleSize(float size) {
        return Math.round(size * scaleX);
    }

    public int scaleX(float x) {
        return Math.round(x * scaleX);
    }

    public int scaleY(float y) {
        return Math.round(y * scaleY);
    }
}
