/*
 * Lays out item views from an adapter in one column or, when the twoColumns attribute is set, in
 * rows of two, and handles taps on them itself. The adapter observer rebuilds all children
 * whenever the data changes. onMeasure and onLayout then both pick the linear or grid path by the
 * same flag, so item widths stay consistent. Because onInterceptTouchEvent always returns true,
 * children never receive touches. onTouchEvent hit-tests the touch against each clickable child,
 * shows the pressed state after the tap timeout, and on release calls the item listener or the
 * child's performClick.
 */
package com.obbelix.bangbang.exercise.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.obbelix.bangbang.AppStyleables;
import com.obbelix.comm.ToastUtils;

/**
 * 定制的列表类
 * <p>通过双列属性可以选择是否使用双列布局</p>
 *
 */
public class AnswerListView extends ViewGroup {

    /**
     * 列表的回调事件类
     */
    public interface OnItemClickListener {
        /**
         * 选项点击事件
         *
         * @param listView    当前获取焦点的列表视图
         * @param itemView    点中的具体选项视图
         * @param itemIndex   选项索引
         */
        void onItemClick(AnswerListView listView, View itemView, int itemIndex);
    }

    /**
     * 适配器发生改变的观察者类
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Every change drops all children and asks the adapter for a fresh view per position,
            // passing null as convertView so no old view is reused and item views keep no state
            // across changes.
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(i, null, null));
            }
        }

        @Override
        public void onInvalidated() {
            // Invalidation only requests a new layout and keeps the current children.
            requestLayout();
        }
    }

    /**
     * 延迟设置视图的按下状态
     */
    private class PressRunnable implements Runnable {
        /**
         * 按钮视图对象
         */
        private View pressedView;

        /**
         * Set on each ACTION_DOWN hit just before the runnable is posted, so the runnable always
         * presses the child found by that down event.
         */
        public void setView(View view) {
            pressedView = view;
        }

        @Override
        public void run() {
            // Runs only if the tap timeout passes without ACTION_MOVE leaving the item or
            // ACTION_CANCEL, since both remove this runnable.
            this.pressedView.setPressed(true);
        }
    }

    /**
     * 列表的视图适配器
     */
    private Adapter adapter;

    /**
     * 选项视图之间竖直方向的间距大小
     */
    private int verticalSpacing = 10;

    /**
     * 选项视图之间水平方向的间距大小
     */
    private int horizontalSpacing = 10;

    /**
     * 点击事件回调接口
     */
    private OnItemClickListener itemClickListener;

    /**
     * 存储手指点下去时的获取焦点视图的矩形边界信息
     */
    private Rect hitRect = new Rect();

    /**
     * 当前按下的选项视图
     */
    private View pressedView = null;

    /**
     * 是否采用双列设置
     */
    private boolean twoColumns = false;

    /**
     * 适配器数据改变时的观察者对象
     */
    private DataSetObserver dataObserver = new AdapterDataObserver();

    /**
     * 按下视图元素的执行过程
     */
    private PressRunnable pressRunnable = new PressRunnable();


    /**
     * Holds the DelayedPressRunnable posted by the last ACTION_UP, so a later release that sets
     * the pressed state itself can remove the pending one first.
     */
    Runnable clickRunnable = null;

    public AnswerListView(Context context) {
        super(context);
        readAttributes(null);
    }

