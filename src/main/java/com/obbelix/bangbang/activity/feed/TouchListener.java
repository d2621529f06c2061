package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.activity.feed.view.WrapFeedSearchView;

/**
 * A touch on the result closes the open menu.
 */
class TouchListener implements WrapFeedSearchView.OnObbelixTouchListener {

    private final FeedSearchActivity activity;

    TouchListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchDown() {
        activity.hidePopupIfShowing();
    }
}
