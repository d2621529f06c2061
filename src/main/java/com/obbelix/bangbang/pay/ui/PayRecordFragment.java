/*
 * Shows purchase and usage records in an expandable list, grouped by calendar month, one group row
 * per month with a row for each record. refresh resets to page 1 and sends a request whose
 * response goes to RecordResponseListener. setRecords regroups a record list into monthlyRecords,
 * which every adapter callback and the menu button read. The adapter constructor fills the
 * fragment's color fields, so onActivityCreated builds the adapter before the first refresh. The
 * menu opens a refund page with request code 100; its result sets needRefresh and reloads, and on
 * back needRefresh makes this page report RESULT_OK.
 */
package com.obbelix.bangbang.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.utils.PayUtil;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommLoadMoreExpandableListView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.pay.model.PayPurchaseRecordListBean;
import com.obbelix.bangbang.pay.model.PayPurchaseRecordListItemBean;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 消费明细
 */
public class PayRecordFragment extends BaseTitleBarFragment implements CommLoadMoreExpandableListView.OnLoadMoreListener {
    /**
     * Views looked up from the inflated layout in onCreateView; they are null before it runs.
     */
    CommLoadMoreExpandableListView listView;
    RecordAdapter adapter;
    LinearLayout noRecordLayout;
    CommBeatLoadingView loadingView;

    /**
     * Colors stay 0 until the RecordAdapter constructor reads them from resources.
     */
    private int lineColor = 0;
    private int backgroundColor = 0;
    private int titleColor = 0;
    private int segmentColor = 0;
    private int highlightColor = 0;
    private int hintColor = 0;
    private int negativeColor = 0;
    private int itemBgColor = 0;


    /**
     * Page number sent as the "page" parameter; refresh resets it to 1.
     */
    int pageIndex = 1;
    /**
     * Set once a refund page returns, so leaving this page tells the opener that data changed.
     */
    private boolean needRefresh = false;
    List<PayPurchaseRecordListItemBean> records = new ArrayList<>();

    /**
     * Month groups in the order of the record list; adapter getters index into it, and
     * menuListener checks whether it is empty.
     */
    private ArrayList<PurchaseRecordItemByMonth> monthlyRecords = new ArrayList<>();

    /**
     * 消费明细按月分组
     */
    private void groupRecordsByMonth(List<PayPurchaseRecordListItemBean> list) {
        // Cleared on every call so the groups reflect only the given list; an empty list leaves no
        // groups.
        monthlyRecords.clear();
        List<PayPurchaseRecordListItemBean> items = new ArrayList<>();
        // -1 means no group exists yet, since Calendar months run from 0 to 11.
        int month = -1;
        for (PayPurchaseRecordListItemBean item : list) {
            // createTime is a count of seconds in a string; a non-numeric value throws
            // NumberFormatException, and it is multiplied by 1000 for milliseconds below.
            long moment = Long.parseLong(item.getCreateTime());
            // The locale does not set the time zone; month boundaries follow the device's default
            // time zone.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(moment * 1000l);
            int itemMonth = calendar.get(Calendar.MONTH);

            // Only the month, not the year, is compared, and only with the previous record, so the
            // list order decides grouping: months 4, 4, 3, 4 give three groups.
            if (itemMonth != month) {
                if (month == -1) {
                    month = itemMonth;
                    // The group keeps the items list itself, so records appended later show up in
                    // it; its createTime is the first record's seconds.
                    monthlyRecords.add(new PurchaseRecordItemByMonth(itemMonth, moment, items));
                    items.add(item);
                } else {
                    if (items.size() > 0) {
                        // A fresh list leaves the previous group's records untouched while the new
                        // group fills.
                        items = new ArrayList<>();
                        monthlyRecords.add(new PurchaseRecordItemByMonth(itemMonth, moment, items));
                        items.add(item);
                        month = itemMonth;
                    }
                }

            } else {
                items.add(item);
            }
        }
    }

    /**
     * Shared by the hardware back key and the title bar back button.
     */
    private void handleBack() {
        if (needRefresh) {
            // No intent is returned; only the result code tells the opener to reload.
            setPageResult(Activity.RESULT_OK, (Intent) null);
        }
        popBack();
    }

    /**
     * 刷新
     */
    private void refresh() {
        //刷新数据
        pageIndex = 1;
        // The no-record layout is shown while the first page loads.
        noRecordLayout.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        requestRecords();
    }

