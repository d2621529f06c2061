package com.obbelix.comm;

import android.content.Context;

/**
 * The application context, for code that has no context of its own.
 */
public class AppContextHolder {

    public static Context getInstance() {
        return ObbelixApplication.getInstance();
    }

    public static Context getContext() {
        return ObbelixApplication.getInstance();
    }
}
