/*
 * A flow layout that places adapter-built children left to right and wraps to new rows when they
 * exceed the content width. Spacing is horizontalSpacing between items and verticalSpacing between
 * rows, both read from XML attributes. setAdapter registers an observer whose onChanged removes
 * all children and adds one view per adapter item. onMeasure and onLayout break rows the same way:
 * a row starts at start and drops items from its end until it fits. An item that is alone and too
 * wide gets a row to itself.
 */
package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.obbelix.bangbang.AppStyleables;
import com.obbelix.bangbang.R;

public class EssayHistoryTagView extends ViewGroup {
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;

    private Adapter adapter;
    private DataSetObserver dataObserver = new AdapterDataObserver();


    public EssayHistoryTagView(Context context) {
        super(context);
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
     * Measured widths plus the spacing between them, or 0 for an invalid range. Example: widths
     * 100, 80 and 60 with spacing 10 give 270.
     */
    private int measureRowWidth(int start, int end) {
        int width = 0;
        if (start <= end && end <= getChildCount() - 1) {
            for (int i = start; i <= end; i++) {
                View child = getChildAt(i);
                width += child.getMeasuredWidth() + horizontalSpacing;
            }

            if (width > 0) {
                width -= horizontalSpacing;
            }
        }
        return width;
    }

    /**
     * The tallest measured child in the range, or 0 for an invalid range.
     */
    private int measureRowHeight(int start, int end) {
        int height = 0;
        if (start <= end && end <= getChildCount() - 1) {
            for (int i = start; i <= end; i++) {
                View child = getChildAt(i);
                height = child.getMeasuredHeight() > height ? child.getMeasuredHeight() : height;
            }
        }

        return height;
    }

    /**
     * Places each child at its measured size along top t. It advances by getWidth, which equals
     * the measured width once the child has been laid out.
     */
    private void layoutRow(int l, int t, int r, int b, int start, int end) {
        for (int i = start; i <= end; i++) {
            View child = getChildAt(i);
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());

            l += (child.getWidth() + horizontalSpacing);
        }
    }

    /**
     * Without attributes, both spacings stay 0.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, AppStyleables.LiveStyleable.EssayHistoryTagView);
            verticalSpacing = t.getDimensionPixelSize(R.styleable.EssayHistoryTagView_verticalSpacing, 0);
            horizontalSpacing = t.getDimensionPixelSize(R.styleable.EssayHistoryTagView_horizontalSpacing, 0);
            t.recycle();
        }

    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A negative content width skips layout, leaving children where they were.
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        if (contentWidth < 0) {
            return;
        }

        int length = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            length += (child.getMeasuredWidth() + horizontalSpacing);
        }
        if (length > 0) {
            length -= horizontalSpacing;// 减去左右排列时尾部的水平间距
        }

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        // Everything fits, so one row is laid out at the top padding.
        if (contentWidth >= length) { //无需换行
            int height = measureRowHeight(0, getChildCount() - 1);
            layoutRow(paddingLeft, paddingTop, paddingLeft + contentWidth, height, 0, getChildCount() - 1);
        } else //需要换行
        {
            int start = 0;

            while (start < getChildCount()) {
                int end = getChildCount() - 1;

                // Example: content width 250 with widths 100, 80, 60 and spacing 10. 0–2 is 270,
                // so the row ends at 1 (190), and the next row holds item 2 alone.
                while (end > start && measureRowWidth(start, end) > contentWidth) {
                    end--;
                }

                // A lone child wider than the content width is laid out clipped to that width.
                if (start == end) {
                    View v = getChildAt(start);
                    int width = v.getMeasuredWidth() > contentWidth ? contentWidth : v.getMeasuredWidth();
                    int height = v.getMeasuredHeight();
                    getChildAt(start).layout(paddingLeft, paddingTop, paddingLeft + width, paddingTop + height);
                } else {
                    int height = measureRowHeight(start, end);
                    layoutRow(paddingLeft, paddingTop, paddingLeft + contentWidth, paddingTop + height, start, end);
                }

                // The next row starts below the tallest child of this one, plus verticalSpacing.
                paddingTop += (measureRowHeight(start, end) + verticalSpacing);
                paddingLeft = getPaddingLeft();

                start = end + 1;
            }
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // Children are measured AT_MOST the full spec width, with padding not subtracted, when
        // there is positive content width. Otherwise they are unspecified. Height is always
        // unspecified.
        measureChildren(widthSpecSize - getPaddingLeft() - getPaddingRight() > 0 ? MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int length = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            length += (child.getMeasuredWidth() + horizontalSpacing);
        }
        if (length > 0) {
            length -= horizontalSpacing;// 减去左右排列时尾部的水平间距
        }

        // With no width limit, everything is measured as one row.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(length + getPaddingLeft() + getPaddingRight(), measureRowHeight(0, getChildCount() - 1) + getPaddingTop() + getPaddingBottom());
        } else {
            int viewWidth = widthSpecSize - getPaddingLeft() - getPaddingRight();
            if (viewWidth >= length) //无需换行
            {
                // The measured width is the children's total length plus padding, not the available width.
                setMeasuredDimension(length + getPaddingLeft() + getPaddingRight(), measureRowHeight(0, getChildCount() - 1) + getPaddingTop() + getPaddingBottom());
            } else {
                int start = 0;
                int height = 0;
                while (start < getChildCount()) {
                    int end = getChildCount() - 1;
                    while (end > start && measureRowWidth(start, end) > viewWidth) {
                        end--;
                    }

                    // Every row adds verticalSpacing, and the last one is removed below. Example:
                    // rows 40 and 30 with spacing 8 give 86, then 78.
                    height += measureRowHeight(start, end) + verticalSpacing;

                    start = end + 1;
                }

                // When wrapping, the view takes the whole available width.
                setMeasuredDimension(viewWidth + getPaddingLeft() + getPaddingRight(), (height > 0 ? height - verticalSpacing : height) + getPaddingTop() + getPaddingBottom());
            }
        }
    }

    /**
     * The adapter must be non-null, since it is registered right away. The previous adapter stops
     * notifying this view, and children are built immediately.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        dataObserver.onChanged();
        requestLayout();
    }

    /**
     * Each change rebuilds all children with a null convertView and parent, so no views are
     * recycled. Invalidation only requests a new layout.
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            removeAllViews();

            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(i, null, null));
            }
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    }


}
