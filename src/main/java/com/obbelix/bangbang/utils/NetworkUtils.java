package com.obbelix.bangbang.utils;

import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.ObbelixApplication;

/**
 * NetworkUtil, and an instance that answers for the application's context.
 */
public class NetworkUtils extends NetworkUtil {

    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return checkNetWork(ObbelixApplication.getInstance());
    }
}
