/*
 * Reads display sizes and density for layout code, mostly from the display metrics in the given
 * context's resources.
 */
package com.obbelix.comm;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and density.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads from the activity's default display rather than from the context's resources.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        // Gives pixels per dp: 3.0 on a 480 dpi screen, where 10 dp is 30 px.
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenDensity(Context context) {
        return getDensity(context);
    }

    public static int dip2px(Context context, int dip) {
        return APPUtil.dpToPx(context, dip);
    }

    /** Height of the status bar in pixels, 0 where the system names none. */
    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name; an id of 0 means it is not
        // found, so the method returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
