/*
 * Fetches the user's topic collects from the server page by page, stores each one in CacheManager,
 * then shows the cached collects for the current subject in an expandable list sorted by subject.
 * After each display refresh it posts the cached subject ids as a SubjectsEvent, so
 * CollectListFragment can rebuild its filter. That fragment calls setSubject2 when the filter
 * changes. Cache reads run in CollectLoadTask, which hands results back only while the fragment is
 * still added, and a feed_collect_changed broadcast restarts fetching from the cache's last
 * offset.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.collect.adapter.CollectListAdapter;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.collect.model.FeedCollectList;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题目收藏列表界面。
 */
@SuppressLint({"InflateParams", "HandlerLeak", "UseSparseArrays" })
public class CollectTopicListFragment extends BaseFragment {

	private FlowExpandableListView expandableListView;
	private CollectListAdapter collectAdapter;
	private View groupHeader;
	// True until the first SubjectsEvent is posted. It is sent as keepSelection, so only that
	// first post lets the parent drop a saved subject that is not among the cached subjects.
	private boolean firstLoad = true;
	// Subject id whose collects are shown. It is loaded from UserPrefs in onActivityCreated and
	// changed through setSubject2.
	int subject = 0;
	CommBeatLoadingView loadingView;
	// The list given to the adapter. showCollects replaces its contents in place.
	private List<FeedCollect> collects = new ArrayList<FeedCollect>();

	private void expandAllGroups() {
		if (collectAdapter != null && collectAdapter.getGroupCount() > 0) {
			for (int i = 0; i < collectAdapter.getGroupCount(); i++) {
				expandableListView.expandGroup(i);
			}
		}
	}

