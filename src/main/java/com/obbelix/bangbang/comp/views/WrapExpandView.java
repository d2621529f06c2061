/*
 * Stacks two full-size frames: a back frame, invisible until the first move event, and a content
 * frame on top of it. When a CheckListener is set, touch dispatch watches vertical drags. Once the
 * finger passes the touch slop, and either the content is already offset or the listener reports
 * the bottom, upward movement scrolls the content up by at most bottomHeight and slides the back
 * view up in step. On release, a Scroller animates the content back to zero over 300 ms, driven by
 * settleRunnable re-posting itself, and the back frame is then hidden. bottomHeight comes from
 * setBottomHeight or, while it is zero, from the height of the back view with id comp_no_more.
 */
package com.obbelix.bangbang.comp.views;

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

import com.obbelix.bangbang.R;

public class WrapExpandView extends RelativeLayout {

	FrameLayout backLayout;
	FrameLayout contentLayout;

	Scroller scroller;
	/**
	 * Minimum distance from the down point before a move counts as a drag.
	 */
	private int touchSlop;
	/**
	 * Largest content offset in pixels. While it is 0 the content cannot move, because every
	 * positive offset is clamped to it.
	 */
	int bottomHeight = 0;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastTouchY;
	/**
	 * Fractional pixels left over from the last scrollBy, added to the next delta so slow moves
	 * are not lost to int truncation.
	 */
	private float scrollRemainder;
	/**
	 * Turns true once the finger passes touchSlop and stays true until ACTION_UP, since
	 * updateDragState runs only while it is false.
	 */
	private boolean dragging;

	public WrapExpandView(Context context, int style) {
		this(context, null);
	}

	public WrapExpandView(Context context) {
		this(context, null);
	}

	public WrapExpandView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WrapExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		scroller = new Scroller(context, scrollInterpolator);
		touchSlop = vc.getScaledTouchSlop();
		backLayout = new FrameLayout(context);
		backLayout.setVisibility(View.INVISIBLE);
		addView(backLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLayout = new FrameLayout(context);
		addView(contentLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void updateDragState(float curY) {
		dragging = (int) Math.abs(curY - downY) > touchSlop;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void scrollContent(float curY) {
		// A finger moving up gives a positive delta. For example, lastTouchY 500 and curY 490.4
		// give 9.6: the content scrolls by 9 and 0.6 is carried to the next move.
		float yDiff = lastTouchY + scrollRemainder - curY;
		int currentScroll = contentLayout.getScrollY() + (int) yDiff;

		if (currentScroll < 0) {
			// 初始化复位
			if (contentLayout.getScrollY() != 0) {
				contentLayout.scrollTo(0, 0);
			}
		} else if (currentScroll > bottomHeight) {
			// 超出滑动
			contentLayout.scrollTo(0, bottomHeight);
			backLayout.scrollTo(0, 0);
		} else if (Math.abs(yDiff) >= 1) {
			contentLayout.scrollBy(0, (int) yDiff);
			// Keeps the back view bottomHeight behind the content. With bottomHeight 120 and a
			// content offset of 40, the back scrolls to -80, which shifts it 80 pixels down, so it
			// is fully in place only at an offset of 120.
			backLayout.scrollTo(0, contentLayout.getScrollY() - bottomHeight);
			scrollRemainder = yDiff - (int) yDiff;
		}

		lastTouchY = curY;
	}

	private void settleTop(FrameLayout backLayout) {
		// The height is 0 before layout, and a missing view leaves bottomHeight unchanged, so
		// dispatchTouchEvent retries on each event while it is 0.
		View bottomView = backLayout.findViewById(R.id.comp_no_more);
		if (bottomView != null) {
			bottomHeight = bottomView.getHeight();
		}
	}

	/**
	 * When this returns true with the content at rest, an upward drag is taken over by this view;
	 * when it returns false, moves go to the children.
	 */
	public interface CheckListener {

		boolean isAtBottom();

	}

	private CheckListener checkListener;

	public void setChecklister(CheckListener listener) {
		checkListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (checkListener == null) {
			// With no checker, touches pass through unchanged.
			return super.dispatchTouchEvent(event);
		}
		// 计算一些基础值
		if (bottomHeight == 0) {
			settleTop(backLayout);
		}

		// 处理器记录
		trackVelocity(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			lastTouchY = 0;
			downY = 0;
			scrollRemainder = 0;
			// 松开手归位
			if (contentLayout.getScrollY() != 0) {
				// Stops any running settle, so the animation restarts from the current offset; a
				// delta of minus the offset makes it end at 0.
				scroller.forceFinished(true);
				scroller.startScroll(0, contentLayout.getScrollY(), 0,
						-contentLayout.getScrollY(), 300);
				post(settleRunnable);
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			// Any move reveals the back frame, so it is already showing once the content starts to
			// shift.
			if (backLayout.getVisibility() != View.VISIBLE)
				backLayout.setVisibility(View.VISIBLE);
			float curY = event.getY();
			if (dragging) {
				if (contentLayout.getScrollY() != 0) {
					// 已经移动距离
					scrollContent(curY);
					// The move is consumed without calling super, so the children receive no move
					// events while the content is offset.
					return true;
				} else {
					if (checkListener.isAtBottom()) {

						// 内容未偏移且手指向下滑动时，事件交给子视图处理，否则自行滚动内容。
						if (contentLayout.getScrollY() == 0 && curY > lastTouchY) {
							lastTouchY = curY;
							return super.dispatchTouchEvent(event);
						}
						scrollContent(curY);
						return true;
					} else {
						lastTouchY = curY;
						return super.dispatchTouchEvent(event);
					}
				}
			} else {
				// Until the slop is passed, every move goes to the children.
				updateDragState(curY);
				lastTouchY = curY;
				return super.dispatchTouchEvent(event);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private Runnable settleRunnable = new Runnable() {
		public void run() {
			// computeScrollOffset returns true while the animation runs; each frame applies the
			// position to both frames and posts itself again.
			if (scroller.computeScrollOffset()) {
				contentLayout.scrollTo(0, scroller.getCurrY());
				backLayout.scrollTo(0, scroller.getCurrY() - bottomHeight);
				post(this);
			} else {
				// Runs once the animation ends, hiding the back view until the next move.
				backLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	public void setBackContent(View mBackView) {
		if (backLayout.getChildCount() > 0) {
			backLayout.removeAllViews();
		}
		// Gravity.BOTTOM pins the back view to the bottom edge, the strip that the content
		// uncovers as it scrolls up.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		backLayout.addView(mBackView, params);
	}

	public void setContent(View view) {
		if (contentLayout.getChildCount() > 0) {
			contentLayout.removeAllViews();
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.addView(view, params);
	}

	public void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	private static final Interpolator scrollInterpolator = new ScrollInterpolator();

	private static class ScrollInterpolator implements Interpolator {

		/**
		 * 减速插值
		 */
		public float getInterpolation(float t) {
			// _o(t) = t * t * ((tension + 1) * t + tension)
			// o(t) = _o(t - 1) + 1
			t -= 1.0f;
			// Equals (t - 1)^3 + 1. For example, t = 0.5 gives 0.875, so the motion starts fast
			// and slows to a stop at t = 1.
			return t * t * ((0 + 1) * t + 0) + 1.0f;
		}
	}
}
