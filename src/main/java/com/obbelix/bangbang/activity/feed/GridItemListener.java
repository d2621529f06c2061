package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A subject picked in the grid filters the shown tab by it.
 */
class GridItemListener implements AdapterView.OnItemClickListener {

    private final CollectionListActivity activity;

    GridItemListener(CollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectSubject(activity.subjectIds.get(position));
    }
}
