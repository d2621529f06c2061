// Stand-in for the vendor's startup hook: notes the process start once in the log.
package com.au.util;

import android.util.Log;

public class StartupUtil {

    private static boolean started;

    public static synchronized void init() {
        if (!started) {
            started = true;
            Log.i("StartupUtil", "started");
        }
    }
}
