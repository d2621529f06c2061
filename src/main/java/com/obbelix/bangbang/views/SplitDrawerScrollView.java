/*
 * Turns the first child of a ScrollView's content into a collapsible header whose height a
 * vertical drag changes when the list is scrolled to the top. dispatchTouchEvent sorts each move:
 * horizontal moves and ordinary scrolling go to ScrollView, while drags that open or close the
 * header go to a GestureDetector. Its onScroll adds each finger delta to targetY through a
 * zero-length Scroller run, and scrollRunnable copies the scroller's Y into the header's layout
 * height. On release the header settles to either 0 or topHeight, chosen by fling velocity or by
 * whether it passed half of topHeight. topView is found in onAttachedToWindow, and
 * setTopViewHeigth must supply the open height.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SplitDrawerScrollView extends ScrollView {

    /**
     * The log tag.
     */
    public static final String TAG = SplitDrawerScrollView.class.getSimpleName();
    /**
     * Distance in pixels that a move must pass before it counts as a horizontal swipe.
     */
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ViewGroup content;
    /**
     * This scroller animates the header's height, not the scroll position; its Y value is a height
     * in pixels.
     */
    Scroller scroller;
    private float density;
    private View topView;
    private float lastY;
    private float lastX;
    private float lastTouchY;
    /**
     * Height of the fully open header, 0 until setTopViewHeigth sets it.
     */
    int topHeight = 0;
    /**
     * Height that the next drag delta is added to; it starts from topHeight's value at
     * construction, which is 0.
     */
    int targetY = topHeight;

    public interface ObbelixTouchListener {
        public void onTouchDown();
    }

    private ObbelixTouchListener touchListener;
    private boolean enabled = true;
    private final int maxDragHeight = 600;
    private int downPointerId;
    private int activePointerId = -1;
    // 将滚动结果应用到顶部 View 的高度上
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // A zero-length run finishes on its first computeScrollOffset and still returns true,
            // so a drag step is applied at once and the repost then stops.
            if (scroller.computeScrollOffset()) {
                int y1 = scroller.getCurrY();
                if (y1 >= 0) {
                    targetY = y1;
                    setTopViewHeight(y1);
                    post(scrollRunnable);
                } else {
                    targetY = 0;
                    setTopViewHeight(0);
                }
            }
        }
    };
    private GestureDetectorCompat gestureDetector;
    private boolean dragging = false;
    /**
     * True only inside syncDetector, so onScroll ignores those moves.
     */
    private boolean syncOnly = false;

    /**
     * Passes a move to the gesture detector only to keep its last position current.
     */
    private void syncDetector(MotionEvent ev) {
        syncOnly = true;
        gestureDetector.onTouchEvent(ev);
        syncOnly = false;
    }

    public SplitDrawerScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public SplitDrawerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SplitDrawerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {

        scroller = new Scroller(getContext(), new DecelerateInterpolator());

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
        // Minimum fling speed of 500 dp per second in pixels; at density 2 this is 1000 px/s.
        minFlingVelocity = (int) (500 * density);

        scroller = new Scroller(context, new DecelerateInterpolator(1.0f));
        gestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
    }

    private void trackVelocity(MotionEvent ev) {
        // The tracker is obtained lazily, gets every dispatched event, and is released on
        // ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // The pointer index comes from the action's index bits; when the active pointer lifts,
        // tracking moves to the other of the first two pointers and the last position is reset so
        // the next move does not jump.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = ev.getX(newPointerIndex);
            lastY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    final void setTopViewHeight(int height) {
        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        // Setting the layout params again makes the new height take effect; topView must already
        // be set by onAttachedToWindow.
        lp.height = height;
        topView.setLayoutParams(lp);
    }

    public void smoothScrollToTop() {
        if (scroller.isFinished()) {
            // With zero duration this collapses the header on the next frame, and only when no
            // other animation is running.
            scroller.startScroll(0, topHeight, 0, -topHeight, 0);
            post(scrollRunnable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracking comes before the switch so the up event is part of the velocity.
        trackVelocity(ev);
        // The action is not masked, so only a plain down, up or move is handled here; pointer down
        // and up events go straight to super.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downPointerId = ev.getPointerId(0);
                lastTouchY = ev.getY();
                lastX = ev.getX();
                lastY = ev.getY();
                // The detector needs the down event so its onDown stops any settle animation and
                // so later onScroll calls have a start point.
                this.gestureDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                VelocityTracker vt = velocityTracker;
                // Velocity is measured in pixels per second, capped at the system maximum, for the
                // pointer that went down first.
                vt.computeCurrentVelocity(1000, maxFlingVelocity);
                int yvelocity = (int) vt.getYVelocity(downPointerId);
                int xvelocity = (int) vt.getXVelocity(downPointerId);

                boolean isFling = false;
                // A fling needs vertical speed above the minimum and above the horizontal speed,
                // for example vy 1500 and vx 300 with a minimum of 1000.
                if (Math.abs(yvelocity) > (minFlingVelocity) && Math.abs(yvelocity) > Math.abs(xvelocity)) {
                    isFling = true;
                }
                int top = topView.getHeight();
                // The header settles only while the list is scrolled to its top.
                if (this.getScrollY() == 0 && (top != 0 || top != topHeight)) {
                    if (isFling) {
                        // A positive Y velocity means a downward fling, which opens the header to
                        // topHeight in 200 ms; an upward one closes it to 0.
                        if (yvelocity > 0) {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, top, 0,
                                    topHeight - top, 200);
                            this.post(scrollRunnable);
                        } else {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, top, 0, 0 - top, 200);
                            this.post(scrollRunnable);
                        }
                    } else {
                        // Without a fling the header snaps to the nearer end: with topHeight 400,
                        // a height of 200 opens (400 >= 400) while 199 closes.
                        if (top * 2 >= topHeight) {
                            // Any running drag animation is stopped first so the settle starts
                            // from the header's real height.
                            scroller.forceFinished(true);
                            scroller.startScroll(0, top, 0,
                                    topHeight - top, 300);
                            this.post(scrollRunnable);
                        } else {
                            scroller.forceFinished(true);
                            scroller.startScroll(0, top, 0, 0 - top, 300);
                            this.post(scrollRunnable);
                        }
                    }
                }
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                float x = ev.getX();
                float y = ev.getY();
                // lastX and lastY are set on down or on a pointer switch, so these are distances
                // from the start of the gesture, not from the previous move.
                int xDiff = (int) Math.abs(x - lastX);
                int yDiff = (int) Math.abs(y - lastY);
                // Past the slop a mostly horizontal move goes to ScrollView as usual and leaves
                // the header unchanged.
                if (xDiff > yDiff && xDiff > touchSlop) {
                    return super.dispatchTouchEvent(ev);
                }
                if (this.getScrollY() == 0) {
                    int top = topView.getHeight();
                    // With the header closed and the finger not moving down, the list scrolls
                    // normally; syncing keeps the detector's position current so a later drag does
                    // not jump.
                    if (top == 0 && ev.getY() <= lastTouchY) {
                        syncDetector(ev);
                        return super.dispatchTouchEvent(ev);
                    } else if (top == 0 && ev.getY() > lastTouchY) {
                        lastTouchY = ev.getY();
                        return this.gestureDetector.onTouchEvent(ev);// 往下拉，仅允许通过手势拉动
                    } else if (top < topHeight) {
                        lastTouchY = ev.getY();
                        return this.gestureDetector.onTouchEvent(ev);// 往下拉，仅允许通过手势拉动
                    } else if (top == topHeight && ev.getY() < lastTouchY) {
                        lastTouchY = ev.getY();
                        return this.gestureDetector.onTouchEvent(ev);// 往起推，仅允许通过手势推动
                    }
                }
                // Every other move only updates the detector, then scrolls normally.
                syncDetector(ev);
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The header is the first child of the ScrollView's single content child; both stay null
        // while there is no content.
        content = (ViewGroup) getChildAt(0);
        if (content != null) {
            topView = content.getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ret is never changed, so once a horizontal drag is seen this never intercepts and
        // children keep the swipe; otherwise ScrollView decides.
        boolean ret = false;
        final int count = getChildCount();

        if (count <= 0) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                lastX = x;
                lastY = y;
                // Remember the pointer identifier for the active pointer.
                activePointerId = ev.getPointerId(0);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Checks the active pointer's travel from the last recorded position; a mostly
                // horizontal move past the slop marks dragging.
                if (activePointerId != -1) {
                    // Get the pointer's current index. They change based on
                    // previous down/up events.
                    final int xDiff;
                    final int pointerIndex = ev.findPointerIndex(activePointerId);

                    if (pointerIndex != -1) {
                        final float newX = ev.getX(pointerIndex);
                        final float newY = ev.getY(pointerIndex);
                        xDiff = (int) Math.abs(newX - lastX);
                        final int yDiff = (int) Math.abs(newY - lastY);
                        if ((xDiff > yDiff) && (xDiff > touchSlop)) {
                            dragging = true;
                        }
                    }
                    break;
                }

                // No active pointer: restart tracking from this event.
                lastX = x;
                lastY = y;
                activePointerId = ev.getPointerId(0);
                dragging = false;
                break;
            }
        }

        if (!dragging) {
            return super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    public void setOnObbelixTouchLisenter(ObbelixTouchListener listener) {
        // The listener is called from the gesture detector's onDown.
        this.touchListener = listener;
    }

    /**
     * Only onDown and onScroll change behaviour; the other overrides just call the superclass.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stopping the settle animation lets the finger take over the header at its current
            // height.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            if (touchListener != null) {
                touchListener.onTouchDown();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (syncOnly) {
                return false;
            }
            // distanceY is the previous Y minus the current Y, so a finger moving down 15 px gives
            // -15 and grows targetY from 100 to 115; the zero duration makes scrollRunnable apply
            // it at once.
            scroller.startScroll(getScrollX(), targetY, 0, (int) -distanceY, 0);
            post(scrollRunnable);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    public void setTopViewHeigth(int height) {
        // Posting the runnable changes the height only while the scroller is still running;
        // otherwise the header keeps its height until the next drag or release.
        topHeight = height;
        targetY = height;
        this.post(scrollRunnable);
    }
}
