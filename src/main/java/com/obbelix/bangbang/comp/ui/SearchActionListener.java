/*
 * Passes the query that Enter submits in CompSearchResultFragment's box straight to the fragment's
 * search method.
 */
package com.obbelix.bangbang.comp.ui;

import com.obbelix.bangbang.comp.views.AutoTextView;

/**
 * Enter in CompSearchResultFragment's box: searches what was typed.
 */
class SearchActionListener implements AutoTextView.SearchListener {
    private final CompSearchResultFragment fragment;

    SearchActionListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearch(String query) {
        fragment.search(query);
    }
}
