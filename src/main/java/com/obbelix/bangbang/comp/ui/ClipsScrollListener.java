/*
 * Closes CompClipsListFragment's un-collect popup as soon as its list starts to move.
 */
package com.obbelix.bangbang.comp.ui;

import android.widget.AbsListView;

/**
 * Scrolling CompClipsListFragment's list closes the un-collect popup.
 */
class ClipsScrollListener implements AbsListView.OnScrollListener {
    private final CompClipsListFragment fragment;

    ClipsScrollListener(CompClipsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any drag or fling closes the popup, so it is not left over a row that has moved. A
        // return to idle does nothing.
        if (scrollState != SCROLL_STATE_IDLE) {
            fragment.dismissPopup();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
