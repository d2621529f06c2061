// Stand-in for the vendor's secure store: values in SharedPreferences; hidden-string lookups find nothing.
package com.au.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SecurityUtil {

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("au_secure_store", Context.MODE_PRIVATE);
    }

    /** A key that the code hides is blank here: it names no value, so nothing is found. */
    public static String readValue(String key) {
        return key.length() == 0 ? null : prefs().getString(key, null);
    }

    /** A null value removes the key; under a hidden (blank) key nothing is kept. */
    public static void storeValue(String key, String value) {
        if (key.length() > 0) {
            prefs().edit().putString(key, value).apply();
        }
    }

    /** Hidden strings are not decoded: no key is found. */
    public static String decodeString(String key) {
        return null;
    }

    /** Hidden data is not decoded: nothing is found. */
    public static byte[] decodeBytes(long key, byte[] data) {
        return null;
    }

    public static String encodeString(long key, String value) {
        return value;
    }

    public static byte[] encodeBytes(long key, byte[] data) {
        return data == null ? null : data.clone();
    }

    /** Request token: SHA-256 of the time and the signed text. */
    public static String nativeToken(long time, String text) {
        return DigestUtil.digest256(time + ":" + text);
    }

    /** There is no report service; messages go to the log. */
    public static void sendMessage(int type, String message) {
        Log.w("SecurityUtil", type + ": " + message);
    }
}
