/*
 * Feeds a FlowExpandableListView of saved items grouped by month. groupByMonth splits the feed
 * list into CollectItemByMonth groups, and positions in the group and child callbacks index into
 * those groups. getHeaderState, configureHeader, getGroupState and setGroupState supply the list's
 * floating group header. Taps on a row fetch its detail, and taps on the cover or the point tag
 * post events over EventBus. A long press opens a popup menu that stars or removes the item;
 * either request ends by clearing the cache entry and sending a local broadcast, not by changing
 * this adapter's data.
 */
package com.obbelix.bangbang.collect.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.collect.ui.CollectListFragment;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 收藏展示列表
 */
@SuppressLint("InflateParams")
public class CollectListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener, FlowExpandableListView.FlowGroupAdapter {
	/**
	 * Holds the long-press menu while it is shown. dismissPopup nulls it, so at most one menu is
	 * open at a time.
	 */
	private PopupWindow popupWindow;
	private Activity activity;
	Context appContext;
	SparseArray<String> groupTitles = new SparseArray<String>();
	// 数据列表
	private List<FeedCollect> feedList;
	/**
	 * Used only to ask whether a group is expanded, in getHeaderState.
	 */
	FlowExpandableListView listView;

	/**
	 * Rebuilt by groupByMonth. Group and child positions from the list callbacks index into this
	 * list and into each group's collectList.
	 */
	ArrayList<CollectItemByMonth> groups = new ArrayList<CollectItemByMonth>();
	int lastMonth;

	GroupsListener groupsListener;

	OnRefreshListener refreshListener;

	int headerCount;

	private LayoutInflater inflater;
	/**
	 * Per-group state stored through setGroupState. A group that was never set reads as 0.
	 */
	private SparseIntArray groupStates = new SparseIntArray();

	/**
	 * Passes each scroll to groupsListener, when one is set, with the first visible position, the
	 * total item count and the current groups.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (groupsListener != null) {
				groupsListener.onGroupsUpdated(firstVisibleItem, totalItemCount,
						groups);
			}
		}
	};

	// 分组展开以及收缩动画
	private Animation expandAnimation;

	private Animation collapseAnimation;

	/**
	 * Groups the given list at once. The same list reference is kept as feedList, so later changes
	 * to it show only after refresh(true).
	 */
	public CollectListAdapter(Activity context, List<FeedCollect> dataList,
			FlowExpandableListView listView, OnRefreshListener refreshListener) {
		this.activity = context;
		this.appContext = context.getApplicationContext();
		this.feedList = dataList;
		this.listView = listView;
		this.refreshListener = refreshListener;
		this.inflater = LayoutInflater.from(appContext);
		Log.d("kkkkkkkk", "CollectListAdapter prepareData");
		groupByMonth(dataList);
		// Expand turns the arrow from 0 to 180 degrees around its centre over 300 ms, and collapse
		// turns it back. setFillAfter keeps the final angle once the animation ends.
		expandAnimation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		expandAnimation.setDuration(300);
		expandAnimation.setFillAfter(true);
		collapseAnimation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		collapseAnimation.setDuration(300);
		collapseAnimation.setFillAfter(true);
	}

	/**
	 * 标记收藏
	 * 
	 * @param feedCollect
	 */
	private void starCollect(final FeedCollect feedCollect) {
		// Only a successful response triggers broadcastCollectChanged. No error listener is
		// passed, and the item's star flag in this adapter is not changed here.
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("favId", feedCollect.getFavId());
		ApiRequest request = new ApiRequest(
				UrlConfig.getUrl("fav_10006"), requestParam,
				BBObject.class, new Response.Listener<BBObject>() {
					@Override
					public void onResponse(BBObject bbObject) {
						broadcastCollectChanged(feedCollect.getFavId());
					}
				});
		RequestManager.getInstance(appContext).addRequest(request);
	}

	/**
	 * 通知收藏改变
	 * 
	 * @param favId
	 */
	private void broadcastCollectChanged(String favId) {
		// The cached entry for this favId is removed before the local broadcast is sent, and the
		// broadcast carries no extras.
		CacheManager.getInstance().remove(favId);
		Intent broadcast = new Intent(
				"com.obbelix.bangbang.broadcast.feed_collect_changed");
		LocalBroadcastManager.getInstance(appContext.getApplicationContext())
				.sendBroadcast(broadcast);
	}

