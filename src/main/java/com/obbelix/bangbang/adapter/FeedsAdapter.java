/*
 * Displays a flat list of feed entries as an expandable list, where each group is a run of
 * consecutive feeds that share a calendar month and each child is one feed row. groupByMonth turns
 * the shared feeds list into MonthItem groups, and every count, group and child lookup reads from
 * that derived list. Groups stay empty until refreshData(true) is called, because the constructor
 * does not group. The pinned month header of FlowExpandableListView is driven through
 * getHeaderState and configureHeader, with group states kept per position. Skin colors and
 * drawables come from applySkin, and taps on a feed image are forwarded to the handler as message
 * 1.
 */
package com.obbelix.bangbang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.util.BitmapUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BaseFeed;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.utils.ImageUrlUtils;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.views.RoundAvatarImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedsAdapter extends BaseExpandableListAdapter implements View.OnClickListener, FlowExpandableListView.FlowGroupAdapter {
    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    private Animation expandAnimation;
    private Animation collapseAnimation;
    /**
     * Holds the caller's list object itself, so refreshData(true) regroups whatever that list
     * contains at the time of the call.
     */
    private List<BaseFeed> feeds;
    /**
     * Holds one entry per run of same-month feeds. Every group position used by the adapter and by
     * the header callbacks is an index into this list.
     */
    private ArrayList<MonthItem> monthItems = new ArrayList<MonthItem>();
    /**
     * Holds the per-group state ints handed over by the list view through setGroupState. A
     * position with no entry reads as 0.
     */
    private Map<Integer, Integer> groupStates = new HashMap<Integer, Integer>();

    private FlowExpandableListView listView;

    /**
     * Holds positions, as strings, of groups whose arrow was last drawn expanded. getGroupView
     * compares it with isExpanded to decide whether to animate the arrow.
     */
    private ArrayList<String> expandedGroups = new ArrayList<String>();

    public FeedsAdapter(Context context, List<BaseFeed> collectList, Handler handler, FlowExpandableListView listView) {
        this.context = context;
        this.handler = handler;
        feeds = collectList;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        // 箭头展开动画
        expandAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Both rotations pivot on the arrow's own center. fillAfter keeps the end angle after the
        // 300 ms run, so the arrow stays turned until the next animation or clearAnimation.
        expandAnimation.setDuration(300);
        expandAnimation.setFillAfter(true);
        // 箭头收缩动画
        collapseAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setDuration(300);
        collapseAnimation.setFillAfter(true);
    }

    /**
     * Feeds are assumed to be ordered already, since only neighbours are compared. A new group
     * starts whenever a feed's month number differs from the previous feed's. For example, months
     * 2, 2, 1 give groups [0,1] and [2], while 2, 1, 2 give three groups.
     */
    private void groupByMonth(List<BaseFeed> collects) {
        monthItems.clear();
        List<BaseFeed> collectList = new ArrayList<BaseFeed>();
        int monthIndex = -1;// 记录当前月份

        for (BaseFeed collect : collects) {
            long time = 0;
            try {
                // The stored time is in seconds and is scaled to milliseconds. If parsing fails,
                // time stays 0 and the feed is grouped under the epoch's month.
                time = Long.parseLong(collect.getCreateTime()) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(time);
            // Calendar.MONTH is zero-based, so 0 is January, and the labels add 1 for display.
            int month = calendar.get(Calendar.MONTH);

            if (month != monthIndex) {
                // 当前项目月份变化月份使用时间为该月第一条记录的时间
                if (monthIndex == -1) {
                    // The MonthItem takes the list before the first feed is added. Because it is
                    // the same object, the added feed still appears in the group.
                    monthItems.add(new MonthItem(month, time, collectList));
                    collectList.add(collect);
                    monthIndex = month;
                } else if (collectList.size() > 0) {
                    // A fresh list is required here because the previous MonthItem keeps a
                    // reference to the old one. Adding to the old list would merge the two months.
                    collectList = new ArrayList<BaseFeed>();
                    monthItems.add(new MonthItem(month, time, collectList));
                    collectList.add(collect);
                    monthIndex = month;
                }
            } else {
                // 当前项目月份未变化，与前面作为同一项目处理
                collectList.add(collect);
            }
        }
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.containsKey(groupPosition) ? groupStates.get(groupPosition) : 0;
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // For a group with 5 children this is 4, and childPosition 4 yields state 2. For an empty
        // group it is -1, and the childPosition >= 0 check keeps that from matching.
        int lastChildPosition = getChildrenCount(groupPosition) - 1;
        if (monthItems == null || monthItems.size() == 0) {
            return 0;// 头部不显示
        } else if (groupPosition != -1 && childPosition >= 0 && childPosition == lastChildPosition) {
            return 2;// 头部显示并上推下一个头部
        } else if ((childPosition != -1 || listView.isGroupExpanded(groupPosition)) && groupPosition != -1) {
            return 1;// 头部显示但不上推下一个头部
        } else {
            return 0;// 头部不显示
        }
    }

    @Override
    public void configureHeader(View header, final int groupPosition, int childPosition, int alpha) {
        // The header can be asked about -1 or a stale position after a regroup. Those calls are
        // ignored.
        if (groupPosition == -1 || groupPosition >= monthItems.size())
            return;
        MonthItem item = monthItems.get(groupPosition);
        TextView dateTextView = (TextView) header.findViewById(R.id.skin_feed_group_item_month);
        ImageView indicator = (ImageView) header.findViewById(R.id.skin_feed_group_item_arrow);

        Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
        currentCalendar.setTimeInMillis(TimeUtils.getCurrentTime());
        Calendar itemCalendar = Calendar.getInstance(Locale.CHINA);
        itemCalendar.setTimeInMillis(item.getCreateTime());

        // Labels follow three cases: the current month of this year, another month of this year as
        // (month+1) plus the suffix, or a year-month string for other years. For example, a group
        // with month 4 in this year, viewed in a different month, shows "5月".
        if (itemCalendar != null && itemCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            int monthIndex = item.getMonth();
            if (currentCalendar.get(Calendar.MONTH) == monthIndex) {
                dateTextView.setText("本月");
            } else {
                dateTextView.setText((monthIndex + 1) + "月");
            }
        } else {
            dateTextView.setText(TimeUtils.formatYearMonth(context, monthItems.get(groupPosition).getCreateTime()));
        }
        // Keeps the pinned header's arrow in step with the group it currently stands for.
        indicator.setSelected(listView.isGroupExpanded(groupPosition));
    }

    /**
     * Unknown attribute names are skipped, and a null list changes nothing. Drawables and colors
     * that do not resolve keep their previous values.
     */
    public void applySkin(List<SkinAttr> attrs) {
        if (attrs != null) {
            SkinManager skinManager = SkinManager.getInstance(context);
            for (SkinAttr attr : attrs) {
                if ("listSelector".equals(attr.name)) {
                    Drawable d = skinManager.getDrawable(attr.value);
                    if (d != null) {
                        // The ConstantState is stored, not the drawable. getChildView and
                        // getGroupView then call newDrawable so each row gets its own instance.
                        listSelectorState = d.getConstantState();
                    }
                } else if ("groupArrow".equals(attr.name)) {
                    Drawable d = skinManager.getDrawable(attr.value);
                    if (d != null) {
                        groupArrowState = d.getConstantState();
                    }
                } else if ("img_border".equals(attr.name)) {
                    // This single drawable object is set as the background of every child's image
                    // layout.
                    imgBorder = skinManager.getDrawable(attr.value);
                } else if ("statusText".equals(attr.name)) {
                    statusTextColor = skinManager.getColor(attr.value);
                } else if ("dataText".equals(attr.name)) {
                    dataTextColor = skinManager.getColor(attr.value);
                } else if ("groupTitle".equals(attr.name)) {
                    groupTitleColor = skinManager.getColor(attr.value);
                } else if ("groupBg".equals(attr.name)) {
                    groupBgColor = skinManager.getColor(attr.value);
                } else if ("lineColor".equals(attr.name)) {
                    lineColor = skinManager.getColor(attr.value);
                }
            }
            // Rebinds the visible rows. Note that group background, title color, divider colors
            // and image border color are applied only when a row is inflated.
            notifyDataSetChanged();
        }
    }

    /**
     * Pass true after the feeds list changes in content or order. Pass false when only the look of
     * rows must be redrawn.
     */
    public void refreshData(boolean bGroup) {
        if (bGroup) {
            groupByMonth(feeds);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        groupStates.put(groupPosition, state);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the child position is past the end of the group. An out-of-range group
        // position throws from getGroup.
        Object rs = null;
        MonthItem item = (MonthItem) getGroup(groupPosition);
        if (item != null) {
            List<BaseFeed> collectList = item.getCollectList();
            if (collectList != null && collectList.size() > childPosition) {
                rs = collectList.get(childPosition);
            }
        }
        return rs;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder holder = null;
        // Subviews are looked up once per inflated row and cached in the holder. Recycled rows
        // reuse them through the view tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            // Inflating with a null parent means the root layout params of the row layout are not
            // applied.
            convertView = inflater.inflate(R.layout.view_feed_child_item, null);
            View subChildView = convertView.findViewById(R.id.skin_feed_item_img_layout);
            RoundAvatarImageView subjectImage = (RoundAvatarImageView) convertView
                    .findViewById(R.id.skin_feed_item_img);
            TextView subjectText = (TextView) convertView.findViewById(R.id.feed_item_subject_text);
            TextView statusTextVeiw = (TextView) convertView.findViewById(R.id.skin_feed_item_status_text);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.skin_feed_item_date);
            View deleteView = convertView.findViewById(R.id.skin_feed_item_img_x);
            View lineView = convertView.findViewById(R.id.skin_feed_item_line);

            // Runs only on inflation, so a recycled row keeps the line color it was created with.
            subjectImage.setBorderColor(lineColor);
            holder.imageLayout = subChildView;
            holder.image = subjectImage;
            holder.subjectText = subjectText;
            holder.statusText = statusTextVeiw;
            holder.dateText = dateTextView;
            holder.deleteView = deleteView;
            holder.lineView = lineView;
            subjectImage.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Reads the list directly, so an invalid position throws here instead of returning null as
        // getChild does.
        BaseFeed collect = (BaseFeed) monthItems.get(groupPosition).getCollectList().get(childPosition);

        if (listSelectorState != null) {
            convertView.setBackgroundDrawable(listSelectorState.newDrawable());
        }
        if (imgBorder != null)
            holder.imageLayout.setBackgroundDrawable(imgBorder);
        // Stores the feed under the layout id as key, which leaves the holder in the untagged
        // slot.
        convertView.setTag(R.layout.view_feed_child_item, collect);
        // A feed with no fid shows a placeholder, hides the X view, and clears the image tag.
        if (StringUtils.isEmpty(collect.getFid())) {
            holder.image.setGreyLayerEnabled(false);
            holder.image.setImageResource(R.drawable.skin_feed_history_image);
            // With a null tag, onClick does nothing, so placeholder images cannot be opened.
            holder.image.setTag(holder.image.getId(), null);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.image.setGreyLayerEnabled(true);
            holder.image.setTag(holder.image.getId(), collect.getFid());
            if (StringUtils.isLocalPath(collect.getFid())) {// 显示本地图片
                // Decodes the file scaled to about 100 by 100. If decoding returns null, the image
                // is left unchanged.
                Bitmap bitmap = BitmapUtils.decodeFile(collect.getFid(), 100f, 100f);
                if (bitmap != null) {
                    holder.image.setImageBitmap(bitmap);
                }
            } else {
                String imageUrl = ImageUrlUtils.getImageUrl(collect.getFid());
                RequestManager.getInstance(context).loadImage(holder.image, imageUrl, RequestManager.DEFAULT_OPTIONS);

            }
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        // The value "subject_unknow" hides the subject label. Any other subject shows the feed's
        // link text.
        if (collect.getSubject().equals("subject_unknow")) {
            holder.subjectText.setVisibility(View.GONE);
        } else {
            holder.subjectText.setVisibility(View.VISIBLE);
            holder.subjectText.setText(collect.getLink());
            // getFeedType is passed to Resources.getColor, so it must be a color resource id.
            holder.subjectText.setTextColor(context.getResources().getColor(collect.getFeedType()));// 设置提问标签颜色
        }

        holder.statusText.setText(collect.getDescription());
        holder.statusText.setTextColor(statusTextColor);// 设置状态字体颜色

        // Only all-digit seconds are formatted. For example, "1500000000" becomes 1500000000000
        // ms; anything else shows empty text.
        if (StringUtils.isNumeric(collect.getCreateTime())) {// 判断是否是时间戳
            long timestamp = Long.parseLong(collect.getCreateTime());
            holder.dateText.setText(TimeUtils.formatTime(context, timestamp * 1000));
        } else {
            holder.dateText.setText("");
        }
        holder.dateText.setTextColor(dataTextColor);
        holder.lineView.setBackgroundColor(lineColor);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 rather than throwing for -1 or a position beyond the groups, because
        // getHeaderState relies on this.
        if (groupPosition == -1 || groupPosition >= monthItems.size())
            return 0;
        else {
            MonthItem item = monthItems.get(groupPosition);
            if (item == null || item.getCollectList() == null) {
                return 0;
            } else {
                return monthItems.get(groupPosition).getCollectList().size();
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // ArrayList.get throws for a position outside the groups.
        return monthItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return monthItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change whenever refreshData regroups the feeds.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = null;
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            v = inflater.inflate(R.layout.view_feeds_group_item, null);
            TextView textView = (TextView) v.findViewById(R.id.skin_feed_group_item_month);
            ImageView indicator = (ImageView) v.findViewById(R.id.skin_feed_group_item_arrow);
            View viewTop = v.findViewById(R.id.skin_feed_group_item_top_line);
            View viewBottom = v.findViewById(R.id.skin_feed_group_item_bottom_line);
            viewTop.setBackgroundColor(lineColor);
            viewBottom.setBackgroundColor(lineColor);
            // Colors are applied only when a row is inflated. Rows recycled after applySkin keep
            // the old colors.
            v.setBackgroundColor(groupBgColor);
            textView.setTextColor(groupTitleColor);

            if (groupArrowState != null) {
                indicator.setImageDrawable(groupArrowState.newDrawable());
            }
            holder.monthText = textView;
            holder.arrow = indicator;
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (GroupViewHolder) v.getTag();
        }
        TextView dateTextView = holder.monthText;
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
        currentCalendar.setTimeInMillis(TimeUtils.getCurrentTime());
        Calendar itemCalendar = Calendar.getInstance(Locale.CHINA);
        itemCalendar.setTimeInMillis(monthItems.get(groupPosition).getCreateTime());

        if (itemCalendar != null && itemCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            int monthIndex = monthItems.get(groupPosition).getMonth();
            if (currentCalendar.get(Calendar.MONTH) == monthIndex) {
                dateTextView.setText("本月");
            } else {
                dateTextView.setText((monthIndex + 1) + "月");
            }
        } else {
            dateTextView.setText(TimeUtils.formatYearMonth(context, monthItems.get(groupPosition).getCreateTime()));
        }

        ImageView imageView = holder.arrow;
        // A recycled row may still carry another group's rotation. It is cleared and reset to
        // unselected before the state is decided.
        imageView.clearAnimation();
        imageView.setSelected(false);
        // Stored as a String so remove(groupId) removes by value. A boxed int here would call
        // remove(int), which removes by index.
        String groupId = String.valueOf(groupPosition);
        // When group 0 is expanded, "0" is added and the expand rotation plays. Later redraws
        // while it stays expanded take the last branch and only set selected. Collapsing removes
        // "0" and plays the reverse rotation.
        if (!isExpanded && expandedGroups.contains(groupId)) {
            expandedGroups.remove(groupId);
            imageView.startAnimation(collapseAnimation);
        } else if (isExpanded && !expandedGroups.contains(groupId)) {
            expandedGroups.add(groupId);
            imageView.startAnimation(expandAnimation);
        } else {
            imageView.setSelected(isExpanded);
        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions and regrouping can move a month to a different position.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the subject image registers this listener, in getChildView.
        switch (v.getId()) {
            case R.id.skin_feed_item_img:
                String path = (String) v.getTag(v.getId());
                if (path != null) {
                    // The context must be an Activity. Any other Context throws ClassCastException
                    // on the first image tap.
                    ImageArg arg = AppUrls.createImageArg((Activity) context, path, v, false);
                    // The receiving handler gets message 1 carrying the ImageArg in obj.
                    Message msg = handler.obtainMessage(1);
                    msg.obj = arg;
                    handler.sendMessage(msg);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Caches the month label and arrow of a group row so rebinding skips findViewById.
     */
    private class GroupViewHolder {
        TextView monthText;// 月份
        ImageView arrow;// Arrow
    }

    /**
     * Caches a child row's subviews. The image view also carries the feed's fid as a tag under its
     * own id.
     */
    private class ChildViewHolder {
        View imageLayout;// 图片
        RoundAvatarImageView image;// 图片
        TextView subjectText;// 提问相关
        TextView statusText;// 状态
        TextView dateText;// 时间戳
        View deleteView;// X
        View lineView;
    }

    /**
     * Represents one month group built by groupByMonth.
     */
    public static class MonthItem implements Serializable {
        private static final long serialVersionUID = 1712151566216569812L;
        /**
         * This is a zero-based Calendar.MONTH value.
         */
        private int month;
        /**
         * Holds the time, in milliseconds, of the first feed in the run. It is used to decide the
         * year for the label.
         */
        private long createTime;
        /**
         * Holds the same list that groupByMonth keeps appending to while building this group.
         */
        private List<BaseFeed> collectList;

        /**
         * The createTime parameter is boxed, so passing null throws NullPointerException on
         * unboxing.
         */
        public MonthItem(int month, Long createTime, List<BaseFeed> collectList) {
            this.month = month;
            this.createTime = createTime;
            this.collectList = collectList;
        }

        public int getMonth() {
            return month;
        }

        public List<BaseFeed> getCollectList() {
            return collectList;
        }

        public long getCreateTime() {
            return createTime;
        }
    }

    /**
     * Skin values set by applySkin. Until then the drawables are null and are skipped.
     */
    private Drawable imgBorder;

    private Drawable.ConstantState listSelectorState;
    private Drawable.ConstantState groupArrowState;
    /**
     * Colors stay 0, which is fully transparent, until applySkin sets them.
     */
    private int statusTextColor;
    private int dataTextColor;
    private int groupTitleColor;
    private int groupBgColor;
    private int lineColor;
}
