/*
 * Reads autoText's current text at click time and hands it to startSearch, doing nothing while
 * searchEnabled is false, the same gate KeywordSearchListener uses.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

/**
 * The search button of EssaySearchActivity: searches what was typed.
 */
class SearchClickListener implements View.OnClickListener {
    private final EssaySearchActivity activity;

    SearchClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.searchEnabled) {
            activity.startSearch(activity.autoText.getText().toString());
        }
    }
}
