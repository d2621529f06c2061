/*
 * Closes the fragment's popup when the list starts scrolling or flinging. Returning to idle does
 * nothing.
 */
package com.obbelix.bangbang.activity.composition;

import android.widget.AbsListView;

/**
 * Scrolling ClipsListFragment's list closes the remove popup.
 */
class ClipsScrollListener implements AbsListView.OnScrollListener {
    private final ClipsListFragment fragment;

    ClipsScrollListener(ClipsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            fragment.dismissPopup();
        }
    }

    /**
     * Left empty because only changes in scroll state matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
