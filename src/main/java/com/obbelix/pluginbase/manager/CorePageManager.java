package com.obbelix.pluginbase.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages that CorePageActivity opens: each page name is registered with the class name of its
 * fragment.
 */
public class CorePageManager {
    private static final String TAG = "CorePageManager";
    private static final Map<String, String> pages = new HashMap<String, String>();
    private static boolean debug;

    /**
     * Registers each {name, class name} pair of the mapping. In debug mode a page that can't be
     * made throws instead of being logged.
     */
    public static void init(Context context, String[][] mapping, boolean debug) {
        CorePageManager.debug = debug;
        for (String[] page : mapping) {
            pages.put(page[0], page[1]);
        }
    }

    /**
     * A new fragment of the named page with the arguments, or null when the page is unknown or its
     * class can't be made.
     */
    public static Fragment createPage(Context context, String pageName, Bundle arguments) {
        String className = pages.get(pageName);
        if (className == null) {
            return fail("page not registered: " + pageName, null);
        }
        try {
            return Fragment.instantiate(context, className, arguments != null ? arguments : new Bundle());
        } catch (RuntimeException e) {
            return fail("page can't be made: " + className, e);
        }
    }

    private static Fragment fail(String message, RuntimeException cause) {
        if (debug) {
            throw new IllegalStateException(message, cause);
        }
        Log.e(TAG, message, cause);
        return null;
    }
}