	/**
	 * Groups consecutive items that share a calendar month, keeping input order. For example,
	 * items in months [5, 5, 4] give group(5) holding the first two and group(4) holding the
	 * third. A month that comes back later in the list starts a new group rather than joining the
	 * earlier one.
	 */
	private void groupByMonth(List<FeedCollect> dataList) {
		groups.clear();
		List<FeedCollect> list = new ArrayList<FeedCollect>();
		int month = -1;
		for (FeedCollect feed : dataList) {
			// createTime is in seconds. Multiplying by 1000 gives milliseconds for Calendar, and
			// that value of the group's first item becomes the group's createTime.
			long time = feed.getCreateTime() * 1000L;
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTimeInMillis(time);
			int m = calendar.get(Calendar.MONTH);
			if (m != month) {
				if (month == -1) {
					// first
					groups.add(new CollectItemByMonth(m, time, list));
					// The group is created before its list is filled. It holds this same list
					// object, so later adds in the loop land in it.
					list.add(feed);
					month = m;
				} else {
					if (list.size() > 0) {
						list = new ArrayList<FeedCollect>();
						groups.add(new CollectItemByMonth(m, time, list));
						list.add(feed);
						month = m;
					}
				}
			} else {
				list.add(feed);
			}
		}

	}

	/**
	 * Same steps as starCollect, but for the removal endpoint.
	 */
	private void removeCollect(final FeedCollect feedCollect) {
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("favId", feedCollect.getFavId());
		ApiRequest request = new ApiRequest(
				UrlConfig.getUrl("fav_10007"), requestParam,
				BBObject.class, new Response.Listener<BBObject>() {
					@Override
					public void onResponse(BBObject bbObject) {
						broadcastCollectChanged(feedCollect.getFavId());
					}
				});
		RequestManager.getInstance(appContext).addRequest(request);
	}

	private void fetchFeedDetail(String favId) {
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("favId", favId);
		// The detail comes back as a FeedDetail and is posted on EventBus; no view here changes.
		ApiRequest request = new ApiRequest(
				UrlConfig.getUrl("fav_10004"), requestParam,
				FeedDetail.class,
				new Response.Listener<FeedDetail>() {
					@Override
					public void onResponse(FeedDetail data) {
						EventBus.getDefault().post(data);
					}
				});
		RequestManager.getInstance(appContext).addRequest(request);
	}

	@Override
	public int getGroupState(int groupPosition) {
		return groupStates.get(groupPosition, 0);
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Returns 0 when there are no groups, or for a collapsed group's header row, or when there
		// is no group (-1). It returns 2 on a group's last child and 1 otherwise. For example,
		// with 3 children, childPosition 2 gives 2 and childPosition 0 gives 1.
		int childCount = getChildrenCount(groupPosition);

		if (groups == null || groups.size() == 0) {
			// 没有数据时 不显示粘性List
			return 0;
		}

		if (groupPosition != -1 && childPosition >= 0
				&& childPosition == childCount - 1) {
			return 2;
		}

		if ((childPosition == -1 && !(listView
				.isGroupExpanded(groupPosition)))
				|| groupPosition == -1) {
			return 0;
		}

		return 1;
	}

	/**
	 * 设置Group数据
	 */
	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Skips the floating header when no valid group is under it, leaving its text as it was.
		if (groupPosition == -1 || groupPosition >= groups.size()) {
			return;
		}
		TextView headerTv = (TextView) header
				.findViewById(R.id.collect_feed_group_item_month_tv);
		// 当前日期
		Calendar current = Calendar.getInstance(Locale.CHINA);
		current.setTimeInMillis(DateFormatter.currentTimeMillis());
		// 记录日期
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(groups.get(groupPosition).getCreateTime());

