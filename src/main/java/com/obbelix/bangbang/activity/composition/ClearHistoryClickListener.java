/*
 * Forwards the click to clearSearchHistory, which decides what is removed.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

/**
 * Clears EssaySearchActivity's search history.
 */
class ClearHistoryClickListener implements View.OnClickListener {
    private final EssaySearchActivity activity;

    ClearHistoryClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearSearchHistory();
    }
}
