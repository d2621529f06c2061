/*
 * Splits the caller's list of collected points into groups, one for each run of points that fall
 * in the same month, and shows them as an expandable list whose pinned header follows the group
 * being scrolled. FlowExpandableListView reads and sets each group's state through the
 * FlowGroupAdapter methods, and each change is passed on to the OnChangeListener. The points list
 * is shared with the caller, so after it changes, refresh(true) must run before the rows are drawn
 * again. A tap on a point opens the detail page with the point's index in the flat list.
 */
package com.obbelix.bangbang.collect.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.collect.ui.CollectListFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.DateFormatter;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The collected knowledge points grouped by month, in the list's order (newest first); a point
 * opens the pager of all points of the chosen subject at its place.
 */
public class CollectCenterAdapter extends BaseExpandableListAdapter implements
        FlowExpandableListView.FlowGroupAdapter, View.OnClickListener {

    /** Told when the user opens or closes a month. */
    public interface OnChangeListener {
        /**
         * viewType is the state that the list view gave to setGroupState.
         */
        void onChanged(ExpandableListView parent, int groupOrChildPosition, int viewType);
    }

    private final Activity activity;
    /**
     * Owned by the caller and read in place: the month groups are built from it, and onClick looks
     * points up in it by index.
     */
    private final List<CollectCenterBean> points;
    private final FlowExpandableListView listView;
    private final LayoutInflater inflater;
    /**
     * Sublists that together hold the points in list order; each sublist is one run of points from
     * the same month.
     */
    private final List<List<CollectCenterBean>> groups = new ArrayList<List<CollectCenterBean>>();
    /**
     * Group state keyed by group position; a group that was never set reads as 0.
     */
    private final SparseIntArray groupStates = new SparseIntArray();
    private OnChangeListener onChangeListener;

    public CollectCenterAdapter(Activity activity, List<CollectCenterBean> points,
                                FlowExpandableListView listView) {
        this.activity = activity;
        this.points = points;
        this.listView = listView;
        this.inflater = LayoutInflater.from(activity);
        groupByMonth();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    /** Redraws the rows; with regroup the months are first rebuilt from the points. */
    public void refresh(boolean regroup) {
        // Without regrouping, groups still hold the sublists built from the old contents of
        // points.
        if (regroup) {
            groupByMonth();
        }
        notifyDataSetChanged();
    }

    private static int monthKey(CollectCenterBean point) {
        // The key counts months since year 0, so months compare as plain ints; March 2024 (MONTH
        // 2) gives 2024*12+2 = 24290, and December 2023 gives 24287, one less than January 2024.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // createTime is in seconds, while Calendar takes milliseconds.
        calendar.setTimeInMillis(point.getCreateTime() * 1000L);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    private void groupByMonth() {
        groups.clear();
        List<CollectCenterBean> month = null;
        int lastKey = -1;
        for (CollectCenterBean point : points) {
            int key = monthKey(point);
            // A new group starts on the first point and at each change of month, so a month gets
            // one group only when its points sit next to each other, as they do in a list sorted
            // by time.
            if (month == null || key != lastKey) {
                month = new ArrayList<CollectCenterBean>();
                groups.add(month);
                lastKey = key;
            }
            month.add(point);
        }
    }

    private String monthTitle(int groupPosition) {
        // A group's title comes from its first point, since all its points share one month.
        long millis = groups.get(groupPosition).get(0).getCreateTime() * 1000L;
        Calendar current = Calendar.getInstance(Locale.CHINA);
        current.setTimeInMillis(DateFormatter.currentTimeMillis());
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(millis);
        // Points from another year get year and month; in the current year, the current month gets
        // its own label and any other month gets its number, e.g. MONTH 4 shows "5月".
        if (calendar.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
            return DateFormatter.formatYearMonth(millis);
        }
        int month = calendar.get(Calendar.MONTH);
        return current.get(Calendar.MONTH) == month ? "本月" : (month + 1) + "月";
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // A position outside the groups, such as when the list is empty, gets state 0.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        // The last child of a group gets state 2.
        if (childPosition >= 0 && childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        // A group's own row gets state 0 when the group is collapsed; any other row of a valid
        // group gets 1.
        if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        return 1;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // The header is left as it is when the list asks for a position outside the groups.
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            ((TextView) header.findViewById(R.id.collect_feed_group_item_month_tv))
                    .setText(monthTitle(groupPosition));
        }
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.get(groupPosition, 0);
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        // The state is kept first, so a listener that reads getGroupState sees the new value.
        groupStates.put(groupPosition, state);
        if (onChangeListener != null) {
            onChangeListener.onChanged(listView, groupPosition, state);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when regrouping; hasStableIds reports this.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The group row layout is inflated only when no recycled view is given.
            convertView = inflater.inflate(R.layout.collect_list_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.collect_feed_group_item_month_tv))
                .setText(monthTitle(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_center_item, parent, false);
            // The adapter is the click listener for every child row, so it is set once when the
            // row is inflated, and a recycled row keeps it.
            convertView.setOnClickListener(this);
        }
        CollectCenterBean point = groups.get(groupPosition).get(childPosition);
        // The tag, keyed by the layout id, carries the row's point to onClick.
        convertView.setTag(R.layout.test_center_item, point);
        ((TextView) convertView.findViewById(R.id.test_center_subject)).setText(point.getSubject());
        ((TextView) convertView.findViewById(R.id.test_center_title)).setText(point.getPointName());
        ((TextView) convertView.findViewById(R.id.test_center_import)).setText(point.isImportant()
                ? "重要考点" : DateFormatter.formatDate(activity, point.getCreateTime() * 1000L));
        convertView.findViewById(R.id.single_highlight)
                .setVisibility(point.isStar() ? View.VISIBLE : View.GONE);
        // The line under a row is shown only under the last point of a month.
        convertView.findViewById(R.id.skin_single_line1)
                .setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object point = v.getTag(R.layout.test_center_item);
        // Fast repeat taps, rows without a point and hosts that can't open pages are ignored.
        if (ClickUtils.isFastClick() || !(point instanceof CollectCenterBean)
                || !(activity instanceof CorePageActivity)) {
            return;
        }
        Bundle args = new Bundle();
        // The subject is read from CollectListFragment's static field at the moment of the tap.
        args.putInt("subject", CollectListFragment.selectedSubject);
        // The index is in the flat points list, not within the month: the second point of the
        // second month, after a first month of 3 points, gives 4.
        args.putInt("position_item", points.indexOf(point));
        ((CorePageActivity) activity).openPage("CollectCenterDetailFragment", args, CoreAnim.slide, true);
    }
}
