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

    public static interface CheckLister
    {

        public abstract boolean isAtTop();
    }

    public static interface OnObbelixTouchListener
    {

        public abstract void onTouchDown();
    }

    private static class ScrollInterpolator
            implements Interpolator
    {

        public float getInterpolation(float f)
        {
            f -= 1.0F;
            return 1.0F + f * (f * f * f * f);
        }

        private ScrollInterpolator()
        {
        }

    }

    private class SettleRunnable
            implements Runnable
    {

        public void run()
        {
            if (scroller.isFinished())
            {
                return;
            }
            scroller.computeScrollOffset();
            frontView.scrollTo(0, -scroller.getCurrY());
            switch (scroller.getFinalY())
            {
            default:
                break;
            case 0: // '\0'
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
    private int bottomHeight;
    private float density;
    private float downX;
    private float downY;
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

    public WrapFeedSearchView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        bottomHeight = 180;
        settleRunnable = new SettleRunnable();

        ViewConfiguration viewconfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewconfiguration.getScaledTouchSlop();
        maxFlingVelocity = viewconfiguration.getScaledMaximumFlingVelocity();
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        density = displaymetrics.density;
        flingThreshold = (int)(500F * density);
        scroller = new Scroller(context, sInterpolator);

        backView = new FeedBackView(context);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        addView(backView, layoutparams);

        frontView = new FeedFrontView(context);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        addView(frontView, layoutparams);
    }

    private void moveContent(float f)
    {
        int i;
        float f1;

        // Distance moved since the last event, plus the fraction left over from the previous step
        f1 = lastY + residualScroll - f;

        i = frontView.getScrollY() + (int) f1;
        if (i > 0)
        {
            if (frontView.getScrollY() != 0)
            {
                frontView.scrollTo(0, 0);
            }
        } else
        if (i < -bottomHeight)
        {
            frontView.scrollTo(0, -bottomHeight);
        } else
        {
            if (Math.abs(f1) >= 1.0F){
                frontView.scrollBy(0, (int)f1);
                residualScroll = f1 - (int)f1;
            }
        }
        lastY = f;
    }

    private void updateDragState(float f, float f1)
    {
        int i = (int)Math.abs(f - downX);
        int j = (int)Math.abs(f1 - downY);
        if (j > i && j > touchSlop)
        {
            isBeingDragged = true;
            return;
        } else
        {
            isBeingDragged = false;
            return;
        }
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

    public void animateClose()
    {
        int i = Math.abs(frontView.getScrollY());
        scroller.forceFinished(true);
        scroller.startScroll(0, i, 0, -i, scrollDuration);
        post(settleRunnable);
    }

    public void setBottomHeight(int i, boolean flag)
    {
        bottomHeight = i;
        if (flag)
        {
            frontView.scrollTo(0, -i);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        if (checkLister == null)
        {
            return super.dispatchTouchEvent(motionevent);
        }
        addVelocityMovement(motionevent);

        switch (motionevent.getAction())
        {
        case 0: // '\0'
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
        case 2: // '\002'
            float f = motionevent.getX();
            float f1 = motionevent.getY();
            if (!isBeingDragged)
            {
                lastY = f1;
                updateDragState(f, f1);
                return super.dispatchTouchEvent(motionevent);
            }
            if (frontView.getScrollY() == 0)
            {
                if (!checkLister.isAtTop())
                {
                    lastY = f1;
                    return super.dispatchTouchEvent(motionevent);
                }
                if (frontView.getScrollY() == 0 && f1 < lastY)
                {
                    lastY = f1;
                    return super.dispatchTouchEvent(motionevent);
                } else
                {
                    moveContent(f1);
                    return true;
                }
            } else
            {
                moveContent(f1);
                return true;
            }

        case 1:
            isBeingDragged = false;
            VelocityTracker velocitytracker = velocityTracker;
            velocitytracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int i = activePointerId;
            int j = (int)velocitytracker.getYVelocity(i);
            int k = (int)velocitytracker.getXVelocity(i);
            if (Math.abs(j) > flingThreshold && Math.abs(j) > Math.abs(k))
            {
                k = 1;
            } else
            {
                k = 0;
            }

            // While a settle animation starts, the release only goes to the back view
            if (frontView.getScrollY() != 0) {
                i = Math.abs(frontView.getScrollY());
                if(k == 0) {
                    if(i * 2 >= bottomHeight) {
                        backView.setChildrenEnabled(true);
                        if (bottomHeight != i)
                        {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, i, 0, bottomHeight - i, 300);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    } else {
                        backView.setChildrenEnabled(false);
                        if(i != 0) {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, i, 0, -i, 300);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    }
                } else {
                    if(j > 0) {
                        backView.setChildrenEnabled(true);
                        if(bottomHeight != i){
                            scroller.forceFinished(true);
                            scroller.startScroll(0, i, 0, bottomHeight - i, 200);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    } else {
                        backView.setChildrenEnabled(false);
                        if(i != 0) {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, i, 0, -i, 200);
                            post(settleRunnable);
                            backView.dispatchTouchEvent(motionevent);
                            return false;
                        }
                    }
                }
            }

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

    public void setOnObbelixTouchLisenter(OnObbelixTouchListener onwenbatouchlistener)
    {
        touchListener = onwenbatouchlistener;
    }


}
