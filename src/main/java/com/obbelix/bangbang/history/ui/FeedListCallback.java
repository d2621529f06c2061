/*
 * Merges one page of live sessions into the fragment's shared feed list. Page 1 clears the list
 * first. Each page appends only rows whose fid is not yet present, then the whole list is
 * re-sorted with the fragment's comparator. The fragment's page counter is advanced only on
 * success, so after a failure it still holds the same page.
 */
package com.obbelix.bangbang.history.ui;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.history.model.LiveFeed;
import com.obbelix.bangbang.history.model.LiveFeedList;
import com.obbelix.bangbang.history.model.MenuCheckEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * Hears one page of live sessions for the live tab: the first page replaces the rows, later pages
 * add to them.
 */
class FeedListCallback extends ApiRequest.Listener<LiveFeedList> {

    private final HistoryLiveListFragment fragment;

    FeedListCallback(HistoryLiveListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LiveFeedList response) {
        // Stops the pull-to-refresh spinner before any early return, so it is stopped on both the
        // success and failure paths.
        fragment.pullToRefreshList.onRefreshComplete();
        if (response == null || !response.isSuccess()) {
            onErrorResponse((Exception) null);
            return;
        }
        if (fragment.page == 1) {
            fragment.feeds.clear();
        }
        List<LiveFeed> page = response.getList();
        for (LiveFeed feed : page) {
            if (!contains(feed.getFid())) {
                fragment.feeds.add(feed);
            }
        }
        // Sorting the whole list after appending keeps rows in order across pages, even when a
        // later page holds rows that belong between earlier ones.
        Collections.sort(fragment.feeds, fragment.comparator);
        fragment.page++;
        fragment.adapter.refresh(true);
        fragment.expandAllGroups();
        if (fragment.feeds.isEmpty()) {
            fragment.loadingView.showMessage(R.drawable.comm_location_fail, "还没有老师答疑记录");
        } else {
            fragment.loadingView.finishLoading(true);
        }
        EventBus.getDefault().post(new MenuCheckEvent());
    }

    @Override
    public void onErrorResponse(Exception error) {
        fragment.pullToRefreshList.onRefreshComplete();
        // With nothing shown, a reload view replaces the list; when rows are already shown they
        // stay, and only a toast reports the failure.
        if (fragment.feeds.isEmpty()) {
            fragment.loadingView.showReload();
        } else {
            ToastUtils.showToast(fragment.getFragmentContext(), "加载失败，请稍后再试");
        }
    }

    /**
     * Linear scan over the current rows, so merging n new rows into m costs about n times m
     * comparisons. A null fid never matches, so rows without a fid are always added.
     */
    private boolean contains(String fid) {
        for (BaseFeed feed : fragment.feeds) {
            if (fid != null && fid.equals(feed.getFid())) {
                return true;
            }
        }
        return false;
    }
}
