package com.obbelix.bangbang.common;

import android.content.Context;

import com.obbelix.bangbang.comm.utils.DNAUitl;
import com.obbelix.bangbang.config2.ClientConfig;

import java.util.HashMap;

/**
 * The device's identities as requests send them: the DNA, the 32 digit device id, and the token
 * that signs a request's parameters.
 */
public class DeviceIdUtil {

    public static String getDna(Context context) {
        return DNAUitl.getDNA(context);
    }

    /**
     * The DNA, which login and upgrade requests send as the device's id.
     */
    public static String getDeviceId(Context context) {
        return DNAUitl.getDNA(context);
    }

    public static String getDeviceId() {
        return ClientConfig.getDeviceId();
    }

    public static String getToken(HashMap<String, String> params) {
        return DNAUitl.getObbelixToken(params);
    }

    public static String makeToken(HashMap<String, String> params) {
        return getToken(params);
    }

    public static String generateToken(HashMap<String, String> params) {
        return getToken(params);
    }

    public static String buildToken(HashMap<String, String> params) {
        return getToken(params);
    }

    public static String getApiUrl(String key) {
        return ClientConfig.getFullUrl(key);
    }
}
