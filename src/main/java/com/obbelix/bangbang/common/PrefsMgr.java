/*
 * Reads and writes typed values in named SharedPreferences files obtained from the application
 * singleton, with every call naming both the file and the key. The string constants are file names
 * and key names for callers to pass in. Getters fall back to the caller's default when the
 * application instance is not set, while setters assume it exists and write through an editor
 * finished with apply.
 */
package com.obbelix.bangbang.common;

import android.content.SharedPreferences;

import com.obbelix.comm.ObbelixApplication;

/**
 * @Description: SharedPreferences管理类
 */
public class PrefsMgr {

    public final static String TABLE_USER = "user_prefs";

    public final static String TABLE_COMMON = "common_prefs";

    public final static String USER_LOGIN_PASSWORD_IS_OBBELIX_KEY = "user_login_password_is_obbelix";

    public final static String COVER_IMAGE_URL = "new_cover_image_url";

    /**
     * 上次请求时间
     */
    public final static String LAST_APP_VERSION_UPDATE_HIT = "last_app_version";

    /**
     * 引导页上英语搜题显示标示
     */
    public final static String FEED_ENGLISH_WORD_SHOW = "feed_english_word_show";


    /**
     * 记录城市定位是否是试用
     */
    public final static String IS_CAN_LOCATION = "is_can_location";
    /**
     * 历史搜索关键词
     */
    public static final String PREF_KEY_SEARCH_HISTORY = "essay_search_history";

    public static final String CHAT = "chat";

    public static final String CHAT_CLEAR_CACHE = "chat_clear_cache";

    public static final String COMPOSITION_MAIN = "composition_main";


    public static final String PREF_KEY_CLASSICAL_WORD_SEARCH_HISTORY="classical_word_search_history";

    /**
     * 历史搜索关键词
     */
    public static final String CLASSICAL_KEY_SEARCH_HISTORY = "classical_search_history";


    public static final String EXERCISE_CHAPTER_LIST = "exercise_chapter_list";

    public static final String LIVE_PARAMS="live_params";

    /**
     * 根据key获取int类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(String pref, String key, int defaultValue) {
        // The null check lets this run before the application object exists; in that case nothing
        // is read and defaultValue is returned, e.g. getInt(TABLE_USER, key, 3) gives 3.
        if (ObbelixApplication.getInstance() != null) {
            // SharedPreferences returns defaultValue only when the key is absent; if the key holds
            // a value of another type it throws ClassCastException instead of returning the
            // default.
            return ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 根据key获取Long类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLong(String pref, String key, long defaultValue) {
        // Same fallback as getInt: no application instance or no stored key both yield
        // defaultValue.
        if (ObbelixApplication.getInstance() != null) {
            return ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 根据key获取String类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(String pref, String key, String defaultValue) {
        // If the caller passes null as defaultValue, a missing key or missing application instance
        // returns null, so such callers must handle it.
        if (ObbelixApplication.getInstance() != null) {
            return ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 根据key获取Boolean类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(String pref, String key, boolean defaultValue) {
        // Returns defaultValue both before the application exists and when the key was never
        // written.
        if (ObbelixApplication.getInstance() != null) {
            return ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 根据key获取Float类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param defaultValue
     * @return
     */
    public static float getFloat(String pref, String key, float defaultValue) {
        // Same two-step fallback as the other getters, for float values.
        if (ObbelixApplication.getInstance() != null) {
            return ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 根据key保存int类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param value
     */
    public static void putInt(String pref, String key, int value) {
        // Unlike the getters there is no null check on the application instance, so this may only
        // be called after the application has been created.
        SharedPreferences.Editor editor = ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).edit();
        editor.putInt(key, value);
        // 调用该方法是异步，调用commit会是同步操作
        editor.apply();
    }

    /**
     * 根据key保存Long类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param value
     */
    public static void putLong(String pref, String key, long value) {
        // Same precondition as putInt: the application instance must already exist.
        SharedPreferences.Editor editor = ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).edit();
        editor.putLong(key, value);
        // 调用该方法是异步，调用commit会是同步操作
        editor.apply();
    }

    /**
     * 根据key保存String类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param value
     */
    public static void putString(String pref, String key, String value) {
        // With SharedPreferences a null value passed to putString removes the key, so a later
        // getString returns the caller's default.
        SharedPreferences.Editor editor = ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).edit();
        editor.putString(key, value);
        // 调用该方法是异步，调用commit会是同步操作
        editor.apply();
    }

    /**
     * 根据key保存Boolean类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param value
     */
    public static void putBoolean(String pref, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getBoolean in the same process already sees the new value.
        SharedPreferences.Editor editor = ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).edit();
        editor.putBoolean(key, value);
        // 调用该方法是异步，调用commit会是同步操作
        editor.apply();
    }

    /**
     * 根据key保存Float类型值 对应的SharedPreferences表
     *
     * @param pref
     * @param key
     * @param value
     */
    public static void putFloat(String pref, String key, float value) {
        // Requires the application instance like the other setters; the write is finished with
        // apply, not commit.
        SharedPreferences.Editor editor = ObbelixApplication.getInstance().getObbelixSharedPreferences(pref).edit();
        editor.putFloat(key, value);
        // 调用该方法是异步，调用commit会是同步操作
        editor.apply();
    }

}
