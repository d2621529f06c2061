/*
 * Applies the server's answer to a removal to the live tab's shared feed list in place. It then
 * redraws the adapter, reopens the month groups and posts a MenuCheckEvent. A null or failed
 * answer only shows a failure toast.
 */
package com.obbelix.bangbang.history.ui;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.history.model.LiveFeedList;
import com.obbelix.bangbang.history.model.MenuCheckEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

/**
 * Hears the server's answer to removing one live session (orderId) or, with no orderId, all of
 * them, and takes the same rows off the live tab.
 */
class DeleteCallback extends ApiRequest.Listener<LiveFeedList> {

    private final HistoryLiveListFragment fragment;
    /**
     * Null means every row is removed; otherwise each row whose fid equals it is removed,
     * duplicates included.
     */
    private final String orderId;

    DeleteCallback(HistoryLiveListFragment fragment, String orderId) {
        this.fragment = fragment;
        this.orderId = orderId;
    }

    @Override
    public void onResponse(LiveFeedList response) {
        if (response == null || !response.isSuccess()) {
            // A null response, or one not marked success, takes the error path, which only toasts,
            // so the list stays as it was.
            onErrorResponse((Exception) null);
            return;
        }
        if (orderId == null) {
            fragment.feeds.clear();
        } else {
            // Removing through the iterator lets rows drop while the list is walked, without a
            // ConcurrentModificationException.
            Iterator<BaseFeed> it = fragment.feeds.iterator();
            while (it.hasNext()) {
                if (orderId.equals(it.next().getFid())) {
                    it.remove();
                }
            }
        }
        fragment.adapter.refresh(true);
        fragment.expandAllGroups();
        // An emptied list shows the empty-state message in place of a blank tab.
        if (fragment.feeds.isEmpty()) {
            fragment.loadingView.showMessage(R.drawable.comm_location_fail, "还没有老师答疑记录");
        }
        EventBus.getDefault().post(new MenuCheckEvent());
    }

    @Override
    public void onErrorResponse(Exception error) {
        ToastUtils.showToast(fragment.getFragmentContext(), "操作失败");
    }
}
