/*
 * Makes a Gallery advance by exactly one item per fling and lets children keep mostly vertical
 * touches. It turns a fling into a single left or right key press, so the fling's speed never
 * skips items. onInterceptTouchEvent feeds touches to the gallery's own handler while it watches
 * for a clearly horizontal drag. setScrollEnabled can stop the gallery from reacting to touch at
 * all.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlideOnePageGallery extends Gallery {
    private float downX;
    private float downY;

    private boolean scrollEnabled = true;

    public SlideOnePageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideOnePageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOnePageGallery(Context context) {
        super(context);
    }

    /**
     * 禁用系统的滑动效果
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports that no horizontal scrolling is possible, for any caller that asks before
        // scrolling this view.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the direction of travel counts: a finger that ends right of its start steps back
        // one item, any other fling steps forward one.
        int kEvent;//定义个假的onKeyDown,通过判断滑动距离判断是上一个还是下一个
        if (e2.getX() > e1.getX()) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;//前一个
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;//后一个
        }
        onKeyDown(kEvent, null);
        // Returning true consumes the fling, so Gallery's default fling, which can travel several
        // items, never runs.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float xDistance, yDistance;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Passing the down event to onTouchEvent starts the gallery's gesture tracking
                // while the child still gets the touch, because this returns false.
                onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                xDistance = Math.abs(ev.getX() - downX);
                yDistance = Math.abs(ev.getY() - downY);
                // Takes the move over only when the horizontal travel passes 8 px and its half
                // still exceeds the vertical travel; for example dx 20 with dy 9 intercepts, but
                // with dy 11 it does not.
                if(xDistance>8 && xDistance*0.5f > yDistance)
                    return true;
                break;
            default:
                // 向下移动超过阈值时，取消本次触摸处理
                if (ev.getY() - downY > 8) {
                    MotionEvent evCopy = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                    onTouchEvent(evCopy);
                    evCopy.recycle();
                } else {
                    onTouchEvent(ev);
                }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While disabled this returns false, so both direct touches and the events forwarded from
        // onInterceptTouchEvent leave the gallery where it is.
        if (scrollEnabled) {

            return super.onTouchEvent(e);
        }
        return false;
    }


    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
