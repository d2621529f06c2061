package com.obbelix.pluginbase.utils;

import android.net.Uri;

/**
 * The relative URL of a plugin file: its path with the plugin key as a query parameter.
 */
public class PluginUrlBuilder {

    /**
     * Null when the path or the key is missing.
     */
    public static String build(String path, String key) {
        if (path == null || key == null) {
            return null;
        }
        return path + (path.indexOf('?') < 0 ? "?" : "&") + "key=" + Uri.encode(key);
    }
}
