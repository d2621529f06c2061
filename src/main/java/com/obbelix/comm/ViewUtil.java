package com.obbelix.comm;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against double taps, and view backgrounds.
 */
public class ViewUtil {

    private static final long DEFAULT_INTERVAL = 500;

    /** The last tap that passed, kept per interval, so a nested check sees the taps before this one. */
    private static final Map<Long, Long> lastClickTimes = new HashMap<Long, Long>();

    /** True when the last tap was less than 500 ms ago; a tap that passes is remembered. */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick(int interval) {
        return isFastDoubleClick((long) interval);
    }

    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        Long lastClickTime = lastClickTimes.get(interval);
        if (lastClickTime != null && now - lastClickTime < interval) {
            return true;
        }
        lastClickTimes.put(interval, now);
        return false;
    }

    /** Forgets the last tap, so the next one always passes. */
    public static synchronized void clearLastClickTime() {
        lastClickTimes.clear();
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
