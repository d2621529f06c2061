package com.obbelix.bangbang.utils;

import com.obbelix.bangbang.config2.ClientConfig;

/**
 * Addresses of the pictures the server names: a full address stays as it is, a path is taken
 * from the server's base address.
 */
public class ImageUrlUtils {

    public static String getImageUrl(String path) {
        if (path == null || path.length() == 0 || path.startsWith("http://")
                || path.startsWith("https://")) {
            return path;
        }
        String base = ClientConfig.getBaseUrl();
        if (base == null) {
            return path;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static String getAvatarUrl(String path) {
        return getImageUrl(path);
    }
}
