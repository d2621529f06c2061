/*
 * Resizes the header in place of scrolling while the view sits at scroll position 0 and the pull
 * goes past the header's resting height. The header grows by half the finger's travel. The resting
 * height comes only from setHeaderLayoutParams; until that sets a positive height, every touch
 * goes straight to ScrollView. Release or cancel snaps the header back to that height.
 */
package com.obbelix.bangbang.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view whose header (the first child of its content) grows while the user pulls down at
 * the top, and returns to its height on release.
 */
public class PullToZoomScrollView extends ScrollView {

    /**
     * Resting header height; while it is 0 the zoom is off.
     */
    private int headerHeight;
    /**
     * Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float lastY = -1;

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getHeaderView() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                return content.getChildAt(0);
            }
        }
        return null;
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        View header = getHeaderView();
        if (header != null) {
            header.setLayoutParams(params);
            headerHeight = params.height;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View header = getHeaderView();
        if (header != null && headerHeight > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (lastY >= 0 && getScrollY() == 0) {
                        // Adds half the finger's travel: at height 300, a move from y 100 to y 140
                        // gives 300 + 20 = 320.
                        int grown = header.getLayoutParams().height + (int) ((ev.getY() - lastY) / 2);
                        // Acts only while the header would exceed its rest height or is already
                        // stretched. An upward drag is clamped by max, so the header returns to
                        // rest before normal scrolling resumes.
                        if (grown > headerHeight || header.getLayoutParams().height > headerHeight) {
                            setHeaderHeight(header, Math.max(headerHeight, grown));
                            lastY = ev.getY();
                            // Consuming the event keeps ScrollView from scrolling during the zoom.
                            return true;
                        }
                    }
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends tracking so the next gesture starts from a fresh y instead of a jump.
                    lastY = -1;
                    setHeaderHeight(header, headerHeight);
                    break;
                default:
                    // Other actions, such as the first touch, only record the start y.
                    lastY = ev.getY();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(View header, int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
