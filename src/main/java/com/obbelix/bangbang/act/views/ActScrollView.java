/*
 * Scroll container that takes a drag away from its children only when the base scroll view would
 * intercept it and the gesture detector judges the drag mostly vertical, so sideways swipes stay
 * with the children; the fading edge is turned off.
 */
package com.obbelix.bangbang.act.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ActScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public ActScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new VerticalScrollGestureListener());
        this.setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The non-short-circuit & hands every event to the detector even when the base class
        // returns false, so the detector keeps seeing the gesture from its down event;
        // interception happens only when both agree.
        return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
    }

    class VerticalScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: distanceX 12 and distanceY 5 gives false, so a sideways swipe is not
            // intercepted.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
