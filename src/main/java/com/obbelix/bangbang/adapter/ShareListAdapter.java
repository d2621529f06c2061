/*
 * Splits the flat share list into runs of shares from the same calendar day and serves them to a
 * FlowExpandableListView, one group per day with a day and count header and one child row per
 * share. The caller sets the list, tab, domain and theme, then calls refresh(true) to rebuild the
 * day groups; refresh(false) only redraws. The FlowGroupAdapter methods give the list its header
 * state and a per-group state, and configureHeader binds the pinned header the same way as a group
 * row. Row taps reach onClick, which reads the share from the row's tag.
 */
package com.obbelix.bangbang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.feed.ShareAutoDetailActivity;
import com.obbelix.bangbang.activity.feed.ShareSocialDetailActivity;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.model.Share;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The homework radar's list: the classmates' shares of the tab on screen (1 their shared answers,
 * 0 their requests for help) grouped by day under a pinned day header; a share opens its detail,
 * and a tap also closes the subject dock (the screen's message 2).
 */
public class ShareListAdapter extends BaseExpandableListAdapter implements
        FlowExpandableListView.FlowGroupAdapter, View.OnClickListener {

    private final Activity activity;
    private final FlowExpandableListView listView;
    private final Handler uiHandler;
    private final LayoutInflater inflater;
    /**
     * Day groups built by groupByDay; each inner list holds one day's shares in the order they
     * appear in shares, and groupByDay never adds an empty group.
     */
    private final List<List<Share>> groups = new ArrayList<List<Share>>();
    /**
     * Per-group state stored by group position for the FlowGroupAdapter; a position never set
     * reads as 1.
     */
    private final SparseIntArray groupStates = new SparseIntArray();
    /**
     * Held by reference; changes to it show up in the groups only after refresh(true).
     */
    private List<Share> shares;
    private HashMap<String, Object> themeValues = new HashMap<String, Object>();
    private String domain;
    /**
     * 1 selects the liked count and the auto detail page; any other value selects the comment
     * count and the social detail page.
     */
    private int tab;

    public ShareListAdapter(Activity activity, List<Share> shares, FlowExpandableListView listView,
            Handler uiHandler) {
        this.activity = activity;
        this.shares = shares;
        this.listView = listView;
        this.uiHandler = uiHandler;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setThemeValues(HashMap<String, Object> themeValues) {
        this.themeValues = themeValues;
    }

    /** The host that the shares' picture paths are on. */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setShares(List<Share> shares) {
        // Only swaps the list; the groups stay as they were until refresh(true).
        this.shares = shares;
    }

    public void refresh(boolean regroup) {
        refresh(regroup, false);
    }

    /**
     * Redraws the list, every day open; with regroup the days are first rebuilt, and once a load
     * has ended (loadedMore) its pull ends too.
     */
    public void refresh(boolean regroup, boolean loadedMore) {
        if (regroup) {
            // Regrouping before notifyDataSetChanged lets the list read the new group counts when
            // it redraws.
            groupByDay();
        }
        notifyDataSetChanged();
        // Every group is expanded again after each refresh, so every day shows its shares and a
        // group collapsed earlier does not stay collapsed.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        // Here the list view must sit directly inside a PullToRefreshFlowExpandableListView, or
        // the cast of its parent throws ClassCastException.
        if (loadedMore) {
            ((PullToRefreshFlowExpandableListView) listView.getParent()).onLoadComplete();
        }
    }

    /**
     * Maps a creation time in seconds to a number unique per calendar day in the China locale's
     * calendar: year times 400 plus day of year. Day of year is at most 366, below 400, so day 45
     * of year Y gives Y*400+45 and no day of one year can equal a day of another.
     */
    private static int dayKey(Share share) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(share.getCreateTime() * 1000L);
        return calendar.get(Calendar.YEAR) * 400 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A new group starts whenever the day key differs from the previous share's, so grouping
     * relies on shares being ordered by time: days A, A, B, A give three groups, A(2), B(1) and
     * A(1). An empty list leaves no groups.
     */
    private void groupByDay() {
        groups.clear();
        List<Share> day = null;
        int lastKey = -1;
        for (Share share : shares) {
            int key = dayKey(share);
            // day == null covers the first share, which has no earlier key to compare with.
            if (day == null || key != lastKey) {
                day = new ArrayList<Share>();
                groups.add(day);
                lastKey = key;
            }
            day.add(share);
        }
    }

    private void bindDay(View view, int groupPosition) {
        // The label comes from the group's first share and the count from its size; groups are
        // never empty, so get(0) exists.
        List<Share> day = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.skin_day)).setText(
                DateFormatter.formatDate(activity, day.get(0).getCreateTime() * 1000L));
        ((TextView) view.findViewById(R.id.skin_count)).setText(day.size() + "条");
    }

    private void applyColor(TextView view, String name) {
        Object color = themeValues.get(name);
        // A value that is not an Integer, or is 0, leaves the layout's color in place.
        if (color instanceof Integer && (Integer) color != 0) {
            view.setTextColor((Integer) color);
        }
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Returns 0 for a group position outside the groups, 2 when the child is the last of its
        // group, and 1 for any other child or for a negative childPosition.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        // childPosition >= 0 keeps negative child positions out of the last-child case; in a group
        // of 3 only childPosition 2 returns 2.
        if (childPosition >= 0 && childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // The header is bound only for a valid group; for an out-of-range position it keeps its
        // last text.
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            bindDay(header, groupPosition);
        }
    }

    @Override
    public int getGroupState(int groupPosition) {
        // 1 is returned for any group that setGroupState has not stored.
        return groupStates.get(groupPosition, 1);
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
        return groupPosition < 0 || groupPosition >= groups.size() ? 0 : groups.get(groupPosition).size();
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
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
            convertView = inflater.inflate(R.layout.view_share_group_item, parent, false);
        }
        bindDay(convertView, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_share_child_item, parent, false);
            // The listener is set once, at inflation; recycled rows keep it and get their current
            // share through the tag.
            convertView.setOnClickListener(this);
        }
        Share share = groups.get(groupPosition).get(childPosition);
        // Rewritten on every bind, so onClick opens the share this row shows now.
        convertView.setTag(R.layout.view_share_child_item, share);
        Object itemBackground = themeValues.get("item_bg_normal");
        // item_bg_normal is applied only when it is a non-zero Integer.
        if (itemBackground instanceof Integer && (Integer) itemBackground != 0) {
            convertView.setBackgroundColor((Integer) itemBackground);
        }
        TextView name = (TextView) convertView.findViewById(R.id.share_item_name);
        name.setText(share.getNickName());
        applyColor(name, "te_text_title");
        TextView text = (TextView) convertView.findViewById(R.id.share_item_text);
        // A share with no text shows its question instead.
        text.setText(StringUtils.isNotEmpty(share.getText()) ? share.getText() : share.getQuestion());
        applyColor(text, "te_text_title");
        ((TextView) convertView.findViewById(R.id.share_item_subject)).setText(
                AppUrls.getSubjectName(share.getSubject(), false));
        TextView time = (TextView) convertView.findViewById(R.id.share_item_time);
        time.setText(DateFormatter.formatDateTime(activity, share.getCreateTime() * 1000L));
        applyColor(time, "te_text_segment");
        TextView count = (TextView) convertView.findViewById(R.id.share_item_count);
        // Tab 1 counts likes; any other tab counts comments.
        count.setText(tab == 1 ? "赞 " + share.getLikedCount() : "评论 " + share.getCommentCount());
        applyColor(count, "te_text_segment");
        RequestManager images = RequestManager.getInstance(activity);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.share_item_avatar);
        // A user without an avatar shows the default head.
        if (StringUtils.isEmpty(share.getAvatar())) {
            avatar.setImageResource(R.drawable.comm_default_head);
        } else {
            images.loadImage(avatar, share.getAvatar(), R.drawable.comm_default_head, R.drawable.comm_default_head);
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.share_item_img);
        if (StringUtils.isNotEmpty(share.getImg())) {
            picture.setVisibility(View.VISIBLE);
            // The picture path goes through imageUrl, so a relative path gets the domain in front.
            images.loadImage(picture, imageUrl(share.getImg()));
        } else {
            picture.setVisibility(View.GONE);
        }
        return convertView;
    }

    private String imageUrl(String img) {
        // An address starting with http is used as is; otherwise the domain is put in front,
        // unless the domain is null or empty, when the path comes back unchanged. With domain D
        // and path p/x.jpg the result is D followed directly by p/x.jpg, with no slash added
        // between them.
        return img.startsWith("http") || StringUtils.isEmpty(domain) ? img : domain + img;
    }

    @Override
    public void onClick(View v) {
        // Message 2 is sent on every tap, before the tag is checked, so the dock closes even on a
        // row without a share.
        uiHandler.sendEmptyMessage(2);
        Object share = v.getTag(R.layout.view_share_child_item);
        if (share instanceof Share) {
            // The share goes into the intent as the extra share_bean; tab 1 opens
            // ShareAutoDetailActivity, any other tab ShareSocialDetailActivity.
            Intent intent = new Intent(activity, tab == 1 ? ShareAutoDetailActivity.class
                    : ShareSocialDetailActivity.class);
            intent.putExtra("share_bean", (Share) share);
            activity.startActivity(intent);
        }
    }
}
