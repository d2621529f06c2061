package com.obbelix.bangbang.api;

import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.so.SoUtil;

/**
 * The server's API addresses: the code of an API (e.g. "1000043", "comm_10006") under "api/" on
 * the base URL that ClientConfig holds. With no base URL there is no address (null).
 */
public class ApiUrls {

    /** The address a web page opens to ask the app to share; the page's own link follows "?". */
    public static final String URL_FUNCTION_SHARE = "bangbang://function/share";

    public static String getBaseUrl() {
        return ClientConfig.getBaseUrl();
    }

    /** Web pages are served from the same base URL. */
    public static String getH5BaseUrl() {
        return getBaseUrl();
    }

    public static String getUrl(String code) {
        String baseUrl = getBaseUrl();
        return baseUrl == null ? null : baseUrl + "api/" + code;
    }

    public static String getApiUrl(String code) {
        return getUrl(code);
    }

    public static String buildUrl(String code) {
        return getUrl(code);
    }

    public static String getUploadUrl(String code) {
        return getUrl(code);
    }

    /** The address an upload task reports back to when its file is stored. */
    public static String buildTaskUrl(String code) {
        return getUrl(code);
    }

    /** An upload address with the estimated upload time in ms; a negative estimate is left out. */
    public static String buildUploadUrl(String code, int estimateCostTime) {
        String url = getUrl(code);
        return url == null || estimateCostTime < 0 ? url : url + "?estimate=" + estimateCostTime;
    }

    public static String getUrl(String code, int estimateCostTime) {
        return buildUploadUrl(code, estimateCostTime);
    }

    public static String getDeviceId() {
        return ClientConfig.getDeviceId();
    }

    /** A key the app keeps hidden; the lookup is SoUtil's. */
    public static String getKey(String key) {
        return SoUtil.getSecValue(key);
    }

    /** The token of a request made at time (seconds) for the given text. */
    public static String createToken(long time, String text) {
        return SoUtil.getNativeToken(time, text);
    }

    /** The token that goes with a phone number sent for a verification code. */
    public static String getToken(String phone) {
        return createToken(System.currentTimeMillis() / 1000, phone);
    }

    public static String makeToken(String phone) {
        return getToken(phone);
    }

    /** Data for the server encrypted with the time (seconds) as key. */
    public static byte[] encrypt(long time, byte[] data) {
        return SoUtil.encryptServerBytes(time, data);
    }
}
