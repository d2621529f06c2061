/*
 * Runs a new search for one history keyword: each tag gets its own listener holding the keyword it
 * was built with, and it reaches the activity through the adapter.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

/**
 * A keyword of EssaySearchActivity's history tapped: searched for again.
 */
class HistoryTagClickListener implements View.OnClickListener {
    private final EssaySearchActivity.TagAdapter adapter;
    private final String keyword;

    HistoryTagClickListener(EssaySearchActivity.TagAdapter adapter, String keyword) {
        this.adapter = adapter;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        adapter.activity().startSearch(keyword);
    }
}
