/*
 * Lists the user's past live feeds in a pull-to-refresh expandable list, loading them in pages of
 * 20 and deleting one or all of them through the API. onCreateView builds the views and wires the
 * listeners. onActivityCreated then binds a HistoryFeedAdapter over the shared feeds list and
 * starts the first load. Pull-down and reload reset page to 1 before loading, while pull-up loads
 * with whatever page is current. Responses go to FeedListCallback and DeleteCallback, which are
 * both handed this fragment.
 */
package com.obbelix.bangbang.history.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.history.adapter.HistoryFeedAdapter;
import com.obbelix.bangbang.history.model.LiveFeedList;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播答疑历史订单
 */
@SuppressLint({"HandlerLeak", "ValidFragment"})
public class HistoryLiveListFragment extends HIstoryBaseListFragment implements PullToRefreshBase.OnRefreshListener2,
		CommBeatLoadingView.OnReloadListener {

	PullToRefreshExpandableListView pullToRefreshList;
	private ExpandableListView expandableListView;
	CommBeatLoadingView loadingView;

	// The adapter is built over this same list instance, so isEmpty and the adapter read the same
	// data; it starts empty, not null.
	List<BaseFeed> feeds = new ArrayList<BaseFeed>();
	// Page number sent with each list request; pull-down and reload set it back to 1, and nothing
	// in this class advances it.
	int page = 1;


	@Override
	public boolean isEmpty() {
		return feeds == null || feeds.isEmpty();
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// any container.
		rootView = inflater.inflate(R.layout.history_live_list_fragment, null);
		pullToRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.history_feed_list_plv);
		pullToRefreshList.setOnRefreshListener(this);
		pullToRefreshList.setShowIndicator(false);
		expandableListView = pullToRefreshList.getRefreshableView();
		expandableListView.setOnGroupClickListener(new GroupClickListener(this));
		loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.history_feed_list_loading);
		loadingView.setOnReloadListener(this);
		expandableListView.setDivider(getResources().getDrawable(R.drawable.comm_list_divider));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on expandableListView having been set in onCreateView, which the fragment
		// lifecycle runs before this method.
		adapter = new HistoryFeedAdapter(getRequestContext(), feeds, expandableListView);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnChildClickListener(childClickListener);
		expandableListView.setOnItemLongClickListener(longClickListener);
		loadFeeds();
	}

	private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(
			this);

	private AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(this);

	// Expands groups 0 through getGroupCount()-1; it returns early when there is no adapter yet or
	// no groups, so nothing is expanded before onActivityCreated.
	final void expandAllGroups() {
		if (null == adapter || adapter.getGroupCount() <= 0) {
			return;
		}
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	// For page 3 the params are {page: "3", limit: "20"}; the request is only queued, so this
	// returns before feeds changes and the result arrives later in FeedListCallback.
	private void loadFeeds() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(20));
		ApiRequest<LiveFeedList> request = new ApiRequest<LiveFeedList>(UrlConfig.getUrl("live_10001"), params, LiveFeedList.class, new FeedListCallback(this));
		RequestManager.getInstance(getRequestContext()).add(request);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page = 1;
		loadFeeds();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// page is not reset here, so this requests the current page value again unless something
		// else has changed it.
		loadFeeds();
	}

	@Override
	public void onReload() {
		page = 1;
		loadFeeds();
	}

	@Override
	protected String getPageCode() {
		return null;
	}

	// A null id is dropped with no event and no request; passing it on would make requestDelete
	// omit orderId, the same request clearAll sends.
	@Override
	protected void deleteFeed(String feedId) {
		if (feedId != null) {
			EventTracker.track(new UserEvent("history_live_delete_click"));
			requestDelete(feedId);
		}
	}

	@Override
	public void clearAll() {
		EventTracker.track(new UserEvent("history_live_empty_click"));
		// The null id makes requestDelete leave out orderId, which is the form used to empty the
		// whole list.
		requestDelete(null);
	}
	/**
	 * 请求删除订单
	 * @param orderId
	 */
	private void requestDelete(String orderId) {
		HashMap<String, String> param = new HashMap<String, String>();
		if (orderId != null) {
			param.put("orderId", orderId);
		}

		// DeleteCallback also receives orderId, which is null for a clear-all request.
		ApiRequest<LiveFeedList> request = new ApiRequest<LiveFeedList>(UrlConfig.getUrl("live_10005"), param, LiveFeedList.class,
				new DeleteCallback(this, orderId));
		RequestManager.getInstance(getRequestContext()).add(request);
	}

}
