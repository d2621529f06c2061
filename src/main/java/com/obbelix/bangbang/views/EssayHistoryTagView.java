/*
 * Lays out views produced by an Adapter in rows that wrap when the next child would not fit, with
 * separate horizontal and vertical spacing read from attributes. setAdapter registers an observer
 * whose onChanged removes every child and asks the adapter for a new view for each item. onMeasure
 * and onLayout split children into rows by the same greedy rule: starting from the first child not
 * yet placed, children are dropped from the end until the run fits the width or only one child is
 * left. A lone child wider than the row is clipped to the width during layout. The two splitting
 * loops must stay in step, or the measured height will not match the placed rows.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.obbelix.bangbang.AppAttrs;

/**
 * 此ViewGroup支持,若child超过同一行最大的长度,则采取换行处理;若某个child没有超过一行,则不处理其内部行处理.
 * <p/>
 * 此viewGroup支持分别设置行间距和列间距
 */
public class EssayHistoryTagView extends ViewGroup {
    private Adapter adapter;
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    /**
     * A single observer moves with the adapter: setAdapter unregisters it from the old adapter and
     * registers it on the new one.
     */
    private DataSetObserver observer = new AdapterObserver();

    class AdapterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Every change discards all children and passes no recycled view to getView, so each
            // item's view is requested again.
            EssayHistoryTagView.this.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, null);
                addView(v);
            }
        }

        @Override
        public void onInvalidated() {
            // Keeps the current children and only asks for a new layout.
            requestLayout();
        }
    }

    public EssayHistoryTagView(Context context) {
        super(context);
        // Without attributes both spacings stay 0.
        readAttributes(null);
    }

    public EssayHistoryTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EssayHistoryTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * 测量横向上某范围内的宽度值,从第startIndex个和第endIndex个child
     */
    private int measureRowWidth(int startIndex, int endIndex) {
        int lineWidth = 0;
        // An inverted or out-of-range index pair returns 0 instead of throwing. Example: widths
        // 50, 60 and 70 with spacing 10 give 200.
        if (startIndex > endIndex) {
            //数据有错,返回
            return lineWidth;
        }
        if (endIndex > getChildCount() - 1) {
            //数据有错,返回
            return lineWidth;
        }
        int index = startIndex;
        //每行叠加的宽度值
        while (index <= endIndex) {
            View child = getChildAt(index);
            lineWidth += child.getMeasuredWidth();
            lineWidth += horizontalSpacing;
            index++;
        }//while
        if (lineWidth > 0) {
            lineWidth -= horizontalSpacing;
        }
        return lineWidth;
    }

    /**
     * 测量行范围内view的高度并取最大值
     */
    private int measureRowHeight(int onSpots, int untilSpots) {
        // The tallest child in the inclusive range sets the row height; an invalid range gives 0.
        int maxHeight = 0;
        int itemIndex = onSpots;
        if (onSpots > untilSpots) {
            //数据有问题,返回
            return maxHeight;
        }
        if (untilSpots > getChildCount() - 1) {
            //数据有问题,返回
            return maxHeight;
        }

        while (itemIndex <= untilSpots) {
            View view = getChildAt(itemIndex);
            int viewHeight = view.getMeasuredHeight();
            if (viewHeight > maxHeight) {
                maxHeight = viewHeight;
            }
            itemIndex++;
        }

        return maxHeight;
    }

    /**
     * 布局同一行上面的child成员
     */
    private void layoutRow(int left, int top, int right, int bottom, int firstIndex, int rowIndex) {
        // Each child keeps its measured size, and the cursor moves by its width plus
        // horizontalSpacing.
        int cursor = left;
        int index = firstIndex;
        while (index <= rowIndex) {
            View child = getChildAt(index);
            child.layout(cursor, top, cursor + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            cursor += child.getWidth();
            cursor += horizontalSpacing;
            ++index;
        }//while
    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attr = getContext().obtainStyledAttributes(attrs, AppAttrs.Styleables.EssayHistoryTagView);
            // Index 0 is the vertical spacing and index 1 the horizontal spacing, both in pixels
            // and both defaulting to 0.
            verticalSpacing = attr.getDimensionPixelSize(0, 0);
            horizontalSpacing = attr.getDimensionPixelSize(1, 0);
            attr.recycle();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width inside the padding; nothing is placed when the padding exceeds the view's width.
        int myWith = r - l;
        myWith -= getPaddingLeft();
        myWith -= getPaddingRight();
        int needWith = 0;
        if (myWith < 0) {
            //没有剩余的width值
            return;
        }//if

        int index = 0;
        while (index < getChildCount()) {
            View child = getChildAt(index);
            needWith += child.getMeasuredWidth();
            needWith += horizontalSpacing;
            ++index;
        }//while

        //有多余的一个horizontalSpacing值,需去除
        if (needWith > 0) {
            needWith -= horizontalSpacing;
        }

        int topMargin = 0;
        int leftMargin = 0;//each row
        leftMargin += getPaddingLeft();
        topMargin += getPaddingTop();

        // All children fit in one row, which starts at the padding corner.
        if (myWith >= needWith) {
            //只有一行布局
            layoutRow(leftMargin, topMargin, leftMargin + myWith, measureRowHeight(0, getChildCount() - 1), 0, getChildCount() - 1);
        } else {
            int itemIndex = 0;//each line calculate onSpots
            while (itemIndex < getChildCount()) {
                int childIndex = getChildCount() - 1;//each line calculate unTilSpot
                // Example with a width of 150, child widths 50, 60 and 70, and spacing 10:
                // children 0..2 need 200 and 0..1 need 120, so the first row takes children 0 and
                // 1 and the next row starts at 2.
                while (childIndex > itemIndex && measureRowWidth(itemIndex, childIndex) > myWith) {
                    childIndex--;
                }//while

                // The inner loop stops at itemIndex, so every row holds at least one child and
                // itemIndex advances on each pass.
                if (itemIndex == childIndex) {
                    //此行只有一个child,其宽度可能超过parent的width
                    View child = getChildAt(itemIndex);
                    //此child所占的宽度;
                    int onWith = child.getMeasuredWidth() > myWith ? myWith : child.getMeasuredWidth();
                    //此行最大的高度值
                    int onHeight = child.getMeasuredHeight();
                    // The width is clipped to myWith, so a child 180 wide in a 150 row is laid out
                    // 150 wide.
                    getChildAt(itemIndex).layout(leftMargin, topMargin, leftMargin + onWith, topMargin + onHeight);
                    topMargin += onHeight;
                }else {
                    int rowHeight = measureRowHeight(itemIndex,childIndex);
                    layoutRow(leftMargin,topMargin,leftMargin+myWith,topMargin+rowHeight,itemIndex,childIndex);
                    topMargin+= rowHeight;
                }
                // Spacing is added after every row, including the last; the extra amount below the
                // last row has no effect on placement.
                topMargin += verticalSpacing;
                itemIndex = childIndex + 1;
                leftMargin = getPaddingLeft();
            }//while
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        int availableSpace = parentWidthSize - getPaddingLeft() - getPaddingRight();
        // Children may use up to the full spec width when room is left after padding, otherwise
        // they get no limit; heights are never limited.
        int childWidthMeasureSpec = availableSpace > 0 ?
                MeasureSpec.makeMeasureSpec(parentWidthSize, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);

        int myWidth = 0;
        int index = 0;
        //所有child排成一行所需的宽度
        while (index < getChildCount()) {
            View child = getChildAt(index);
            myWidth += child.getMeasuredWidth();
            myWidth += horizontalSpacing;
            index++;
        }//while

        //有多余的一个horizontalSpace
        if (myWidth > 0) {
            myWidth -= horizontalSpacing;
        }

        // With no width limit, all children are measured as one row of their combined width.
        if (parentMode == MeasureSpec.UNSPECIFIED) {
            int height = measureRowHeight(0, getChildCount() - 1);
            setMeasuredDimension(myWidth + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
        } else {
            //如果父亲的width足够,则重新调整myWidth
            availableSpace = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight());
            // Everything fits in one row, so the view reports the content width even when the
            // parent offers more.
            if (availableSpace >= myWidth) {
                int childHeight = measureRowHeight(0, getChildCount() - 1);
                setMeasuredDimension(myWidth + getPaddingLeft() + getPaddingRight(), childHeight + getPaddingTop() + getPaddingBottom());
            } else {
                int onHeight = 0;
                int idx = 0;
                while (idx < getChildCount()) {
                    int lineSpot = idx;
                    int lineUnTilSpot = getChildCount() - 1;
                    // The same greedy split as in onLayout, using the width inside the padding.
                    while (lineUnTilSpot > lineSpot && measureRowWidth(lineSpot, lineUnTilSpot) > availableSpace) {
                        --lineUnTilSpot;
                    }//while
                    //每行的高度
                    onHeight += measureRowHeight(lineSpot, lineUnTilSpot);
                    onHeight += verticalSpacing;
                    idx = lineUnTilSpot + 1;
                }//while

                //调整调下面多余的一个
                if (onHeight > 0) {
                    // Removes the spacing added after the last row. Example: two rows 40 and 30
                    // high with spacing 8 give 78.
                    onHeight -= verticalSpacing;
                }//if

                //又分成多行,采用最大的width
                setMeasuredDimension(availableSpace + getPaddingLeft() + getPaddingRight(), onHeight + getPaddingTop() + getPaddingBottom());
            }//if
        }//if
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Detaches the shared observer so the old adapter no longer rebuilds this view.
            this.adapter.unregisterDataSetObserver(observer);
        }//if

        this.adapter = adapter;
        // The new adapter must not be null, because it is registered on directly.
        this.adapter.registerDataSetObserver(observer);
        // Builds the children now instead of waiting for the adapter to report a change.
        observer.onChanged();
        requestLayout();
    }
}
