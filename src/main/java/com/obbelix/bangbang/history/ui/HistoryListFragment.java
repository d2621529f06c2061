/*
 * Shows the photo-search history from FeedDataManager in an expandable list inside a
 * pull-to-refresh view. FeedLoadTask queries the store off the UI thread and then replaces the
 * contents of feeds in place. It refreshes the adapter, expands every group, switches between the
 * list and an empty message, and posts MenuCheckEvent so the parent can enable or disable its
 * clear menu. Deleting one feed or clearing all first changes the store, then reloads through the
 * same task. Views are looked up and the broadcast receiver registered in onCreateView; the
 * adapter and listeners are attached in onActivityCreated, and the receiver is unregistered in
 * onDestroyView.
 */
package com.obbelix.bangbang.history.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.comm.model.Feed;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.data.FeedDataManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.history.adapter.HistoryFeedAdapter;
import com.obbelix.bangbang.history.model.MenuCheckEvent;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class HistoryListFragment extends HIstoryBaseListFragment implements
        PullToRefreshBase.OnRefreshListener2 {

    /////////////////////////////////////////////////////////////////////////////
    ///                             控件类                                     //
    /**
     * listview
     */
    private FlowExpandableListView listView;

    /**
     * loading
     */
    private CommBeatLoadingView loadingView;

    /**
     * refreshview
     */
    PullToRefreshFlowExpandableListView refreshView;
    /**
     * header_view
     */
    private View header_view;
    /**
     * hint_text
     */
    private TextView hint_view;
    ///////////////////////////////////////////////////////////////////////////
    ///                          数据类                                      //
    /**
     * feed数据
     */
    List<BaseFeed> feeds = new ArrayList<>();
    /**
     * 提示的上限
     */
    private int hintThreshold = Integer.MAX_VALUE;

    /////////////////////////////////////////////////////////////////////////////
    ///                             事件类                                     //
    //通知更新
    @SuppressLint("HandlerLeak")
    private Handler handler = new FeedHandler(this);
    //feed更新通知事件
    private BroadcastReceiver receiver = new FeedStatusReceiver(this);

    /**
     * Pulling down does nothing. Only pulling up reloads the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //下拉刷新
    }
    //弹框点击事件(删除)
    @Override
    protected void deleteFeed(String fid) {
        // A null fid does nothing, not even a reload.
        if (fid != null) {
            // 事件
            EventTracker.track(new UserEvent("history_feed_delete_click"));
            // 删除指定fid的feed
            FeedDataManager.getInstance().deleteFeed(fid);
            // Reading the feed back after deletion detects a delete that did not take effect. The
            // list is reloaded either way.
            if (FeedDataManager.getInstance().getFeed(fid) != null) {
                ToastUtils.showToast(getFragmentContext(), "操作失败");
            }
            reloadFeeds();
        }
    }

    //清空所有
    @Override
    public void clearAll() {
        MobclickAgent.onEvent(getFragmentContext(), "history_feed_empty_click");
        // Empties the store before reloading, so the task finds no rows and shows the empty
        // prompt.
        FeedDataManager.getInstance().clearFeeds();
        reloadFeeds();
    }

    //处理点击feed事件
    private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(this);
    //长按事件
    private AdapterView.OnItemLongClickListener longClickListener = new LongClickListener(this);

    public void loadFeeds() {
        // Starts a fresh FeedLoadTask on each call, exactly as reloadFeeds does.
        new FeedLoadTask(this).executeTask(new Void[0]);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadFeeds();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Null and empty both count as empty, which the parent uses to disable its clear menu.
        if (feeds == null || feeds.isEmpty()) {
            return true;
        }
        return false;
    }
    private static class FeedLoadTask extends BaseAsyncTask {
        /**
         * Held softly so a pending task does not keep the fragment alive. Each UI callback returns
         * early once the reference has been cleared.
         */
        SoftReference<HistoryListFragment> fragmentRef;

        FeedLoadTask(HistoryListFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        protected List<Feed> queryFeeds(Void... params) {
            // Runs from doInBackground, off the UI thread, asking the store for queryFeeds(0, 20).
            List<Feed> list = FeedDataManager.getInstance()
                    .queryFeeds(0, 20);
            return list;
        }

        protected void applyFeeds(List<Feed> rows) {
            HistoryListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            // Clears and refills the existing list rather than assigning a new one, because this
            // same instance was handed to the adapter constructor.
            fragment.feeds.clear();
            fragment.feeds.addAll(rows);

            if (fragment.feeds != null && fragment.feeds.size() > 0) {
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.adapter.refresh(true);
                // Groups are expanded after every refresh, because group clicks are consumed and
                // the user cannot open them by tapping.
                fragment.expandAllGroups();
            } else {
                fragment.listView.setVisibility(View.GONE);
            }
            // An empty result replaces the loading view with a prompt image and text. Otherwise
            // the loading state ends.
            if (fragment.feeds.size() == 0) {
                fragment.loadingView.showMessage(R.drawable.comm_location_fail,
                        "还没有提问过，快去提问！");
            } else {
                fragment.loadingView.finishLoading(true);
            }
            // 发送通知，加载完毕更新菜单状态
            EventBus.getDefault().post(new MenuCheckEvent());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryFeeds((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is the List<Feed> returned by doInBackground, so the cast matches.
            applyFeeds((List<Feed>) result);
        }

        @Override
        protected void onPreExecute() {
            HistoryListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            // Runs on the UI thread before the query. The hint shows only when the stored count
            // exceeds hintThreshold, which starts at Integer.MAX_VALUE; otherwise it is hidden.
            // hint_view may be null, hence both checks.
            if (FeedDataManager.getInstance().getFeedCount() > fragment.hintThreshold) {
                if (fragment.hint_view != null) {
                    fragment.hint_view.setVisibility(View.VISIBLE);
                }
            } else {
                if (fragment.hint_view != null) {
                    fragment.hint_view.setVisibility(View.GONE);
                }
            }
        }

    }

    private void insertFeed(String fid) {
        if (fid == null) {
            return;
        }
        // Looks up the stored feed for fid. A fid missing from the store changes nothing.
        Feed feedItem = FeedDataManager.getInstance()
                .getFeed(fid);
        if (feedItem != null) {
            boolean alreadyListed = false;
            for (BaseFeed baseFeed : feeds) {
                // Every entry is cast to Feed, so feeds must hold only Feed objects when this
                // runs.
                Feed itemFeed = (Feed) baseFeed;
                if (itemFeed.getFid() != null
                        && itemFeed.getFid().equals(feedItem.getFid())) {
                    alreadyListed = true;
                    break;
                }
            }
            // Adds the feed only if no entry shares its fid, so a repeated fid never appears
            // twice.
            if (!alreadyListed) {
                feeds.add(feedItem);
            }
            // Sorting and refreshing run even when nothing was added.
            Collections.sort(feeds, comparator);
            adapter.refresh(true);
            expandAllGroups();

            if (feeds.size() == 0) {
                loadingView.showMessage(R.drawable.comm_location_fail,
                        "还没有提问过，快去提问！");
            } else {
                loadingView.finishLoading(true);
            }

        }

    }

    final void reloadFeeds() {
        new FeedLoadTask(this)
                .executeTask(new Void[0]);
    }

    final void expandAllGroups() {
        if (adapter != null && adapter.getGroupCount() > 0) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                this.listView.expandGroup(i);
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.startLoading();
        listView.setDivider(getResources().getDrawable(
                R.drawable.comm_list_divider));
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(
                    ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so a tap never collapses a group and
                // groups stay as expandAllGroups left them.
                return true;
            }
        });
        // Receives feeds and listView. listView was set in onCreateView, which must have run
        // first.
        adapter = new HistoryFeedAdapter(getFragmentContext(), feeds, this.listView);
        listView.setAdapter(adapter);
        header_view = LayoutInflater.from(getFragmentContext()).inflate(R.layout.history_list_group_item,
                null);
        listView.setHeaderView(header_view);

        // The header is visible only if feeds already held items at this point.
        if (feeds != null && feeds.size() > 0) {
            listView.setHeaderViewVisible(true);
        } else {
            if (this.listView != null) {
                listView.setHeaderViewVisible(false);
            }
        }
        listView.setOnChildClickListener(this.childClickListener);
        listView.setOnItemLongClickListener(this.longClickListener);
        // Queues message 3 on the handler with a 300 ms delay, once the adapter and listeners are
        // attached.
        this.handler.sendEmptyMessageDelayed(3, 300);
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Listens for five feed broadcasts. The matching unregister is in onDestroyView, so each
        // created view registers the receiver once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.feed_show_status_changed");
        filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_success");
        filter.addAction("com.obbelix.bangbang.broadcast.feed_search_success");
        filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_ing");
        filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_faile");
        registerReceiver(this.receiver, filter);
        rootView = inflater.inflate(R.layout.history_list_fragment, null);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.pay_feed_list_loading_v);

        refreshView = (PullToRefreshFlowExpandableListView)
                rootView.findViewById(R.id.history_feed_list_plv);
        refreshView.setOnRefreshListener(this);
        refreshView.setShowIndicator(false);

        loadingView.setOnClickListener(this);

        // The list lives inside the pull-to-refresh wrapper and is configured later in
        // onActivityCreated.
        listView = (FlowExpandableListView) this.refreshView.getRefreshableView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver(this.receiver);
    }
}
