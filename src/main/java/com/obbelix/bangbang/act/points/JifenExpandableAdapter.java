/*
 * Shows a points history as an expandable list with one group per month, each holding that month's
 * point entries. setItems splits a flat list into month groups, writes them into the same list the
 * constructor received, then refreshes. That list is shared with the caller and is the only data
 * source for every getter. Group rows show the formatted month. Child rows show the day, time, a
 * signed score, and a reason label chosen by the entry's type code.
 */
package com.obbelix.bangbang.act.points;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.model.DateFormatter;
import com.obbelix.bangbang.act.model.JifenItem;
import com.obbelix.bangbang.act.model.JifenItemByMonth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 积分适配器类
 */
@SuppressLint("InflateParams")
public class JifenExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * One formatter is shared by every row for the day, time and month text.
     */
    private DateFormatter formatter = new DateFormatter();
    private List<JifenItemByMonth> months;

    public JifenExpandableAdapter(Context context, List<JifenItemByMonth> months) {
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.months = months;
    }

    /**
     * Builds the score and reason text for one entry. The sign comes only from the type, because
     * the stored score is made absolute first. Type 24 with score -50 shows "- 50分", and type 7
     * with score 50 shows "+ 50分".
     */
    private void bindItem(JifenItem jifenItem, TextView scoreTxt, TextView reasonTxt) {
        int type = jifenItem.getType();
        int score = Math.abs(jifenItem.getScore());
        StringBuffer scoreBuffer = new StringBuffer();
        StringBuffer reasonBuffer = new StringBuffer();
        // Deductions are coloured view_bg_8 and gains te_text_hint.
        if (isDeduction(type)) {
            scoreTxt.setTextColor(resources.getColor(R.color.view_bg_8));
            scoreBuffer.append("- ");
            scoreBuffer.append(score);
            scoreBuffer.append("分");
        } else {
            scoreTxt.setTextColor(resources.getColor(R.color.te_text_hint));
            scoreBuffer.append("+ ");
            scoreBuffer.append(score);
            scoreBuffer.append("分");
        }
        scoreTxt.setText(scoreBuffer.toString());
        // Maps each type code to a fixed label, and several codes share a label; for example, 11,
        // 13, 15 and 18 all use the same top-up refund text. A code with no case leaves the reason
        // text empty.
        switch (type) {
            case 31:
                reasonBuffer.append("游戏兑换退还");
                break;
            case 30:
                reasonBuffer.append("游戏兑换");
                break;
            case 29:
                reasonBuffer.append("兑换流量失败退还");
                break;
            case 28:
                reasonBuffer.append("兑换流量");
                break;
            case 7:
                reasonBuffer.append("签到奖励");
                break;
            case 2:
                reasonBuffer.append("分享奖励");
                break;
            case 16:
                reasonBuffer.append("受邀奖励");
                break;
            case 13:
                reasonBuffer.append("充值失败退还");
                break;
            case 27:
                reasonBuffer.append("投诉生效撤回");
                break;
            case 3:
                reasonBuffer.append("邀请奖励");
                break;
            case 17:
                reasonBuffer.append("兑换支付宝");
                break;
            case 22:
                reasonBuffer.append("兑换失败退还");
                break;
            case 18:
                reasonBuffer.append("充值失败退还");
                break;
            case 21:
                reasonBuffer.append("兑换实物");
                break;
            case 10:
                reasonBuffer.append("兑换Q币");
                break;
            case 8:
                reasonBuffer.append("红包奖励");
                break;
            case 5:
                reasonBuffer.append("红包奖励");
                break;
            case 24:
                reasonBuffer.append("抽奖消费");
                break;
            case 23:
                reasonBuffer.append("抽奖消费");
                break;
            case 32:
                reasonBuffer.append("抽奖退还");
                break;
            case 25:
                reasonBuffer.append("抽奖消费");
                break;
            case 33:
                reasonBuffer.append("抽奖退还");
                break;
            case 34:
                reasonBuffer.append("抽奖活动退还");
                break;
            case 15:
                reasonBuffer.append("充值失败退还");
                break;
            case 14:
                reasonBuffer.append("兑换课时");
                break;
            case 12:
                reasonBuffer.append("兑换话费");
                break;
            case 11:
                reasonBuffer.append("充值失败退还");
                break;
            case 6:
                reasonBuffer.append("活动消费");
                break;
            case 4:
                reasonBuffer.append("积分消费");
                break;
            case 9:
                reasonBuffer.append("积分退还");
                break;
            case 1:
                reasonBuffer.append("答疑奖励");
                break;
            case 20:
                reasonBuffer.append("兑换失败退还");
                break;
            case 19:
                reasonBuffer.append("兑换优惠券");
                break;
            case 26:
                reasonBuffer.append("投诉生效撤回");
                break;
            case 35:
                reasonBuffer.append("连续签到7天奖励");
                break;
            case 36:
                reasonBuffer.append("连续签到15天奖励");
                break;
            case 37:
                reasonBuffer.append("签到双倍积分");
                break;

        }
        reasonTxt.setText(reasonBuffer.toString());
    }

    /**
     * These twelve codes count as spending. Every other code, unknown ones included, is shown as a
     * gain.
     */
    private boolean isDeduction(int type) {
        return type == 4 || type == 6 || type == 10 || type == 12 || type == 14 || type == 17
                || type == 19 || type == 21 || type == 23 || type == 24 || type == 25 || type == 26;
    }

    /**
     * A new group starts only when an entry's month differs from the previous entry's month, so
     * only consecutive entries of one month share a group. Entries from March, March, February
     * make two groups, while March, February, March make three. Only the month field is compared,
     * not the year.
     */
    private void groupByMonth(List<JifenItem> items) {
        List<JifenItemByMonth> itemByMonth = new ArrayList<JifenItemByMonth>();
        List<JifenItem> group = new ArrayList<JifenItem>();
        int lastMonth = -1;
        Calendar calendar = Calendar.getInstance();
        for (JifenItem item : items) {
            // createTime is taken as seconds. The long literal makes the product a long number of
            // milliseconds.
            calendar.setTimeInMillis(item.getCreateTime() * 1000L);
            int currentMonth = calendar.get(Calendar.MONTH);
            if (currentMonth != lastMonth) {
                // The first group is registered before its first entry is added. Because the
                // holder keeps the same list object, entries added afterwards still show in it.
                // Each group's time is its first entry's createTime.
                if (lastMonth == -1) {
                    itemByMonth.add(new JifenItemByMonth(item.createTime, group));
                    group.add(item);
                    lastMonth = currentMonth;
                } else if (group.size() > 0) {
                    group = new ArrayList<JifenItem>();
                    itemByMonth.add(new JifenItemByMonth(item.createTime, group));
                    group.add(item);
                    lastMonth = currentMonth;
                }
            } else {
                group.add(item);
            }
        }
        // The list passed to the constructor is cleared and refilled rather than the field being
        // replaced, so the caller's list changes too. An empty input leaves no groups.
        months.clear();
        months.addAll(itemByMonth);
    }

    public void setItems(List<JifenItem> items) {
        groupByMonth(items);
        // The expandable list redraws from the regrouped data.
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return months.get(groupPosition).purchaseRecordList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once, then kept in the tag. A
        // recycled row reuses the holder found in its tag.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.act_jifen_child_item, null);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.act_today_date_txt);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.act_today_time_txt);
            viewHolder.scoreText = (TextView) convertView.findViewById(R.id.act_jifen_score_txt);
            viewHolder.reasonText = (TextView) convertView.findViewById(R.id.act_score_reason_txt);
            viewHolder.divider = convertView.findViewById(R.id.act_feed_group_item_top_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Colours are set again on every bind, so a recycled row never keeps another row's
        // styling.
        convertView.setBackgroundColor(resources.getColor(R.color.item_bg_normal_1));
        viewHolder.divider.setBackgroundColor(resources.getColor(R.color.listview_line_1));
        // The divider is hidden under the last child of each group except the final group. With
        // three groups, the last child of groups 0 and 1 has no divider, but the last child of
        // group 2 does.
        if ((childPosition == months.get(groupPosition).purchaseRecordList.size() - 1) && (groupPosition != months.size() - 1)) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        JifenItem item = months.get(groupPosition).purchaseRecordList.get(childPosition);
        viewHolder.dateText.setTextColor(resources.getColor(R.color.te_text_segment_1));
        viewHolder.dateText.setText(formatter.formatDay(item.createTime));
        viewHolder.timeText.setTextColor(resources.getColor(R.color.te_text_title_1));
        viewHolder.timeText.setText(formatter.formatTime(item.createTime));
        viewHolder.reasonText.setTextColor(resources.getColor(R.color.te_text_title_1));
        bindItem(item, viewHolder.scoreText, viewHolder.reasonText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return months.get(groupPosition).purchaseRecordList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return months.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.act_jifen_group_item, null);
            viewHolder.container = convertView.findViewById(R.id.act_feed_group_item_llayout);
            viewHolder.monthText = (TextView) convertView.findViewById(R.id.act_feed_group_item_month_txt);
            viewHolder.topLine = convertView.findViewById(R.id.act_feed_group_item_top_line);
            viewHolder.bottomLine = convertView.findViewById(R.id.act_feed_group_item_bottom_line);
            viewHolder.monthText.setTextColor(resources.getColor(R.color.te_text_title_1));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        viewHolder.topLine.setBackgroundColor(resources.getColor(R.color.listview_line_1));
        viewHolder.bottomLine.setBackgroundColor(resources.getColor(R.color.listview_line_1));
        viewHolder.container.setBackgroundColor(resources.getColor(R.color.view_bg_1));
        viewHolder.monthText.setTextColor(resources.getColor(R.color.te_text_title_1));
        // The header shows the month of the group's createTime, which is its first entry's time.
        viewHolder.monthText.setText(formatter.formatMonth(months.get(groupPosition).createTime));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that shift after setItems, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the header's views so a recycled header skips the findViewById lookups.
     */
    private class GroupViewHolder {
        View container;
        TextView monthText;
        View topLine;
        View bottomLine;
    }

    /**
     * Caches the child row's views, including the divider toggled in getChildView.
     */
    private class ChildViewHolder {
        TextView dateText;
        TextView timeText;
        TextView scoreText;
        TextView reasonText;
        View divider;
    }
}
