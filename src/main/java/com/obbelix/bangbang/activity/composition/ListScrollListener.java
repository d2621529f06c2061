package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scrolling CompositionListActivity's results: the buttons slide away while the list is read and
 * come back at its top; the furthest row seen is kept for the detail page.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    private final CompositionListActivity activity;

    ListScrollListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.lastVisibleItem = Math.max(activity.lastVisibleItem, firstVisibleItem + visibleItemCount - 1);
        if (firstVisibleItem == 0) {
            activity.showButtons();
        } else if (!activity.buttonsAnimating && activity.buttonsLayout.getVisibility() == View.VISIBLE) {
            activity.buttonsLayout.startAnimation(activity.hideButtonsAnimation);
        }
    }
}
