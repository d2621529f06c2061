/*
 * Stacks a hidden back FrameLayout beneath a content FrameLayout and lets the user drag the
 * content upward by at most bottomHeight pixels, which slides the bottom-anchored back view into
 * sight. The drag is allowed only once the registered CheckBottomDoneListner reports that the
 * bottom is reached. dispatchTouchEvent drives everything: it checks the slop, then either
 * consumes a move through pullBy or passes it to the children. On release it starts the Scroller,
 * which scrollRunnable replays frame by frame. With no listener set, touches pass straight
 * through.
 */
package com.obbelix.bangbang.comm.views;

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

import com.obbelix.resources.R;

public class CommPullMoreExpandView extends RelativeLayout {
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float v) {
            // Quintic ease-out, 1 + (v - 1)^5: it gives 0 at v = 0 and 1 at v = 1, and is already
            // 0.96875 at v = 0.5, so the snap-back covers most of its distance early.
            return 1 + ((v -= 1) * v * v * v * v);
        }
    };
    /**
     * 底部展示的View高度
     */
    private int bottomHeight = 0;
    private Context appContext;
    private float downY;
    private float lastY;

    private VelocityTracker velocityTracker;
    private Scroller scroller;

    /**
     * 上次滚动剩余的不足一像素的偏移
     */
    private float scrollRemainder;

    private int touchSlop;

    /**
     * 内容布局
     */
    private FrameLayout contentLayout;

    /**
     * 底部布局
     */
    private FrameLayout backLayout;

    /**
     * 是否开始拉动
     */
    private boolean isDragging;

    /**
     * Advances the Scroller one step and applies its position to both layers, keeping the back
     * offset at currY - bottomHeight; it reposts itself until the Scroller reports finished.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                int currY = scroller.getCurrY();
                contentLayout.scrollTo(0, currY);
                backLayout.scrollTo(0,currY-bottomHeight);
                post(this);
            }
        }
    };

    /***
     * 检查底部是否完成
     */
    private CheckBottomDoneListner checkListener;


    public CommPullMoreExpandView(Context context) {
        this(context, null);
    }

    public CommPullMoreExpandView(Context context, int mode) {
        this(context, null);
    }

    public CommPullMoreExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommPullMoreExpandView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        scroller = new Scroller(appContext, scrollInterpolator);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // Added first so the content layer, added next, draws over it; it stays invisible until
        // the first move event.
        backLayout = new FrameLayout(appContext);
        backLayout.setVisibility(INVISIBLE);
        LayoutParams backParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backLayout, backParams);
        contentLayout = new FrameLayout(appContext);
        LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, viewParams);
    }


    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    private void updateDragState(float y) {
        // Dragging starts only once the finger has moved more than touchSlop from the down point,
        // in either direction.
        isDragging = (int) Math.abs(y - downY) > touchSlop;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /***
     * 数据滚动
     *
     * @param y 当前触摸的Y坐标
     */
    private void pullBy(float y) {
        float preY = y;
        // A finger moving up gives a positive delta, and the fraction left over from the last step
        // is added so slow drags still add up: lastY 500, remainder 0.4 and y 497.2 give 3.2,
        // which scrolls 3 and keeps 0.2.
        float deltaY = lastY + scrollRemainder - preY;
        int targetY = contentLayout.getScrollY() + (int) deltaY;
        // Clamps to 0 when the pull would go below the rest position; the back layer is not moved
        // in this branch.
        if (targetY < 0) {
            if (contentLayout.getScrollY() != 0) contentLayout.scrollTo(0, 0);
        } else if (targetY > bottomHeight) {
            contentLayout.scrollTo(0, bottomHeight);
            backLayout.scrollTo(0,0);
        } else if (Math.abs(deltaY) >= 1) {
            contentLayout.scrollBy(0, (int) deltaY);
            // The back offset follows the content: with bottomHeight 100 and a content scroll of
            // 40 the back scrolls to -60, which pushes its bottom-gravity view 60 px below its
            // resting place.
            backLayout.scrollTo(0,contentLayout.getScrollY()-bottomHeight);
            scrollRemainder = deltaY - (int) deltaY;
        }
        // lastY moves on even when a branch ignored the step, so the next delta is measured from
        // here.
        lastY = preY;
    }

    /**
     * 根据底部布局中的视图确定底部高度
     *
     * @param frameLayout 底部布局
     */
    private void settleTop(FrameLayout frameLayout) {
        // If the view is absent or not yet laid out, the height stays 0 and dispatchTouchEvent
        // calls this again on the next event.
        View noMoreView = frameLayout.findViewById(R.id.comm_no_more);
        if (noMoreView != null) {
            bottomHeight = noMoreView.getHeight();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (checkListener == null) {
            return super.dispatchTouchEvent(ev);
        }

        // Measured lazily because the back view has no height until it is laid out; a value set
        // through setBottomHeight skips this step.
        if (bottomHeight == 0) {
            settleTop(backLayout);
        }
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                lastY = 0;
                downY = 0;
                scrollRemainder = 0;
                if (contentLayout.getScrollY() != 0) {
                    // Cancels any snap-back still running before starting a new 300 ms animation
                    // from the current scroll back to 0.
                    scroller.forceFinished(true);
                    scroller.startScroll(0, contentLayout.getScrollY(), 0, -contentLayout.getScrollY(), 300);
                    post(scrollRunnable);
                }
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(backLayout.getVisibility()!=VISIBLE){
                    backLayout.setVisibility(VISIBLE);
                }
                float curY = ev.getY();
                if (isDragging) {
                    // Once the content is pulled, every move is consumed so the children don't
                    // scroll at the same time.
                    if (contentLayout.getScrollY() != 0) {
                        pullBy(curY);
                        return true;
                    }

                    if (checkListener.checkBottomDone()) {
                        // At rest, a downward finger is handed to the children so they can scroll
                        // back up; only an upward move past the bottom starts the pull.
                        if (contentLayout.getScrollY() == 0 && curY > lastY) {
                            lastY = curY;
                            return super.dispatchTouchEvent(ev);
                        }
                        pullBy(curY);
                        return true;
                    } else {
                        // lastY is kept current while events pass through, so the first pull
                        // starts from the latest position instead of jumping by the whole travel.
                        lastY = curY;
                        return super.dispatchTouchEvent(ev);
                    }
                } else {
                    updateDragState(curY);
                    lastY = curY;
                    return super.dispatchTouchEvent(ev);
                }
            }
            case MotionEvent.ACTION_DOWN: {
                lastY = ev.getY();
                downY = ev.getY();
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setBackContent(View view) {
        if (backLayout.getChildCount() > 0) backLayout.removeAllViews();
        // Replaces any earlier child; bottom gravity with wrap height anchors the view to the
        // lower edge that the pull reveals.
        backLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }


    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }


    public void setChecklister(CheckBottomDoneListner checklister) {
        this.checkListener = checklister;
    }


    public interface CheckBottomDoneListner {
        /**
         * 底部显示是否完成
         */
        public boolean checkBottomDone();
    }

    /**
     * 内容显示
     *
     * @param view 内容视图
     */
    public void setContent(View view) {
        if (contentLayout.getChildCount() > 0) contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

}
