package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Month headers of the collection list are consumed, so every month stays open.
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    GroupClickListener(FeedCollectFragment fragment) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
