/*
 * Opens the search result screen for a tapped history row, passing the feed id and a from-history
 * flag. When the row is a FeedDetail with non-empty text, that text is put in the intent as
 * keywords. The whole object travels through IntentExtras params keyed to FeedSearchActivity, not
 * through the intent.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.model.BaseFeed;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.comm.StringUtils;

/**
 * A row of the search list opens that search's answers.
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener {

    private final FeedListFragment fragment;

    ChildClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        Object feed = fragment.feedsAdapter.getChild(groupPosition, childPosition);
        // Rows that are not a BaseFeed, and taps after the fragment has left its activity, open
        // nothing.
        if (feed instanceof BaseFeed && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), FeedSearchActivity.class);
            intent.putExtra("feed_id", ((BaseFeed) feed).getFid());
            intent.putExtra("from_history", true);
            // A typed question shows its text with the answers kept on the device.
            if (feed instanceof FeedDetail && StringUtils.isNotEmpty(((FeedDetail) feed).getText())) {
                intent.putExtra("feed_keywords", ((FeedDetail) feed).getText());
                IntentExtras.createParams(FeedSearchActivity.class).put("feed_detail", feed);
            }
            fragment.startActivity(intent);
        }
        // Returns true even when nothing was opened, so the list treats every child click as
        // handled.
        return true;
    }
}
