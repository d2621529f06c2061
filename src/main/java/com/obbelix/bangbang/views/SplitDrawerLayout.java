/*
 * Splits its area at a boundary, currentTop, with the first child above it and the second child
 * below, and animates that boundary between two positions. onMeasure derives both positions from
 * the measured height once, then sizes the children to the current split. onLayout places them,
 * and toggle, open or close start a 250 ms Scroller run. The run method polls that scroller on the
 * UI thread, copies each Y value into currentTop and asks for a new layout until the scroller
 * finishes.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.obbelix.bangbang.AppAttrs;

public class SplitDrawerLayout extends FrameLayout implements Runnable {
    private Scroller scroller;

    /**
     * The three tops are -1 until onMeasure first sees a non-zero height; after that collapsedTop
     * and expandedTop stay fixed.
     */
    private int collapsedTop = -1;
    private int expandedTop = -1;
    private int currentTop = -1;
    private float initialRatio = 0.5f; // 第二个View初始占的比例
    private float expandedRatio = 0.2f; // 展开后第二个View占的比例
    private boolean expanded = true;

    public SplitDrawerLayout(Context context) {
        super(context);
        readAttributes(null);
    }

    public SplitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SplitDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The scroller is created before the attribute check so it exists whichever constructor
        // ran.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs,
                    AppAttrs.Styleables.SplitDrawerLayout);
            // Styleable index 0 is the initial ratio and index 1 the expanded ratio, with the same
            // defaults as the fields.
            initialRatio = array.getFloat(0, 0.5f);
            expandedRatio = array.getFloat(1, 0.2f);
            array.recycle();
        }
    }

    /**
     * Return the current toggle state.
     *
     * @return true until the first toggle, then alternating.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Toggle the split panel between its two positions.
     *
     * @return true if the toggle started, false while a scroll is still running.
     */
    public boolean toggle() {
        if (scroller.isFinished()) {
            // While the flag is true the boundary moves to expandedTop; the flag is flipped only
            // after the scroll has started.
            if (expanded) {
                open();
            } else {
                close();
            }
            expanded = !expanded;
            return true;
        }
        return false;
    }

    /**
     * Open the top view.
     */
    public void open() {
        if (scroller.isFinished()) {
            // Scrolls only Y, from the current boundary to expandedTop; with height 1000, ratio
            // 0.5 and 0.2 the boundary moves from 500 to 800, a delta of 300.
            scroller.startScroll(0, currentTop, 0, expandedTop - currentTop, 250);
            // The short delay starts the run loop that applies each scroller step.
            postDelayed(this, 10);
        }
    }

    /**
     * Close the top view.
     */
    public void close() {
        scroller.startScroll(0, currentTop, 0, collapsedTop - currentTop, 250);
        postDelayed(this, 10);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // Child 1 fills from the boundary to the bottom; every other child, including any past
            // index 1, is placed from the top down to the boundary.
            if (i == 1) {
                v.layout(0, currentTop, v.getMeasuredWidth(), b - t);
            } else {
                v.layout(0, 0, v.getMeasuredWidth(), currentTop);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        // Leaving early on a zero height keeps the -1 markers, so the positions are computed on
        // the first real measure.
        if (height == 0) return;
        if (currentTop == -1) {
            currentTop = (int) (height * (1.0f - initialRatio));
        }

        if (expandedTop == -1 && collapsedTop == -1) {
            collapsedTop = currentTop;
            expandedTop = (int) (height * (1.0f - expandedRatio));
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // Only children 0 and 1 are measured again, with exact heights that add up to the
                // full height; children that are GONE keep their earlier size.
                v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(currentTop, MeasureSpec.EXACTLY));
            } else if (i == 1) {
                v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - currentTop, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void run() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            // Each step sets the boundary and requestLayout re-runs onMeasure and onLayout, which
            // moves both children; post repeats this each frame until the scroller reports
            // finished.
            currentTop = scroller.getCurrY();
            requestLayout();
            post(this);
        }
    }
}
