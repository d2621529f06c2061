/*
 * Shows a refund breakdown passed in as a serialized PayRefundDetail, as one flat list of group
 * headers and entry rows. onCreateView runs first in the fragment lifecycle: it reads the
 * argument, caches the theme colors and finds the views. onActivityCreated then flattens the
 * non-refundable and refundable lists, each under its own header item, into the items field and
 * hands them to PayRefundAdapter. The adapter tells headers from entries by the isgroup flag and
 * shows one of two sub-layouts per recycled row, through ViewHolder.
 */
package com.obbelix.bangbang.pay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.utils.PayUtil;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.bangbang.pay.model.PayRefundDetail;
import com.obbelix.bangbang.pay.model.PayRefundItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PayRefundDetailFragment extends BaseTitleBarFragment {

	/**
	 * Bundle key under which callers must put the PayRefundDetail; onCreateView reads the same
	 * key.
	 */
	public static String REFUND_DETAIL_KEY = "refunddetail";

	private ListView refundListView;
	private View bottomLineView;
	private View emptyView;
	private TextView noRecordText;
	private ImageView noRecordImage;

	private int listLineColor;
	private int segmentTextColor;
	private int itemBgNormalColor;
	private int viewBgColor;
	private int hintTextColor;
	private int titleTextColor;
	private int viewBgColorAlt;
	private Drawable shopCartDrawable;

	/**
	 * Stays null when the argument is missing, in which case the list gets no items and shows the
	 * empty view.
	 */
	private PayRefundDetail refundDetail;
	private PayRefundAdapter adapter;
	/**
	 * Backing list shared with the adapter, in display order: optional non-refundable header and
	 * entries, then optional refundable header and entries.
	 */
	private List<PayRefundItem> items = new ArrayList<PayRefundItem>();

	@Override
	protected String getPageCode() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (refundDetail != null) {
			// A group header is added only when its list is non-empty, so an empty section never
			// shows a lone header.
			if (refundDetail.unrefundList.size() > 0) {
				PayRefundItem unrefundableHeader = new PayRefundItem();
				unrefundableHeader.isfirstGroup = true;
				unrefundableHeader.isgroup = true;
				unrefundableHeader.grouptitle = "不可退课时";
				unrefundableHeader.canRefund = false;
				// The header's secNum carries the section total, so the adapter can print it with
				// the same getSecNum call it uses for entries.
				unrefundableHeader.secNum = refundDetail.unrefundTotalNum;
				items.add(unrefundableHeader);

				for (PayRefundItem it : refundDetail.unrefundList) {
					// canRefund is stamped onto each entry here, so the adapter picks colors from
					// the item alone and ignores which list it came from.
					it.canRefund = false;
					items.add(it);
				}

				// The refundable header follows the non-refundable section, so it is marked as not
				// first and gets top separator lines.
				if (refundDetail.refundableList.size() > 0) {
					PayRefundItem refundableHeader = new PayRefundItem();
					refundableHeader.isfirstGroup = false;
					refundableHeader.isgroup = true;
					refundableHeader.grouptitle = "可退课时";
					refundableHeader.canRefund = true;
					refundableHeader.secNum = refundDetail.refundableTotalNum;
					items.add(refundableHeader);

					for (PayRefundItem it : refundDetail.refundableList) {
						it.canRefund = true;
						items.add(it);
					}
				}
			} else {
				// With no non-refundable entries, the refundable header is the first row and gets
				// no top separator.
				if (refundDetail.refundableList.size() > 0) {
					PayRefundItem refundableHeader = new PayRefundItem();
					refundableHeader.isfirstGroup = true;
					refundableHeader.isgroup = true;
					refundableHeader.grouptitle = "可退课时";
					refundableHeader.canRefund = true;
					refundableHeader.secNum = refundDetail.refundableTotalNum;
					items.add(refundableHeader);

					for (PayRefundItem it : refundDetail.refundableList) {
						it.canRefund = true;
						items.add(it);
					}
				}
			}
		}

		// INVISIBLE rather than GONE keeps the line's space in the layout when the list is empty.
		if (items.size() > 0) {
			bottomLineView.setVisibility(View.VISIBLE);
		} else {
			bottomLineView.setVisibility(View.INVISIBLE);
		}

		adapter = new PayRefundAdapter(getActivity(),
				0, items);

		// The empty view must be set so ListView can swap it in when the adapter has no items.
		refundListView.setEmptyView(emptyView);
		refundListView.setAdapter(adapter);
	}

	/**
	 * Resource id 0 is passed because getView inflates its own row layout and never uses the
	 * ArrayAdapter default text view.
	 */
	class PayRefundAdapter extends ArrayAdapter<PayRefundItem> {

		LayoutInflater inflater;

		Calendar createCalendar = Calendar.getInstance();
		/**
		 * One Calendar is reused for every row to avoid allocating per call, so it is only safe
		 * while getView runs on a single thread.
		 */
		Calendar itemCalendar = Calendar.getInstance();
		/**
		 * Month, day and hour are not zero-padded by these patterns, so 9:05 shows as "9:05".
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm",
				Locale.getDefault());

		public PayRefundAdapter(Context context, int textViewResourceId,
				List<PayRefundItem> objs) {
			super(context, textViewResourceId, objs);
			inflater = LayoutInflater.from(context);
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled, so the holder lookups run once per inflated row and are kept in
			// the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						PayResources.PayLayout.pay_refund_detail_item, null);

				holder = new ViewHolder();

				holder.childLayout = convertView
						.findViewById(PayResources.PayId.pay_child_layout);
				holder.todayDateText = (TextView) convertView
						.findViewById(PayResources.PayId.pay_today_date_tv);
				holder.scoreReasonText = (TextView) convertView
						.findViewById(PayResources.PayId.pay_score_reason_tv);
				holder.jifenScoreText = (TextView) convertView
						.findViewById(PayResources.PayId.pay_jifen_score_tv);
				holder.todayTimeText = (TextView) convertView
						.findViewById(PayResources.PayId.pay_today_time_tv);

				holder.groupLayout = convertView
						.findViewById(PayResources.PayId.pay_group_layout);
				holder.groupScoreText = (TextView) convertView
						.findViewById(PayResources.PayId.pay_group_score_tv);
				holder.lineBottom1 = convertView
						.findViewById(PayResources.PayId.pay_line_bottom1_v);
				holder.groupTypeText = (TextView) convertView
						.findViewById(PayResources.PayId.pay_group_type_tv);

				holder.lineLast = convertView
						.findViewById(PayResources.PayId.pay_line_last_v);

				holder.lineBottom = convertView
						.findViewById(PayResources.PayId.pay_line_bottom_view);
				holder.lineTop = convertView
						.findViewById(PayResources.PayId.pay_line_top_v);
				holder.lineMiddle = convertView
						.findViewById(PayResources.PayId.pay_line_middle_v);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may have held the other row kind, so each branch below resets every
			// visibility it depends on through showGroupLayout or showItemLayout.
			PayRefundItem item = getItem(position);

			// Only the first header hides the top and middle lines, so the list does not start
			// with a separator.
			if (item.isgroup) {
				if (item.isfirstGroup) {
					holder.showGroupLayout(false);
					holder.groupTypeText.setText(item.grouptitle);
				} else {
					holder.showGroupLayout(true);
					holder.groupTypeText.setText(item.grouptitle);
				}

				// Refundable sections use the hint color for their total, non-refundable ones the
				// title color.
				if (item.canRefund) {
					holder.groupScoreText.setTextColor(hintTextColor);
				} else {
					holder.groupScoreText.setTextColor(titleTextColor);
				}

				holder.groupTypeText.setTextColor(segmentTextColor);
				holder.groupScoreText.setText(PayUtil.getShowAmount(item
						.getSecNum()));
			} else {

				// Always passes true, so every entry row shows the lineLast separator beneath it.
				holder.showItemLayout(true);

				// not refundable item
				if (!item.canRefund) {
					holder.todayDateText.setTextColor(titleTextColor);
					holder.todayTimeText.setTextColor(titleTextColor);
					holder.jifenScoreText.setTextColor(titleTextColor);
					holder.scoreReasonText.setTextColor(titleTextColor);
				} else {
					holder.todayDateText.setTextColor(segmentTextColor);
					holder.todayTimeText.setTextColor(titleTextColor);
					holder.jifenScoreText.setTextColor(hintTextColor);
					holder.scoreReasonText.setTextColor(titleTextColor);
				}

				// createTime is in seconds; multiplying by 1000L gives milliseconds in long
				// arithmetic, so 1000 seconds becomes 1,000,000 ms.
				itemCalendar.setTimeInMillis(item.getCreateTime() * 1000L);

				holder.todayDateText.setText(dateFormat.format(itemCalendar
						.getTime()));

				holder.todayTimeText.setText(timeFormat.format(itemCalendar
						.getTime()));

				bindAmountAndType(item, holder.jifenScoreText,
						holder.scoreReasonText);
			}

			return convertView;
		}

		/**
		 * Fills one entry row's amount and source labels: the amount is prefixed with "+ " and the
		 * source comes from the pay type code.
		 */
		private void bindAmountAndType(PayRefundItem item,
				TextView amountView, TextView typeView) {

			StringBuffer amountSb = new StringBuffer();
			StringBuffer typeSb = new StringBuffer();

			// For example, an amount string "5" from PayUtil.getShowAmount is shown as "+ 5".
			amountView.setText(amountSb.append(
					"+ " + PayUtil.getShowAmount(item.getSecNum())).toString());

			// pay type codes: 1 Alipay, 2 WeChat, 3 promotion, 4 top-up card, 7 points
			switch (item.getPayType()) {
			case 1:
				typeSb.append("支付宝充值");
				break;
			case 2:
				typeSb.append("微信充值");
				break;
			case 3:
				typeSb.append("活动赠送");
				break;
			case 4:
				typeSb.append("充值卡兑换");
				break;
			case 7:
				typeSb.append("积分兑课时");
				break;
			default:
				break;
			}

			// Any unlisted pay type leaves typeSb empty, so the label is cleared and cannot keep
			// text from a recycled row.
			typeView.setText(typeSb.toString());
		}

		/**
		 * Inner class so its methods can read the fragment's cached colors directly; one instance
		 * is tied to each inflated row view.
		 */
		class ViewHolder {
			// group view children
			TextView groupTypeText;
			TextView groupScoreText;
			View groupLayout;
			View lineBottom1;

			// item view children
			TextView todayDateText;
			TextView todayTimeText;
			TextView jifenScoreText;
			TextView scoreReasonText;
			View childLayout;

			View lineTop;
			View lineBottom;
			View lineMiddle;

			View lineLast;

			/**
			 * Hides every header view and shows the entry layout; isLast decides whether the
			 * bottom separator under the entry is shown.
			 */
			void showItemLayout(boolean isLast) {
				lineTop.setVisibility(View.GONE);
				lineMiddle.setVisibility(View.GONE);
				lineBottom.setVisibility(View.GONE);
				groupLayout.setVisibility(View.GONE);
				lineBottom1.setVisibility(View.GONE);
				childLayout.setVisibility(View.VISIBLE);
				childLayout.setBackgroundColor(itemBgNormalColor);

				if (isLast) {
					lineLast.setVisibility(View.VISIBLE);
					lineLast.setBackgroundColor(listLineColor);
				} else {
					lineLast.setVisibility(View.GONE);
				}
			}

			/**
			 * Shows the header views and hides the entry layout; withTopLine adds the top line and
			 * a middle spacer colored with viewBgColor.
			 */
			void showGroupLayout(boolean withTopLine) {

				if (withTopLine) {
					lineTop.setVisibility(View.VISIBLE);
					lineMiddle.setVisibility(View.VISIBLE);
					lineTop.setBackgroundColor(listLineColor);
					lineMiddle.setBackgroundColor(viewBgColor);
				} else {
					lineTop.setVisibility(View.GONE);
					lineMiddle.setVisibility(View.GONE);
				}

				lineBottom.setVisibility(View.VISIBLE);
				lineBottom.setBackgroundColor(listLineColor);
				groupLayout.setVisibility(View.VISIBLE);
				groupLayout.setBackgroundColor(itemBgNormalColor);
				lineBottom1.setVisibility(View.VISIBLE);
				lineBottom1.setBackgroundColor(listLineColor);
				childLayout.setVisibility(View.GONE);
				lineLast.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before initTitleBar so the title bar setup can find its views in
		// this layout.
		rootView = inflater.inflate(PayResources.PayLayout.pay_refund_detail_fragment,
				container, false);
		initTitleBar();

		// The cast assumes the value stored under REFUND_DETAIL_KEY is a PayRefundDetail.
		Bundle data = getArguments();
		Serializable serRefundDetail = data
				.getSerializable(REFUND_DETAIL_KEY);
		if (serRefundDetail != null) {
			refundDetail = (PayRefundDetail) serRefundDetail;
		}

		// Colors are read once here so getView and ViewHolder reuse them instead of looking up
		// resources for every row.
		listLineColor = getResources().getColor(PayResources.PayColor.listview_line_1);
		segmentTextColor = getResources().getColor(PayResources.PayColor.te_text_segment_1);
		itemBgNormalColor = getResources().getColor(PayResources.PayColor.item_bg_normal_1);
		viewBgColor = getResources().getColor(PayResources.PayColor.view_bg_1);
		hintTextColor = getResources().getColor(PayResources.PayColor.te_text_hint);
		titleTextColor = getResources().getColor(PayResources.PayColor.te_text_title_1);
		viewBgColorAlt = getResources().getColor(PayResources.PayColor.view_bg_1);
		shopCartDrawable = getResources().getDrawable(PayResources.PayDrawable.pay_shop_cart);

		emptyView = rootView
				.findViewById(PayResources.PayId.pay_callta_no_record_layout);
		noRecordText = (TextView) rootView
				.findViewById(PayResources.PayId.pay_no_record_tv);
		noRecordImage = (ImageView) rootView
				.findViewById(PayResources.PayId.pay_no_record_img_iv);
		bottomLineView = rootView
				.findViewById(PayResources.PayId.pay_line_bottom_view);
		refundListView = (ListView) rootView
				.findViewById(PayResources.PayId.pay_refund_lv);

		return rootView;
	}

}
