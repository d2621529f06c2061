/*
 * Shows the user's class-hour purchases and usage as an expandable list, with one group per
 * calendar month. onCreate calls initViews and then reload, which resets to page 1 and asks
 * loadRecords for 12 records; RecordListCallback receives the result. The adapter's setData runs
 * groupByMonth, which rebuilds the shared monthGroups list that every adapter method reads. Row
 * colors come from fields that applySkin fills from skin attributes. The menu action opens the
 * refund screen only when at least one month group exists, and returning from it reloads the list
 * from page 1.
 */
package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.PurchaseRecordListBean;
import com.obbelix.bangbang.model.PurchaseRecordListItemBean;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.LoadMoreExpandableListView;
import com.obbelix.bangbang.comm.utils.PayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 购买记录页面
 */
public class PurchaseRecordActivity extends BaseActivity3 implements
		LoadMoreExpandableListView.OnLoadMoreListener {

	LoadMoreExpandableListView recordList;
	LinearLayout emptyLayout;
	BeatLoadingView loadingView;
	/**
	 * The skin colors default to 0 until applySkin assigns them. childBgColor, the group line
	 * colors and groupTitleColor are applied only when a row is first inflated; the other colors
	 * are applied on every bind.
	 */
	private int lineColor = 0;
	private int groupBgColor = 0;
	private int groupTitleColor = 0;
	private int childDateColor = 0;
	private int childTimeColor = 0;
	private int childBuyTimeColor = 0;
	private int childUseTimeColor = 0;
	private int childBgColor = 0;
	PurchaseRecordAdapter adapter;
	/**
	 * 1-based page number sent as "page"; reload resets it to 1.
	 */
	int pageIndex = 1;
	List<PurchaseRecordListItemBean> purchaseRecords = new ArrayList<>();
	/**
	 * Read directly by every adapter method. groupByMonth clears and rebuilds it on each setData.
	 */
	private ArrayList<PurchaseRecordItemByMonth> monthGroups = new ArrayList<>();

	/**
	 * 同一个月的购买记录
	 */
	public class PurchaseRecordItemByMonth implements Serializable {

		private static final long serialVersionUID = -1091226220794474918L;
		/**
		 * A Calendar.MONTH value from 0 to 11; getGroupView adds 1 when it displays it.
		 */
		private int month;
		/**
		 * In seconds, taken from the record that opened the group; readers multiply it by 1000 to
		 * get milliseconds.
		 */
		private long createTime;
		/**
		 * Held by reference: groupByMonth keeps appending records to this same list after the
		 * group is constructed.
		 */
		private List<PurchaseRecordListItemBean> purchaseRecordList;

		public PurchaseRecordItemByMonth(int month, Long createTime,
				List<PurchaseRecordListItemBean> purchaseRecordList) {
			super();
			this.month = month;
			this.createTime = createTime;
			this.purchaseRecordList = purchaseRecordList;
		}

		public int getMonth() {
			return month;
		}

		public long getCreateTime() {
			return createTime;
		}

		public List<PurchaseRecordListItemBean> getPurchaseRecordList() {
			return purchaseRecordList;
		}

	}

	/**
	 * 按月分组
	 */
	private void groupByMonth(List<PurchaseRecordListItemBean> purchaseRecords) {
		// Groups are rebuilt from scratch, so the list passed in must hold every record to
		// display, not just the latest page.
		monthGroups.clear();
		// Holds the key (year * 12 + month) of the current group; -1 means no group has been
		// started yet.
		int month = -1;
		List<PurchaseRecordListItemBean> list = new ArrayList<PurchaseRecordListItemBean>();
		for (PurchaseRecordListItemBean record : purchaseRecords) {
			// The record time is a string of epoch seconds; Long.parseLong throws
			// NumberFormatException if it is not numeric.
			long createTime = Long.parseLong(record.getCreateTime());
			Calendar createCal = Calendar.getInstance(Locale.CHINA);
			createCal.setTimeInMillis(createTime * 1000);
			int createMonth = createCal.get(Calendar.MONTH);
			// Combining year and month keeps the same month of different years apart: month index
			// 2 in two consecutive years gives keys 12 apart.
			int createYearMonth = createCal.get(Calendar.YEAR) * 12 + createMonth;
			// Records are compared only with the previous one. A month that reappears after a
			// different month therefore starts a second group.
			if (createYearMonth != month) {
				if (month == -1) {
					// The first group is created around the still-empty list, and the record is
					// then added to that same list.
					monthGroups.add(new PurchaseRecordItemByMonth(createMonth,
							createTime, list));
					list.add(record);
					month = createYearMonth;
				} else {
					// At this point list holds the previous group's records, so a fresh list is
					// started for the new group.
					if (list.size() > 0) {
						list = new ArrayList<PurchaseRecordListItemBean>();
						monthGroups.add(new PurchaseRecordItemByMonth(
								createMonth, createTime, list));
						list.add(record);
						month = createYearMonth;
					}
				}

			} else {
				// The key matches the previous record, so the record joins the current group.
				list.add(record);
			}
		}

	}

	private void initViews() {
		recordList = (LoadMoreExpandableListView) findViewById(R.id.skin_purchase_record_list);
		recordList.setOnLoadMoreListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.no_record_layout);
		loadingView = (BeatLoadingView) findViewById(R.id.feed_list_loading);
		// Group clicks go to a RecordGroupClickListener bound to this activity.
		recordList.setOnGroupClickListener(new RecordGroupClickListener(this));
		adapter = new PurchaseRecordAdapter();
	}

	/**
	 * The empty layout and loading animation are shown before the request for page 1 goes out.
	 */
	private void reload() {
		pageIndex = 1;
		emptyLayout.setVisibility(View.VISIBLE);
		loadingView.showLoading();
		loadRecords();
	}

	private void loadRecords() {
		HashMap<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("page", String.valueOf(pageIndex));
		// Fixed page size of 12 records.
		queryMap.put("limit", String.valueOf(12));
		ApiRequest recordsRequest = new ApiRequest(
				ApiUrls.getUrl("1000101"), queryMap,
				PurchaseRecordListBean.class, new RecordListCallback(this));
		// The request runs asynchronously, and the result is delivered to RecordListCallback.
		RequestManager.getInstance(getApplicationContext()).addRequest(recordsRequest);
	}

	@Override
	public void onLoadMore() {
		loadRecords();
	}

	@Override
	public boolean applySkin() {
		boolean result = super.applySkin();
		if (!result) {
			return false;
		}
		List<SkinAttr> viewAttrList = getSkinAttrs();
		if (viewAttrList != null) {
			SkinManager skinManager = SkinManager
					.getInstance(getApplicationContext());
			for (SkinAttr attr : viewAttrList) {
				if ("groupTitle".equals(attr.name)) {
					groupTitleColor = skinManager.getColor(attr.value);
				} else if ("groupBg".equals(attr.name)) {
					groupBgColor = skinManager.getColor(attr.value);
				} else if ("lineColor".equals(attr.name)) {
					lineColor = skinManager.getColor(attr.value);
				} else if ("childDate".equals(attr.name)) {
					childDateColor = skinManager.getColor(attr.value);
				} else if ("childTime".equals(attr.name)) {
					childTimeColor = skinManager.getColor(attr.value);
				} else if ("childBuyTime".equals(attr.name)) {
					childBuyTimeColor = skinManager.getColor(attr.value);
				} else if ("childUseTime".equals(attr.name)) {
					childUseTimeColor = skinManager.getColor(attr.value);
				} else if ("childBg".equals(attr.name)) {
					childBgColor = skinManager.getColor(attr.value);
				}
			}
		}
		return true;
	}

	@Override
	public void menuListener(View v) {
		super.menuListener(v);
		// Refund requires at least one loaded month group; otherwise a toast says there are no
		// purchase records to refund.
		if(monthGroups.size() > 0){
			Intent intent = new Intent(PurchaseRecordActivity.this,ClassRefundActivity.class);
			// Request code 100 triggers a reload in onActivityResult whatever the result code.
			startActivityForResult(intent, 100);
		}else{
			ToastUtil.showToast(getApplicationContext(), "无购买记录不可退款哦");
		}
	}
	
	/**
	 * 购买记录列表适配器
	 */
	@SuppressLint("InflateParams")
	public class PurchaseRecordAdapter extends BaseExpandableListAdapter {

		/**
		 * Used for group rows; child rows inflate from the application context instead.
		 */
		private LayoutInflater inflater = LayoutInflater
				.from(PurchaseRecordActivity.this);

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return monthGroups.get(groupPosition)
					.getPurchaseRecordList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The holder is stored in the view tag, so recycled rows skip the findViewById calls.
			ChildHolder holder = null;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.view_purchase_record_list_item, null);

				holder.dateText = (TextView) convertView
						.findViewById(R.id.skin_purchase_record_list_date);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.skin_purchase_record_list_time);
				holder.useTimeText = (TextView) convertView
						.findViewById(R.id.skin_purchase_record_list_use_time);
				holder.lineView = convertView
						.findViewById(R.id.skin_purchase_record_list_line);
				holder.reasonText = (TextView) convertView
						.findViewById(R.id.score_reason);

				// Set only on first inflation, so a recycled row keeps the background color from
				// when it was created.
				convertView.setBackgroundColor(childBgColor);

				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			holder.lineView.setBackgroundColor(lineColor);
			// The divider is hidden under the last child of every group except the final one. For
			// example, with 3 groups of 2 children, child 1 of groups 0 and 1 has no line, while
			// child 1 of group 2 keeps its line.
			if (childPosition == monthGroups
					.get(groupPosition).getPurchaseRecordList()
					.size()- 1 && groupPosition != monthGroups.size()- 1)
				holder.lineView.setVisibility(View.GONE);
			else
				holder.lineView.setVisibility(View.VISIBLE);

			holder.dateText.setTextColor(childDateColor);
			holder.timeText.setTextColor(childTimeColor);
			holder.reasonText.setTextColor(childTimeColor);

			PurchaseRecordListItemBean record = monthGroups.get(groupPosition)
					.getPurchaseRecordList().get(childPosition);
			// Seconds are converted to milliseconds, and the formatted text is split on a space
			// into date and time. If there are fewer than two parts, both texts keep their
			// previous values.
			String createTime = TimeUtils.formatDateTime(getApplicationContext(),
					Long.parseLong(record.getCreateTime()) * 1000);
			String[] timeStr = createTime.split(" ");
			if (timeStr.length >= 2) {
				holder.dateText.setText(timeStr[0]);
				holder.timeText.setText(timeStr[1]);
			}

			fillStatusText(record, holder.useTimeText, holder.reasonText);

			return convertView;
		}

		/**
		 * Maps record.status to a label and a sign prefix, and picks the amount color:
		 * childBuyTimeColor for credits, childUseTimeColor for debits, and childTimeColor for
		 * statuses 7 and 10. It then appends either an amount or a day count.
		 */
		private void fillStatusText(PurchaseRecordListItemBean record,
				TextView useTimeText, TextView reasonText) {
			StringBuffer text = new StringBuffer();
			StringBuffer useText = new StringBuffer();
			switch (record.status) {
			case 1:
				useTimeText.setTextColor(childBuyTimeColor);
				text.append("购买课时");
				useText.append("+ ");
				break;
			case 2:
				useTimeText.setTextColor(childBuyTimeColor);
				text.append("充值卡兑换");
				useText.append("+ ");
				break;
			case 3:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("完成答疑");
				useText.append("- ");
				break;
			case 4:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("投诉中");
				useText.append("- ");
				break;
			case 5:
				useTimeText.setTextColor(childBuyTimeColor);
				text.append("投诉返还");
				useText.append("＋ ");
				break;
			case 6:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("退款中");
				useText.append("- ");
				break;
			case 7:
				useTimeText.setTextColor(childTimeColor);
				text.append("已退款");
				useText.append("- ");
				break;
			case 8:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("退款失败");
				useText.append("- ");
				break;
			case 9:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("首单免费");
				useText.append("- ");
				break;
			case 10:
				useTimeText.setTextColor(childTimeColor);
				text.append(PayUtil
						.getShowAmount(record.getRefundFailAmount()));
				text.append("退款失败");
				useText.append("- ");
				break;
			case 11:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("使用免费券");
				useText.append("- ");
				break;
			case 12:
				useTimeText.setTextColor(childBuyTimeColor);
				// Statuses 12 and 13 get no sign prefix; the day count is appended after the
				// switch.
				text.append("购买包月");
				break;
			case 13:
				useTimeText.setTextColor(childBuyTimeColor);
				text.append("兑换包月");
				break;
			case 14:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("完成答疑");
				// Status 14 shows this fixed text in place of an amount.
				useText.append("包月中");
				break;
			case 15:
				useTimeText.setTextColor(childUseTimeColor);
				text.append("完成答疑");
				useText.append("- ");
				break;
			case 19:
				useTimeText.setTextColor(childBuyTimeColor);
				text.append("积分兑课时");
				useText.append("+ ");
				break;
			default:
				// An unlisted status gets no label or sign, but it still shows the formatted
				// amount below.
				useTimeText.setTextColor(childBuyTimeColor);
				break;
			}

			// Any status above 11 other than 15 and 19 gets no amount. Of those, only 12 and 13
			// append days, so days 30 gives "30天". Every other status, for example status 1, gives
			// "+ " plus PayUtil.getShowAmount of the amount. Integer.parseInt throws
			// NumberFormatException on a non-numeric amount.
			if (record.status > 11
					&& record.status != 15 && record.status != 19) {
				if (record.status == 12
						|| record.status == 13) {
					useText.append(record.days + "天");
				}
			} else {
				useText.append(PayUtil.getShowAmount(Integer
						.parseInt(record.getAmount())));
			}

			useTimeText.setText(useText.toString());
			reasonText.setText(text.toString());
		}

		/**
		 * Regroups the whole list and then tells the list view to redraw.
		 */
		public void setData(List<PurchaseRecordListItemBean> purchaseRecords) {
			groupByMonth(purchaseRecords);
			notifyDataSetChanged();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return monthGroups.get(groupPosition)
					.getPurchaseRecordList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return monthGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return monthGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions; hasStableIds returns false to match.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.view_feeds_group_item,
						null);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.skin_feed_group_item_layout);
				holder.monthText = (TextView) convertView
						.findViewById(R.id.skin_feed_group_item_month);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.skin_feed_group_item_arrow);
				// The expand arrow is always hidden for these groups.
				holder.arrowView.setVisibility(View.GONE);

				// Both line colors and the title color are set only when the row is first
				// inflated.
				convertView
						.findViewById(R.id.skin_feed_group_item_top_line)
						.setBackgroundColor(lineColor);
				convertView
						.findViewById(R.id.skin_feed_group_item_bottom_line)
						.setBackgroundColor(lineColor);

				holder.monthText.setTextColor(groupTitleColor);

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.layout.setBackgroundColor(groupBgColor);
			// A group in the current year shows the year and then month index + 1, so month index
			// 0 shows as 1月. A group from any other year uses TimeUtils.formatYearMonth instead.
			Calendar currentCal = Calendar.getInstance(Locale.CHINA);
			currentCal.setTimeInMillis(TimeUtils.getCurrentTimeMillis());
			Calendar createCal = Calendar.getInstance(Locale.CHINA);
			createCal.setTimeInMillis(monthGroups.get(groupPosition)
					.getCreateTime() * 1000);

			if (createCal != null
					&& createCal.get(Calendar.YEAR) == currentCal
							.get(Calendar.YEAR)) {
				int month = monthGroups.get(groupPosition).getMonth();
				holder.monthText.setText(createCal.get(Calendar.YEAR) + "年"
						+ (month + 1) + "月");
			} else {
				holder.monthText.setText(TimeUtils.formatYearMonth(getApplicationContext(), monthGroups.get(groupPosition)
						.getCreateTime() * 1000));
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

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100, the refund screen, leads to a reload from page 1.
		switch (requestCode) {
		case 100:
			reload();
			break;

		}
	}
	
	/**
	 * Cached in each group row's tag by getGroupView.
	 */
	private class GroupHolder {
		RelativeLayout layout;
		TextView monthText;
		ImageView arrowView;
	}

	/**
	 * Cached in each child row's tag by getChildView.
	 */
	private class ChildHolder {
		TextView dateText;
		TextView timeText;
		TextView useTimeText;
		TextView reasonText;
		View lineView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_record);
		// initViews must run before reload, which uses emptyLayout and loadingView.
		initViews();
		reload();
	}

	
}
