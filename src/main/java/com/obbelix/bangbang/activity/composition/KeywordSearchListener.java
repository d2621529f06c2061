/*
 * Passes the query reported by the search box to EssaySearchActivity.startSearch, but only while
 * the activity's searchEnabled flag is set; otherwise the query is dropped.
 */
package com.obbelix.bangbang.activity.composition;

import com.obbelix.bangbang.views.AutoTextView;

/**
 * Enter in EssaySearchActivity's box: searches what was typed.
 */
class KeywordSearchListener implements AutoTextView.OnSearchListener {
    private final EssaySearchActivity activity;

    KeywordSearchListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearch(String query) {
        if (activity.searchEnabled) {
            activity.startSearch(query);
        }
    }
}
