package com.obbelix.comm;

import android.content.Context;

/**
 * NetWorkUtils under the names some pages use.
 */
public class NetworkUtil extends NetWorkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return checkNetWork(context);
    }

    /** 1 on Wi-Fi, 0 on mobile data, -1 offline (see getNetworkInfoType). */
    public static int getNetworkType(Context context) {
        return getNetworkInfoType(context);
    }
}
