package com.obbelix.comm;

import android.content.Context;
import android.content.res.Configuration;

/**
 * AppInfoUtils under the names the live pages use.
 */
public class AppUtils extends AppInfoUtils {

    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_PAD = 2;

    public static String getChannel(Context context) {
        return getChannelByMeta(context);
    }

    public static int getVersionCode(Context context) {
        return getCurrentVersionCode(context);
    }

    /** DEVICE_PAD on a large screen (smallest width 600 dp or more), else DEVICE_PHONE. */
    public static int getDeviceType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? DEVICE_PAD : DEVICE_PHONE;
    }
}
