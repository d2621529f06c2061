package com.obbelix.bangbang.activity.setting;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * The month headers of ConvertDetailActivity stay open: a tap on one is consumed.
 */
class DetailGroupClickListener implements ExpandableListView.OnGroupClickListener {

    DetailGroupClickListener(ConvertDetailActivity activity) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
