/*
 * Shows saved test points in an expandable list, one group per calendar month of creation, and
 * drives the pinned month header of FlowExpandableListView. The constructor and refresh(true)
 * rebuild collectItems from the bean list. getGroupView and getChildView then bind groups and rows
 * from collectItems, while getHeaderState, configureHeader and the group-state pair serve the
 * floating header. A long press on a row opens a popup whose remove action posts a request, and
 * only the response deletes the point from the local database and broadcasts the change. Skin
 * colors and drawables are cached by applySkinAttributes and applied to rows as they are inflated.
 */
package com.obbelix.bangbang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obbelix.util.ScreenUtil;
import com.obbelix.util.TaskRunner;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.feed.TestCenterDetailActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.data.db.TestCenterDbManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.FlowExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 考点adapter
 */
@SuppressLint("InflateParams")
public class TestCenterAdapter extends BaseExpandableListAdapter implements FlowExpandableListView.FlowGroupAdapter {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private Animation expandAnimation;
    private TextView measureTextView;
    private Animation collapseAnimation;
    private List<TestCenterBean> testCenterBeans;
    /**
     * Drawables are kept as constant states so each popup or row can build its own drawable
     * instance with newDrawable instead of sharing one.
     */
    private Drawable.ConstantState popBackgroundState = null;
    private Drawable.ConstantState listBackgroundState;
    private Drawable.ConstantState arrowState;
    private int groupBackgroundColor;
    private int groupTitleColor;
    private int lineColor;
    private Drawable importDrawable;
    /**
     * Popup text defaults to opaque white, while the colors below default to ARGB zero, which is
     * fully transparent, until applySkinAttributes replaces them; the plain int colors above also
     * start at zero.
     */
    private int popTextColor = 0xFFFFFFFF;
    private int dateColor = 0X00000000;
    private int singleLineColor = 0X00000000;
    private FlowExpandableListView expandableListView;

    /**
     * Month groups in display order, rebuilt by regroupByMonth; every group position the list
     * passes in is an index into this list.
     */
    ArrayList<CollectItemByMonth> collectItems = new ArrayList<CollectItemByMonth>();
    private int importColor = 0X00000000;
    /**
     * Per-group state for the flow header, keyed by group position.
     */
    private SparseIntArray groupStates = new SparseIntArray();
    /**
     * Positions of currently expanded groups, stored as decimal strings and brought up to date
     * each time getGroupView binds a group.
     */
    private ArrayList<String> expandedGroups = new ArrayList<String>();
    Activity activity;

    public TestCenterAdapter(Activity activity, List<TestCenterBean> testCenterBeans, Handler handler,
            FlowExpandableListView expandableListView) {
        this.activity = activity;
        this.testCenterBeans = testCenterBeans;
        this.expandableListView = expandableListView;
        inflater = LayoutInflater.from(activity);
        // Groups must exist before the list first asks for counts, so regrouping runs here rather
        // than waiting for refresh.
        regroupByMonth(testCenterBeans);

        // Rotates about the view's center from 0 to 180 degrees over 300 ms; setFillAfter keeps
        // the final angle once the animation ends, and the collapse animation below runs the
        // reverse turn.
        expandAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        expandAnimation.setDuration(300);
        expandAnimation.setFillAfter(true);

        collapseAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        collapseAnimation.setDuration(300);
        collapseAnimation.setFillAfter(true);

        // Lays out a text view inside an exactly sized square one third of the screen width wide,
        // for example 360 by 360 pixels on a 1080-pixel screen, so it has measured dimensions
        // without being attached to a window.
        measureTextView = new TextView(activity);
        measureTextView.setTextColor(activity.getResources().getColor(R.color.font_333333));
        LinearLayout measureLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int mMeasuredWidthSpec = ScreenUtil.getScreenWidth(activity) / 3;
        int mMeasuredHeightSpec = mMeasuredWidthSpec;
        measureLayout.addView(measureTextView, layoutParams2);
        measureLayout.measure(View.MeasureSpec.makeMeasureSpec(mMeasuredWidthSpec, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mMeasuredHeightSpec, View.MeasureSpec.EXACTLY));
        measureLayout.layout(0, 0, mMeasuredWidthSpec, mMeasuredHeightSpec);
    }

