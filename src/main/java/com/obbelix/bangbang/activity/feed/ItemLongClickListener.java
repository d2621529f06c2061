/*
 * Handles a long press on a search list row: it reads the feed stored in the row view's tag and
 * asks the fragment to show its popup for that feed.
 */
package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.widget.AdapterView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.BaseFeed;

/**
 * A long press on a search row offers to remove it.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final FeedListFragment fragment;

    ItemLongClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is keyed by the layout id. Rows without a BaseFeed there return false, so the
        // press is not consumed.
        Object feed = view.getTag(R.layout.view_feed_child_item);
        if (feed instanceof BaseFeed) {
            fragment.showPopup(view, (BaseFeed) feed);
            return true;
        }
        return false;
    }
}
