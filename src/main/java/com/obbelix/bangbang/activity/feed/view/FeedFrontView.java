package com.obbelix.bangbang.activity.feed.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The sheet of WrapFeedSearchView that holds the answers and slides over the question.
 */
class FeedFrontView extends FrameLayout {

    FeedFrontView(Context context) {
        super(context);
    }

    /** Shows view as the only content, filling the sheet. */
    void setContent(View view) {
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
