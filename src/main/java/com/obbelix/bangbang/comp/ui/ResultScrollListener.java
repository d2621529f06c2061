package com.obbelix.bangbang.comp.ui;

import android.widget.AbsListView;

/**
 * The user scrolls CompSearchResultFragment's results: the keyboard goes, and how far they read
 * is reported when the results change or the page closes.
 */
class ResultScrollListener implements AbsListView.OnScrollListener {
    private final CompSearchResultFragment fragment;

    ResultScrollListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            fragment.pendingScrollReport = true;
            fragment.hideKeyboard(fragment.searchInput);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
