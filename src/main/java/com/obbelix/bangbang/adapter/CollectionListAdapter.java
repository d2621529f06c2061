/*
 * Backs an expandable list of saved feed items, split into month sections, and handles the actions
 * on each item. groupByMonth splits the caller's list into groups held in monthGroups.
 * getGroupView, getChildView and configureHeader draw from those groups, and getHeaderState with
 * the group state array answers the FlowExpandableListView's header queries. A tap fetches the
 * item's detail into the cache. A long press opens a popup that stars, unstars or removes the
 * item, and a star change goes to the server and then to FeedCacheManager and a local broadcast
 * before the row is redrawn. applySkin stores colours and drawable states for rows to pick up, and
 * refresh regroups after the shared list changes.
 */
package com.obbelix.bangbang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obbelix.util.BitmapUtils;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TaskRunner;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.utils.ImageUrlUtils;
import com.obbelix.bangbang.views.FlowExpandableListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A group position is an index into monthGroups and a child position is an index into that group's
 * collect list; every item lookup in this class goes through that pair.
 */
public class CollectionListAdapter extends BaseExpandableListAdapter implements FlowExpandableListView.FlowGroupAdapter {


    Activity activity;
    FlowExpandableListView listView;

    /**
     * Skin drawables are kept as constant states so each view gets its own drawable from
     * newDrawable instead of several views sharing one Drawable instance.
     */
    private Drawable.ConstantState popBackgroundState = null;
    private Drawable.ConstantState listBackgroundState;
    private Drawable.ConstantState textBackgroundState;
    private int popTextColor = Color.WHITE;
    private Drawable.ConstantState shadowState;
    private int groupBgColor;
    private Drawable.ConstantState groupArrowState;
    private int groupTitleColor;
    /**
     * Placeholder shown in image rows until the real image loads, so a reused row does not keep
     * the previous item's picture.
     */
    private Bitmap emptyBitmap;
    private int lineColor;
    /**
     * Offscreen view that cacheTextBitmap uses only to render question html into bitmaps; it sits
     * in a detached LinearLayout built in the constructor.
     */
    private TextView htmlTextView;

    private LayoutInflater inflater;


    private Animation expandAnimation;
    private Animation collapseAnimation;

    private int dateColor = 0;
    private int singleLineColor = 0;

    private List<FeedCollect> feedCollects;

    boolean dataLoaded = false;

    SparseArray<String> groupKeys = new SparseArray<String>();

    private SparseArray<ImageView> groupArrows = new SparseArray<ImageView>();