    public AnswerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AnswerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The argument must be non-null, because the observer is registered on it without a check.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        // Calling onChanged directly builds the children at once instead of waiting for the
        // adapter's next data change.
        dataObserver.onChanged();
        requestLayout();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Because onChanged adds children in adapter order, the index returned equals the item
     * position. It returns -1 when the view is no longer a child, for example after a data change
     * replaced all children.
     */
    private int findChildIndex(View view) {
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Places children in rows of two, with the second cell using the first cell's width. The
     * shorter cell is centred vertically in the row. For example, heights 100 and 60 give a row of
     * 100, with the second cell offset by 20.
     */
    private void layoutGrid(boolean arg0, int l, int t, int r, int b) {
        // 布局分2列显示
        int rowTop = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i += 2) {
            View view1 = getChildAt(i);
            int mh1 = view1.getMeasuredHeight();
            View view2 = null;
            // -1 marks a missing second cell, so Math.max then picks the first cell's height.
            int mh2 = -1;
            if (i + 1 < count) {
                view2 = getChildAt(i + 1);
                mh2 = view2.getMeasuredHeight();
            }

            //两列之间垂直居中对齐
            int h = Math.max(mh1, mh2);
            // Rows start at y 0 rather than at the top padding; only the left padding is applied.
            view1.layout(getPaddingLeft(), (h - mh1) / 2 + rowTop,
                    getPaddingLeft() + view1.getMeasuredWidth(),
                    (h - mh1) / 2 + rowTop + mh1);
            if (view2 != null) {
                // The second cell starts one horizontalSpacing right of the first. It reuses the
                // first cell's width, which matches its own because measureGrid gives every child
                // the same exact width.
                view2.layout(view1.getRight() + horizontalSpacing,
                        (h - mh2) / 2 + rowTop,
                        view1.getRight() + horizontalSpacing + view1.getMeasuredWidth(),
                        (h - mh2) / 2 + rowTop + mh2);
            } else {
                // 已经到结尾.
                break;
            }

            // 多个一层距离
            rowTop += h + verticalSpacing;
        }
    }