	// Each response goes to handleCollectResult together with the offset it was requested with.
	private void loadCollects(final long offset) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("offset", String.valueOf(offset));
		ApiRequest apiRequest = new ApiRequest(UrlConfig.getUrl("fav_10005"), map, FeedCollectList.class, new Response.Listener<FeedCollectList>() {
			public void onResponse(FeedCollectList result) {
				handleCollectResult(result, offset);
			}
		});
		RequestManager.getInstance(getHostContext()).addRequest(apiRequest);
	}

	// hasNext decides whether the display is refreshed. A successful page with items is cached,
	// and the next page is requested from the cache's last offset. The display is refreshed for
	// that page only if it was requested at offset 0 or less. An empty, failed or null result
	// stops the requests and always refreshes. For example: offset 0 with items refreshes and
	// fetches on; offset 20 with items only fetches on; the next empty page refreshes.
	private void handleCollectResult(FeedCollectList result, long offset) {
		boolean hasNext = true;
		if (result != null && result.isSuccess()) {
			List<FeedCollect> collects = result.getList();
			if (collects != null && collects.size() > 0) {
				String domain = result.getDomain();
				CacheManager cacheManager = CacheManager.getInstance();
				for (int i = 0; i < collects.size(); i++) {
					collects.get(i).setDomain(domain);
					// Subject "0" is stored as "6", so collects cached here never carry subject 0.
					if ("0".equals(collects.get(i).getSubject())) {
						collects.get(i).setSubject("6");
					}
					cacheManager.saveCollect(collects.get(i));
				}
				hasNext = offset <= 0;
				loadCollects(cacheManager.getLastOffset());
			}
		}
		if (hasNext) {
			postSubjects(CacheManager.getInstance().getSubjects());
			loadCollectsForSubject(subject);
		}
	}

	// Holds the fragment through a SoftReference, so a pending load does not hold it strongly. It
	// captures the subject at creation, so a later setSubject2 starts a new task rather than
	// changing this one.
	private static class CollectLoadTask extends BaseAsyncTask {
		SoftReference<CollectTopicListFragment> fragmentRef;
		int subject;

		CollectLoadTask(CollectTopicListFragment fragment, int subject) {
			this.fragmentRef = new SoftReference<CollectTopicListFragment>(fragment);
			this.subject = subject;
		}

		protected List<FeedCollect> loadInBackground(Integer... integers) {
			return CacheManager.getInstance().getCollectsBySubject(subject);
		}

		protected void onLoaded(List<FeedCollect> collects) {
			CollectTopicListFragment fragment = fragmentRef.get();
			// Results are dropped when the fragment has been collected or is no longer added.
			if (fragment != null && fragment.isAdded()) {
				fragment.showCollects(collects);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadInBackground((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoaded((List) result);
		}
	}

	// Non-numeric ids are skipped. Each key maps to itself because the receiver only checks which
	// keys exist. If parseInt throws for any entry, nothing is posted and firstLoad stays true for
	// the next attempt.
	private void postSubjects(List<String> subjects) {
		if (subjects != null) {
			Map<Integer, Integer> subjectMap = new HashMap<Integer, Integer>();
			try {
				for (String subject : subjects) {
					if (StringUtils.isNumeric(subject)) {
						Integer integer = Integer.parseInt(subject);
						subjectMap.put(integer, integer);
					}
				}
				EventBus.getDefault().post(new CollectListFragment.SubjectsEvent(
						subjectMap, firstLoad));
				firstLoad = false;
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
	}

	// No task is started once the page is destroyed, for example when a network response arrives
	// late.
	private void loadCollectsForSubject(int subject) {
		if (!this.isPageDestroyed()) {
			new CollectLoadTask(this, subject).executeTask(new Integer[0]);
		}
	}

	// A null list hides the list view. Otherwise its content replaces collects, sorted ascending
	// by numeric subject with null entries last; for example, subjects "3", "1", "6" become 1, 3,
	// 6. The header shows only when there are collects; otherwise the empty view is shown. Every
	// group is expanded after the adapter refresh.
	private void showCollects(List<FeedCollect> collects) {
		if (collects != null) {
			expandableListView.setVisibility(View.VISIBLE);
			this.collects.clear();
			this.collects.addAll(collects);
			Collections.sort(this.collects, new Comparator<FeedCollect>() {

				@Override
				public int compare(FeedCollect lhs, FeedCollect rhs) {
					if (rhs == null) {
						return -1;
					}
					if (lhs == null) {
						return 1;
					}
					// getSubject must hold an integer string here, or parseInt throws during the
					// sort.
					int lsub = Integer.parseInt(lhs.getSubject());
					int rsub = Integer.parseInt(rhs.getSubject());
					return (lsub - rsub);
				}
			});
			loadingView.stopLoading(true);
			if (this.collects != null && this.collects.size() > 0) {
				expandableListView.setHeaderViewVisible(true);
			} else {
				loadingView.showEmptyView(R.drawable.comm_location_fail,
						"收藏知识胜于积累金银");
				if (expandableListView != null) {
					expandableListView.setHeaderViewVisible(false);
				}
			}
			collectAdapter.refresh(true);
			expandAllGroups();
		} else {
			expandableListView.setVisibility(View.GONE);
		}
	}

	// Reloads from the cache only when the subject actually changes, so reselecting the current
	// subject does nothing.
	public void setSubject2(int subject) {
		if (this.subject != subject) {
			this.subject = subject;
			loadCollectsForSubject(subject);
		}
	}

	// A feed_collect_changed broadcast fetches again from the cache's last offset. That in turn
	// refreshes the list and the parent's subjects.
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadCollects(CacheManager.getInstance().getLastOffset());
		}
	};

	@Override
	protected String getPageCode() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		subject = UserPrefs.getTopicSubject(UserInfo2.getUserId());
		// The cache is cleared only while the UserPrefs flag is unset, and the flag is then set so
		// this does not repeat.
		if (!UserPrefs.isCollectCacheInited()) {
			CacheManager.getInstance().clearAll();
			UserPrefs.setCollectCacheInited(true);
		}
		collectAdapter = new CollectListAdapter(getActivity(), collects,
				expandableListView, new CollectListAdapter.OnRefreshListener() {
					@Override
					public void onRefresh(boolean isClose, int position) {
						// Closing collapses the group. Opening scrolls the group to the top with
						// setSelectedGroup only when its position is at least the last visible
						// position minus the first. For example, with rows 0 to 7 visible the
						// count is 7, so group 9 is selected and group 3 stays where it is.
						if (isClose) {
							expandableListView.collapseGroup(position);
						} else {
							int count = expandableListView
									.getLastVisiblePosition()
									- expandableListView
											.getFirstVisiblePosition();
							if (position >= count) {
								expandableListView.setSelectedGroup(position);
							}
						}
					}
				});
		expandableListView.setAdapter(collectAdapter);
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false keeps the default expand and collapse behaviour on group
						// clicks.
						return false;
					}
				});

		groupHeader = LayoutInflater.from(getHostContext()).inflate(
				R.layout.collect_list_group_item, null);
		expandableListView.setHeaderView(groupHeader);

		expandableListView.setHeaderViewVisible(true);

		// The first fetch starts from the cache's last offset, so its response refreshes the
		// display at once only if that offset is 0 or less.
		loadCollects(CacheManager.getInstance().getLastOffset());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbelix.bangbang.broadcast.feed_collect_changed");
		// The receiver and the EventBus registration made here are both released in onDestroyView.
		registerReceiver(refreshReceiver, filter);
		EventBus.getDefault().register(this);
		
		rootView = inflater.inflate(R.layout.collect_center_list_fragment,null);
		expandableListView = (FlowExpandableListView) rootView.findViewById(R.id.skin_feed_collection_list_view);
		expandableListView.setDivider(getResources().getDrawable(
				R.drawable.comm_list_divider));
		loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.collect_list_loading);
		loadingView.startLoading();
		loadingView.setOnReloadListener(new CommBeatLoadingView.OnReloadListener() {
			@Override
			public void onReload() {
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterReceiver(refreshReceiver);
		EventBus.getDefault().unregister(this);
	}

	/** 收到考点收藏项时，若科目和考点名都不为空，则跳到CollectCenterDetailMainFragment界面 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventCentre(CollectCenterBean bean) {
		if (StringUtils.isNotEmpty(bean.getSubject())
				&& StringUtils.isNotEmpty(bean.getPointName())) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("content", bean);
			startFragment(CollectCenterDetailMainFragment.class.getSimpleName(), bundle);
		}
	}
}
