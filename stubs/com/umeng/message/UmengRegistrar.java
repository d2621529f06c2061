// Stand-in for Umeng push registration: there is no push service, so no device is registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** Empty while the device is not registered, which here is always. */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