    @Override
    protected void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom
    ) {
        // twoColumns is set only in readAttributes, so the layout mode is fixed once the view is
        // constructed.
        if (twoColumns) {
            layoutGrid(changed, left, top, right, bottom);
        } else {
            layoutLinear(changed, left, top, right, bottom);
        }

    }

    /**
     * Stacks children top to bottom using the heights from measureLinear; the bounds passed in are
     * not used.
     */
    private void layoutLinear(
            boolean arg0,
            int l,
            int t,
            int r,
            int b
    ) {
        // 每个layout高度是不一样的, 除了竖直方向的间距是相同的
        // 单列每个layout都从屏幕左侧开始
        int rowTop = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int mw = view.getMeasuredWidth();
            int mh = view.getMeasuredHeight();
            view.layout(getPaddingLeft(), rowTop, getPaddingLeft() + mw, rowTop + mh);

            //垂直间距相同
            rowTop += mh + verticalSpacing;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting routes every touch to onTouchEvent below, so children's own touch
        // handling never runs and their pressed states are set only by this class.
        return true;
    }

    @Override
    protected void onMeasure(int widghtMeasureSpec, int heightMeasureSpec) {
        if (twoColumns) {
            measureGrid(widghtMeasureSpec, heightMeasureSpec);
        } else {
            measureLinear(widghtMeasureSpec, heightMeasureSpec);
        }

    }

    
    private void measureLinear(int widghtMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widghtMeasureSpec);
        // A width of 0, as an unspecified spec with size 0 gives, yields an empty view without
        // measuring any child.
        if (width == 0) {
            // 宽度未知，不测量
            setMeasuredDimension(0, 0);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);


        // Each child gets an exact width equal to this view's width minus the horizontal padding,
        // and an unlimited height.
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        //测量子视图
        int mh = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Spacing is added after every item, including the last one, so three items of 50 px
            // with 10 px spacing sum to 180.
            mh += v.getMeasuredHeight() + verticalSpacing;
        }

        // With no children, the view still claims a height of 512 px.
        if (mh <= 0) {
            mh = 512;
        }
        // The total is capped at the spec size whatever the mode, so a spec height of 150 trims
        // the 180 above to 150. A spec size of 0 means no cap.
        if (mh > height && height != 0) {
            mh = height;
        }
        setMeasuredDimension(width, mh);
    }

    private void measureGrid(int widghtMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widghtMeasureSpec);
        if (width == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);


        //两列布局，可用布局空间
        int childWidth = (width - getPaddingLeft() - getPaddingRight() - horizontalSpacing) / 2;

        int mh = 0;
        int rowHeight = -1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Even indices open a row and remember their height; odd indices close the row, adding
            // the taller of the pair plus spacing.
            if (i % 2 == 0) {
                rowHeight = v.getMeasuredHeight();
            } else {
                mh += Math.max(rowHeight, v.getMeasuredHeight()) + verticalSpacing;
            }
        }
        // An odd count leaves the last row unclosed, so the height of its single item is added
        // here.
        if (count % 2 == 1) {
            mh += rowHeight + verticalSpacing;
        }
        if (mh <= 0) {
            mh = 512;
        }
        if (mh > height && height != 0) {
            mh = height;
        }
        setMeasuredDimension(width, mh);
    }

    private void readAttributes(AttributeSet attrs) {
        // The defaults of 10 are treated as dp and converted to pixels for every constructor,
        // before any attribute is read.
        verticalSpacing = ToastUtils.dpToPx(getContext(), verticalSpacing);
        horizontalSpacing = ToastUtils.dpToPx(getContext(), horizontalSpacing);
        //读取附加属性
        if (attrs == null) {
            return;
        }
        TypedArray ta = getContext().obtainStyledAttributes(attrs, AppStyleables.Styleable.AnswerListView);
        // Index 0 of the AnswerListView styleable array is read as the two-column flag, false when
        // absent.
        twoColumns = ta.getBoolean(0, false);
        ta.recycle();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX, eventY;
        int action = event.getAction();
        //得到触点相对于视图内容左上角的位置X Y，方便和视图矩形区域比较
        eventX = (int) (event.getX() + getScrollX());
        eventY = (int) (event.getY() + getScrollY());
        // A single Rect is reused for every hit test, so its contents are valid only right after a
        // getHitRect call.
        Rect hitRect = this.hitRect;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 获取当前被选中视图

                pressedView = null;
                // The loop goes from the last child down and never breaks, so where hit rectangles
                // overlap, the lowest-index child containing the point ends up as pressedView and
                // in pressRunnable.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    if (child.isClickable()) {
                        // 获取点中视图的矩形边界
                        child.getHitRect(hitRect);

                        if (hitRect.contains(eventX, eventY)) {
                            pressedView = child;
                            //延迟显示按下状态
                            removeCallbacks(pressRunnable);
                            pressRunnable.setView(child);
                            // Waiting the tap timeout lets a move off the item cancel the press
                            // before the pressed state ever shows.
                            postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release acts only if ACTION_DOWN found a clickable child and no later move left
                // its bounds.
                if (pressedView != null) {
                    View childView = pressedView;
                    childView.getHitRect(hitRect);
                    if (hitRect.contains(eventX, eventY)) {
                        //如果还未显示按下状态,先将状态改变
                        if (!childView.isPressed()) {
                            removeCallbacks(pressRunnable);
                            // 模拟按钮被按下和弹起
                            childView.setPressed(true);
                            if (clickRunnable != null) {
                                removeCallbacks(clickRunnable);
                            }
                        }
                        //通过线程启动延迟效果
                        clickRunnable = new DelayedPressRunnable(this, childView);
                        postDelayed(clickRunnable, 10);
                        int index = findChildIndex(childView);
                        // With a listener and a valid index, the listener is called instead of the
                        // child's own click handling, never both.
                        if (itemClickListener != null && index != -1) {
                            // 触发onItemClick事件.
                            itemClickListener.onItemClick(this, childView, index);
                        } else {
                            // 直接触发childView的onClick事件
                            childView.performClick();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedView != null) {
                    pressedView.getHitRect(hitRect);
                    // Leaving the item's bounds clears the press and drops pressedView, so the
                    // following ACTION_UP does nothing.
                    if (!hitRect.contains(eventX, eventY)) {
                        pressedView.setPressed(false);
                        pressedView = null;
                        removeCallbacks(pressRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the press without any click.
                if (pressedView != null) {
                    removeCallbacks(pressRunnable);
                    pressedView.setPressed(false);
                    pressedView = null;
                }
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of each gesture
        // coming to this view.
        return true;
    }


}
