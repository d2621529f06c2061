package com.obbelix.bangbang.comm.utils;

import java.util.HashMap;

/**
 * Hands objects that don't fit in a Bundle (bitmaps and the like) to the next page in memory,
 * under the receiving page's class name.
 */
public class ParamHelper {

    private static final HashMap<String, HashMap<String, Object>> RECEIVERS =
            new HashMap<String, HashMap<String, Object>>();

    /** The map that the receiver named key will read, made when there is none yet. */
    public static synchronized HashMap<String, Object> acquireParamsReceiver(String key) {
        HashMap<String, Object> params = RECEIVERS.get(key);
        if (params == null) {
            params = new HashMap<String, Object>();
            RECEIVERS.put(key, params);
        }
        return params;
    }

    /** Takes what was left for key; empty when nothing was. */
    public static synchronized HashMap<String, Object> acceptParams(String key) {
        HashMap<String, Object> params = RECEIVERS.remove(key);
        return params == null ? new HashMap<String, Object>() : params;
    }
}
