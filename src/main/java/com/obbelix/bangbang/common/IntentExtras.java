package com.obbelix.bangbang.common;

import java.util.HashMap;

/**
 * {@link ExtraMap} under the names that the older exercise screens use.
 */
public class IntentExtras extends ExtraMap {

    public static HashMap<String, Object> createParams(Class page) {
        return create(page);
    }

    public static HashMap<String, Object> getOutgoingExtras(Class page) {
        return create(page);
    }

    public static HashMap<String, Object> forClass(Class page) {
        return obtain(page);
    }

    public static HashMap<String, Object> obtainParams(Class page) {
        return obtain(page);
    }

    public static HashMap<String, Object> getParams(Class page) {
        return get(page);
    }

    public static HashMap<String, Object> getIncomingExtras(Class page) {
        return get(page);
    }

    /** What was handed to the page, which takes it: a later opening finds none. */
    public static HashMap<String, Object> getData(Class page) {
        return consume(page);
    }
}
