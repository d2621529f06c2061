/*
 * Reads stored searches from FeedDataManager off the main thread and copies them as FeedDetail
 * beans. On the main thread it appends them to the fragment's feeds, or replaces the feeds on
 * reload, sorts with the fragment's comparator and refreshes the adapter. Every group is then
 * given state 1 and expanded, and either the empty hint or the list is shown. Last, the fragment's
 * handler is told to update the menu.
 */
package com.obbelix.bangbang.activity.feed;

import android.os.AsyncTask;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.data.FeedDataManager;
import com.obbelix.bangbang.model.FeedDetail;

import java.util.Collections;
import java.util.List;

/**
 * Reads the next page of stored searches into the search list, up to the list's limit.
 */
class LoadFeedsTask extends AsyncTask<Void, Void, List<FeedDetail>> {

    private static final int PAGE_SIZE = 20;

    final FeedListFragment fragment;
    private final boolean reload;

    LoadFeedsTask(FeedListFragment fragment) {
        this(fragment, false);
    }

    LoadFeedsTask(FeedListFragment fragment, boolean reload) {
        this.fragment = fragment;
        this.reload = reload;
    }

    @Override
    protected List<FeedDetail> doInBackground(Void... params) {
        // Offset and count keep the list within maxCount. With 30 feeds and maxCount 45, a next
        // page reads 15 rows from offset 30. A reload reads max(30, 20) = 30 rows from offset 0.
        // Once the offset reaches maxCount the count goes negative and is clamped to 0 in the
        // query.
        int offset = reload ? 0 : fragment.feeds.size();
        int count = Math.min(reload ? Math.max(fragment.feeds.size(), PAGE_SIZE) : PAGE_SIZE,
                fragment.maxCount - offset);
        List<FeedDetail> page = BeanCopier.copyAll(
                FeedDataManager.getInstance().queryFeeds(offset, Math.max(count, 0)), FeedDetail.class);
        return page;
    }

    @Override
    protected void onPostExecute(List<FeedDetail> page) {
        if (!fragment.isAdded()) {
            return;
        }
        // The pull-to-refresh indicator is stopped whether or not any rows came back.
        fragment.refreshView.onRefreshComplete();
        if (reload) {
            fragment.feeds.clear();
        }
        fragment.feeds.addAll(page);
        // The whole list is sorted again, not just the new page.
        Collections.sort(fragment.feeds, fragment.feedComparator);
        fragment.feedsAdapter.refreshData(true);
        for (int i = 0; i < fragment.feedsAdapter.getGroupCount(); i++) {
            fragment.feedsAdapter.setGroupState(i, 1);
            fragment.listView.expandGroup(i);
        }
        if (fragment.feeds.isEmpty()) {
            fragment.loadingView.showBackgroundHint(R.drawable.feed_img_none, "还没有提问过，快去提问！");
        } else {
            fragment.loadingView.setVisibility(View.GONE);
        }
        if (fragment.getHandler() != null) {
            fragment.getHandler().sendEmptyMessage(FeedHandler.UPDATE_MENU);
        }
    }
}
