/*
 * Drives a collapsible header at the top of a ScrollView by changing the header's layout height
 * instead of scrolling content. The header is the first child of the view's single child, found on
 * attach. While the content sits at scroll position zero, vertical moves that should grow or
 * shrink the header go to a GestureDetector. Its onScroll starts an instant Scroller move, and
 * scrollRunnable copies the Scroller's Y into the header height each frame; other moves go to
 * ScrollView. On release, a fling or the halfway rule animates the header fully open to
 * headerOffset or closed to zero.
 */
package com.obbelix.bangbang.collect.view;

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

public class CollectSplitDrawerScrollView extends ScrollView {

    public static final String TAG = CollectSplitDrawerScrollView.class.getSimpleName();
    /**
     * Animates header height, not scroll position: its Y is a header height in pixels, shared by
     * the release snaps, collapse and the drag path.
     */
    Scroller scroller;
    /**
     * Height of the fully open header, set through setTopViewHeigth; it is zero until then, which
     * makes both snap targets zero.
     */
    int headerOffset = 0;
    /**
     * Unclamped height the next drag step starts from; scrollRunnable writes the Scroller's Y here
     * on each run, so successive onScroll calls build on each other.
     */
    int headerTargetOffset = headerOffset;
    private View headerView;
    private ViewGroup contentView;

    private int maxFlingVelocity;
    private float touchDownX;
    private float touchDownY;
    private int touchPointerId;
    private VelocityTracker velocityTracker;

    private boolean scrollEnabled = true;
    private int touchSlop;
    /**
     * Milliseconds for collapse only; release snaps use 200 or 300.
     */
    private final int scrollDuration = 600;
    /**
     * -1 means no pointer is being followed for the horizontal-drag check in
     * onInterceptTouchEvent.
     */
    private int interceptPointerId = -1;
    private boolean isDragging = false;
    private int flingThreshold;
    private float density;

    // Applies the scroller's current position to the header height until the scroll is done
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Y is read before computeScrollOffset advances the Scroller, so each run applies the
            // position worked out on the previous run and the final value lands one run after the
            // Scroller finishes.
            int y = scroller.getCurrY();

            headerTargetOffset = y;

            // Layout gets no negative height, but headerTargetOffset keeps the raw value so the
            // next drag continues from it.
            y = y < 0 ? 0 : y;

