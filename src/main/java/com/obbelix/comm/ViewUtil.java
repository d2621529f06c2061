package com.obbelix.comm;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * Guards against double taps, and view backgrounds.
 */
public class ViewUtil {

    private static final long DEFAULT_INTERVAL = 500;

    private static long lastClickTime;

    /** True when the last tap was less than 500 ms ago; a tap that passes is remembered. */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick(int interval) {
        return isFastDoubleClick((long) interval);
    }

    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Forgets the last tap, so the next one always passes. */
    public static synchronized void clearLastClickTime() {
        lastClickTime = 0;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
