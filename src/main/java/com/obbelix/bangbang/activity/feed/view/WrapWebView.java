/*
 * Lets an upward drag lift the front panel by up to bottomHeight pixels to uncover a strip of the
 * back panel, but only once the front content reports it is at its bottom. Release always springs
 * the panel back to 0. dispatchTouchEvent routes each move either to the children or to
 * moveContent, which keeps scrollY in [0, bottomHeight]. WebSettleRunnable then animates the
 * return frame by frame. isDragging, lastY, downY and residualScroll hold the state of one gesture
 * and are cleared on up or cancel.
 */
package com.obbelix.bangbang.activity.feed.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class WrapWebView extends RelativeLayout
{

    public static interface CheckLister
    {

        /**
         * Consulted on each drag move while the front panel sits at 0; the lift only starts while
         * this returns true.
         */
        public abstract boolean isAtBottom();
    }

    private static class WebInterpolator
            implements Interpolator
    {

        /**
         * Quintic ease-out, 1 + (t - 1)^5; t = 0.5 gives 0.96875.
         */
        public float getInterpolation(float input)
        {
            input -= 1.0F;
            return 1.0F + input * (input * input * input * input);
        }

        private WebInterpolator()
        {
        }

    }

    private class WebSettleRunnable
            implements Runnable
    {

        /**
         * Applies the scroller's offset with its sign unchanged, since the lift uses positive
         * scrollY, and re-posts each frame until the scroller finishes.
         */
        public void run()
        {
            if (scroller.isFinished())
            {
                return;
            }

            scroller.computeScrollOffset();
            frontView.scrollTo(0, scroller.getCurrY());
            // When returning to 0, stops once the panel is there rather than waiting for the
            // scroller to finish.
            switch (scroller.getFinalY()){
                case 0:
                    if (frontView.getScrollY() == 0)
                    {
                        return;
                    }
                    break;
            }
            WrapWebView.this.post(this);
        }

        private WebSettleRunnable()
        {
        }

    }


    private static final Interpolator sInterpolator = new WebInterpolator();
    Scroller scroller;
    FrameLayout frontView;
    private float downY;
    /**
     * Lift limit in raw pixels; 90 until setBottomHeight changes it.
     */
    private int bottomHeight;
    private boolean isDragging;
    private FrameLayout backView;
    private CheckLister checkLister;
    private Runnable settleRunnable;
    private VelocityTracker velocityTracker;
    /**
     * Fractional part that the last scrollBy truncated, added into the next delta; cleared at the
     * end of each gesture.
     */
    private float residualScroll;
    private float lastY;
    private int touchSlop;

    public WrapWebView(Activity activity, int zoneid)
    {
        this(activity, null);
    }

    public WrapWebView(Context context)
    {
        this(context, null);
    }

    public WrapWebView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public WrapWebView(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        bottomHeight = 90;
        settleRunnable = new WebSettleRunnable();

        ViewConfiguration viewconfiguration = ViewConfiguration.get(getContext());
        scroller = new Scroller(context, sInterpolator);
        touchSlop = viewconfiguration.getScaledTouchSlop();

        backView = new FrameLayout(context);
        // Stays invisible until the first move of a gesture, then remains visible; it is added
        // first so that the front covers it.
        backView.setVisibility(INVISIBLE);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backView, layoutparams);

        frontView = new FrameLayout(context);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(frontView, layoutparams);
    }

    /**
     * Only vertical distance from the down point is tested, with no horizontal check.
     */
    private void updateDragState(float y)
    {
        int dy = (int)Math.abs(y - downY);
        boolean dragging = false;
        if (dy > touchSlop)
        {
            dragging = true;
        }
        isDragging = dragging;
    }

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
     * Keeps scrollY within [0, bottomHeight]. Example: lastY 300, y 296.4 and residual 0 give
     * delta 3.6, so scrollBy(3) lifts the panel 3 px and residualScroll keeps 0.6 for the next
     * move.
     */
    private void moveContent(float y)
    {
        int targetScrollY;
        float delta;

        // Distance moved since the last event, plus the fraction left over from the previous step
        delta = lastY + residualScroll - y;

        targetScrollY = frontView.getScrollY() + (int)delta;
        if (targetScrollY < 0)
        {
            if (frontView.getScrollY() != 0)
            {
                frontView.scrollTo(0, 0);
            }
        } else
        if (targetScrollY > bottomHeight)
        {
            frontView.scrollTo(0, bottomHeight);
        } else
        {
            if (Math.abs(delta) >= 1.0F){
                frontView.scrollBy(0, (int)delta);
                residualScroll = delta - (int)delta;
            }
        }
        lastY = y;
    }

    public boolean isContentAtTop()
    {
        return frontView.getScrollY() == 0;
    }

    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // Moves that drive the panel return this true value and never reach the children.
        boolean handled = true;
        if (checkLister == null)
        {
            return super.dispatchTouchEvent(motionevent);
        }
        addVelocityMovement(motionevent);

        switch (motionevent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastY = motionevent.getY();
                downY = motionevent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (backView.getVisibility() != View.VISIBLE)
                {
                    backView.setVisibility(View.VISIBLE);
                }
                float y = motionevent.getY();
                if (!isDragging)
                {
                    updateDragState(y);
                    lastY = y;
                    return super.dispatchTouchEvent(motionevent);
                }
                if (frontView.getScrollY() == 0)
                {
                    if (!checkLister.isAtBottom())
                    {
                        lastY = y;
                        return super.dispatchTouchEvent(motionevent);
                    }
                    // scrollY is 0 on this path, so only the direction decides: an upward or still
                    // finger (y <= lastY) starts the lift, and a downward one goes to the
                    // children.
                    if (frontView.getScrollY() != 0 || y <= lastY){
                        moveContent(y);
                        return handled;
                    }

                    lastY = y;
                    return super.dispatchTouchEvent(motionevent);
                } else
                {
                    moveContent(y);
                    return handled;
                }
            // Cancel is handled like up, so an interrupted gesture also springs back and clears
            // its state.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                lastY = 0.0F;
                downY = 0.0F;
                residualScroll = 0.0F;
                if (frontView.getScrollY() != 0)
                {
                    scroller.forceFinished(true);
                    // Springs back over 300 ms from the current lift to 0; the children still
                    // receive the release through super afterwards.
                    scroller.startScroll(0, frontView.getScrollY(), 0, -frontView.getScrollY(), 300);
                    post(settleRunnable);
                }
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        handled = super.dispatchTouchEvent(motionevent);
        return handled;
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    public void setBackContent(View view)
    {
        if (backView.getChildCount() > 0)
        {
            backView.removeAllViews();
        }
        // Pinned to the bottom with wrapped height, so the strip uncovered under the lifted front
        // shows the bottom of this content.
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        backView.addView(view, layoutparams);
    }

    /**
     * Only changes the clamp for later moves; the panel is not moved now.
     */
    public void setBottomHeight(int height)
    {
        bottomHeight = height;
    }

    public void setChecklister(CheckLister checklister)
    {
        checkLister = checklister;
    }

    public void setContent(View view)
    {
        if (frontView.getChildCount() > 0)
        {
            frontView.removeAllViews();
        }
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frontView.addView(view, layoutparams);
    }


}
