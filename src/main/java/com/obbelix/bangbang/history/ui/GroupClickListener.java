package com.obbelix.bangbang.history.ui;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Month headers of the live tab are consumed, so every month stays open.
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    GroupClickListener(HistoryLiveListFragment fragment) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
