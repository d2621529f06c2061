/*
 * Horizontal scroll view that calls an optional listener on every computeScroll pass, after the
 * normal computation, so the listener can follow each scroll step, including flings.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ObbelixHorizontalScrollView extends HorizontalScrollView {

    /**
     * Null means no callback; only one listener is held, and the setter replaces it.
     */
    private OnComputeScrollListener scrollListener;

    /**
     * Package-private, so only code in this package can implement it.
     */
    interface OnComputeScrollListener {
        void onComputeScroll(View v);
    }

    public ObbelixHorizontalScrollView(Context context) {
        super(context);
    }

    public ObbelixHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObbelixHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {
        // Runs first so the listener sees the updated scroll position.
        super.computeScroll();
        if (scrollListener != null) {
            scrollListener.onComputeScroll(this);
        }
    }

    public void setOnComputeScrollListener(OnComputeScrollListener listener) {
        scrollListener = listener;
    }

}
