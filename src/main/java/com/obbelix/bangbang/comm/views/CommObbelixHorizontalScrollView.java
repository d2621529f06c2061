/*
 * Extends HorizontalScrollView so that one listener hears every computeScroll pass, the step the
 * framework runs while drawing to advance fling and smooth-scroll motion.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 滚动视图HorizontalScrollView的子类
 * 在原有滚动功能基础上加入滚动事件监听器,滚动时调用
 */
public class CommObbelixHorizontalScrollView extends HorizontalScrollView {
    private OnComputeScrollListener listener;

    public CommObbelixHorizontalScrollView(Context context) {
        super(context);
    }

    public CommObbelixHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommObbelixHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void computeScroll() {
        // The listener runs after super, so it sees the scroll position already advanced for this
        // frame. It is called on each pass, whether or not the view moved.
        super.computeScroll();
        if (listener != null) {
            listener.computeScroll(this);
        }
    }

    /**
     * @param listener 设置滚动事件监听器
     */
    public void setOnComputeScrollListener(OnComputeScrollListener listener) {
        // Only one listener is kept: a new call replaces it, and null turns it off.
        this.listener = listener;
    }

    /**
     * 滚动事件监听器接口
     */
    public interface OnComputeScrollListener {

        /**
         * 滚动时间触发方法
         *
         * @param container
         *            滚动组件子类
         */
        void computeScroll(View container);
    }
}
