package com.obbelix.bangbang.history.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.history.adapter.HistoryFeedAdapter;

/**
 * A long press on a history row opens its remove menu; other rows are left to the list.
 */
class LongClickListener implements AdapterView.OnItemLongClickListener {

    private final HIstoryBaseListFragment fragment;

    LongClickListener(HIstoryBaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object feed = view.getTag(HistoryFeedAdapter.TAG_FEED);
        if (feed instanceof BaseFeed) {
            fragment.showPopupMenu(view, (BaseFeed) feed);
            return true;
        }
        return false;
    }
}
