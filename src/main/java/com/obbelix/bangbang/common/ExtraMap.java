package com.obbelix.bangbang.common;

import java.util.HashMap;

/**
 * Hands objects to the page that opens next: the opener fills the map kept for the page's class,
 * and the page reads it when it starts. Objects that a Bundle can't carry travel this way.
 */
public class ExtraMap {
    private static final HashMap<Class, HashMap<String, Object>> extras = new HashMap<Class, HashMap<String, Object>>();

    /**
     * A new, empty map for the page of that class, in place of what it had.
     */
    public static synchronized HashMap<String, Object> create(Class page) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        extras.put(page, map);
        return map;
    }

    /**
     * The page's map; null when nothing was handed to it.
     */
    public static synchronized HashMap<String, Object> get(Class page) {
        return extras.get(page);
    }

    /**
     * The page's map, which stops being kept for it.
     */
    public static synchronized HashMap<String, Object> consume(Class page) {
        return extras.remove(page);
    }

    /**
     * The page's map, made when there is none yet.
     */
    public static synchronized HashMap<String, Object> obtain(Class page) {
        HashMap<String, Object> map = extras.get(page);
        return map != null ? map : create(page);
    }

    // The same under the names that other pages use.

    public static HashMap<String, Object> forWrite(Class page) {
        return create(page);
    }

    public static HashMap<String, Object> newExtras(Class page) {
        return create(page);
    }

    public static HashMap<String, Object> forRead(Class page) {
        return get(page);
    }

    public static HashMap<String, Object> getExtras(Class page) {
        return get(page);
    }

    public static HashMap<String, Object> getBag(Class page) {
        return obtain(page);
    }
}