    public CollectionListAdapter(Activity activity, List<FeedCollect> items,
                                 Handler handler, FlowExpandableListView listView) {
        super();

        this.activity = activity;
        feedCollects = items;

        this.listView = listView;

        emptyBitmap = BitmapUtils.decodeResource(activity, R.drawable.respage_img_empty);

        inflater = LayoutInflater.from(activity);

        // monthGroups is declared further down, but all field initializers run before the
        // constructor body, so the list already exists here.
        groupByMonth(items);// 将元素按月份分组。

        // 打开和折叠动画。
        expandAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Both rotate about the view's centre over 300 ms, and fillAfter keeps the end angle so a
        // rotated arrow stays flipped once the animation ends.
        expandAnimation.setDuration(300);
        expandAnimation.setFillAfter(true);

        collapseAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setDuration(300);
        collapseAnimation.setFillAfter(true);

        htmlTextView = new TextView(activity);
        htmlTextView.setTextColor(activity.getResources().getColor(R.color.font_333333));
        LinearLayout layout = new LinearLayout(activity);
        // The detached layout is measured and laid out as a square one third of the screen wide,
        // e.g. 360 by 360 pixels on a 1080-pixel screen. This gives htmlTextView the non-zero size
        // that cacheTextBitmap checks for and uses as its bitmap size.
        int width = ScreenUtil.getScreenWidth(activity)/3;
        layout.addView(htmlTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(
                width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                        width, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, width, width);
    }

    /**
     * listview 子item的点击事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The group and child positions come from the tags that getChildView puts on the row;
            // a view missing either tag is ignored.
            Object month = view.getTag(R.id.skin_month);
            Object index = view.getTag(R.id.skin_arrow);
            if (month instanceof Integer && index instanceof Integer) {
                FeedCollect feedCollect = monthGroups.get((Integer) month).getCollectList().get((Integer) index);
                if (feedCollect != null) {
                    requestFeedDetail(feedCollect.getFavId());
                }
            }
        }
    };


    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view == null) {
                return false;
            }
            Object month = view.getTag(R.id.skin_month);
            Object index = view.getTag(R.id.skin_arrow);
            if (month instanceof Integer && index instanceof Integer) {
                FeedCollect feedCollect = monthGroups.get((Integer) month).getCollectList().get((Integer) index);
                // Returning true consumes the long press, so the tap listener does not also fire
                // for the same touch.
                showStarPopup(view, feedCollect);
                return true;
            }
            return false;
        }
    };

    /**
     * 时间：15:23
     * 日期：今天 MM-DD HH：mm
     */
    public static String formatTime(Context context, long timestamp) {
        Date date = new Date(timestamp);
        // The leading space separates the time from the "today" label; in the other branch the
        // full pattern holds its own space.
        String formatToHHmm = " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        String formatOfFull;
        // Both values are compared as calendar days in the device's time zone, so "today" means
        // the same local day.
        Calendar nowCal = Calendar.getInstance();
        Calendar itemCal = Calendar.getInstance();
        itemCal.setTimeInMillis(timestamp);
        if (itemCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                && itemCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
            formatOfFull = context.getString(R.string.today) + formatToHHmm;
        } else {
            formatOfFull = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
        }

        return formatOfFull;
    }

    /**
     * 将html题目绘制成图片并缓存。
     */
    void cacheTextBitmap(FeedCollect feedCollect) {
        if (feedCollect == null) {
            return;
        }
        // Only type 3 items with no image are rendered, and only once htmlTextView has a width.
        if (feedCollect.getType() != 3 ||
                !StringUtils.isEmpty(feedCollect.getImg()) || htmlTextView.getWidth() == 0) {
            return;
        }
        // The key is stored on the item before the cache check, so an item whose bitmap is already
        // cached still gets its key.
        String url = StringUtils.hashKey(feedCollect.getQuestion());
        feedCollect.setTextImageKey(url);
        Bitmap cached;
        cached = RequestManager.getInstance(activity).getBitmap(url);
        if (cached != null) {
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        // 题目
        if (StringUtils.isNotEmpty(feedCollect.getQuestion())) {
            stringBuffer.append(feedCollect.getQuestion()).append("<br>");
        }

        htmlTextView.setText(AppUrls.fromHtml(activity, stringBuffer.toString()));
        if (textBackgroundState != null) {
            htmlTextView.setBackgroundDrawable(textBackgroundState.newDrawable());
        }
        // The bitmap takes the text view's current laid-out size, the square set in the
        // constructor, and the drawing is kept in the shared request cache under the question's
        // hash.
        Bitmap bitmap = Bitmap.createBitmap(htmlTextView.getWidth(), htmlTextView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        htmlTextView.draw(canvas);
        RequestManager.getInstance(activity).putBitmap(bitmap, url);
    }

    /**
     * 取消标星。
     */
    private void cancelStar(final FeedCollect feedCollect) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", feedCollect.getFavId());
        ApiRequest apiRequest = new ApiRequest(ApiUrls.getUrl("1000110"),
                params, BBObject.class, new Response.Listener<BBObject>() {
            @Override
            public void onResponse(BBObject response) {
                if (response == null) {
                    return;
                }

                // The shared cache and listeners are notified before the local flag is changed and
                // the collect kept again with it. The detail is then re-fetched so the cached detail
                // matches the new star state. A null response leaves everything unchanged.
                notifyCollectChanged(feedCollect.getFavId());
                feedCollect.setStar(0);
                FeedCacheManager.getInstance().saveCollect(feedCollect);
                notifyDataSetChanged();
                requestFeedDetail(feedCollect.getFavId());

            }
        });
        RequestManager.getInstance(activity).addRequest(apiRequest);
    }

    /**
     * The cache is told about the change even with no activity; only the broadcast needs the
     * activity's context.
     */
    private void notifyCollectChanged(String collectString) {
        FeedCacheManager.getInstance().onCollectChanged(collectString);
        // Sent through LocalBroadcastManager, so only receivers inside this app's process get it;
        // the false extra goes out with every call from this adapter.
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_collect_changed");
        intent.putExtra("Reload_from_Db", false);
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * 将所有FeedCollect按月进行分组。
     */
    private void groupByMonth(List<FeedCollect> items) {
        // Clearing first lets refresh call this again on the same adapter; the old group objects
        // are dropped.
        monthGroups.clear();

        // -1 means no group has been started yet, since Calendar.MONTH values run from 0 to 11.
        int month = -1;

        List<FeedCollect> collects = new ArrayList<FeedCollect>();
        for (FeedCollect feedCollect : items) {
            // Creation times are in seconds and are turned into milliseconds here.
            long timestamp = feedCollect.getCreateTime() * 1000L;

            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(timestamp);

            int monthOfCurEntry = calendar.get(Calendar.MONTH);

            // Only the month field is compared, so groups follow runs of consecutive items in
            // input order: months 2, 2, 1, 2 give three groups, with the last item in a group of
            // its own.
            boolean monthChange = monthOfCurEntry != month;

            if (monthChange) {
                if (month == -1) {
                    // The group is built on the same list that collects then fills, so items added
                    // after this line show up in the group.
                    monthGroups.add(new CollectItemByMonth(monthOfCurEntry, timestamp, collects));
                    month = monthOfCurEntry;
                    collects.add(feedCollect);
                } else if (collects.size() > 0) {
                    collects = new ArrayList<FeedCollect>();
                    monthGroups.add(new CollectItemByMonth(monthOfCurEntry, timestamp, collects));

                    month = monthOfCurEntry;
                    // 将该元素保存到新列表中。
                    collects.add(feedCollect);
                }
            } else {
                collects.add(feedCollect);
            }
        }

        // 交给后台任务处理全部条目。
        TaskRunner.execute(new CollectGroupLoader(this, items));
    }

    @Override
    public int getGroupState(int groupPosition) {
        // A group position that setGroupState never recorded reads as 0.
        return groupStates.get(groupPosition, 0);
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Index of the group's last child, or -1 when the group is empty or out of range, because
        // getChildrenCount returns 0 then.
        final int childCount = getChildrenCount(groupPosition) - 1;

        if (monthGroups == null || monthGroups.size() == 0) {
            return 0;
        } else if (groupPosition != -1 && childPosition >= 0 && childPosition == childCount) {
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else if (groupPosition != -1) {
            return 1;
        }


        return 0;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {

        if (groupPosition == -1 || groupPosition >= monthGroups.size()) {
            return;
        }

        CollectItemByMonth group = monthGroups.get(groupPosition);
        TextView monthText = (TextView) header.findViewById(R.id.skin_feed_group_item_month);
        Calendar currentCal = Calendar.getInstance(Locale.CHINA);
        currentCal.setTimeInMillis(TimeUtils.getCurrentTime());


        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(group.getCreateTime());

        if (calendar != null && calendar.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
            int month = group.getMonth();
            // Calendar.MONTH is 0-based, so month 0 shows as 1月; groups from other years are
            // formatted by TimeUtils.formatMonth.
            monthText.setText(String.valueOf(calendar.get(Calendar.YEAR)) + "年" + (month + 1) + "月");
        } else {
            String text = TimeUtils.formatMonth(activity, monthGroups.get(groupPosition).getCreateTime());

            monthText.setText(text);
        }


    }

    /**
     * 标星与取消标星的弹窗
     */
    public void showStarPopup(View view, final FeedCollect feedCollect) {
        // Any open popup is closed first, so at most one exists and popupWindow refers to the one
        // on screen.
        dismissPopup();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View contentView = layoutInflater.inflate(R.layout.view_feed_collection_item_popup, null);

        if (popBackgroundState != null) {
            contentView.setBackgroundDrawable(popBackgroundState.newDrawable());
        }
        TextView highlightText = (TextView) contentView.findViewById(R.id.skin_feed_collection_item_popup_highlight);
        TextView removeText = (TextView) contentView.findViewById(R.id.skin_feed_collection_item_popup_remove);
        View divider = contentView.findViewById(R.id.skin_collection_popup_divider);

        removeText.setTextColor(popTextColor);
        highlightText.setTextColor(popTextColor);
        divider.setBackgroundColor(popTextColor);

        // The label follows the star flag at the moment the popup opens; the click handler reads
        // the flag again when tapped.
        if (feedCollect.getStar() == 1) {
            highlightText.setText("取消标星");
        } else {
            highlightText.setText("标星");
        }
        highlightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                if (feedCollect.getStar() == 1) {
                    // 取消标星。
                    cancelStar(feedCollect);

                } else {
                    // 标星。
                    addStar(feedCollect);
                }

            }
        });

        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // 将条目从列表中去除。
                feedCollects.remove(feedCollect);
                refresh(true);
                notifyCollectChanged(feedCollect.getFavId());
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int width, height;

        // Measuring with UNSPECIFIED gives the content's natural size, which becomes the popup's
        // fixed width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();

        popupWindow = new PopupWindow(contentView, width, height);

        int position[] = new int[2];
        position[0] = (view.getLeft() + view.getRight()) / 2;
        position[1] = view.getTop();
        view.getLocationInWindow(position);

        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        popupWindow.setOutsideTouchable(true);
        // The transparent background drawable, together with setOutsideTouchable, lets a touch
        // outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        // Centres the popup on the screen rather than on the item: with 1080 pixels of width and a
        // 400-pixel popup, posX is 340.
        int posX = dm.widthPixels / 2 - width / 2;
        // Puts the popup's bottom 8 dp below the item's top: an item top at 600, a popup 200 high
        // and a density of 3 give 600 - 200 + 24 = 424.
        int posY = (int) (position[1] - height + 8 * dm.density);

        // 防止弹窗被头部遮挡。
        Rect rectgle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // Near the top of the window the popup would fall under the status area, so it is moved
        // down to the visible frame's top.
        if (posY < rectgle.top) {
            posY = rectgle.top;
        }
        popupWindow.showAtLocation(view.getRootView(), Gravity.NO_GRAVITY, posX, posY);
    }

    /**
     * 标星请求。
     */
    final void addStar(final FeedCollect feedCollect) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", feedCollect.getFavId());
        ApiRequest apiRequest = new ApiRequest(ApiUrls.getUrl("1000111"),
                params, BBObject.class, new Response.Listener<BBObject>() {
            @Override
            public void onResponse(BBObject response) {
                if (response == null) {
                    return;
                }

                // Mirrors cancelStar: notify first, set the flag to 1 and keep it, redraw, then
                // re-fetch the detail.
                notifyCollectChanged(feedCollect.getFavId());
                feedCollect.setStar(1);
                FeedCacheManager.getInstance().saveCollect(feedCollect);
                notifyDataSetChanged();
                requestFeedDetail(feedCollect.getFavId());

            }
        });
        RequestManager.getInstance(activity).addRequest(apiRequest);
    }

    /**
     * listview item的长按弹窗
     */
    private PopupWindow popupWindow;

    int x, y;

    /**
     * Kept in the row's tag so a reused row skips the findViewById calls.
     */
    private class ChildViewHolder {
        RelativeLayout listLayout;
        RelativeLayout itemLayout;
        TextView subjectText;
        ImageView highlightImage;
        TextView dateText;
        TextView questionText;
        ImageView imageView;
        View lineView;
        ImageView shadowImage;
    }

    private class GroupViewHolder{
        TextView monthText;
        ImageView arrowImage;
    }

    /**
     * One month section: month is the 0-based Calendar.MONTH value, createTime is the first item's
     * time in milliseconds, and collectList is the list groupByMonth keeps adding to after
     * construction.
     */
    public static class CollectItemByMonth implements Serializable {
        private static final long serialVersionUID = 1712151566216569812L;
        private int month;
        private long createTime;
        private List<FeedCollect> collectList;

        /**
         * createTime is a boxed Long, so a null value would throw on unboxing.
         */
        public CollectItemByMonth(int month, Long createTime, List<FeedCollect> collects) {
            this.month = month;
            this.createTime = createTime;
            this.collectList = collects;
        }

        public int getMonth() {
            return month;
        }

        public List<FeedCollect> getCollectList() {
            return collectList;
        }

        public long getCreateTime() {
            return this.createTime;
        }

    }

    /**
     * 按月分组的数据。
     */
    ArrayList<CollectItemByMonth> monthGroups = new ArrayList<CollectItemByMonth>();

    /**
     * Keyed by group position; groupByMonth does not clear it, so a state stays with a position
     * even after the groups are rebuilt.
     */
    private SparseIntArray groupStates = new SparseIntArray();

    /**
     * 列表滚动监听。
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 开始滑动时关闭弹窗。
            if (scrollState != SCROLL_STATE_IDLE) {
                dismissPopup();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };


    /**
     * The response is only stored in FeedCacheManager; a null response stores nothing. It runs
     * after a tap and after each star change, so the cached detail follows the latest star state.
     */
    public void requestFeedDetail(String feedId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", feedId);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000043"),
                params, FeedDetail.class, new Response.Listener<FeedDetail>() {
            @Override
            public void onResponse(FeedDetail response) {

                if (response == null) {
                    return;
                }

                FeedCacheManager.getInstance().saveFeedDetail(response);
            }
        });
        RequestManager.getInstance(activity).addRequest(request);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.view_feed_collect_list_item, null);
            holder.listLayout = (RelativeLayout) convertView.findViewById(R.id.skin_list_layout);

            if (listBackgroundState != null) {
                holder.listLayout.setBackgroundDrawable(listBackgroundState.newDrawable());
            }

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.single_image_layout);
            holder.subjectText = (TextView) convertView.findViewById(R.id.single_subject_title);
            holder.highlightImage = (ImageView) convertView.findViewById(R.id.single_highlight);
            holder.dateText = (TextView) convertView.findViewById(R.id.skin_single_date);
            // Skin colours and backgrounds are set only when a row is inflated; reused rows keep
            // the values they received then.
            holder.dateText.setTextColor(dateColor);
            holder.questionText = (TextView) convertView.findViewById(R.id.single_question);
            holder.questionText.setTextColor(dateColor);
            holder.imageView = (ImageView) convertView.findViewById(R.id.single_image);
            holder.lineView = convertView.findViewById(R.id.skin_single_line);
            holder.shadowImage = (ImageView) convertView.findViewById(R.id.skin_line_shadow);
            holder.lineView.setBackgroundColor(singleLineColor);

            if (textBackgroundState != null) {
                holder.questionText.setBackgroundDrawable(textBackgroundState.newDrawable());
            }
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The first child of each group has no separator line above it.
        if (childPosition == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        holder.listLayout.setVisibility(View.VISIBLE);

        FeedCollect feedCollect = monthGroups.get(groupPosition).getCollectList().get(childPosition);

        if (feedCollect.getType() == 3) {
            holder.questionText.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.shadowImage.setVisibility(View.VISIBLE);

            if (shadowState != null) {
                holder.shadowImage.setBackgroundDrawable(shadowState.newDrawable());
            }
            // html格式题目显示逻辑。

            StringBuffer stringBuffer = new StringBuffer();
            // 题目
            if (StringUtils.isNotEmpty(feedCollect.getQuestion())) {
                stringBuffer.append(feedCollect.getQuestion()).append("<br>");
            }
            // The html source is cut to its first 1000 characters before parsing, which bounds the
            // text shown in a row.
            if (stringBuffer.length() > 1000) {
                String content = stringBuffer.substring(0, 1000);

                stringBuffer.delete(0, stringBuffer.length());
                stringBuffer.append(content);
            }
            // 组装标题
            String content = "[" + AppUrls.getSubjectName(feedCollect.getSubject(), true) + "] ";
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // Colours characters 0 to 4; with a two-character subject name that is exactly the
            // "[name]" part, leaving the trailing space uncoloured.
            builder.setSpan(
                    new ForegroundColorSpan(activity.getResources().getColor(AppUrls.getSubjectColor(feedCollect.getSubject(), true))),
                    0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.questionText.setText(builder.append(AppUrls.fromHtml(activity, stringBuffer.toString())));
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.questionText.setVisibility(View.GONE);
            holder.shadowImage.setVisibility(View.GONE);
            String sidPicUrl = ImageUrlUtils.getImageUrl(feedCollect.getImg());
            String subject = "[" + AppUrls.getSubjectName(feedCollect.getSubject(), true) + "] ";
            SpannableStringBuilder builder = new SpannableStringBuilder(subject);
            builder.setSpan(
                    new ForegroundColorSpan(activity.getResources().getColor(AppUrls.getSubjectColor(feedCollect.getSubject(), true))),
                    0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.subjectText.setText(builder);

            // Creation time is in seconds, turned into milliseconds for formatTime.
            long timestamp = feedCollect.getCreateTime() * 1000L;
            String date = formatTime(activity, timestamp);

            holder.dateText.setText(date);

            // The placeholder is set before loading so a reused row does not show the previous
            // item's image while the new one loads.
            holder.imageView.setImageBitmap(emptyBitmap);
            RequestManager.getInstance(activity).loadImage(holder.imageView, sidPicUrl, RequestManager.DEFAULT_IMAGE_OPTIONS);
        }

        if (feedCollect.getStar() == 1) {
            holder.highlightImage.setVisibility(View.VISIBLE);
        } else {
            holder.highlightImage.setVisibility(View.GONE);
        }
        // Keyed setTag needs application resource ids as keys, which is why these ids serve as
        // keys; the click listeners read both positions back.
        holder.listLayout.setTag(R.id.skin_month, groupPosition);
        holder.listLayout.setTag(R.id.skin_arrow, childPosition);
        holder.listLayout.setOnClickListener(itemClickListener);

        holder.listLayout.setOnLongClickListener(itemLongClickListener);
        convertView.setTag(R.layout.view_feed_child_item, feedCollect);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards the -1 and out-of-range positions that getHeaderState and configureHeader can
        // pass.
        if (groupPosition == -1 || groupPosition >= monthGroups.size()) {
            return 0;
        }
        CollectItemByMonth groupItem = monthGroups.get(groupPosition);

        if (groupItem == null || groupItem.getCollectList() == null) {
            return 0;
        }

        return groupItem.getCollectList().size();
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
    public void setGroupState(int groupPosition, int state) {
        groupStates.put(groupPosition, state);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.view_feeds_group_item, null);
            holder.monthText = (TextView) convertView.findViewById(R.id.skin_feed_group_item_month);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.skin_feed_group_item_arrow);
            holder.arrowImage.setVisibility(View.GONE);
            convertView.findViewById(R.id.skin_feed_group_item_top_line).setBackgroundColor(lineColor);
            convertView.findViewById(R.id.skin_feed_group_item_bottom_line).setBackgroundColor(lineColor);

            // Group skin values, like child ones, are applied only at inflation.
            convertView.setBackgroundColor(groupBgColor);
            holder.monthText.setTextColor(groupTitleColor);
            if (groupArrowState != null) {
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        Calendar currentCal = Calendar.getInstance(Locale.CHINA);
        currentCal.setTimeInMillis(TimeUtils.getCurrentTime());


        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(monthGroups.get(groupPosition).getCreateTime());

        if (calendar != null && calendar.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
            int month = monthGroups.get(groupPosition).getMonth();
            holder.monthText.setText(calendar.get(Calendar.YEAR) + "年" + (month + 1) + "月");
        } else {
            String text = TimeUtils.formatMonth(activity, monthGroups.get(groupPosition).getCreateTime());

            holder.monthText.setText(text);
        }
        // Keeps expandedGroups in step with the list: a position string is added when its group is
        // bound expanded and removed when bound collapsed, never twice.
        String expandKey = String.valueOf(groupPosition);
        if (!isExpanded && expandedGroups.contains(expandKey)) {   // 记录已展开的分组。
            expandedGroups.remove(expandKey);
        } else if (isExpanded && !expandedGroups.contains(expandKey)) {
            expandedGroups.add(expandKey);
        }
        return convertView;
    }

    private ArrayList<String> expandedGroups = new ArrayList<String>();

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and positions shift whenever groupByMonth rebuilds the groups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Each attribute is matched by name; unknown names are skipped, and a drawable that the skin
     * manager cannot find leaves the previous state in place.
     */
    public void applySkin(List<ConfigStore.SkinAttr> configs) {
        if (configs != null) {
            SkinManager skinManager = SkinManager.getInstance(activity);
            for (ConfigStore.SkinAttr attr : configs) {
                if ("groupArrow".equals(attr.name)) {
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        groupArrowState = drawable.getConstantState();
                    }
                } else if ("popBackground".equals(attr.name)) {
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        popBackgroundState = drawable.getConstantState();
                    }
                } else if("listLayoutBg".equals(attr.name)) {
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        listBackgroundState = drawable.getConstantState();
                    }
                } else if ("listShadow".equals(attr.name)) {
                    Drawable drawable = skinManager.getDrawable(attr.value);
                    if (drawable != null) {
                        shadowState = drawable.getConstantState();
                    }
                } else if ("groupTitle".equals(attr.name)) {
                    groupTitleColor = skinManager.getColor(attr.value);
                } else if ("groupBg".equals(attr.name)) {
                    groupBgColor = skinManager.getColor(attr.value);
                } else if ("lineColor".equals(attr.name)) {
                    lineColor = skinManager.getColor(attr.value);
                } else if("popTextColor".equals(attr.name)) {
                    popTextColor = skinManager.getColor(attr.value);
                } else if ("dateColor".equals(attr.name)) {
                    dateColor = skinManager.getColor(attr.value);
                } else if ("singlelineColor".equals(attr.name)) {
                    singleLineColor = skinManager.getColor(attr.value);
                }
            }
            // Redraws only when a config list was given; a null list changes nothing.
            notifyDataSetChanged();
        }
    }


    /**
     * Pass true after the list given to the constructor has changed so the groups are rebuilt;
     * false only redraws with the current groups.
     */
    public void refresh(boolean refreshAll){
        if(refreshAll){
            groupByMonth(feedCollects);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only when a popup was showing and has now been closed; the field is nulled so
     * the next showStarPopup starts afresh.
     */
    public boolean dismissPopup() {
        boolean dismiss = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            dismiss = true;
        }

        return dismiss;
    }
}