            setTopViewHeight(y);
            // Reposts one step per frame while the Scroller still reports motion.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            post(scrollRunnable);
        }
    };
    private GestureDetectorCompat gestureDetector;
    private boolean syncOnly = false;

    /**
     * Passes a move to the gesture detector only to keep its last position current.
     */
    private void syncDetector(MotionEvent ev) {
        // onScroll sees this flag and returns without moving the header, while the detector still
        // takes in this event, so the next real drag step is measured from here rather than from
        // an older point.
        syncOnly = true;
        gestureDetector.onTouchEvent(ev);
        syncOnly = false;
    }

    private void init(Context context, AttributeSet attrs) {
        scroller=new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        touchSlop = conf.getScaledTouchSlop();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
        // Minimum vertical release speed in pixels per second for a fling, 500 dp/s scaled by
        // density; at density 2 this is 1000.
        flingThreshold = (int) (500 * density);
        scroller=new Scroller(context, new DecelerateInterpolator(1.f));
        gestureDetector= new GestureDetectorCompat(context,new ScrollGestureListener());
    }

    public CollectSplitDrawerScrollView(Context context) {
        super(context);
        init(context,null);
    }

    public CollectSplitDrawerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CollectSplitDrawerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    /**
     * Every event through dispatchTouchEvent is added; the tracker is recycled on ACTION_UP and
     * obtained again on the next event.
     */
    private void trackVelocity(MotionEvent event){
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    /**
     * Called on ACTION_POINTER_UP; if the lifted pointer is the one being followed, the
     * horizontal-drag check moves to the other of the first two pointers and restarts from its
     * position.
     */
    private void onPointerUp(MotionEvent e) {
        final int index = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = e.getPointerId(index);
        if (pointerId == interceptPointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = index == 0 ? 1 : 0;
            touchDownX = e.getX(newIndex);
            touchDownY = e.getY(newIndex);
            interceptPointerId = e.getPointerId(newIndex);
        }
    }

    private float lastTouchY;
    /**
     * Needs headerView from onAttachedToWindow; setLayoutParams makes the new height apply on the
     * next layout pass.
     */
    final void setTopViewHeight(int toppad) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();

        params.height = toppad;
        headerView.setLayoutParams(params);
    }

    /**
     * Does nothing while an animation runs; otherwise animates from headerOffset down to zero,
     * starting the frame loop after 100 ms, so the start is the open height rather than the
     * header's current height.
     */
    public void collapse(){
        if(!scroller.isFinished())
            return;
        scroller.startScroll(0,headerOffset,0,-headerOffset,scrollDuration);
        postDelayed(scrollRunnable, 100);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracking here rather than in onTouchEvent means moves returned early to the gesture
        // detector still count toward the release fling.
        trackVelocity(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first pointer's velocity decides the release fling; lastTouchY is the
                // baseline for the next MOVE's direction test.
                touchPointerId = ev.getPointerId(0);
                lastTouchY = ev.getY();
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                // Through onDown this stops any running snap and notifies touchListener.
                gestureDetector.onTouchEvent(ev);

                break;
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker =this.velocityTracker;
                // Units of 1000 give pixels per second, capped at the platform's maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                final int pointerId = touchPointerId;
                int velocityY= (int)velocityTracker.getYVelocity(pointerId);
                int velocityX= (int) velocityTracker.getXVelocity(pointerId);
                // A positive Y velocity means the finger moved down, which later opens the header.
                final boolean flingFlag =
                        (Math.abs(velocityY) > flingThreshold
                                && Math.abs(velocityY) > Math.abs(velocityX));

                final int topHeight = headerView.getHeight();
                // Snapping runs only with the content at its top; the height test fails only when
                // the header height and headerOffset are both zero.
                if(getScrollY()==0 && (topHeight != 0 || topHeight != headerOffset)){
                    if(flingFlag){
                        if (velocityY >0) {
                            scroller.forceFinished(true);

                            scroller.startScroll(0, topHeight, 0, headerOffset - topHeight, 200);

                            post(scrollRunnable);
                        }else{
                            scroller.forceFinished(true);

                            scroller.startScroll(0, topHeight, 0, -topHeight, 200);

                            post(scrollRunnable);
                        }
                    }else{
                        // Without a fling the header opens if at least half shown: with
                        // headerOffset 400, height 250 gives 500 >= 400 and animates from 250 by
                        // +150 over 300 ms, while height 150 gives 300 and animates from 150 by
                        // -150 to zero.
                        if((topHeight*2)>=headerOffset){
                            scroller.forceFinished(true);
                            scroller.startScroll(0, topHeight, 0, headerOffset - topHeight, 300);
                            post(scrollRunnable);
                        }else{
                            scroller.forceFinished(true);

                            scroller.startScroll(0, topHeight, 0, -topHeight, 300);

                            post(scrollRunnable);
                        }
                    }
                }

                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();

                int horizontalDiff = (int) Math.abs(x
                        - touchDownX);

                int verticalDiff = (int) Math.abs(y
                        - touchDownY);
                // if deltaX > deltaY means user currently scroller horizontal
                if (horizontalDiff > verticalDiff && horizontalDiff > touchSlop) {
                    return super.dispatchTouchEvent(ev);
                }else{
                    // Header handling applies only with the content at its top; other moves fall
                    // through to the sync and ScrollView below.
                    if (getScrollY() == 0) {
                        final int topHeight = headerView.getHeight();
                        if (topHeight == 0 && ev.getY() <= lastTouchY) {//手指向上滑。不处理。
                            syncDetector(ev);
                            return super.dispatchTouchEvent(ev);
                        } else if (topHeight == 0 && ev.getY() > lastTouchY) {
                            // lastTouchY advances only on moves the header takes, so direction is
                            // measured against the last such move or the ACTION_DOWN.
                            lastTouchY = ev.getY();
                            return gestureDetector.onTouchEvent(ev);
                        } else if (topHeight < headerOffset) {

                            lastTouchY = ev.getY();
                            return gestureDetector.onTouchEvent(ev);
                        } else if (topHeight == headerOffset && ev.getY() < lastTouchY) {
                            lastTouchY=ev.getY();
                            return gestureDetector.onTouchEvent(ev);
                        }
                    }
                }
                // Moves the header does not take still reach the detector in sync mode before
                // ScrollView handles them.
                syncDetector(ev);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Expects one child whose first child is the header; with no child, headerView stays null.
        contentView=(ViewGroup)getChildAt(0);
        if(contentView!=null)
            headerView=contentView.getChildAt(0);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the followed pointer has moved mostly sideways beyond touch slop this returns
        // false, so a horizontally scrolling child keeps the gesture; otherwise ScrollView's own
        // interception decides.
        if(getChildCount()<=0)
            return super.onInterceptTouchEvent(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = ev.getX();
                float y = ev.getY();
                touchDownX = x;
                touchDownY = y;
                interceptPointerId = ev.getPointerId(0);
                isDragging = false;
                break;
            }
            //处于拖拽状态
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                if (interceptPointerId != -1) {
                    int pointerIndex = ev.findPointerIndex(interceptPointerId);
                    if (pointerIndex != -1) {
                        float xDiff = ev.getX(pointerIndex);
                        float yDiff = ev.getY(pointerIndex);
                        int horizontalDiff = (int) Math.abs(xDiff
                                - touchDownX);
                        int verticalDiff = (int) Math.abs(yDiff
                                - touchDownY);
                        if (horizontalDiff > verticalDiff && horizontalDiff > touchSlop) {
                            isDragging = true;
                        }
                    }
                } else {//如果此时没有interceptPointerId//then reset interceptPointerId
                    touchDownX = x;
                    touchDownY = y;
                    interceptPointerId = ev.getPointerId(0);
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the pointer makes a later MOVE without a DOWN restart tracking from its
                // own position.
                interceptPointerId = -1;
                // Release the drag.
                if (!isDragging) {
                    return super.onInterceptTouchEvent(ev);
                }
                isDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
        }
        if (!isDragging) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * Sets the open height used by snaps and collapse and makes it the drag origin, then posts
     * scrollRunnable, which writes the Scroller's current Y into the header.
     */
    public void setTopViewHeigth(int height){
        headerOffset=height;
        headerTargetOffset=height;
        post(scrollRunnable);
    }

    private OnObbelixTouchListener touchListener;
    /**
     * Only onDown and onScroll change behaviour; the other overrides call the base class.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if(!scroller.isFinished()){
                scroller.forceFinished(true);
            }
            if(touchListener!=null)
                touchListener.onTouchDown();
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
            // distanceY is the previous Y minus the current one, so a 12 px move down gives -12
            // and the target grows by 12; the zero-length scroll lets scrollRunnable apply it on
            // its next run.
            scroller.startScroll(getScrollX(), headerTargetOffset, 0, (int) -distanceY, 0);

            post(scrollRunnable);

            return true;

        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

    }
    public void setOnObbelixTouchLisenter(OnObbelixTouchListener listener){
        this.touchListener=listener;
    }
    /**
     * Called from the detector's onDown at the start of each touch.
     */
    public interface OnObbelixTouchListener{
        public void onTouchDown();
    }
}
