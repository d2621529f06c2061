package com.obbelix.bangbang.activity.feed.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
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

        public abstract boolean isAtBottom();
    }

    private static class WebInterpolator
            implements Interpolator
    {

        public float getInterpolation(float f)
        {
            f -= 1.0F;
            return 1.0F + f * (f * f * f * f);
        }

        private WebInterpolator()
        {
        }

    }

    private class WebSettleRunnable
            implements Runnable
    {

        public void run()
        {
            if (scroller.isFinished())
            {
                return;
            }

            scroller.computeScrollOffset();
            frontView.scrollTo(0, scroller.getCurrY());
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
    private int bottomHeight;
    private boolean isDragging;
    private FrameLayout backView;
    private CheckLister checkLister;
    private Runnable settleRunnable;
    private VelocityTracker velocityTracker;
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

    public WrapWebView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        bottomHeight = 90;
        settleRunnable = new WebSettleRunnable();

        ViewConfiguration viewconfiguration = ViewConfiguration.get(getContext());
        scroller = new Scroller(context, sInterpolator);
        touchSlop = viewconfiguration.getScaledTouchSlop();

        backView = new FrameLayout(context);
        backView.setVisibility(INVISIBLE);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        addView(backView, layoutparams);

        frontView = new FrameLayout(context);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        addView(frontView, layoutparams);
    }

    private void updateDragState(float f)
    {
        int i = (int)Math.abs(f - downY);
        boolean flag = false;
        if (i > touchSlop)
        {
            flag = true;
        }
        isDragging = flag;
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

    private void moveContent(float f)
    {
        int i;
        float f1;

        // Distance moved since the last event, plus the fraction left over from the previous step
        f1 = lastY + residualScroll - f;

        i = frontView.getScrollY() + (int)f1;
        if (i < 0)
        {
            if (frontView.getScrollY() != 0)
            {
                frontView.scrollTo(0, 0);
            }
        } else
        if (i > bottomHeight)
        {
            frontView.scrollTo(0, bottomHeight);
        } else
        {
            if (Math.abs(f1) >= 1.0F){
                frontView.scrollBy(0, (int)f1);
                residualScroll = f1 - (int)f1;
            }
        }
        lastY = f;
    }

    public boolean isContentAtTop()
    {
        return frontView.getScrollY() == 0;
    }

    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        boolean flag1 = true;
        if (checkLister == null)
        {
            return super.dispatchTouchEvent(motionevent);
        }
        addVelocityMovement(motionevent);

        switch (motionevent.getAction())
        {
            case 0: // '\0'
                lastY = motionevent.getY();
                downY = motionevent.getY();
                break;
            case 2: // '\002'
                if (backView.getVisibility() != 0)
                {
                    backView.setVisibility(View.VISIBLE);
                }
                float f = motionevent.getY();
                if (!isDragging)
                {
                    updateDragState(f);
                    lastY = f;
                    return super.dispatchTouchEvent(motionevent);
                }
                if (frontView.getScrollY() == 0)
                {
                    if (!checkLister.isAtBottom())
                    {
                        lastY = f;
                        return super.dispatchTouchEvent(motionevent);
                    }
                    if (frontView.getScrollY() != 0 || f <= lastY){
                        moveContent(f);
                        return flag1;
                    }

                    lastY = f;
                    return super.dispatchTouchEvent(motionevent);
                } else
                {
                    moveContent(f);
                    return flag1;
                }
            case 3: // '\003'
            case 1: // '\001'
                isDragging = false;
                lastY = 0.0F;
                downY = 0.0F;
                residualScroll = 0.0F;
                if (frontView.getScrollY() != 0)
                {
                    scroller.forceFinished(true);
                    scroller.startScroll(0, frontView.getScrollY(), 0, -frontView.getScrollY(), 300);
                    post(settleRunnable);
                }
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        flag1 = super.dispatchTouchEvent(motionevent);
        return flag1;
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
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(-1, -2, 80);
        backView.addView(view, layoutparams);
    }

    public void setBottomHeight(int i)
    {
        bottomHeight = i;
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
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(-1, -1);
        frontView.addView(view, layoutparams);
    }


}