    /**
     * Maps a subject label to its id by substring match, testing in the order written so the first
     * match wins; "高中英语" yields "2", while null, empty, "全部" and labels matching none of the names
     * all yield "0".
     */
    private String subjectToId(String subject) {
        String subjectId = "0";
        if (TextUtils.isEmpty(subject)) {
            subjectId = "0";
        } else if (subject.contains("全部")) {
            subjectId = "0";
        } else if (subject.contains("语文")) {
            subjectId = "1";
        } else if (subject.contains("英语")) {
            subjectId = "2";
        } else if (subject.contains("政治")) {
            subjectId = "3";
        } else if (subject.contains("历史")) {
            subjectId = "4";
        } else if (subject.contains("地理")) {
            subjectId = "5";
        } else if (subject.contains("其他")) {
            subjectId = "6";
        } else if (subject.contains("生物")) {
            subjectId = "7";
        } else if (subject.contains("化学")) {
            subjectId = "8";
        } else if (subject.contains("物理")) {
            subjectId = "9";
        } else if (subject.contains("数学")) {
            subjectId = "10";
        }
        return subjectId;
    }

    private View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bean is read from a keyed tag rather than the default tag, which holds the view
            // holder; a view without that tag opens nothing.
            TestCenterBean bean = (TestCenterBean) v.getTag(R.layout.view_feed_child_item);
            if (null == bean) {
                return;
            }
            Intent intent = new Intent(activity, TestCenterDetailActivity.class);
            intent.putExtra("content", bean);
            activity.startActivity(intent);
        }
    };

    /**
     * item长按事件
     */
    private View.OnLongClickListener childLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The bean may be null here; showItemPopup still opens, and its remove action then
            // returns without sending anything.
            TestCenterBean bean = (TestCenterBean) v.getTag(R.layout.view_feed_child_item);

            showItemPopup(v, bean);

            return true;
        }
    };

    private void removeItemLocally(TestCenterBean bean) {
        // The row is identified by subject plus point name, the same pair syncItemToServer sends
        // to the server.
        TestCenterDbManager.getInstance().delete(bean.getSubject(), bean.getPointName());

        Intent intent = new Intent("com.obbelix.bangbang.broadcast.test_center_changed");
        intent.putExtra("Reload_from_Db", false);

        // Without an activity there is no context for LocalBroadcastManager, so the broadcast is
        // skipped, but the database deletion above has already happened.
        if (null != activity) {
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        }

    }

    /**
     * The local removal and the change broadcast run only after a successful response, so on a
     * failed request the local copy stays as it was.
     */
    private void syncItemToServer(final TestCenterBean bean) {
        // The server is told which point changed by the same subject and point name that
        // removeItemLocally later uses for the database deletion.
        Map<String, String> params = new HashMap<String, String>();
        params.put("subject", bean.getSubject());
        params.put("pointName", bean.getPointName());
        params.put("modifiedAs", "0");

        ApiRequest metaReq = new ApiRequest(ApiUrls.getUrl("1000129"), params, BBObject.class,
                new Response.Listener<BBObject>() {

                    @Override
                    public void onResponse(BBObject response) {
                        removeItemLocally(bean);
                    }
                });
        // The request is only queued here; the deletion runs later in the response listener, so
        // the row stays in the list until then.
        RequestManager.getInstance(activity).addRequest(metaReq);
    }

    /**
     * Splits the beans into runs of consecutive entries sharing a Calendar.MONTH value, so input
     * ordered by time gives one group per month. Only the month is compared, not the year. For
     * months March, March, February, March the result is three groups: [March x2], [February],
     * [March]. Each group's createTime is its first bean's time in milliseconds.
     */
    private void regroupByMonth(final List<TestCenterBean> testBeans) {
        collectItems.clear();
        List<TestCenterBean> items = new ArrayList<TestCenterBean>();
        int month = -1;
        for (TestCenterBean bean : testBeans) {
            // getCreateTime is scaled by 1000, so it is in seconds; 1700000000 becomes
            // 1700000000000 ms.
            long createTime = bean.getCreateTime() * 1000L;
            // Months are computed in the device's default time zone; the locale argument does not
            // change the zone.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(createTime);
            int currentMonth = calendar.get(Calendar.MONTH);
            if (currentMonth != month) {
                // The first bean reuses the initial list, which the group holds by reference, so
                // beans added to items afterwards land in that group.
                if (month == -1) {
                    CollectItemByMonth item = new CollectItemByMonth(currentMonth, createTime, items);
                    collectItems.add(item);
                    items.add(bean);
                    month = currentMonth;
                } else {
                    // items already holds at least the previous group's first bean here, so a
                    // fresh list is started before the new month's group takes it.
                    if (items.size() > 0) {
                        items = new ArrayList<TestCenterBean>();
                        CollectItemByMonth item = new CollectItemByMonth(currentMonth, createTime, items);
                        collectItems.add(item);
                        items.add(bean);
                        month = currentMonth;
                    }
                }
            } else {
                items.add(bean);
            }
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.get(groupPosition, 0);
    }

    // 0: header hidden, 1: header shown, 2: last child of the group reached
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Counting first is harmless for position -1, because getChildrenCount returns 0 for it.
        int childCount = getChildrenCount(groupPosition);
        if (collectItems == null || collectItems.size() == 0) {
            return 0;
        }
        if (groupPosition != -1) {
            int lastChildPosition = childCount - 1;
            // The last-child check runs before the expansion check, so with three children
            // childPosition 2 yields 2 even for a collapsed group; -1 never matches because it
            // fails childPosition >= 0.
            if (childPosition >= 0 && childPosition == lastChildPosition) {
                return 2;
            }
        }
        // childPosition -1 stands for the group row itself, and a collapsed group gets no pinned
        // header.
        if (childPosition == -1 && !expandableListView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        if (groupPosition == -1) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public void configureHeader(View headerView, int groupPosition, int childPosition, int alpha) {
        // Out-of-range and -1 positions leave the header text as it was.
        if (groupPosition != -1 && groupPosition < collectItems.size()) {
            CollectItemByMonth collectItemByMonth = collectItems.get(groupPosition);
            TextView monthView = ((TextView) headerView.findViewById(R.id.skin_feed_group_item_month));
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(TimeUtils.currentTimeMillis());
            Calendar itemTime = Calendar.getInstance(Locale.CHINA);
            itemTime.setTimeInMillis(collectItemByMonth.getCreateTime());
            // A group from the current year gets year and month built here, with month + 1 because
            // Calendar.MONTH counts from 0, so stored month 2 shows as 3月; other years go through
            // TimeUtils.formatMonth.
            if (itemTime != null && itemTime.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                int month = collectItemByMonth.getMonth();
                monthView.setText(String.valueOf(itemTime.get(Calendar.YEAR)) + "年" + (month + 1) + "月");
            } else {
                monthView.setText(TimeUtils.formatMonth(activity, collectItems.get(groupPosition).getCreateTime()));
            }
        }
    }

    /**
     * show popUpWindow
     *
     * @param itemView
     *            itemView
     * @param bean
     *            bean
     */
    public void showItemPopup(View itemView, final TestCenterBean bean) {
        // Only one popup exists at a time, so any popup still showing is closed before the new one
        // is built.
        dismissPopup();

        View popView = LayoutInflater.from(activity).inflate(R.layout.view_feed_collection_item_popup, null);
        if (popBackgroundState != null) {
            popView.setBackgroundDrawable(popBackgroundState.newDrawable());
        }

        TextView highlightTextView = (TextView) popView.findViewById(R.id.skin_feed_collection_item_popup_highlight);
        TextView removeTextView = (TextView) popView.findViewById(R.id.skin_feed_collection_item_popup_remove);
        View divider = popView.findViewById(R.id.skin_collection_popup_divider);
        // 隐藏星标和分割线
        highlightTextView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        removeTextView.setTextColor(popTextColor);

        removeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // The popup is dismissed first, so it closes even when there is no bean to remove.
                if (bean == null) {
                    return;
                }
                syncItemToServer(bean);
            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(outMetrics);

        // Measuring with UNSPECIFIED gives the popup's natural size, which becomes the window size
        // and the offset used to place it above the row.
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupWindow = new PopupWindow(popView, popView.getMeasuredWidth(), popView.getMeasuredHeight());

        int[] location = { 0, 0 };
        location[0] = (itemView.getLeft() + itemView.getRight()) / 2;
        location[1] = itemView.getTop();
        // getLocationInWindow overwrites both entries, so the values computed just above are
        // replaced by the row's position in window coordinates.
        itemView.getLocationInWindow(location);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        popupWindow.setOutsideTouchable(true);
        // A transparent drawable gives the window a background, which PopupWindow relies on to let
        // outside touches dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Puts the popup's bottom edge 8 dp below the row's top so it overlaps the row slightly;
        // with top 300 px, popup height 120 px and density 2, y is 300 - 120 + 16 = 196.
        int y = (int) (location[1] - popView.getMeasuredHeight() + 8 * outMetrics.density);
        Rect rect = new Rect();
        final View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Clamps y to the top of the visible display frame, so a row near the top of the screen
        // cannot push the popup under the status bar.
        if (y < rect.top) {
            y = rect.top;
        }
        // Horizontally the popup is centered on the screen, not on the row: on a 1080-pixel screen
        // a 200-pixel popup starts at x = 440.
        popupWindow.showAtLocation(itemView.getRootView(), Gravity.NO_GRAVITY, outMetrics.widthPixels / 2
                - popView.getMeasuredWidth() / 2, y);

    }

    /**
     * 应用主题属性
     *
     * @param skinAttrs
     *            主题属性列表
     */
    public void applySkinAttributes(List<SkinAttr> skinAttrs) {
        // With a null list nothing changes and no redraw is requested.
        if (skinAttrs != null) {
            // 有数据时处理皮肤，否则直接返回
            SkinManager skinManager = SkinManager.getInstance(activity);
            for (SkinAttr attr : skinAttrs) {
                if ("groupArrow".equals(attr.name)) {// 记录小箭头尖头
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        arrowState = drawable.getConstantState();
                    }
                } else if ("popBackground".equals(attr.name)) {
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        popBackgroundState = drawable.getConstantState();
                    }
                } else if ("listLayoutBg".equals(attr.name)) {
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        listBackgroundState = drawable.getConstantState();
                    }
                } else if ("listShadow".equals(attr.name)) {
                    // 列表阴影不做处理
                } else if ("groupTitle".equals(attr.name)) {// 考点群组头颜色
                    groupTitleColor = skinManager.getColor(attr.value);
                } else if ("groupBg".equals(attr.name)) { // 考点群组头背景色
                    groupBackgroundColor = skinManager.getColor(attr.value);
                } else if ("lineColor".equals(attr.name)) { // 考点群组头top、bottom线条颜色
                    lineColor = skinManager.getColor(attr.value);
                } else if ("popTextColor".equals(attr.name)) {// 长按弹出框颜色
                    popTextColor = skinManager.getColor(attr.value);
                } else if ("dateColor".equals(attr.name)) {// 考点标题颜色
                    dateColor = skinManager.getColor(attr.value);
                } else if ("singlelineColor".equals(attr.name)) {// 考点分割线颜色
                    singleLineColor = skinManager.getColor(attr.value);
                } else if ("importColor".equals(attr.name)) {// 重要考点标签字体颜色
                    importColor = skinManager.getColor(attr.value);
                } else if ("importDrawable".equals(attr.name)) {// 重要考点标签背景图
                    // importDrawable is kept as a single drawable instance and set on every new
                    // row's label, unlike the constant states above.
                    importDrawable = skinManager.getDrawable(attr.value);
                }
            }
            // Colors and drawables captured above are applied only when getChildView or
            // getGroupView inflates a new row, so rows recycled after this redraw keep the values
            // they were created with.
            notifyDataSetChanged();
        }
    }

    /**
     * refresh
     *
     * @param isRegroup
     *            是否重新按月份分组
     */
    public void refresh(boolean isRegroup) {
        // With isRegroup false the existing groups are reused, so beans added to or removed from
        // the list given to the constructor show up only after refresh(true).
        if (isRegroup) {
            regroupByMonth(testCenterBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * 关闭popupwindow
     *
     * @return 是否关闭了正在显示的弹出框
     */
    public boolean dismissPopup() {
        // Returns true only when a showing popup was closed; clearing the field leaves nothing
        // stale for the next showItemPopup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;

    }

    /**
     * 根据groupPosition分别保存对应群组的状态
     */
    @Override
    public void setGroupState(int groupPosition, int state) {
        // getGroupState reads this back and returns 0 for positions never stored.
        groupStates.put(groupPosition, state);
    }

    /**
     * 子条目
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Row data is read in getChildView straight from collectItems, and this method always
        // returns null.
        return null;
    }

    /**
     * 获取childId
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so these ids do not follow a
        // bean across regrouping.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder holder;
        // Skin values are applied only while inflating; a recycled row keeps the colors it was
        // created with.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.test_center_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.skin_list_layout);
            if (listBackgroundState != null) {
                holder.itemLayout.setBackgroundDrawable(listBackgroundState.newDrawable());
            }
            holder.subjectView = (TextView) convertView.findViewById(R.id.test_center_subject);
            holder.highlightView = (ImageView) convertView.findViewById(R.id.single_highlight);
            holder.titleView = (TextView) convertView.findViewById(R.id.test_center_title);
            holder.titleView.setTextColor(dateColor);
            holder.importView = (TextView) convertView.findViewById(R.id.test_center_import);
            holder.importView.setTextColor(importColor);
            holder.importView.setBackgroundDrawable(importDrawable);
            holder.topDivider = convertView.findViewById(R.id.skin_single_line);
            holder.topDivider.setBackgroundColor(singleLineColor);
            holder.bottomDivider = convertView.findViewById(R.id.skin_single_line1);
            holder.bottomDivider.setBackgroundColor(singleLineColor);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The top line is hidden on each group's first row, and the bottom line shows only on the
        // last row of the last group, so exactly one line separates neighbouring rows.
        if (childPosition == 0) {
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
        }
        if (isLastChild && groupPosition == getGroupCount() - 1) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        // Positions index into the regrouped lists, so collectItems must still match what
        // getGroupCount and getChildrenCount reported.
        TestCenterBean bean = collectItems.get(groupPosition).getCollectList().get(childPosition);
        String subjectId = subjectToId(bean.getSubject());
        // The color span covers the label's first four characters, which for a two-character name
        // such as 语文 is exactly "[语文]"; any name of one or more characters keeps the label at
        // least four characters long, as setSpan requires.
        String subject = "[" + AppUrls.getSubjectName(subjectId, true) + "] ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(subject);
        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(AppUrls.getSubjectColor(subjectId, true))),
                0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.subjectView.setText(ssb);
        if (bean.isStar()) {
            holder.highlightView.setVisibility(View.VISIBLE);
        } else {
            holder.highlightView.setVisibility(View.GONE);
        }

        holder.titleView.setText(bean.getPointName());

        if (bean.isImportant()) {
            holder.importView.setVisibility(View.VISIBLE);
            holder.importView.setText("重要考点");
        } else {
            holder.importView.setVisibility(View.GONE);
        }

        // The row layout carries its group and child positions under two separate keys, leaving
        // its default tag free.
        holder.itemLayout.setTag(R.id.skin_month, Integer.valueOf(groupPosition));
        holder.itemLayout.setTag(R.id.skin_arrow, Integer.valueOf(childPosition));
        holder.itemLayout.setOnClickListener(childClickListener);
        holder.itemLayout.setOnLongClickListener(childLongClickListener);

        // Using a keyed tag keeps the holder in the default tag slot intact; the click listeners
        // read the bean back with this same key.
        convertView.setTag(R.layout.view_feed_child_item, bean); // 数据后面会频繁使用，这里暂存到itemView上
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Position -1, out-of-range positions, a null group and a null list all count as zero
        // children, which getHeaderState relies on when it is called with -1.
        if (groupPosition != -1 && groupPosition < collectItems.size()) {
            CollectItemByMonth collectItemByMonth = collectItems.get(groupPosition);
            if (collectItemByMonth == null) {
                return 0;
            }
            if (collectItemByMonth.getCollectList() == null) {
                return 0;
            }
            return collectItemByMonth.getCollectList().size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return collectItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return collectItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.view_feeds_group_item, null);
            groupHolder.monthView = (TextView) convertView.findViewById(R.id.skin_feed_group_item_month);
            groupHolder.arrowView = (ImageView) convertView.findViewById(R.id.skin_feed_group_item_arrow);
            // The arrow stays hidden, which is why a skinned arrowState is never applied to it.
            groupHolder.arrowView.setVisibility(View.GONE);
            View topLineView = convertView.findViewById(R.id.skin_feed_group_item_top_line);
            topLineView.setBackgroundColor(lineColor);
            View bottomLineView = convertView.findViewById(R.id.skin_feed_group_item_bottom_line);
            bottomLineView.setBackgroundColor(lineColor);
            convertView.setBackgroundColor(groupBackgroundColor);
            groupHolder.monthView.setTextColor(groupTitleColor);
            if (arrowState != null) {
                // 箭头已隐藏，不应用箭头图片
            }
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Same current-year rule as configureHeader, so the group row and the pinned header show
        // identical text.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(TimeUtils.currentTimeMillis());
        Calendar itemTime = Calendar.getInstance(Locale.CHINA);
        itemTime.setTimeInMillis(collectItems.get(groupPosition).getCreateTime());
        if (itemTime != null && itemTime.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            int month = collectItems.get(groupPosition).getMonth();
            groupHolder.monthView.setText(itemTime.get(Calendar.YEAR) + "年" + (month + 1) + "月");
        } else {
            groupHolder.monthView.setText(TimeUtils.formatMonth(activity, collectItems.get(groupPosition).getCreateTime()));

        }

        String groupId = String.valueOf(groupPosition);
        // Each bind reconciles expandedGroups with isExpanded: a collapsed group's entry is
        // removed and an expanded group is added only if absent, so no position is listed twice.
        if (!isExpanded && expandedGroups.contains(groupId)) {
            expandedGroups.remove(groupId);
        } else if (isExpanded && !expandedGroups.contains(groupId)) {
            expandedGroups.add(groupId);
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

    private class ChildHolder {
        RelativeLayout itemLayout;
        TextView subjectView;
        ImageView highlightView;
        TextView titleView;
        TextView importView;
        View topDivider;
        View bottomDivider;
    }

    private class GroupHolder {
        TextView monthView;
        ImageView arrowView;
    }

    /**
     * One month group: month is a Calendar.MONTH value counting from 0, createTime is the first
     * bean's time in milliseconds, and collectList is the same list regroupByMonth appends to
     * while grouping.
     */
    public static class CollectItemByMonth implements Serializable {

        private static final long serialVersionUID = 1712151566216569812L;
        private int month;
        private long createTime;
        private List<TestCenterBean> collectList;

        /**
         * createTime arrives as a boxed Long and is stored in a primitive field, so passing null
         * would throw on unboxing.
         */
        public CollectItemByMonth(int month, Long createTime, List<TestCenterBean> collectList) {
            super();
            this.month = month;
            this.createTime = createTime;
            this.collectList = collectList;
        }

        public int getMonth() {
            return month;
        }

        public List<TestCenterBean> getCollectList() {
            return collectList;
        }

        public long getCreateTime() {
            return createTime;
        }
    }

}
