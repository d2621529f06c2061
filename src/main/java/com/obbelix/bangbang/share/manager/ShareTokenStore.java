/*
 * Writes and reads the token string and its expiry time under two keys of one private
 * SharedPreferences file.
 */
package com.obbelix.bangbang.share.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token that WBAuthActivity obtained, in the app's preferences.
 */
public class ShareTokenStore {

    private static final String PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing, so any earlier token stays in place.
        if (context == null || token == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new values.
        prefs(context).edit()
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token; an empty one when none was stored.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // A null context also yields this fresh, unfilled token; with nothing stored, the token
        // string is empty and the expiry is 0.
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context != null) {
            SharedPreferences prefs = prefs(context);
            token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
            token.setExpiresTime(prefs.getLong(KEY_EXPIRES_TIME, 0));
        }
        return token;
    }

    /**
     * Going through the application context gives the same file whatever context the caller
     * passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
