package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push registrar: there is no push service here, so no device is ever
 * registered and the registration id is empty.
 */
public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
