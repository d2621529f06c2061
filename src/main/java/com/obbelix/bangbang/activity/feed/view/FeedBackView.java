package com.obbelix.bangbang.activity.feed.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The layer of WrapFeedSearchView under the answers, holding the question; its children get
 * touches only while the parent enables them.
 */
class FeedBackView extends FeedFrontView {

    private boolean childrenEnabled = true;

    FeedBackView(Context context) {
        super(context);
    }

    void setChildrenEnabled(boolean enabled) {
        childrenEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childrenEnabled || super.onInterceptTouchEvent(ev);
    }
}
