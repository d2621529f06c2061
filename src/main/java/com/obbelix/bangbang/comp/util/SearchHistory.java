package com.obbelix.bangbang.comp.util;

import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.PrefsMgr;
import com.obbelix.bangbang.common.UserInfo2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The essay search history: one JSON object in the settings mapping each user id to the array of
 * the user's keywords, oldest first (the search page lists them newest first).
 */
public class SearchHistory {

    /** Adds the keyword as the newest, taking it out of where it stood before. */
    public static void add(String keyword) {
        try {
            JSONObject root = new JSONObject(PreferenceUtils.getString("setting",
                    PrefsMgr.PREF_KEY_SEARCH_HISTORY, "{}"));
            JSONArray old = new JSONArray(root.optString(UserInfo2.getUserId(), "[]"));
            JSONArray keywords = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                if (!old.getString(i).equals(keyword)) {
                    keywords.put(old.getString(i));
                }
            }
            keywords.put(keyword);
            root.put(UserInfo2.getUserId(), keywords);
            PreferenceUtils.putString("setting", PrefsMgr.PREF_KEY_SEARCH_HISTORY, root.toString());
        } catch (JSONException e) {
            // an unreadable store is left as it is
        }
    }
}
