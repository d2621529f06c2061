/*
 * Reads and writes single values in named SharedPreferences stores obtained from
 * ObbelixApplication. Each getter returns the caller's default when no application instance
 * exists. Each setter edits through an Editor and calls apply(), so a later read in the same
 * process sees the new value at once.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.SharedPreferences;

import com.obbelix.comm.ObbelixApplication;

/**
 * Static access to the app's SharedPreferences stores. table is passed to
 * getObbelixSharedPreferences to choose the store, for example TABLE_COMMON or TABLE_USER. The key
 * strings below are what gets stored, so changing one orphans values saved under the old key.
 */
public class PrefsMgr
{

	/**
	 * These store names are what callers pass as table to every getter and setter.
	 */
	public static final String TABLE_COMMON = "common_prefs";
	
	public static final String TABLE_USER = "user_prefs";

	/**登录密码标识*/
	public static final String USER_LOGIN_PASSWORD_IS_OBBELIX_KEY = "user_login_password_is_obbelix";
	
	/**清空聊天记录*/
	public static final String CHAT = "chat";
	
	/**清空缓存记录*/
	public static final String CHAT_CLEAR_CACHE = "chat_clear_cache";
	
	/**获取直播参数*/
	public static final String LIVE_PARAMS = "live_params";
	
	/**抢题模块参数*/
	public static final String COVER_IMAGE_URL = "new_cover_image_url";
	/**
	 * Both cover-image values are stored under a "new_" prefix, so only these strings, not the
	 * constant names, identify the data on disk.
	 */
	public static final String COVER_IMAGE_DATA = "new_cover_image_data";
	
	/**首页tab参数*/
	public static final String TAB_DATA = "tab_data";
	/**
	 * The value is stored as "tab_load_data", which does not follow the constant's name.
	 */
	public static final String TAB_CURRENT_DATA = "tab_load_data";
	
	/**展示英文单词信息*/
	public static final String FEED_ENGLISH_WORD_SHOW = "feed_english_word_show";

	/**最近一次版本更新提示标识*/
	public static final String LAST_APP_VERSION_UPDATE_HIT = "last_app_version";

	/**
	 * The keys do not record which table they belong to, so a value must be read from the same
	 * table it was written to.
	 */
	public static final String HOLIDAY_ANSWER_UPLOAD = "holiday_answer_upload";
	public static final String HOLIDAY_VOTE_NUMBER = "holiday_vote_num";
	/** 找答案搜索历史 */
	public static final String PREF_KEY_SEARCH_HISTORY = "essay_search_history";
	/** 古诗文搜索历史 */
	public static final String PREF_KEY_CLASSICAL_WORD_SEARCH_HISTORY = "classical_word_search_history";
	
	/**章节练习章节列表*/
	public static final String EXERCISE_CHAPTER_LIST = "exercise_chapter_list";
	
	public static boolean getBoolean(String table, String key, boolean defaultValue)
	{
		// When an instance exists, SharedPreferences also returns the default for an absent key.
		// Reading a key that was stored with another type throws ClassCastException.
		if (ObbelixApplication.getInstance() != null) { return ObbelixApplication.getInstance().getObbelixSharedPreferences(
				table).getBoolean(key, defaultValue); }
		return defaultValue;
	}

	public static float getFloat(String table, String key, float defaultValue)
	{
		if (ObbelixApplication.getInstance() != null) { return ObbelixApplication.getInstance().getObbelixSharedPreferences(table)
				.getFloat(key, defaultValue); }
		return defaultValue;
	}

	public static int getInt(String table, String key, int defValue)
	{
		// An int saved with putInt must be read back with getInt; getLong on the same key throws.
		if (ObbelixApplication.getInstance() != null) { return ObbelixApplication.getInstance().getObbelixSharedPreferences(table).getInt(
				key, defValue); }
		return defValue;
	}

	public static long getLong(String table, String key, long defValue)
	{
		if (ObbelixApplication.getInstance() != null) { return ObbelixApplication.getInstance().getObbelixSharedPreferences(table)
				.getLong(key, defValue); }
		return defValue;
	}

	public static String getString(String table, String key, String defValue)
	{
		if (ObbelixApplication.getInstance() != null) { return ObbelixApplication.getInstance().getObbelixSharedPreferences(table)
				.getString(key, defValue); }
		return defValue;
	}

	public static void putBoolean(String table, String key, boolean value)
	{
		SharedPreferences sp = ObbelixApplication.getInstance().getObbelixSharedPreferences(table);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// apply() updates the in-memory copy at once and writes to disk in the background, without
		// reporting whether the write succeeded.
		editor.apply();
	}

	public static void putFloat(String table, String key, float value)
	{
		SharedPreferences sp = ObbelixApplication.getInstance().getObbelixSharedPreferences(table);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public static void putInt(String table, String key, int value)
	{
		SharedPreferences sp = ObbelixApplication.getInstance().getObbelixSharedPreferences(table);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void putLong(String table, String key, long value)
	{
		SharedPreferences sp = ObbelixApplication.getInstance().getObbelixSharedPreferences(table);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void putString(String table, String key, String value)
	{
		SharedPreferences sp = ObbelixApplication.getInstance().getObbelixSharedPreferences(table);
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the key, so a later getString returns the default.
		editor.putString(key, value);
		editor.apply();
	}
}
