/*
 * Scrolls vertically to a target offset with an 800 ms decelerating animation. animateScrollTo
 * starts the Scroller from the current scroll position and posts scrollRunnable. computeScroll,
 * which the view system calls while drawing, reads the Scroller's current position and applies it
 * with scrollTo until the Scroller reports the animation is over.
 */
package com.obbelix.bangbang.exercise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 带有动画效果的ScrollView,继承ScrollView类并提供带动画的滚动方法。
 *
 */
public class AnimationScrollView extends ScrollView {
    Scroller scroller;
    private Runnable scrollRunnable = new ScrollViewRunnable(this);


    public AnimationScrollView(Context context) {
        super(context);
        initScroller(context);
    }

    public AnimationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public AnimationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    private void initScroller(Context context) {
        // A DecelerateInterpolator with factor 1 makes the motion slow down toward its end.
        scroller = new Scroller(context, new DecelerateInterpolator(1));
        //强制滚动一下
        this.scrollTo(0, 0);
    }


    public void animateScrollTo(int x, int y) {
        //注意destY的含义表示滚动距离,不是y
        int destY = y - getScrollY();
        // startScroll takes a start point and a distance, so going from scrollY 300 to y 100 gives
        // dy -200. The x argument is ignored: the horizontal distance is 0 and the current scrollX
        // is kept.
        scroller.startScroll(getScrollX(), getScrollY(), 0, destY, 800);
        // Removing the runnable first keeps a single pending copy when calls arrive quickly.
        removeCallbacks(scrollRunnable);
        post(scrollRunnable);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        Scroller s = this.scroller;
        if (s.computeScrollOffset()) {
            int y = s.getCurrY();
            this.scrollTo(s.getCurrX(), y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
