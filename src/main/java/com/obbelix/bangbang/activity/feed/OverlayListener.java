/*
 * Handles taps on the search activity's photo overlay; a long press does nothing.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.model.ImageArg;

/**
 * A tap on the question's photo shows it full screen.
 */
class OverlayListener implements com.obbelix.bangbang.api.OverlayListener {

    private final FeedSearchActivity activity;

    OverlayListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOverlayClick() {
        // When hidePopupIfShowing returns true, the tap ends there. Otherwise, with a detail
        // shown, its image URL goes to the detail image view with width and height 0.
        if (!activity.hidePopupIfShowing() && activity.currentFeedDetail != null) {
            activity.detailImageView.setImageURL(new ImageArg(activity.currentFeedDetail.getImg(), 0, 0));
        }
    }

    @Override
    public void onOverlayLongPress() {
    }
}
