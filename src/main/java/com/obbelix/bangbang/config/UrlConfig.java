package com.obbelix.bangbang.config;

import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.so.SoUtil;

/**
 * API addresses by key (e.g. "user_10006") as ApiUrls makes them, plus small values the live
 * screens keep.
 */
public class UrlConfig {

    public static String getUrl(String key) {
        return ApiUrls.getUrl(key);
    }

    public static String getApiUrl(String key) {
        return ApiUrls.getUrl(key);
    }

    public static String getUploadUrl(String key) {
        return ApiUrls.getUploadUrl(key);
    }

    public static String getBaseUrl() {
        return ApiUrls.getBaseUrl();
    }

    /** The host (and port) of the base URL. */
    public static String getDomain() {
        return ClientConfig.getHost();
    }

    public static String getToken(String phone) {
        return ApiUrls.getToken(phone);
    }

    /** The live engine's app key, kept hidden like the app's other keys. */
    public static String getAppKey() {
        return SoUtil.getSecValue("rtc_app_key");
    }

    /** The live engine's app id, kept hidden; 0 when there is none. */
    public static int getAppId() {
        String id = SoUtil.getSecValue("rtc_app_id");
        return id == null ? 0 : Integer.parseInt(id);
    }

    public static String getValue(String key) {
        return ClientConfig.readStoredValue(key);
    }

    /** Records value under key (null clears it), read back by getValue. */
    public static void report(String key, String value) {
        ClientConfig.storeValue(key, value);
    }
}