    /**
     * 分页获取数据
     */
    private void requestRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        // Page size is fixed at 12 records.
        params.put("limit", String.valueOf(12));
        // The response is parsed into PayPurchaseRecordListBean and handed to
        // RecordResponseListener, which is given this fragment.
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("pay_10001"), params,
                PayPurchaseRecordListBean.class, new RecordResponseListener(this));
        // Queued on the RequestManager tied to the host activity.
        RequestManager.getInstance(getHostActivity()).addRequest(request);
    }

    /**
     * 底部加载更多刷新
     */
    @Override
    public void onLoadMore() {
        // Requests the page held in pageIndex as it stands; this method does not change it.
        requestRecords();
    }

    @Override
    public void onPageResult(int requestCode, int resultCode, Intent data) {
        super.onPageResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 is the request code menuListener uses for the refund page; any result code
            // triggers a reload.
            case 100:
                needRefresh = true;
                refresh();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the base class does not handle it a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    protected String getTitle() {
        return null;
    }

    @Override
    public void backListener(View view) {
        handleBack();
    }

    @Override
    public void menuListener(View view) {
        super.menuListener(view);
        // The refund page opens only when at least one month group exists; otherwise a toast
        // explains that there are no purchases to refund.
        if (monthlyRecords.size() > 0) {
            openPageForResult(PayRefundFragment.class.getSimpleName(), null, CoreAnim.slide, 100);
        } else {
            ToastUtils.showToast(getHostActivity(), "无购买记录不可退款哦");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in a field initializer because its constructor reads resources
        // and the activity, which need the fragment to be attached.
        adapter = new RecordAdapter();
        this.refresh();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not applied; the lint
        // annotation silences that warning.
        rootView = inflater.inflate(R.layout.pay_record_fragment, null);
        initTitleBar();

        listView = (CommLoadMoreExpandableListView) rootView.findViewById(R.id.pay_purchase_record_lv);
        listView.setOnLoadMoreListener(this);
        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.pay_callta_no_record_layout);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.pay_feed_list_loading);

        // Returning true marks the click as handled, so ExpandableListView never toggles the
        // group.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //不可合并
                return true;
            }
        });
        return rootView;
    }

    @SuppressLint("InflateParams")
    public class RecordAdapter extends BaseExpandableListAdapter {
        /**
         * Taken from the activity when the adapter is built; group rows use it, while child rows
         * inflate through getHostActivity.
         */
        private LayoutInflater inflater = LayoutInflater.from(PayRecordFragment.this.getActivity());

        /**
         * Writes into the outer fragment's color fields; title and highlight colors come from the
         * same resource.
         */
        public RecordAdapter() {
            lineColor = getResources().getColor(R.color.listview_line_1);
            backgroundColor = getResources().getColor(R.color.view_bg_1);
            titleColor = getResources().getColor(R.color.te_text_title_1);
            segmentColor = getResources().getColor(R.color.te_text_segment_1);
            highlightColor = getResources().getColor(R.color.te_text_title_1);
            hintColor = getResources().getColor(R.color.te_text_hint);
            negativeColor = getResources().getColor(R.color.view_bg_8);
            itemBgColor = getResources().getColor(R.color.item_bg_normal_1);
        }

        /**
         * Fills purchaseTv with a sign and amount and statusTv with a label, both chosen by
         * status; credits mostly use the hint color and deductions the negative color.
         */
        private void bindStatus(PayPurchaseRecordListItemBean item, TextView purchaseTv, TextView statusTv) {
            StringBuffer statusBuffer = new StringBuffer();
            StringBuffer amountBuffer = new StringBuffer();

            switch (item.status) {
                case 1:
                    purchaseTv.setTextColor(hintColor);
                    statusBuffer.append("购买课时");
                    amountBuffer.append("+ ");
                    break;
                case 2://充值卡兑换
                    purchaseTv.setTextColor(hintColor);
                    statusBuffer.append("充值卡兑换");
                    amountBuffer.append("+ ");
                    break;
                case 3:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("完成答疑");
                    amountBuffer.append("- ");
                    break;
                case 4:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("投诉中");
                    amountBuffer.append("- ");
                    break;
                case 5:
                    purchaseTv.setTextColor(hintColor);
                    statusBuffer.append("投诉返还");
                    // This case uses a full-width plus sign, unlike the "+ " of the other credit
                    // cases.
                    amountBuffer.append("＋ ");
                    break;
                case 6:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("退款中");
                    amountBuffer.append("- ");
                    break;
                case 7:
                    purchaseTv.setTextColor(highlightColor);
                    statusBuffer.append("已退款");
                    amountBuffer.append("- ");
                    break;
                case 8:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("退款失败");
                    amountBuffer.append("- ");
                    break;
                case 9:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("首单免费");
                    amountBuffer.append("- ");
                    break;
                case 10:
                    purchaseTv.setTextColor(highlightColor);
                    // The label starts with the failed refund amount as formatted by PayUtil,
                    // followed by the failure text.
                    statusBuffer.append(PayUtil.getShowAmount(item.hasrefundFailAmount()));
                    statusBuffer.append("退款失败");
                    amountBuffer.append("- ");
                    break;
                case 11:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("使用免费券");
                    amountBuffer.append("- ");
                    break;
                // Statuses 12, 13, 16 and 17 get no sign; the day count or text is appended after
                // the switch.
                case 12:
                    purchaseTv.setTextColor(hintColor);
                    statusBuffer.append("购买包月");
                    break;
                case 13:
                    purchaseTv.setTextColor(hintColor);
                    statusBuffer.append("兑换包月");
                    break;
                case 14:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("完成答疑");
                    // For status 14 this text stands in the amount slot, and the code after the
                    // switch adds nothing more.
                    amountBuffer.append("包月中");
                    break;
                case 15:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("完成答疑");
                    amountBuffer.append("- ");
                    break;
                case 16:
                    purchaseTv.setTextColor(hintColor);
                    statusBuffer.append("购买限时卡");
                    break;
                case 17:
                    purchaseTv.setTextColor(negativeColor);
                    statusBuffer.append("完成答疑");
                    break;
                case 19:
                    purchaseTv.setTextColor(hintColor);
                    // The sign and label go to separate buffers, so the order of these two appends
                    // does not matter.
                    amountBuffer.append("+ ");
                    statusBuffer.append("积分兑课时");
                    break;
                // An unlisted status of 11 or below, such as 0, gets an empty label and no sign
                // but still shows its amount.
                default:
                    purchaseTv.setTextColor(hintColor);
                    break;
            }

            // Statuses above 11, except 15 and 19, show a day count or a text in place of a money
            // amount. For example, status 12 with days 30 gives "30天", and status 14 shows only
            // "包月中". An unknown status above 11 shows no amount. Every other status shows the
            // formatted amount after its sign: status 3 with amount "500" gives "- " followed by
            // PayUtil.getShowAmount(500).
            if (item.status > 11 && item.status != 15 && item.status != 19) {
                if (item.status == 12 || item.status == 13) {
                    amountBuffer.append(item.days + "天");
                } else if (item.status == 16) {
                    amountBuffer.append(item.days + "天");
                } else if (item.status == 17) {
                    amountBuffer.append("限时卡使用中");
                }
            } else {
                // getAmount must parse as an int; any other string throws NumberFormatException
                // while the row is bound.
                amountBuffer.append(PayUtil.getShowAmount(Integer.parseInt(item.getAmount())));
            }
            purchaseTv.setText(amountBuffer.toString());
            statusTv.setText(statusBuffer.toString());
        }

        /**
         * Regroups the whole list and redraws, so the list must hold records of one month next to
         * each other.
         */
        public void setRecords(List<PayPurchaseRecordListItemBean> list) {
            groupRecordsByMonth(list);
            this.notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return monthlyRecords.get(groupPosition).getPurchaseRecordList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, matching hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder child;
            // The holder is cached in the row's tag so recycled rows skip the findViewById
            // lookups.
            if (convertView == null) {
                child = new ChildHolder();
                convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.pay_purchase_record_list_item, null);
                child.dateText = (TextView) convertView.findViewById(R.id.pay_purchase_record_list_date_tv);
                child.timeText = (TextView) convertView.findViewById(R.id.pay_purchase_record_list_time_tv);
                child.useTimeText = (TextView) convertView.findViewById(R.id.pay_purchase_record_list_use_time_tv);
                child.lineView = convertView.findViewById(R.id.pay_purchase_record_list_line_view);
                child.reasonText = (TextView) convertView.findViewById(R.id.pay_score_reason_tv);
                convertView.setBackgroundColor(itemBgColor);
                convertView.setTag(child);
            } else {
                child = (ChildHolder) convertView.getTag();
            }

            child.lineView.setBackgroundColor(lineColor);
            // The divider is hidden under the last child of every group except the final group:
            // with group sizes 3 and 2, child 2 of group 0 hides it and child 1 of group 1 shows
            // it.
            if (childPosition == monthlyRecords.get(groupPosition).getPurchaseRecordList().size() - 1 && groupPosition != monthlyRecords.size() - 1) {
                child.lineView.setVisibility(View.GONE);
            } else {
                child.lineView.setVisibility(View.VISIBLE);
            }
            child.dateText.setTextColor(segmentColor);
            child.timeText.setTextColor(highlightColor);
            child.reasonText.setTextColor(highlightColor);

            PayPurchaseRecordListItemBean item = monthlyRecords.get(groupPosition).getPurchaseRecordList().get(childPosition);

            // Seconds are turned into milliseconds, and the formatted text is split on spaces into
            // a date part and a time part.
            String[] dateTimes = DateFormatter.formatDateTime(getHostActivity(), Long.parseLong(item.getCreateTime()) * 1000l).split(" ");
            // With fewer than two parts nothing is set, so a recycled row keeps the date and time
            // of the row it last showed.
            if (dateTimes.length >= 2) {
                child.dateText.setText(dateTimes[0]);
                child.timeText.setText(dateTimes[1]);
            }
            // The amount goes into useTimeText and the status label into reasonText.
            bindStatus(item,child.useTimeText,child.reasonText);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return monthlyRecords.get(groupPosition).getPurchaseRecordList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return monthlyRecords.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return monthlyRecords.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder group;
            if (convertView == null) {
                group = new GroupHolder();
                convertView = inflater.inflate(R.layout.pay_record_group_item, null);
                group.layout = (RelativeLayout) convertView.findViewById(R.id.pay_feed_group_item_layout);
                group.monthText = (TextView) convertView.findViewById(R.id.pay_feed_group_item_month_tv);
                group.arrowView = (ImageView) convertView.findViewById(R.id.pay_feed_group_item_arrow_iv);
                // The arrow stays hidden because group clicks are consumed and groups never
                // collapse.
                group.arrowView.setVisibility(View.GONE);
                convertView.findViewById(R.id.pay_feed_group_item_top_line_view).setBackgroundColor(lineColor);
                convertView.findViewById(R.id.pay_feed_group_item_bottom_line_view).setBackgroundColor(lineColor);
                group.monthText.setTextColor(titleColor);
                convertView.setTag(group);
            } else {
                group = (GroupHolder) convertView.getTag();
            }
            // Set on every bind, not only when the row is first inflated.
            group.layout.setBackgroundColor(backgroundColor);
            // The group's createTime is the first record's seconds, multiplied by 1000 for the
            // formatter.
            group.monthText.setText(DateFormatter.formatMonth(monthlyRecords.get(groupPosition).getCreateTime() * 1000l));
            return convertView;
        }


        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }

    /**
     * Views of one month row, kept in the row's tag.
     */
    private class GroupHolder {
        RelativeLayout layout;
        TextView monthText;
        ImageView arrowView;
    }

    /**
     * Views of one record row, kept in the row's tag.
     */
    private class ChildHolder {
        TextView dateText;
        TextView timeText;
        TextView useTimeText;
        TextView reasonText;
        View lineView;
    }

    /**
     * One month group: month is the 0-based Calendar.MONTH value, createTime the seconds of its
     * first record, and the list is the one groupRecordsByMonth keeps appending to.
     */
    public class PurchaseRecordItemByMonth implements Serializable {
        private int month;
        private long createTime;
        private List<PayPurchaseRecordListItemBean> purchaseRecordList;

        /**
         * createTime is a boxed Long and is unboxed on assignment, so passing null throws
         * NullPointerException.
         */
        public PurchaseRecordItemByMonth(int month, Long createTime, List<PayPurchaseRecordListItemBean> purchaseRecordList) {
            this.month = month;
            this.createTime = createTime;
            this.purchaseRecordList = purchaseRecordList;
        }


        public long getCreateTime() {
            return createTime;
        }

        public int getMonth() {
            return month;
        }

        public List<PayPurchaseRecordListItemBean> getPurchaseRecordList() {
            return purchaseRecordList;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setPurchaseRecordList(List<PayPurchaseRecordListItemBean> purchaseRecordList) {
            this.purchaseRecordList = purchaseRecordList;
        }
    }
}
