/*
 * Shows the user's points history as an expandable list with one group per calendar month.
 * onCreate creates groups and wires the list, loading view and listeners in initViews. loadRecords
 * then posts page and PAGE_SIZE and hands the JifenData reply to ScoreLogCallback.
 * JifenAdapter.setItems rebuilds groups through groupByMonth and refreshes the list. getGroupView
 * and getChildView then read groups, format timestamps with one shared DateFormatter, and paint
 * rows with the colours applySkin took from skin attributes. onLoadMore leads back to loadRecords.
 */
package com.obbelix.bangbang.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.JifenData;
import com.obbelix.bangbang.model.JifenItem;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.LoadMoreExpandableListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConvertDetailActivity extends BaseActivity3 implements LoadMoreExpandableListView.OnLoadMoreListener {

    LoadMoreExpandableListView listView;
    JifenAdapter adapter;
    View emptyView;
    BeatLoadingView loadingView;

    // 皮肤
    private int lineColor = 0;
    /**
     * Skin colours held as colour ints; applySkin overwrites each one when its attribute name is
     * present, and those not named keep their initial values.
     */
    private int groupBg = 0;
    private int groupTitleColor = 0;
    private int childDateColor = R.color.te_text_segment_1;
    private int childTimeColor = R.color.te_text_title_1;
    private int childBuyTimeColor = R.color.te_text_hint;
    private int childUseTimeColor = R.color.view_bg_8;
    private int childBg = 0;

    // 记录按月分组后的信息
    private List<GroupInfo> groups;

    /**
     * Sent as the page parameter; loadRecords itself leaves it unchanged.
     */
    int page = 1;
    /**
     * Number of records asked for per request, sent as limit.
     */
    final static int PAGE_SIZE = 10;

    List<JifenItem> items = new ArrayList<JifenItem>();

    /**
     * 按月将数据分组
     *
     * @param items
     */
    private void groupByMonth(List<JifenItem> items) {
        // Groups are built in a local list and copied into the field only at the end, so the
        // adapter keeps reading the same list object, which is emptied and refilled in one step.
        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        List<JifenItem> monthGroup = new ArrayList<JifenItem>();
        Calendar calendar = Calendar.getInstance();
        int month, preMonth = -1;
        for (JifenItem item : items) {
            // The creation value is multiplied by 1000 before being used as milliseconds, so it is
            // treated as seconds.
            calendar.setTimeInMillis(item.getCreateTimeMillis() * 1000L);
            // Year and month are folded into one number so that equal months in different years
            // differ: month index 2 in year Y gives Y*12+2, and the same month a year later gives
            // 12 more.
            month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            // Items are taken in list order and a new group starts whenever the month differs from
            // the previous item's, so the list must already be sorted by time or one month shows
            // up as several groups.
            if (month != preMonth) {
                if (preMonth == -1) {
                    // The first item opens the first group; the group keeps the list reference, so
                    // items added to it later still appear in that group.
                    groups.add(new GroupInfo(item.createTime, monthGroup));
                    monthGroup.add(item);
                    preMonth = month;
                } else {
                    if (monthGroup.size() > 0) {
                        monthGroup = new ArrayList<JifenItem>();
                        // Each later group is labelled with its first item's createTime, which
                        // getGroupView passes to formatMonth.
                        groups.add(new GroupInfo(item.createTime, monthGroup));
                        monthGroup.add(item);
                        preMonth = month;
                    }
                }
            } else {
                monthGroup.add(item);
            }
        }
        // Because the field is cleared after the pass, an empty input leaves no groups at all.
        this.groups.clear();
        this.groups.addAll(groups);
    }

    /**
     * 初始化View，实例化ListView
     */
    private void initViews() {
        listView = (LoadMoreExpandableListView) findViewById(R.id.skin_purchase_record_list);
        listView.setOnLoadMoreListener(this);

        emptyView = findViewById(R.id.no_record_layout);
        loadingView = (BeatLoadingView) findViewById(R.id.pass_loading);

        loadingView.setOnReloadListener(new DetailReloadListener(this));

        listView.setOnGroupClickListener(new DetailGroupClickListener(this));

        adapter = new JifenAdapter();
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        loadRecords();
    }

    /**
     * 从服务器端加载用户的积分记录
     */
    final void loadRecords() {
        // The null check covers calls made before initViews has found the loading view.
        if (loadingView != null) {
            loadingView.showLoading();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(PAGE_SIZE));

        // The reply is parsed as JifenData and handed to a ScoreLogCallback holding this activity.
        ApiRequest request = new ApiRequest(ApiUrls.buildUrl("1000114"),
                params, JifenData.class, new ScoreLogCallback(this));

        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * 定义格式化日期的工具类
     */
    class DateFormatter {
        /**
         * Both Calendars are reused by every format call, so one formatter must not be used from
         * several threads at once; the adapter keeps a single instance.
         */
        Calendar now;
        Calendar target;

        SimpleDateFormat dateFormat, timeFormat;

        public DateFormatter() {
            now = Calendar.getInstance();
            target = Calendar.getInstance();

            // No leading zeros: the fifth day of the third month of year Y prints as Y-3-5, and
            // the time pattern gives a 24-hour hour with two-digit minutes, such as 9:05.
            dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
            timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        }

        /**
         * Labels a group: the same year and month as now gives 本月, the same year only gives the
         * month number plus 月 (month index 4 gives 5月), and any other year gives the year, 年, the
         * month and 月.
         */
        public String formatMonth(String timeStampStr) {
            long timeStamp = 0;

            StringBuffer result = new StringBuffer();

            try {
                now.setTimeInMillis(System.currentTimeMillis());
                // A string that does not parse leaves timeStamp at 0, so the Unix epoch is
                // formatted instead of an exception being thrown.
                timeStamp = Long.parseLong(timeStampStr);

            } catch (NumberFormatException e) {
            }

            target.setTimeInMillis(timeStamp * 1000);

            boolean isSameYear = now.get(Calendar.YEAR) == target.get(Calendar.YEAR);
            // This uses the non-short-circuit &, but the result equals && because neither side has
            // side effects.
            boolean isSameMonth = isSameYear & (now.get(Calendar.MONTH) == target.get(Calendar.MONTH));
            if (isSameYear) {
                if (isSameMonth) {
                    result.append("本月");
                } else {
                    result.append((target.get(Calendar.MONTH) + 1) + "月");
                }
            } else {
                result.append(target.get(Calendar.YEAR) + "年");
                result.append((target.get(Calendar.MONTH) + 1) + "月");
            }

            return result.toString();
        }

        /**
         * 将时间戳描述为 今天 或 yyyy-M-d 的格式
         *
         * @param timeStampStr
         * @return
         */
        public String formatDay(String timeStampStr) {
            StringBuffer result = new StringBuffer();
            long timeStamp = 0;

            try {
                now.setTimeInMillis(System.currentTimeMillis());
                timeStamp = Long.parseLong(timeStampStr);
            } catch (NumberFormatException e) {
            }

            target.setTimeInMillis(timeStamp * 1000);

            boolean isSameYear = now.get(Calendar.YEAR) == target.get(Calendar.YEAR);
            // A same-day match needs both the same year and the same DAY_OF_YEAR, because
            // DAY_OF_YEAR alone repeats every year.
            boolean isSameDay = isSameYear & (now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR));
            if (isSameDay) {
                result.append("今天");
            } else {
                result.append(dateFormat.format(target.getTime()));
            }

            return result.toString();
        }

        /**
         * 格式化时间为  X时X分
         *
         * @param timeStampStr
         * @return
         */
        public String formatTime(String timeStampStr) {
            StringBuffer result = new StringBuffer();
            long timeStamp = 0;

            try {
                now.setTimeInMillis(System.currentTimeMillis());
                timeStamp = Long.parseLong(timeStampStr);
            } catch (NumberFormatException e) {
            }

            target.setTimeInMillis(timeStamp * 1000);

            // The result follows the H:mm pattern, for example 14:07.
            result.append(timeFormat.format(target.getTime()));

            return result.toString();
        }
    }

    /**
     * 历史积分记录列表
     */
    @SuppressLint("InflateParams")
    public class JifenAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        /**
         * A single DateFormatter serves all rows, so its shared Calendars are touched only from
         * the list's view-building calls.
         */
        private DateFormatter formatter;

        public JifenAdapter() {
            formatter = new DateFormatter();
            inflater = LayoutInflater.from(ConvertDetailActivity.this);
        }

        /**
         * 按月将数据分组,以便ExpandableListView加载
         *
         * @param items
         */
        public void setItems(List<JifenItem> items) {
            // The whole list is regrouped from scratch on each call, so callers must pass every
            // record to show, not just the newest page.
            groupByMonth(items);
            // 通知数据改变，界面更新
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions serve as ids, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // A new row inflates the layout and caches its views in a ChildViewHolder tag, while a
            // recycled row reuses the holder, so every value below is set again on each bind.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jifen_child_item, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.today_date);
                holder.timeView = (TextView) convertView.findViewById(R.id.today_time);
                holder.scoreView = (TextView) convertView.findViewById(R.id.jifen_score);
                holder.reasonView = (TextView) convertView.findViewById(R.id.score_reason);

                holder.topLine = convertView.findViewById(R.id.skin_feed_group_item_top_line);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Colours are applied on every bind so that a recycled row picks up the current skin
            // values.
            convertView.setBackgroundColor(childBg);
            holder.topLine.setBackgroundColor(lineColor);

            // The top line is hidden on the last child of each group except the final group: with
            // groups of 3 and 2 children, group 0 child 2 hides it and group 1 child 1 shows it.
            if (childPosition == groups.get(groupPosition).items.size() - 1 && groupPosition != groups.size() - 1) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }

            JifenItem item = groups.get(groupPosition).items.get(childPosition);

            holder.dateView.setTextColor(childDateColor);
            // Date and time both come from the same createTime string, through formatDay and
            // formatTime.
            holder.dateView.setText(formatter.formatDay(item.createTime));

            holder.timeView.setTextColor(childTimeColor);
            holder.timeView.setText(formatter.formatTime(item.createTime));

            holder.reasonView.setTextColor(childTimeColor);
            // bindItem sets the score text, its colour and the reason from the item's type code.
            bindItem(item, holder.scoreView, holder.reasonView);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();

                // Group rows use the activity's inflater; the text colour set here is set again
                // below so recycled rows get it too.
                convertView = inflater.inflate(R.layout.jifen_group_item, null);

                holder.layout = convertView.findViewById(R.id.skin_feed_group_item_layout);
                holder.monthView = (TextView) convertView
                        .findViewById(R.id.skin_feed_group_item_month);
                holder.topLine = convertView.findViewById(R.id.skin_feed_group_item_top_line);
                holder.bottomLine = convertView.findViewById(R.id.skin_feed_group_item_bottom_line);
                holder.monthView.setTextColor(groupTitleColor);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.topLine.setBackgroundColor(lineColor);
            holder.bottomLine.setBackgroundColor(lineColor);
            holder.layout.setBackgroundColor(groupBg);
            holder.monthView.setTextColor(groupTitleColor);

            // The label comes from the group's first item's createTime, so it names the month of
            // that item.
            holder.monthView.setText(formatter.formatMonth(groups.get(groupPosition).date));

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

        /**
         * 绑定数据
         *
         * @param item
         * @param scoreView
         * @param reasonView
         */
        private void bindItem(JifenItem item, TextView scoreView, TextView reasonView) {
            // The sign comes from the type, not from the value: code 10 with a score of -50 or 50
            // shows - 50分 in childUseTimeColor either way.
            int typeCode = item.getTypeCode();
            int scoreVal = Math.abs(item.getScoreValue());

            StringBuffer score = new StringBuffer();
            StringBuffer reason = new StringBuffer();
            boolean flag = isExpense(typeCode);

            // 设置积分的颜色,积分获得和消费的颜色是不同的
            if (flag) {
                scoreView.setTextColor(childUseTimeColor);
                score.append("- " + scoreVal);
                score.append("分");
            } else {
                scoreView.setTextColor(childBuyTimeColor);
                score.append("+ " + scoreVal);
                score.append("分");
            }
            scoreView.setText(score.toString());

            // 设置积分变动原因
            switch (typeCode) {
                case 1:
                    reason.append("答疑奖励");
                    break;
                case 2:
                    reason.append("分享奖励");
                    break;
                case 3:
                    reason.append("邀请奖励");
                    break;
                case 4:
                    reason.append("积分消费");
                    break;
                case 5:
                case 8:
                    reason.append("红包奖励");
                    break;
                case 6:
                    reason.append("活动消费");
                    break;
                case 7:
                    reason.append("签到奖励");
                    break;

                case 9:
                    reason.append("积分退还");
                    break;
                case 10:
                    reason.append("兑换Q币");
                    break;
                case 11:
                    reason.append("充值失败退还");
                    break;
                case 12:
                    reason.append("兑换话费");
                    break;
                case 13:
                    reason.append("充值失败退还");
                    break;
                case 14:
                    reason.append("兑换课时");
                    break;
                case 15:
                    reason.append("充值失败退还");
                    break;
                case 16:
                    reason.append("受邀奖励");
                    break;
                case 17:
                    reason.append("兑换支付宝");
                    break;
                case 18:
                    reason.append("充值失败退还");
                    break;
                case 19:
                    reason.append("兑换优惠券");
                    break;
                case 20:
                    reason.append("兑换失败退还");
                    break;
                case 21:
                    reason.append("兑换实物");
                    break;
                case 22:
                    reason.append("兑换失败退还");
                    break;
                case 23:
                case 24:
                case 25:
                    reason.append("抽奖消费");
                    break;

                case 26:
                    reason.append("投诉生效撤回");
                    break;

                default:
                    break;
            }

            reasonView.setText(reason.toString());
        }


        /**
         * 判断是支出还是收入
         *
         * @param typeCode
         * @return
         */
        private boolean isExpense(int typeCode) {
            // The expense codes are 4, 6, 10, 12, 14, 17, 19, 21, 23 to 25 and 26; every other
            // code counts as income, including the refund codes 9, 11, 13, 15, 18, 20 and 22.
            return typeCode == 4 || typeCode == 6 || typeCode == 10 || typeCode == 12 || typeCode == 14 ||
                    typeCode == 17 || typeCode == 19 || typeCode == 21 || typeCode == 23 || typeCode == 24 ||
                    typeCode == 25 || typeCode == 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_convert_detail);

        // groups must exist before initViews creates the adapter and before any reply reaches
        // setItems, because groupByMonth clears it.
        groups = new ArrayList<ConvertDetailActivity.GroupInfo>();

        initViews();

        // initData only calls loadRecords, so the first request is sent with page 1.
        initData();

    }

    /**
     * 实现滚动到底部加载更多数据
     */
    @Override
    public void onLoadMore() {
        // Reached by scrolling to the end of the list; it repeats loadRecords with the current
        // page.
        loadRecords();
    }

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }

        // A null list is skipped, which leaves every colour at its current value while still
        // returning true.
        List<ConfigStore.SkinAttr> infoList = getSkinAttrs();
        if (infoList != null) {
            SkinManager mgr = SkinManager.getInstance(getApplicationContext());
            for (ConfigStore.SkinAttr info : infoList) {
                // Attribute names map one-to-one onto the colour fields; names not listed are
                // ignored, and a later duplicate overwrites an earlier one.
                if ("groupTitle".equals(info.name)) {
                    groupTitleColor = mgr.getColor(info.value);
                } else if ("groupBg".equals(info.name)) {
                    groupBg = mgr.getColor(info.value);
                } else if ("lineColor".equals(info.name)) {
                    lineColor = mgr.getColor(info.value);
                } else if ("childDate".equals(info.name)) {
                    childDateColor = mgr.getColor(info.value);
                } else if ("childTime".equals(info.name)) {
                    childTimeColor = mgr.getColor(info.value);
                } else if ("childBuyTime".equals(info.name)) {
                    childBuyTimeColor = mgr.getColor(info.value);
                } else if ("childUseTime".equals(info.name)) {
                    childUseTimeColor = mgr.getColor(info.value);
                } else if ("childBg".equals(info.name)) {
                    childBg = mgr.getColor(info.value);
                }
            }
        }

        return true;
    }

    /**
     * 按月分组的积分记录
     */
    class GroupInfo implements Serializable {
        public String date;// 该组第一条记录的时间戳(秒)
        /**
         * The same list object that groupByMonth kept adding to while building this group.
         */
        public List<JifenItem> items;

        public GroupInfo(String date, List<JifenItem> items) {
            this.date = date;
            this.items = items;
        }
    }

    // 使用ViewHolder设计模式
    private class GroupViewHolder {
        /**
         * Views cached on the row tag so that recycled group rows skip findViewById.
         */
        View topLine;
        View bottomLine;

        View layout;
        TextView monthView;
    }

    private class ChildViewHolder {
        /**
         * Cached child-row views; topLine's visibility is reset on every bind.
         */
        View topLine;
        TextView dateView;
        TextView timeView;
        TextView scoreView;
        TextView reasonView;
    }
}
