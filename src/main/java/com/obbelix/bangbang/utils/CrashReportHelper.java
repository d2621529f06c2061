/*
 * Keeps one helper that starts crash logging through CrashLogHandler and formats the user line for
 * reports.
 */
package com.obbelix.bangbang.utils;

import android.content.Context;

import com.obbelix.bangbang.common.CrashLogHandler;

/**
 * Sets up crash reporting (CrashLogHandler) and names the user in reports.
 */
public class CrashReportHelper {

    private static CrashReportHelper instance;

    private final Context context;

    private CrashReportHelper(Context context) {
        // Only the application context is kept, so the shared instance outlives no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CrashReportHelper getInstance(Context context) {
        // Later calls return the first instance and ignore the context they pass.
        if (instance == null) {
            instance = new CrashReportHelper(context);
        }
        return instance;
    }

    public void init() {
        CrashLogHandler.init(context);
    }

    /** e.g. "uid=12;name=tom". */
    public static String buildUserInfo(String userId, String userName) {
        // Null arguments appear as the text "null", e.g. "uid=null;name=tom".
        return "uid=" + userId + ";name=" + userName;
    }
}