		// Same labelling as getGroupView. A group from the current year and month shows "本月", and
		// another month of the current year shows the zero-based month plus one (month 2 shows
		// "3月"). Any other year uses formatYearMonth.
		if (calendar != null
				&& calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			int month = groups.get(groupPosition).getMonth();
			if (current.get(Calendar.MONTH) == month) {
				headerTv.setText("本月");
			} else {
				headerTv.setText((month + 1) + "月");
			}
		} else {
			headerTv.setText(DateFormatter
					.formatYearMonth(groups.get(groupPosition).getCreateTime()));
		}
	}

	@Override
	public void setGroupState(int groupPosition, int state) {
		// Stored before refreshListener is called, so getGroupState already returns the new value
		// inside onRefresh.
		groupStates.put(groupPosition, state);
		// State 0 closes the group and 1 opens it.
		if (refreshListener != null) {
			refreshListener.onRefresh(state == 0, groupPosition);
		}
	}

	private View.OnClickListener childClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both positions come from tags that getChildView sets on the row, keyed by two view
			// ids that are used here only as tag keys.
			int groupPosition = (Integer) v
					.getTag(R.id.collect_feed_group_item_month_tv);
			int childPosition = (Integer) v
					.getTag(R.id.collect_feed_item_img_layout);
			FeedCollect collect = groups.get(groupPosition)
					.getCollectList().get(childPosition);
			fetchFeedDetail(collect.getFavId());
		}
	};

	private View.OnLongClickListener childLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The menu opens only when the long-pressed view carries a FeedCollect under this
			// layout-id key. Returning false otherwise lets the press fall through.
			if (!ClickUtils.isFastClick()) {
				if (v.getTag(R.layout.collect_live_list_child_item) != null
						&& (v.getTag(R.layout.collect_live_list_child_item) instanceof FeedCollect)) {
					showPopupMenu(v,
							((FeedCollect) v
									.getTag(R.layout.collect_live_list_child_item)));
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public Object getChild(int arg0, int arg1) {
		// Child data is read straight from groups in this class, so this returns null for any
		// position.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ChildViewHolder();
			// New rows are inflated only when there is no recycled view. Every field below is
			// reset on each call because rows are reused.
			view = inflater.inflate(R.layout.collect_list_child_item, null);
			viewHolder.rowLayout = (RelativeLayout) view
					.findViewById(R.id.collect_list_rl);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.single_subject_title);
			viewHolder.highlightImage = (ImageView) view
					.findViewById(R.id.collect_single_highlight_iv);
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.collect_single_date_tv);
			viewHolder.coverImage = (ImageView) view
					.findViewById(R.id.collect_single_iv);
			viewHolder.shortLine = view
					.findViewById(R.id.history_feed_item_bottom_short_line_v);
			viewHolder.longLine = view
					.findViewById(R.id.history_feed_item_bottom_line_v);
			viewHolder.statusView = (TextView) view
					.findViewById(R.id.collect_feed_item_status_tv);
			viewHolder.coverImage.setOnClickListener(this);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) view.getTag();
		}

		// The last child of a group shows the full-width bottom line, and the others show the
		// short one.
		if (isLastChild) {
			viewHolder.longLine.setVisibility(View.VISIBLE);
			viewHolder.shortLine.setVisibility(View.GONE);
		} else {
			viewHolder.shortLine.setVisibility(View.VISIBLE);
			viewHolder.longLine.setVisibility(View.GONE);
		}
		viewHolder.rowLayout.setVisibility(View.VISIBLE);

		FeedCollect singleItem = groups.get(groupPosition).getCollectList()
				.get(childPosition);
		String url = singleItem.getImg();
		viewHolder.titleView.setText(ImageArgUtils.formatSubject(
				singleItem.getSubject(), true));
		viewHolder.dateView.setText(DateFormatter.formatDate(
				appContext, singleItem.getCreateTime() * 1000L));
		// Type 3 items get a placeholder image and a disabled cover, so they raise no image tap.
		// Other items keep their URL under the cover's own id, which onClick reads back.
		if (singleItem.getType() == 3) {
			// 音频
			viewHolder.coverImage.setEnabled(false);
			viewHolder.coverImage
					.setImageBitmap(BitmapUtil
							.decodeResource(appContext,
									R.drawable.comm_no_picture));
		} else {
			viewHolder.coverImage.setEnabled(true);
			viewHolder.coverImage.setTag(viewHolder.coverImage.getId(), url);
			ImageLoader.getInstance(appContext).displayImage(url,
					viewHolder.coverImage);
		}

		// Without a point name the tag is hidden and its listener and item are cleared, so a
		// recycled row carries no stale item.
		if (StringUtils.isEmpty(singleItem.getPointName())) {
			viewHolder.statusView.setVisibility(View.INVISIBLE);
			viewHolder.statusView.setOnClickListener(null);
			viewHolder.statusView.setTag(viewHolder.statusView.getId(), null);
		} else {
			viewHolder.statusView.setVisibility(View.VISIBLE);
			viewHolder.statusView.setText("#" + singleItem.getPointName() + "#");
			viewHolder.statusView.setOnClickListener(this);
			viewHolder.statusView.setTag(viewHolder.statusView.getId(),
					singleItem);
		}

		// star == 1 shows the highlight mark; this is the same check the popup uses for its label.
		if (singleItem.getStar() == 1) {
			viewHolder.highlightImage.setVisibility(View.VISIBLE);
		} else
			viewHolder.highlightImage.setVisibility(View.GONE);

		viewHolder.rowLayout.setTag(R.id.collect_feed_group_item_month_tv,
				groupPosition);
		viewHolder.rowLayout.setTag(R.id.collect_feed_item_img_layout,
				childPosition);
		viewHolder.rowLayout.setOnClickListener(childClickListener);
		viewHolder.rowLayout.setOnLongClickListener(childLongClickListener);
		// The item is stored on the row's root view under this layout-id key, which
		// childLongClickListener reads.
		view.setTag(R.layout.collect_live_list_child_item, singleItem);

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for -1, an out-of-range position, or a missing group or list, so callers such
		// as getHeaderState can pass any position.
		if ((groupPosition == -1)
				|| (groupPosition >= groups.size()) || groups.get(groupPosition) == null
				|| groups.get(groupPosition).getCollectList() == null) {
			return 0;
		}

		return groups.get(groupPosition).getCollectList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean arg1, View convertView,
			ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.collect_list_group_item,
					null);
			viewHolder.monthView = (TextView) convertView
					.findViewById(R.id.collect_feed_group_item_month_tv);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (GroupViewHolder) convertView.getTag();

		// With no groups, the view is returned without a label.
		if (groups == null || groups.size() == 0) {
			return convertView;
		}

		// 当前日期
		Calendar current = Calendar.getInstance(Locale.CHINA);
		current.setTimeInMillis(DateFormatter.currentTimeMillis());
		// 记录日期
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(groups.get(groupPosition).getCreateTime());

		if (calendar != null
				&& calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {

			int month = groups.get(groupPosition).getMonth();

			if (current.get(Calendar.MONTH) == month) {
				viewHolder.monthView.setText("本月");
			} else {
				viewHolder.monthView.setText((month + 1) + "月");
			}
		} else {
			viewHolder.monthView.setText(DateFormatter
					.formatYearMonth(groups.get(groupPosition).getCreateTime()));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat taps are dropped before any branch runs.
		if (ClickUtils.isFastClick())
			return;
		switch (view.getId()) {
		case R.id.collect_single_iv:
			// Set in getChildView only for non-audio items; a null URL posts nothing.
			String url = (String) view.getTag(view.getId());
			if (url != null) {
				ImageArg imageArg = ImageArgUtils.createImageArg(appContext,
						url, view, false);
				EventBus.getDefault().post(new CollectListFragment.ImageEvent(imageArg));
			}
			break;
		case R.id.collect_feed_item_status_tv:
			// Builds a CollectCenterBean from the item's point subject and point name, posts it,
			// and records a tracking event.
			if (view.getTag(view.getId()) != null
					&& view.getTag(view.getId()) instanceof FeedCollect) {
				FeedCollect feedCollect = (FeedCollect) view.getTag(view
						.getId());
				CollectCenterBean bean = new CollectCenterBean();
				bean.setSubject(feedCollect.getPointSubjectName());
				bean.setPointName(feedCollect.getPointName());
				EventBus.getDefault().post(bean);
				EventTracker
						.track(new UserEvent(
								"my_favour_question_item_testing_point_click"));
			}
			break;
		}
	}

	/**
	 * 弹出长按操作菜单.
	 * 
	 * @param view
	 * @param feedCollect
	 */
	public void showPopupMenu(View view, final FeedCollect feedCollect) {
		// Closes any menu already open before building a new one.
		dismissPopup();
        
		View sortMenu = LayoutInflater.from(appContext).inflate(
				R.layout.collect_item_popup, null);
		TextView highlightText = (TextView) sortMenu
				.findViewById(R.id.collect_item_popup_highlight_tv);
		TextView removeText = (TextView) sortMenu
				.findViewById(R.id.collect_item_popup_remove_tv);
		if (feedCollect.getStar() == 1) {
			highlightText.setText("取消标星");
		} else
			highlightText.setText("标星");

		highlightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissPopup();
				starCollect(feedCollect);
			}
		});

		removeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissPopup();
				removeCollect(feedCollect);
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		// Measuring with UNSPECIFIED gives the menu's natural size, which becomes the popup's
		// fixed width and height.
		sortMenu.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));

		popupWindow = new PopupWindow(sortMenu, sortMenu.getMeasuredWidth(),
				sortMenu.getMeasuredHeight());

		// The starting values are overwritten: getLocationInWindow fills xy with the view's
		// top-left corner in window coordinates.
		int[] xy = new int[] { (view.getLeft() + view.getRight()) / 2,
				view.getTop() };

		view.getLocationInWindow(xy);

		// 设置弹出效果

		popupWindow.setAnimationStyle(R.style.AnimationPopup);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		int yPos;
		// Places the menu above the row, overlapping it by 8 dp. For example, a row at y 400, a
		// menu 120 px tall and density 2 give 400 - 120 + 16 = 296.
		yPos = (int) (xy[1] - sortMenu.getMeasuredHeight() + 8.0f * dm.density);

		Rect rect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);

		// Clamps to the top of the visible window frame so the menu never goes above it.
		if (yPos < rect.top) {
			yPos = rect.top;
		}
		// Centres the menu across the screen. For example, a width of 1080 and a menu 300 px wide
		// give x = 540 - 150 = 390.
		popupWindow.showAtLocation(view.getRootView(), Gravity.NO_GRAVITY,
				dm.widthPixels / 2 - sortMenu.getMeasuredWidth() / 2, yPos);
	}

	/**
	 * Pass true after feedList has changed so the groups are rebuilt before the list redraws;
	 * false only redraws.
	 */
	public void refresh(boolean needPrepare) {
		Log.d("kkkkkkkk", "CollectListAdapter notifyDataSetChanged" + " needPrepare --> " + needPrepare);
		if (needPrepare) {
			groupByMonth(feedList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true only if a menu was showing and has now been closed.
	 */
	public boolean dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return true;
		}
		return false;
	}

	/**
	 * One month's group. month is the zero-based Calendar.MONTH value, createTime is the first
	 * item's time in milliseconds, and collectList is the list that groupByMonth fills.
	 */
	public static class CollectItemByMonth implements Serializable {
		private List<FeedCollect> collectList;

		/**
		 * 收藏列表
		 * 
		 * @return the collectList
		 */
		public List<FeedCollect> getCollectList() {
			return collectList;
		}

		/**
		 * @param collectList
		 *            the collectList to set
		 */
		public void setCollectList(List<FeedCollect> collectList) {
			this.collectList = collectList;
		}

		private int month;
		private long createTime;

		/**
		 * createTime
		 * 
		 * @return the createTime
		 */
		public long getCreateTime() {
			return createTime;
		}

		/**
		 * @param createTime
		 *            the createTime to set
		 */
		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		/**
		 * 月份
		 * 
		 * @return the month
		 */
		public int getMonth() {
			return month;
		}

		/**
		 * @param month
		 *            the month to set
		 */
		public void setMonth(int month) {
			this.month = month;
		}

		/**
		 * 构造器
		 * 
		 * @param month
		 * @param createTime
		 * @param collectList
		 */
		public CollectItemByMonth(int month, Long createTime,
				List<FeedCollect> collectList) {
			this.month = month;
			this.createTime = createTime;
			this.collectList = collectList;
		}

	}

	public interface OnRefreshListener {
		/**
		 * isClose is true when the new group state is 0, and position is the group position.
		 */
		void onRefresh(boolean isClose, int position);
	}

	public interface GroupsListener {
		/**
		 * selectedCount receives the first visible item position from scrollListener, not a count
		 * of selected items.
		 */
		void onGroupsUpdated(int selectedCount, int totalCount,
				ArrayList<CollectItemByMonth> groups);
	}

	private class GroupViewHolder {
		TextView monthView;
	}

	private class ChildViewHolder {
		RelativeLayout rowLayout;
		TextView titleView;
		TextView dateView;
		ImageView coverImage;
		ImageView highlightImage;
		View shortLine;
		View longLine;
		TextView statusView;
	}
}
