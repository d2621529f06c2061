/*
 * Lists the user's feeds in a pull-to-refresh expandable list with a pinned group header. onCreate
 * registers a local receiver for six feed actions, and onDestroy unregisters it. onCreateView
 * builds the adapter over the feeds list and handler, registers this fragment as the load
 * listener, and posts message 3 after 300 ms. Pulling up runs LoadFeedsTask, and refreshList runs
 * RefreshListTask. updateFeed merges a single feed from FeedManager into the list in place and
 * keeps the list sorted. loadData asks for confirmation through a dialog.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.manager.FeedManager;
import com.obbelix.bangbang.adapter.FeedsAdapter;
import com.obbelix.bangbang.model.BaseFeed;
import com.obbelix.bangbang.model.Feed;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class FeedListFragment extends BaseFeedListFragment implements PullToRefreshBase.OnRefreshListener2, BaseFeedListFragment.OnLoadedListener {

	PullToRefreshFlowExpandableListView refreshView;
	FlowExpandableListView listView;
	BeatLoadingView loadingView;
	TextView tipView;

	List<BaseFeed> feeds = new ArrayList<BaseFeed>();
	private View headerView;
	/**
	 * Unbounded by default. onCreateView replaces it with the host activity's feeds_max_count
	 * intent extra when that extra is present.
	 */
	int maxCount = Integer.MAX_VALUE;
	private Handler handler = new ListHandler(this);

	private void showClearDialog() {
		// If the fragment is already destroyed, the dialog is not built, since it would need a
		// live activity.
		if (isDestroyed()) {
			return;
		}

		obbelixDialog = new ObbelixDialog(getActivity(),
				null, getString(R.string.tips_clear_all_data), false);
		obbelixDialog.show();
		obbelixDialog.setPositiveText(getString(R.string.tips_real));
		obbelixDialog.setNegativeText(getString(R.string.tips_not_real));
		obbelixDialog.setPositiveListener(new PositiveClickListener(this));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	protected void removeFeed(String fid) {
		// A null fid is ignored. Success is judged by whether FeedManager still returns the feed
		// after removal, and the list is refreshed in both cases.
		if (fid != null) {
			FeedManager.getInstance().removeFeed(fid);
			if (FeedManager.getInstance().getFeed(fid) == null) {
				ToastUtil.show(getAppContext(), "操作成功");
			} else {
				ToastUtil.show(getAppContext(), "操作失败");
			}
			refreshList();
		}
	}

	@Override
	public void onLoaded() {
		headerView.setBackgroundColor(groupBgColor);
		((TextView) headerView.findViewById(R.id.skin_feed_group_item_month)).setTextColor(groupTitleColor);
		headerView.findViewById(R.id.skin_feed_group_item_top_line).setVisibility(View.GONE);
		headerView.findViewById(R.id.skin_feed_group_item_bottom_line).setBackgroundColor(lineColor);

		if (groupArrow != null) {
			((ImageView) headerView.findViewById(R.id.skin_feed_group_item_arrow)).setImageDrawable(groupArrow.newDrawable());
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadFeeds();
	}

	/**
	 * Looks up the feed by fid. If an item with the same fid exists, its fields are copied over in
	 * place; if none matches, the feed is appended. Every list item is cast to Feed. The list is
	 * then re-sorted with feedComparator and the adapter refreshed. A null fid, or a fid
	 * FeedManager does not know, changes nothing.
	 */
	public void updateFeed(String fid) {
		if (fid != null) {
			Feed feed = FeedManager.getInstance().getFeed(fid);
			if (feed != null) {
				boolean finded = false;
				for (BaseFeed item : feeds) {
					Feed feedItem = (Feed) item;
					if (feedItem.getFid() != null) {
						if (feedItem.getFid().equals(feed.getFid())) {
							feedItem.setCreateTime(feed.getCreateTime());
							feedItem.setFid(feed.getFid());
							feedItem.setImg(feed.getImg());
							feedItem.setDomain(feed.getDomain());
							feedItem.setStats(feed.getStats());
							feedItem.setStatsDsc(feed.getStatsDsc());
							feedItem.setTagId(feed.getTagId());
							feedItem.setHasUpload(feed.getHasUpload());
							finded = true;
							break;
						}
					}
				}
				if (!finded) {
					feeds.add(feed);
				}

				Collections.sort(feeds, feedComparator);
				feedsAdapter.refreshData(true);
				// When the list has exactly one feed, group 0 is marked open and expanded, so that
				// single entry shows without a tap.
				if (feeds.size() == 1) {
					feedsAdapter.setGroupState(0, 1);
					listView.expandGroup(0);
				}
				if (feeds.size() == 0) {
					loadingView.showBackgroundHint(R.drawable.feed_img_none, "还没有提问过，快去提问！");
				} else {
					loadingView.setLoadingVisible(true);
				}
			}
		}
	}

	@Override
	public void loadData() {
		showClearDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbelix.bangbang.broadcast.feed_show_status_changed");
		filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_success");
		filter.addAction("com.obbelix.bangbang.broadcast.feed_search_success");
		filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_ing");
		filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_faile");
		filter.addAction("com.obbelix.bangbang.broadcast.feed_delete");
		registerLocalReceiver(receiver, filter);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_feeds, null);
		// This runs once per view creation and reads the extra from the hosting activity's intent.
		maxCount = getActivity().getIntent().getIntExtra("feeds_max_count", Integer.MAX_VALUE);
		setListener(this);
		refreshView = (PullToRefreshFlowExpandableListView) contentView.findViewById(R.id.skin_feed_list_view);
		refreshView.setOnRefreshListener(this);
		refreshView.setShowIndicator(false);

		listView = refreshView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.skin_list_divider));
		feedsAdapter = new FeedsAdapter(getActivity(), feeds, handler, listView);
		listView.setAdapter(feedsAdapter);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_feeds_group_item, null);
		listView.setHeaderView(headerView);

		loadingView = (BeatLoadingView) contentView.findViewById(R.id.feed_list_loading);
		loadingView.setOnClickListener(this);
		loadingView.showLoading();

		listView.setOnChildClickListener(new ChildClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		// Message 3 is delivered to ListHandler after a 300 ms delay instead of being handled
		// during view creation.
		handler.sendEmptyMessageDelayed(3, 300);
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterLocalReceiver(receiver);
	}

	/**
	 * Java field initializers run before any constructor body, so this receiver already exists
	 * when onCreate registers it.
	 */
	private BroadcastReceiver receiver = new ListReceiver(this);

	@Override
	public boolean hasContent() {
		// Returns true when the list is null or empty. For example, an empty list gives true, and
		// one feed gives false.
		return feeds == null || feeds.isEmpty();
	}

	public void refreshList() {
		new RefreshListTask(this).execute();
	}

	public void loadFeeds() {
		new LoadFeedsTask(this).execute();
	}

}
