/*
 * Stacks a back panel under a front panel and lets a vertical drag pull the front panel down to
 * uncover up to bottomHeight pixels of the back, then settles it fully open or fully closed.
 * dispatchTouchEvent is the single entry point and only takes part once a CheckLister is set. For
 * each move it decides whether the children or the pull get the event, and on release it picks a
 * target from the offset or the fling velocity. The front panel's negative scrollY is the
 * open/closed state. The Scroller works in positive offsets and SettleRunnable negates them each
 * frame.
 */
package com.obbelix.bangbang.activity.feed.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class WrapFeedSearchView extends RelativeLayout
{

    /**
     * Consulted on each drag move while the front panel is closed; the pull only starts while this
     * returns true.
     */
    public static interface CheckLister
    {

        public abstract boolean isAtTop();
    }

    /**
     * Notified on ACTION_DOWN, but only while a CheckLister is set, since dispatchTouchEvent
     * returns early otherwise.
     */
    public static interface OnObbelixTouchListener
    {

        public abstract void onTouchDown();
    }

    private static class ScrollInterpolator
            implements Interpolator
    {

        /**
         * Quintic ease-out, 1 + (t - 1)^5, fast at first and slowing to a stop; t = 0.5 gives 1 -
         * 0.03125 = 0.96875, so most of the travel happens in the first half.
         */
        public float getInterpolation(float input)
        {
            input -= 1.0F;
            return 1.0F + input * (input * input * input * input);
        }

        private ScrollInterpolator()
        {
        }

    }

    /**
     * Drives one settle: each run advances the scroller, applies the negated offset to the front
     * panel and re-posts itself for the next frame until the scroller is finished.
     */
    private class SettleRunnable
            implements Runnable
    {

        public void run()
        {
            // Also the stop signal: forceFinished on a new ACTION_DOWN or a new settle makes a
            // pending run exit here.
            if (scroller.isFinished())
            {
                return;
            }
            scroller.computeScrollOffset();
            frontView.scrollTo(0, -scroller.getCurrY());
            // When settling closed, stops as soon as the panel reaches 0 rather than waiting for
            // the scroller to report finished.
            switch (scroller.getFinalY())
            {
            default:
                break;
            case 0:
                if (frontView.getScrollY() == 0)
                {
                    return;
                }
                break;
            }
            WrapFeedSearchView.this.post(this);
        }

        private SettleRunnable()
        {
        }

    }


    private static final Interpolator sInterpolator = new ScrollInterpolator();
    Scroller scroller;
    FeedFrontView frontView;
    /**
     * Maximum reveal distance in raw pixels, compared directly with the negated scrollY; 180 until
     * setBottomHeight changes it.
     */
    private int bottomHeight;
    private float density;
    private float downX;
    private float downY;
    /**
     * Finger Y at the previous move; every branch that passes a move to the children still updates
     * it, so the pull does not jump when it takes over.
     */
    private float lastY;
    private FeedBackView backView;
    private CheckLister checkLister;
    private final int scrollDuration = 600;
    private Runnable settleRunnable;
    private OnObbelixTouchListener touchListener;
    private VelocityTracker velocityTracker;
    private int activePointerId;
    private int flingThreshold;
    private int maxFlingVelocity;
    private int touchSlop;
    private boolean isBeingDragged;
    /**
     * Fractional part that the last scrollBy truncated, added into the next step's delta.
     */
    private float residualScroll;

    public WrapFeedSearchView(Activity activity, int zoneid)
    {
        this(activity, null);
    }

    public WrapFeedSearchView(Context context)
    {
        this(context, null);
    }

    public WrapFeedSearchView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public WrapFeedSearchView(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        bottomHeight = 180;
        settleRunnable = new SettleRunnable();

        ViewConfiguration viewconfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewconfiguration.getScaledTouchSlop();
        maxFlingVelocity = viewconfiguration.getScaledMaximumFlingVelocity();
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        density = displaymetrics.density;
        // Tracker velocities are in pixels per second, so 500 dp/s is scaled by density; density 2
        // gives a threshold of 1000 px/s.
        flingThreshold = (int)(500F * density);
        scroller = new Scroller(context, sInterpolator);

        // The back is added before the front, so the front is drawn on top and covers it until
        // pulled down.
        backView = new FeedBackView(context);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backView, layoutparams);

        frontView = new FeedFrontView(context);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(frontView, layoutparams);
    }

    /**
     * Keeps scrollY within [-bottomHeight, 0]. Example: lastY 100, y 102.6 and residual 0 give
     * delta -2.6, so scrollBy(-2) slides the panel 2 px further down and residualScroll becomes
     * -0.6.
     */
    private void moveContent(float y)
    {
        int targetScrollY;
        float delta;

        // Distance moved since the last event, plus the fraction left over from the previous step
        delta = lastY + residualScroll - y;

        targetScrollY = frontView.getScrollY() + (int) delta;
        // Pushing past closed snaps to exactly 0 instead of applying a partial step.
        if (targetScrollY > 0)
        {
            if (frontView.getScrollY() != 0)
            {
                frontView.scrollTo(0, 0);
            }
        } else
        if (targetScrollY < -bottomHeight)
        {
            frontView.scrollTo(0, -bottomHeight);
        } else
        {
            if (Math.abs(delta) >= 1.0F){
                frontView.scrollBy(0, (int)delta);
                residualScroll = delta - (int)delta;
            }
        }
        lastY = y;
    }

    /**
     * A drag counts only when vertical travel from the down point beats horizontal travel and
     * exceeds the slop; with slop 16, dx 5 and dy 20 start a drag, while dx 25 and dy 20 do not.
     */
    private void updateDragState(float x, float y)
    {
        int dx = (int)Math.abs(x - downX);
        int dy = (int)Math.abs(y - downY);
        if (dy > dx && dy > touchSlop)
        {
            isBeingDragged = true;
        } else
        {
            isBeingDragged = false;
        }
    }

    /**
     * Obtains a pooled tracker lazily; releaseVelocityTracker recycles it and nulls the field, so
     * the next gesture gets a fresh one.
     */
    private void addVelocityMovement(MotionEvent motionevent)
    {
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionevent);
    }

    private void releaseVelocityTracker()
    {
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Closes over 600 ms from the current offset. forceFinished runs first so that a running
     * settle does not compete with the new one.
     */
    public void animateClose()
    {
        int offset = Math.abs(frontView.getScrollY());
        scroller.forceFinished(true);
        scroller.startScroll(0, offset, 0, -offset, scrollDuration);
        post(settleRunnable);
    }

    /**
     * Changes the limit for later drags and releases; with scrollOpen the panel jumps fully open
     * at once, without animating.
     */
    public void setBottomHeight(int height, boolean scrollOpen)
    {
        bottomHeight = height;
        if (scrollOpen)
        {
            frontView.scrollTo(0, -height);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        if (checkLister == null)
        {
            return super.dispatchTouchEvent(motionevent);
        }
        // Every event feeds the tracker, including those later passed on, so the release velocity
        // covers the whole gesture.
        addVelocityMovement(motionevent);

        // getAction keeps the pointer-index bits, so secondary-pointer events land in the default
        // branch and go straight to the children.
        switch (motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Touching down stops any settle and leaves the panel where it is.
            scroller.forceFinished(true);
            activePointerId = motionevent.getPointerId(0);
            lastY = motionevent.getY();
            downX = motionevent.getX();
            downY = motionevent.getY();
            if (touchListener != null)
            {
                touchListener.onTouchDown();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float x = motionevent.getX();
            float y = motionevent.getY();
            if (!isBeingDragged)
            {
                lastY = y;
                updateDragState(x, y);
                return super.dispatchTouchEvent(motionevent);
            }
            // With the panel closed, the pull begins only when the content is at its top and the
            // finger is not moving up; upward moves still scroll the children.
            if (frontView.getScrollY() == 0)
            {
                if (!checkLister.isAtTop())
                {
                    lastY = y;
                    return super.dispatchTouchEvent(motionevent);
                }
                if (frontView.getScrollY() == 0 && y < lastY)
                {
                    lastY = y;
                    return super.dispatchTouchEvent(motionevent);
                } else
                {
                    moveContent(y);
                    return true;
                }
            } else
            {
                // Once the panel is partly open, every move drives it and is consumed, so the
                // children see none of them.
                moveContent(y);
                return true;
            }

        case MotionEvent.ACTION_UP:
            isBeingDragged = false;
            VelocityTracker velocitytracker = velocityTracker;
            velocitytracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int pointerId = activePointerId;
            int yVelocity = (int)velocitytracker.getYVelocity(pointerId);
            int xVelocity = (int)velocitytracker.getXVelocity(pointerId);
            int fling;
            // A fling must be faster than flingThreshold and more vertical than horizontal.
            if (Math.abs(yVelocity) > flingThreshold && Math.abs(yVelocity) > Math.abs(xVelocity))
            {
                fling = 1;
            } else
            {
                fling = 0;
            }

            // While a settle animation starts, the release only goes to the back view
            if (frontView.getScrollY() != 0) {
                int offset = Math.abs(frontView.getScrollY());
                if(fling == 0) {
                    // A slow release snaps to the nearer end: with bottomHeight 180, offset 90
                    // opens (180 >= 180) while offset 89 closes.
                    if(offset * 2 >= bottomHeight) {
                        backView.setChildrenEnabled(true);
                        if (bottomHeight != offset)
                        {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, offset, 0, bottomHeight - offset, 300);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    } else {
                        backView.setChildrenEnabled(false);
                        if(offset != 0) {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, offset, 0, -offset, 300);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    }
                } else {
                    // Positive y velocity means the finger was moving down, so the fling opens; an
                    // upward fling closes. Flings settle in 200 ms, against 300 ms for a slow
                    // release.
                    if(yVelocity > 0) {
                        backView.setChildrenEnabled(true);
                        if(bottomHeight != offset){
                            scroller.forceFinished(true);
                            scroller.startScroll(0, offset, 0, bottomHeight - offset, 200);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    } else {
                        backView.setChildrenEnabled(false);
                        if(offset != 0) {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, offset, 0, -offset, 200);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    }
                }
            }

            // Reached when the panel is at 0 or already at its target, so nothing animates and the
            // children get the release as usual.
            releaseVelocityTracker();
            break;
        default:
            return super.dispatchTouchEvent(motionevent);
        }
        return super.dispatchTouchEvent(motionevent);
    }

    public void setBackContent(View view)
    {
        backView.setContent(view);
    }

    public void setChecklister(CheckLister checklister)
    {
        checkLister = checklister;
    }

    public void setContent(View view)
    {
        frontView.setContent(view);
    }

    public void setOnObbelixTouchLisenter(OnObbelixTouchListener listener)
    {
        touchListener = listener;
    }


}
