/*
 * Forwards the query reported by the AutoTextView to CompositionListActivity.search, with no check
 * of its own on the text.
 */
package com.obbelix.bangbang.activity.composition;

import com.obbelix.bangbang.views.AutoTextView;

/**
 * Enter in CompositionListActivity's box: searches what was typed.
 */
class SearchListener implements AutoTextView.OnSearchListener {
    private final CompositionListActivity activity;

    SearchListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearch(String query) {
        activity.search(query);
    }
}
