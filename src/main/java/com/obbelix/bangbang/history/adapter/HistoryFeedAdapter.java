/*
 * Shows history feeds in an expandable list, one group per calendar month. The constructor and
 * refresh(true) split the feed list, in its given order, into MonthItem groups. Each group header
 * and the pinned header get a month title relative to the current time, and each row binds one
 * feed with a layout chosen by its type. Taps on a row's cover or knowledge-point label are posted
 * as EventBus events rather than handled here.
 */
package com.obbelix.bangbang.history.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.history.model.CollectCenterEvent;
import com.obbelix.bangbang.history.model.MonthItem;
import com.obbelix.bangbang.history.model.ShowImageEvent;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The history rows (searches and live sessions) grouped by month, newest first as the list is
 * ordered; the month header stays pinned over the list.
 */
public class HistoryFeedAdapter extends BaseExpandableListAdapter implements View.OnClickListener,
        FlowExpandableListView.FlowGroupAdapter {

    /** Tag key under which each row view holds its feed. */
    public static final int TAG_FEED = R.layout.collect_list_child_item;

    /**
     * The application context is kept, so the adapter does not hold on to the caller's context;
     * views are inflated and resources read with it.
     */
    private final Context context;
    /**
     * The caller's list itself is stored, so after changing it the owner must call refresh(true)
     * for the groups to follow.
     */
    private final List<BaseFeed> feeds;
    private final ExpandableListView listView;
    private final LayoutInflater inflater;
    private final List<MonthItem> groups = new ArrayList<MonthItem>();
    /**
     * State stored per group position through setGroupState; a position never set reads as 0.
     */
    private final SparseIntArray groupStates = new SparseIntArray();

    public HistoryFeedAdapter(Context context, List<BaseFeed> feeds, ExpandableListView listView) {
        this.context = context.getApplicationContext();
        this.feeds = feeds;
        this.listView = listView;
        this.inflater = LayoutInflater.from(this.context);
        groupByMonth();
    }

    /** Redraws the rows; with regroup the month groups are first rebuilt from the feed list. */
    public void refresh(boolean regroup) {
        if (regroup) {
            groupByMonth();
        }
        notifyDataSetChanged();
    }

    /**
     * Only consecutive feeds are grouped: a new group starts whenever a feed's year and month
     * differ from the previous feed's, so the list must already be ordered by time for each month
     * to appear once.
     */
    private void groupByMonth() {
        groups.clear();
        int lastKey = -1;
        List<BaseFeed> month = null;
        for (BaseFeed feed : feeds) {
            long millis = seconds(feed) * 1000L;
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(millis);
            // One number per year and month, year * 12 + zero-based month: Calendar.MONTH 3
            // (April) of year Y gives Y * 12 + 3. December, Y * 12 + 11, and the next January, (Y
            // + 1) * 12, still differ.
            int key = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            if (month == null || key != lastKey) {
                month = new ArrayList<BaseFeed>();
                // The group keeps the month and time of its first feed, which monthTitle reads
                // later.
                groups.add(new MonthItem(calendar.get(Calendar.MONTH), millis, month));
                lastKey = key;
            }
            month.add(feed);
        }
    }

    /**
     * createTime is read as seconds in a decimal string; a value that does not parse, null
     * included, counts as 0, so such a feed is dated and grouped at the epoch.
     */
    private static long seconds(BaseFeed feed) {
        try {
            return Long.parseLong(feed.getCreateTime());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The best answer of a search row, whose knowledge point the row shows; null for others. */
    private static FeedAnswer firstAnswer(BaseFeed feed) {
        if (feed instanceof FeedDetail) {
            List<FeedAnswer> answers = ((FeedDetail) feed).getAnswers();
            if (answers != null && !answers.isEmpty()) {
                return answers.get(0);
            }
        }
        return null;
    }

    private String monthTitle(int groupPosition) {
        MonthItem item = groups.get(groupPosition);
        // Titles follow DateFormatter's clock: another year shows year and month through
        // formatYearMonth, the current month shows "本月", and any other month of this year its
        // one-based number followed by "月", so MONTH 0 shows "1月".
        Calendar current = Calendar.getInstance(Locale.CHINA);
        current.setTimeInMillis(DateFormatter.currentTimeMillis());
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(item.getCreateTime());
        if (calendar.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
            return DateFormatter.formatYearMonth(item.getCreateTime());
        }
        return current.get(Calendar.MONTH) == item.getMonth() ? "本月" : (item.getMonth() + 1) + "月";
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Returns 0 for a position outside the groups or for the header of a collapsed group
        // (childPosition -1), 2 when the position is the last row of its group, and 1 otherwise.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        if (childPosition >= 0 && childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        return 1;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // The pinned header gets the same title as the group row; out-of-range positions leave it
        // as it is.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return;
        }
        ((TextView) header.findViewById(R.id.collect_feed_group_item_month_tv))
                .setText(monthTitle(groupPosition));
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.get(groupPosition, 0);
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        groupStates.put(groupPosition, state);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position out of range counts as an empty group instead of throwing.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        return groups.get(groupPosition).getCollectList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getCollectList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever the groups are rebuilt, so they are
        // reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_list_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.collect_feed_group_item_month_tv))
                .setText(monthTitle(groupPosition));
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Two row layouts, live and other; getChildType keeps them apart, so a recycled row always
        // has the layout of its feed's type.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return ((BaseFeed) getChild(groupPosition, childPosition)).getType() == BaseFeed.TYPE_LIVE_FEED ? 1 : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        BaseFeed feed = (BaseFeed) getChild(groupPosition, childPosition);
        // The layout and click listeners are set only when a row is first inflated; everything
        // below is rebound on each call because a recycled row still holds the last feed's values.
        if (convertView == null) {
            int layout = feed.getType() == BaseFeed.TYPE_LIVE_FEED
                    ? R.layout.collect_live_list_child_item : R.layout.collect_list_child_item;
            convertView = inflater.inflate(layout, parent, false);
            convertView.findViewById(R.id.collect_single_iv).setOnClickListener(this);
            convertView.findViewById(R.id.collect_feed_item_status_tv).setOnClickListener(this);
        }
        convertView.setTag(TAG_FEED, feed);
        // Only the last row of a group shows the full-width bottom line; the others show the short
        // one.
        convertView.findViewById(R.id.history_feed_item_bottom_line_v)
                .setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.history_feed_item_bottom_short_line_v)
                .setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.collect_single_highlight_iv).setVisibility(View.GONE);

        TextView subjectView = (TextView) convertView.findViewById(R.id.single_subject_title);
        subjectView.setText(feed.getSubjectName());
        // getSubjectColor is used as a color resource id.
        subjectView.setTextColor(context.getResources().getColor(feed.getSubjectColor()));
        ((TextView) convertView.findViewById(R.id.collect_single_date_tv))
                .setText(DateFormatter.formatDate(context, seconds(feed) * 1000L));

        ImageView coverView = (ImageView) convertView.findViewById(R.id.collect_single_iv);
        String url = feed.getImagePath();
        // The cover keeps its URL under its own id, so onClick shows this row's image and not one
        // from an earlier binding.
        coverView.setTag(R.id.collect_single_iv, url);
        ImageLoader.getInstance(context).displayImage(url, coverView);

        // A search row that found a knowledge point shows it, and a tap opens that point.
        TextView statusView = (TextView) convertView.findViewById(R.id.collect_feed_item_status_tv);
        FeedAnswer answer = firstAnswer(feed);
        String pointName = answer != null ? answer.getPointName() : null;
        if (StringUtils.isNotEmpty(pointName)) {
            statusView.setText("#" + pointName + "#");
            statusView.setTag(R.id.collect_feed_item_status_tv, feed);
        } else {
            statusView.setText(feed.getStatusText());
            // The tag is cleared, so a recycled row that once showed a knowledge point cannot open
            // the old feed; the label is clickable only while a point name is shown.
            statusView.setTag(R.id.collect_feed_item_status_tv, null);
        }
        statusView.setClickable(StringUtils.isNotEmpty(pointName));
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Taps for which ClickUtils.isFastClick reports true are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.collect_single_iv) {
            String url = (String) view.getTag(R.id.collect_single_iv);
            // A null URL tag posts nothing.
            if (url != null) {
                EventBus.getDefault().post(new ShowImageEvent(
                        ImageArgUtils.createImageArg(context, url, view, false)));
            }
        } else if (view.getId() == R.id.collect_feed_item_status_tv) {
            Object feed = view.getTag(R.id.collect_feed_item_status_tv);
            // The answer is read again from the tagged feed; a label tagged null, as on rows
            // without a point, posts nothing.
            FeedAnswer answer = feed instanceof BaseFeed ? firstAnswer((BaseFeed) feed) : null;
            if (answer != null) {
                CollectCenterBean bean = new CollectCenterBean();
                bean.setSubject(answer.getPointSubjectName());
                bean.setPointName(answer.getPointName());
                EventBus.getDefault().post(new CollectCenterEvent(bean));
            }
        }
    }
}
