package com.obbelix.bangbang.util;

import android.content.Context;

import com.obbelix.comm.NetWorkUtils;

/**
 * Whether a network is up (NetWorkUtils.checkNetWork), under the name the tab bar uses.
 */
public class ConnectivityUtils {

    public static boolean isAvailable(Context context) {
        return NetWorkUtils.checkNetWork(context);
    }
}
