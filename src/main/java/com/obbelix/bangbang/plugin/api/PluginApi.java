package com.obbelix.bangbang.plugin.api;

import com.obbelix.bangbang.config2.ClientConfig;

/**
 * Host services that plugin pages call.
 */
public class PluginApi {

    /**
     * The full server address of an API key, as the host builds it.
     */
    public static String getUrl(String key) {
        return ClientConfig.getFullUrl(key);
    }
}
