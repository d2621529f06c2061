// Stand-in for the vendor's crash reporter: there is no crash service, so reports go to the log.
package com.au.util;

import android.util.Log;

public class CrashReporter {

    public void report(String log, boolean immediate) {
        Log.e("CrashReporter", log);
    }
}
