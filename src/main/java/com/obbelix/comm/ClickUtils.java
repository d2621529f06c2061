package com.obbelix.comm;

/**
 * ViewUtil's tap guard under the names some pages use.
 */
public class ClickUtils extends ViewUtil {

    public static boolean isFastClick() {
        return isFastDoubleClick();
    }

    public static boolean isFastClick(long interval) {
        return isFastDoubleClick(interval);
    }
}
