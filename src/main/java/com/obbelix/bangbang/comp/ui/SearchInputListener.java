/*
 * Passes the query that Enter submits in CompSearchFragment's box to submitSearch, the same path a
 * tapped suggestion takes.
 */
package com.obbelix.bangbang.comp.ui;

import com.obbelix.bangbang.comp.views.AutoTextView;

/**
 * Enter in CompSearchFragment's box: searches what was typed.
 */
class SearchInputListener implements AutoTextView.SearchListener {
    private final CompSearchFragment fragment;

    SearchInputListener(CompSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearch(String query) {
        fragment.submitSearch(query);
    }
}
