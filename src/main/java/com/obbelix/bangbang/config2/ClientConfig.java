package com.obbelix.bangbang.config2;

import com.au.util.SecurityUtil;
import com.obbelix.bangbang.common.DeviceIdManager;
import com.obbelix.comm.ObbelixApplication;

public class ClientConfig {

    private static String deviceId = null;

    private static String deviceIdAlt = null;

    private static String baseUrl = null;

    private static final String DEFAULT_STORE_KEY = "";

    /**
     * Returns the unique identifier for the device
     *
     * @return The unique identifier for the device
     */
    public static String getDeviceId() {

        if (deviceId != null) {
            return deviceId;
        }

        // Read a unique device ID store in local storage, if can not find then generate it.
        deviceId = readStoredValue(DEFAULT_STORE_KEY);
        if (deviceId == null) {
            deviceId = DeviceIdManager.getDeviceId(ObbelixApplication.getInstance());
            if (deviceId.length() != 32) {
                // The device ID must be a 32 digit string.
                deviceId = "";
                SecurityUtil.sendMessage(1, "BUG_NOT_32_DIGIT");
            } else {
                // Store it in local storage.
                storeValue(DEFAULT_STORE_KEY, deviceId);
            }
        } else {
            DeviceIdManager.syncDeviceId(deviceId);
        }

        return deviceId;
    }


    public static String encodeString(long key, String value) {
        return SecurityUtil.encodeString(key, value);
    }

    public static byte[] encodeBytes(long key, byte[] data) {
        return SecurityUtil.encodeBytes(key, data);
    }

    public static String readStoredValue(String key) {
        return SecurityUtil.readValue(key);
    }

    public static void storeValue(String key, String value) {
        SecurityUtil.storeValue(key, value);
    }

    /**
     * Returns the alternative device identifier.
     *
     * @return The alternative device identifier.
     */
    public static String getDeviceIdAlt() {

        if (deviceIdAlt != null) {
            return deviceIdAlt;
        }

        // Read a unique device ID store in local storage, if can not find then generate it.
        deviceIdAlt = readStoredValue(DEFAULT_STORE_KEY);
        if (deviceIdAlt == null) {
            deviceIdAlt = DeviceIdManager.getDeviceId(ObbelixApplication.getInstance());
            if (deviceIdAlt.length() != 32) {
                // The device ID must be a 32 digit string.
                deviceIdAlt = "";
                SecurityUtil.sendMessage(1, "BUG_NOT_32_DIGIT");
            } else {
                // Store it in local storage.
                storeValue(DEFAULT_STORE_KEY, deviceIdAlt);
            }
        } else {
            DeviceIdManager.syncDeviceId(deviceIdAlt);
        }

        return deviceIdAlt;
    }

    public static String decodeString(String value) {
        return SecurityUtil.decodeString(value);
    }

    public static byte[] decodeBytes(long key, byte[] data) {
        return SecurityUtil.decodeBytes(key, data);
    }

    /** The name of a stored file, looked up by key like the hidden strings. */
    public static String getFileName(String key) {
        return decodeString(key);
    }

    public static String loadServerUrl() {
        String url = null;
        switch (0) {
            case 0:
                url = decodeString("url_10004");
                break;
            case 1:
                url = decodeString("url_10001");
                break;
            case 2:
                url = decodeString("url_10002");
                break;
            case 3:
                url = decodeString("url_10003");
                break;
            default:
                break;
        }
        return url;
    }

    public static void setBaseUrl(String baseUrl) {
        ClientConfig.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = loadServerUrl();
        }
        return baseUrl;
    }

    public static String getFullUrl(String key) {
        String url = null;
        String baseUrl = ClientConfig.getBaseUrl();
        if (baseUrl != null) {
            String pathUrl = ClientConfig.decodeString(key);
            if (pathUrl != null) {
                url = baseUrl + pathUrl;
            }
        }
        return url;
    }


    public static String getHost() {
        String host = null;
        String baseUrl = getBaseUrl();
        if (baseUrl != null) {
            String tmp[] = baseUrl.split("//");
            if (tmp.length > 1) {
                host = tmp[1];
                if (host.endsWith("/")) {
                    host = host.substring(0, host.length() - 1);
                }
            }
        }
        return host;
    }

}
