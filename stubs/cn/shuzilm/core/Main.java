// Stand-in for the device-fingerprint SDK: there is no fingerprint service; data and start are logged.
package cn.shuzilm.core;

import android.content.Context;
import android.util.Log;

public class Main {

    public static void setData(String key, String value) {
        Log.d("shuzilm", key + "=" + value);
    }

    public static void go(Context context, String channel, String message) {
        Log.d("shuzilm", "go, channel " + channel);
    }
}
