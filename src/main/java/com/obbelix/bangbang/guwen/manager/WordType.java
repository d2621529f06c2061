package com.obbelix.bangbang.guwen.manager;

import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.PrefsMgr;
import com.obbelix.bangbang.guwen.model.ClassicalWordBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The two kinds of classical words (substantive 实词 and function 虚词 words), the word lists the
 * server last sent for them, and the word search history (newest first, kept in the settings).
 */
public class WordType {
    public static final int SUBSTANTIVE_WORD = 1;
    public static final int FUNCTION_WORD = 2;

    private static final WordType INSTANCE = new WordType();

    private List<ClassicalWordBean> substantiveWords;
    private List<ClassicalWordBean> functionWords;

    public static WordType getInstance() {
        return INSTANCE;
    }

    public void setWords(List<ClassicalWordBean> substantives, List<ClassicalWordBean> functions) {
        substantiveWords = substantives;
        functionWords = functions;
    }

    public List<ClassicalWordBean> getSubstantiveWords() {
        return substantiveWords;
    }

    public List<ClassicalWordBean> getFunctionWords() {
        return functionWords;
    }

    public List<ClassicalWordBean> getWords(int wordType) {
        return wordType == FUNCTION_WORD ? functionWords : substantiveWords;
    }

    public List<String> getSearchHistory() {
        List<String> history = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(PreferenceUtils.getString("setting",
                    PrefsMgr.PREF_KEY_CLASSICAL_WORD_SEARCH_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable store reads as empty
        }
        return history;
    }

    /** Puts the word first, taking it out of where it stood before. */
    public void addSearchHistory(String word) {
        List<String> history = getSearchHistory();
        history.remove(word);
        history.add(0, word);
        PreferenceUtils.putString("setting", PrefsMgr.PREF_KEY_CLASSICAL_WORD_SEARCH_HISTORY,
                new JSONArray(history).toString());
    }

    public void clearSearchHistory() {
        PreferenceUtils.putString("setting", PrefsMgr.PREF_KEY_CLASSICAL_WORD_SEARCH_HISTORY, "[]");
    }
}
