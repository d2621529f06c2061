/*
 * An ExpandableListView that draws a pinned header for the group of the first visible row above
 * its rows, slides and fades it out as the next group arrives, and expands or collapses that group
 * when the header is tapped. onScroll and onLayout find the first visible group and child and pass
 * them to configureHeaderView. That method asks the adapter, which must also implement
 * FlowHeaderAdapter, for a state and positions mHeaderView, and dispatchDraw then paints it on
 * top. Drags beyond the touch slop and scroll phases are reported to a FlowScrollHandler. When
 * scrolling stops at the last item, OnLoadNextPageListener fires once, then stays blocked until a
 * loading or retry footer is shown again.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obbelix.res.R;
import com.obbelix.comm.BBLog;

public class CommFlowExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Full opacity given to configureFlowHeader; a pushed-up header gets a share of it in
     * proportion to how much of the header is still on screen.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * end of fling event
     */
    public static final int SCROOL_END = 2;

    /**
     * start of fling event
     */
    public static final int SCROOL_FLING = 1;

    /**
     * start of touch event
     */
    public static final int SCROOL_START = 0;

    /**
     * Direction codes for pointerMove: ACTION_MOVE_DOWN when the finger moves toward larger y,
     * ACTION_MOVE_UP when it moves toward smaller y.
     */
    public static final int ACTION_MOVE_DOWN = 1;
    public static final int ACTION_MOVE_UP = 2;

    /**
     * Called from onScrollStateChanged when the list goes idle with the last item visible.
     */
    public static interface OnLoadNextPageListener {
        public abstract void onLoad();
    }

    /**
     * groupChanged fires from configureHeaderView, pointerMove from onTouchEvent, scroll from
     * onScroll, and scrollStateChanged from onScrollStateChanged, which passes only SCROOL_END and
     * SCROOL_START.
     */
    public static interface FlowScrollHandler {
        public abstract void groupChanged(int groupPosition);

        public abstract void pointerMove(int direction, int groupPosition, int childPosition);

        public abstract void scroll(int groupPosition, int childPosition);

        public abstract void scrollStateChanged(int state, int groupPosition, int childPosition);
    }

    /**
     * 可以伴随Group变动的表头的Adapter
     */
    public static interface FlowHeaderAdapter {

        /**
         * States read by configureHeaderView; any other value leaves the header's visibility as it
         * was. For group click status, this class treats 1 as expanded and 0 as collapsed.
         */
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_PUSHED_UP = 2;
        public static final int PINNED_HEADER_VISIBLE = 1;

        /**
         * 设置可以伴随Group变动的表头
         *
         * @param header        表头View
         * @param groupPosition 表头View所在Group的Position
         * @param childPosition 该Group中可见的Child Position
         * @param alpha         透明度
         */
        void configureFlowHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * 获取表头状态
         *
         * @param groupPosition 表头所在Group的Position
         * @param childPosition 该Group中可见的Child Position
         * @return 表头状态
         */
        public abstract int getFlowHeaderState(int groupPosition, int childPosition);

        /**
         * 设置Group点击状态
         *
         * @param groupPosition Group的Position
         * @param status        Group的点击状态
         */
        void setGroupClickStatus(int groupPosition, int status);

        /**
         * 获取Group点击状态
         *
         * @param groupPosition Group的Position
         */
        public abstract int getGroupClickStatus(int groupPosition);
    }

    /**
     * The same object as the list adapter, cast in setAdapter; null until then.
     */
    private FlowHeaderAdapter mAdapter;
    private FlowScrollHandler flowScrollHandler;
    /**
     * Last group reported through groupChanged; it starts at -1, so the first group seen is always
     * reported.
     */
    private int lastInvisibleGroupPosition = -1;
    /**
     * Group and child found by the latest onScroll, handed to every FlowScrollHandler callback;
     * both stay -1 until the first scroll.
     */
    private int mGroupPosition = -1;
    private int mChildPosition = -1;
    private Context mContext;

    /**
     * Not added as a child: it is measured in onMeasure, laid out in onLayout and
     * configureHeaderView, and drawn by dispatchDraw.
     */
    private View mHeaderView;
    private View mLoadingView;
    /**
     * Stored only by addFootRetryView; it becomes a footer only when onShowFootRetry runs.
     */
    private View mRetryView;

    private OnLoadNextPageListener onLoadNextPageListener;
    private float mDownX;
    private float mDownY;
    private boolean mHeaderViewVisible;
    /**
     * Taken from the last onMeasure; besides the layout size, these also bound the top-left tap
     * area used by the touch handlers.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private int mTouchSlop;
    /**
     * The y of the last ACTION_DOWN or of the last move that was reported.
     */
    private float mLastMotionY = 0.0F;
    /**
     * True once a footer is hidden or a next-page load fires, and false when one is shown. The next-page load fires only
     * while it is false.
     */
    private Boolean stopFrequentRequst = false;
    private boolean headerViewClickEnabled = true;

    private boolean groupClickEnable = false;
    private boolean isForbidheaderViewClick = false; // 是否禁止点击Header
    /**
     * Last header state seen in onLayout; starting at -1 makes the first layout reset the header
     * to the top.
     */
    private int mOldState = -1;

    /**
     * Both constructors register the view as its own scroll and group-click listener; setting
     * another listener through the platform setters replaces it and stops header tracking or group
     * toggling.
     */
    public CommFlowExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        setOnScrollListener(this);
        setOnGroupClickListener(this);

    }

    public CommFlowExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * 手动折叠展开第一个可见的表头(HeaderView)所属的Group
     */
    private void headerViewClick() {
        // Either flag blocks the toggle.
        if ((isForbidheaderViewClick) || (!headerViewClickEnabled)) {
            return;
        }
        // The header always belongs to the group of the first visible flat position.
        int groupPosition = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (mAdapter.getGroupClickStatus(groupPosition) == 1) {
            collapseGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 1);
        }

        // Brings the toggled group's row to the top of the list.
        setSelectedGroup(groupPosition);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context.getApplicationContext();
        // The scaled touch slop is the smallest vertical move that onTouchEvent reports to
        // pointerMove.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CommFlowExpandableListView);
        // Defaults to false; onGroupClick then consumes every group tap without toggling.
        groupClickEnable = a.getBoolean(R.styleable.CommFlowExpandableListView_groupClickEnable, false);
        a.recycle();
    }

    /**
     * The loading view becomes a footer at once, while the retry view is only stored.
     */
    public void addFootLoadingView(View loadingView) {
        addFooterView(loadingView);
        mLoadingView = loadingView;
    }

    public void addFootRetryView(View retryView) {
        mRetryView = retryView;
    }

    public void configureHeaderView(int groupPosition, int childPosition) {
        // The header is hidden when there is no header view, no adapter, or no groups. The cast
        // holds because mAdapter is the adapter given to setAdapter.
        if ((mHeaderView == null) || (mAdapter == null) || (((ExpandableListAdapter) mAdapter).getGroupCount() == 0)) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getFlowHeaderState(groupPosition, childPosition);
        switch (state) {
            case FlowHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case FlowHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configureFlowHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
                // groupChanged fires only when the group differs from the last one reported, not
                // on every scroll frame.
                if ((lastInvisibleGroupPosition != groupPosition) && (this.flowScrollHandler != null)) {
                    lastInvisibleGroupPosition = groupPosition;
                    flowScrollHandler.groupChanged(lastInvisibleGroupPosition);
                }
                // The header is laid out again only when it has moved.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case FlowHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                // The first row is the last row before the next group; once its bottom is above
                // the header height, the header slides up by the overlap. With a header height of
                // 60 and a row bottom of 45, headTop is -15 and alpha is 255 * 45 / 60 = 191 in
                // integer maths.
                int firstRowBottom = getChildAt(0).getBottom();
                int headHeight = mHeaderView.getHeight();
                int headTop;
                int alpha;
                if (firstRowBottom < headHeight) {
                    headTop = firstRowBottom - headHeight;
                    alpha = MAX_ALPHA * (headHeight + headTop) / headHeight;
                } else {
                    headTop = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configureFlowHeader(mHeaderView, groupPosition, childPosition, alpha);
                if ((lastInvisibleGroupPosition != groupPosition)
                        && (flowScrollHandler != null)) {
                    lastInvisibleGroupPosition = groupPosition;
                    flowScrollHandler.groupChanged(lastInvisibleGroupPosition);
                }
                if (mHeaderView.getTop() != headTop)
                    mHeaderView.layout(0, headTop, mHeaderViewWidth, headTop + mHeaderViewHeight);
                mHeaderViewVisible = true;
                break;
            // An unknown state leaves mHeaderViewVisible unchanged.
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the header covers the rows beneath it, at whatever position
        // configureHeaderView gave it.
        super.dispatchDraw(canvas);
        if ((!mHeaderViewVisible) || (mHeaderView == null)) {
            return;
        }
        drawChild(canvas, mHeaderView, getDrawingTime());
    }

    public void forbidHeaderViewClick(boolean forbid) {
        isForbidheaderViewClick = forbid;
    }

    public boolean isHeaderViewClickEnabled() {
        return headerViewClickEnabled;
    }

    /**
     * 隐藏各种FootView
     */
    public void onAllFootView() {
        // Setting the flag blocks the next-page load until onShowFootLoading or onShowFootRetry
        // clears it.
        stopFrequentRequst = true;
        if (mLoadingView != null) {
            removeFooterView(mLoadingView);
        }
        if (mRetryView != null) {
            removeFooterView(mRetryView);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Status 0 expands and 1 collapses; any other status leaves the group as it is.
        if (groupClickEnable) {
            if (mAdapter.getGroupClickStatus(groupPosition) == 0) {
                mAdapter.setGroupClickStatus(groupPosition, 1);
                parent.expandGroup(groupPosition);
            } else if (mAdapter.getGroupClickStatus(groupPosition) == 1) {
                mAdapter.setGroupClickStatus(groupPosition, 0);
                parent.collapseGroup(groupPosition);
            }
        }
        // Returning true in every case stops ExpandableListView's own toggle, so groups change
        // only through the code above.
        return true;
    }

    public void onHideFootLoading() {
        stopFrequentRequst = true;
        if (mLoadingView != null) {
            removeFooterView(mLoadingView);
        }
    }

    public void onHideFootRetry() {
        stopFrequentRequst = true;
        if (mRetryView != null) {
            removeFooterView(mRetryView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event inside the header rectangle is intercepted, so the list's onTouchEvent gets
        // the gesture instead of the row under the header.
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = ev.getY();
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    if ((mDownX <= mHeaderViewWidth) && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @see View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a layout (for example after an expand, a collapse or a data change), the header is
        // rechecked even when no onScroll follows.
        long pos = getExpandableListPosition(getFirstVisiblePosition());

        int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
        int childPosition = ExpandableListView.getPackedPositionChild(pos);

        if (mAdapter != null) {
            int state = mAdapter.getFlowHeaderState(groupPosition, childPosition);
            // On a state change the header is first reset to the top, and configureHeaderView may
            // then move it.
            if ((this.mHeaderView != null) && (this.mAdapter != null) && (state != this.mOldState)) {
                this.mOldState = state;
                this.mHeaderView.layout(0, 0, this.mHeaderViewWidth, this.mHeaderViewHeight);
            }
            configureHeaderView(groupPosition, childPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.mHeaderView != null) {
            // Measured with the list's own specs so its size is known before onLayout positions
            // it.
            measureChild(this.mHeaderView, widthMeasureSpec, heightMeasureSpec);
            this.mHeaderViewWidth = this.mHeaderView.getMeasuredWidth();
            this.mHeaderViewHeight = this.mHeaderView.getMeasuredHeight();
        }
    }

    /**
     * @see OnScrollListener#onScroll(AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem >= 0) {
            // Any exception from the adapter or the handler is logged and swallowed, so a scroll
            // frame never stops the list.
            try {
                long packedPosition = getExpandableListPosition(firstVisibleItem);
                this.mGroupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                this.mChildPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                configureHeaderView(this.mGroupPosition, this.mChildPosition);
                if (this.flowScrollHandler != null) {
                    this.flowScrollHandler.scroll(this.mGroupPosition, this.mChildPosition);
                }
            } catch (Exception e) {
                BBLog.w("obbelix",e);
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            default:
                break;
            // On idle, the end of the scroll is reported first. Then, if not blocked, the load
            // fires once the last visible position reaches the final flat item, footers included:
            // with getCount() at 21, that is position 20.
            case OnScrollListener.SCROLL_STATE_IDLE://停止滚动状态 即控件停止滑动或运动
                if (this.flowScrollHandler != null) {
                    this.flowScrollHandler.scrollStateChanged(SCROOL_END, this.mGroupPosition, this.mChildPosition);
                }
                synchronized (this.stopFrequentRequst) {
                    if (!this.stopFrequentRequst) {
                        if ((this.onLoadNextPageListener != null)
                                && (getLastVisiblePosition() >= getCount() - 1)) {
                            // Set before onLoad, so later idle events cannot fire a second load
                            // before a footer is shown again.
                            stopFrequentRequst = true;
                            this.onLoadNextPageListener.onLoad();
                        }
                    }
                }
                break;
            // SCROLL_STATE_FLING falls to the default branch and is not reported.
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指接触状态 即控件滑动处于正在拖动状态
                if (flowScrollHandler != null) {
                    flowScrollHandler.scrollStateChanged(SCROOL_START, mGroupPosition, mChildPosition);
                }
                break;
        }
    }

    public void onShowFootLoading() {
        // Clears the block, removes both footers when any footer exists, then adds the loading
        // view, so it ends up as the only footer.
        stopFrequentRequst = false;
        if (mLoadingView != null) {
            if (getFooterViewsCount() > 0) {
                removeFooterView(mLoadingView);
                removeFooterView(mRetryView);
            }
            addFooterView(mLoadingView);
        }
    }

    public void onShowFootRetry() {
        stopFrequentRequst = false;
        if (mRetryView != null) {
            if (getFooterViewsCount() > 0) {
                removeFooterView(mLoadingView);
                removeFooterView(mRetryView);
            }
            addFooterView(mRetryView);
        }
    }

    /**
     * @see View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches get special handling only while the header is visible; otherwise they go
        // straight to the list.
        if (mHeaderViewVisible) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = event.getY();
                    mDownX = event.getX();
                    mDownY = event.getY();
                    if ((mDownX <= mHeaderViewWidth) && (mDownY <= mHeaderViewHeight)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = event.getX();
                    float y = event.getY();
                    float deltaX = Math.abs(x - mDownX);
                    float deltaY = Math.abs(y - mDownY);
                    // It counts as a header tap when the finger lifts inside the header and moved
                    // no more than the header's width and height from the down point.
                    if ((x <= mHeaderViewWidth) && (y <= mHeaderViewHeight) && (deltaX <= mHeaderViewWidth)
                            && (deltaY <= mHeaderViewHeight)) {
                        if (mHeaderView != null) {
                            try {
                                headerViewClick();
                            } catch (Exception e) {
                                // A failure during the toggle hides the header instead of crashing
                                // the touch handling.
                                mHeaderViewVisible = false;
                                BBLog.w("obbelix",e);
                            }
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float motionY = event.getY();
                    // mLastMotionY updates only when a move is reported, so small moves add up.
                    // With a slop of 8 and a last y of 100, a y of 105 is ignored, then a y of 110
                    // reports ACTION_MOVE_DOWN and becomes the new reference.
                    boolean valid = (int) Math.abs(motionY - mLastMotionY) > mTouchSlop;
                    if (valid) {
                        if (motionY > mLastMotionY) {
                            if (flowScrollHandler != null) {
                                flowScrollHandler.pointerMove(ACTION_MOVE_DOWN, mGroupPosition,
                                        mChildPosition);
                            }
                        } else if (motionY < mLastMotionY) {
                            if (flowScrollHandler != null) {
                                flowScrollHandler.pointerMove(ACTION_MOVE_UP, mGroupPosition, mChildPosition);
                            }
                        }
                        mLastMotionY = motionY;
                    }
                    break;
                default:
                    break;
            }
        }
        // Events not consumed above still reach the list, so it scrolls normally under the header.
        return super.onTouchEvent(event);
    }

    /**
     * @see ExpandableListView#setAdapter(ExpandableListAdapter)
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException when the adapter does not implement FlowHeaderAdapter.
        mAdapter = (FlowHeaderAdapter) adapter;
    }

    public void setFlowScrollHandler(FlowScrollHandler flowScrollHandler) {
        this.flowScrollHandler = flowScrollHandler;
    }

    public void setGroupClickEnable(boolean groupClickEnable) {
        this.groupClickEnable = groupClickEnable;
    }

    public void setHeaderView(View plpHeader) {
        mHeaderView = plpHeader;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the list's width and takes
        // its own height.
        this.mHeaderView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // The new layout pass lets onMeasure size the new header.
        requestLayout();
    }

    public void setHeaderViewClickEnabled(boolean headerViewClickEnabled) {
        this.headerViewClickEnabled = headerViewClickEnabled;
    }

    public void setHeaderViewVisible(boolean visible) {
        // The next configureHeaderView call, from a scroll or a layout, overrides this value.
        mHeaderViewVisible = visible;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener listener) {
        onLoadNextPageListener = listener;
    }

}
