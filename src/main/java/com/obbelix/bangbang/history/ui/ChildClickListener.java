/*
 * Opens a page for the tapped history row, reading its feed from the fragment's adapter and
 * passing the feed's fid under a key that depends on the feed's type.
 */
package com.obbelix.bangbang.history.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

/**
 * A history row opens its page: a live session its session detail, a search its result page.
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener {

    private final HIstoryBaseListFragment fragment;

    ChildClickListener(HIstoryBaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        Object child = fragment.adapter.getChild(groupPosition, childPosition);
        if (child instanceof BaseFeed) {
            BaseFeed feed = (BaseFeed) child;
            Bundle bundle = new Bundle();
            // Live sessions go to LiveFeedFragment with "fid"; every other type goes to
            // FeedSearchResultFragment with "feed_id" and from_history set. Both pages open with
            // the slide animation.
            if (feed.getType() == BaseFeed.TYPE_LIVE_FEED) {
                bundle.putString("fid", feed.getFid());
                fragment.openPage("LiveFeedFragment", bundle, CoreAnim.slide, true, true);
            } else {
                bundle.putString("feed_id", feed.getFid());
                bundle.putBoolean("from_history", true);
                fragment.openPage("FeedSearchResultFragment", bundle, CoreAnim.slide, true, true);
            }
        }
        // True is returned even when the child is not a BaseFeed, so the tap counts as handled
        // either way.
        return true;
    }
}
