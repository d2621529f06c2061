package com.obbelix.bangbang.utils;

import android.content.Context;

import com.obbelix.bangbang.common.CrashLogHandler;

/**
 * Installs the app's crash log handler once, and builds the user line that crash reports carry.
 */
public class CrashReportHelper {

    private static CrashReportHelper instance;

    private final Context context;

    private boolean initialized = false;

    private CrashReportHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CrashReportHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReportHelper(context);
        }
        return instance;
    }

    public synchronized void init() {
        if (!initialized) {
            CrashLogHandler.init(context);
            initialized = true;
        }
    }

    public static String buildUserInfo(String userId, String userName) {
        return userId + "|" + userName;
    }
}
