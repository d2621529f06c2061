/*
 * Lets the user pull the hosted content down by up to maxOffset pixels and then settles it fully
 * open or closed. When a ScrollCheckListener allows dragging, dispatchTouchEvent first decides
 * whether the gesture is vertical, then moves contentLayout through moveContent while the content
 * is at its top, and otherwise passes events to the children. On release, speed and position pick
 * an end point that scroller and scrollRunnable animate to. The pull is stored as a negative
 * scrollY of contentLayout, while scroller works with positive distances.
 */
package com.obbelix.bangbang.feed.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 答案搜索内容高度动画实现
 */
public class FeedSearchAnswerView extends RelativeLayout
{
	/**
	 * Used only by smoothScrollToTop; the release animations use 333 or 500 ms.
	 */
	private final int animDuration = 1000;
	/**
	 * Largest pull distance in pixels, reached at contentLayout scrollY -maxOffset;
	 * setOffsetHeight changes it.
	 */
	private int maxOffset = 180;

	// 上一次滑动的Y值
	private float lastY;

	// 上一次保存的余数
	private float scrollRemainder;

	// 用于方向性判断的X、Y坐标
	private float downX, downY;

	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float density;

	// 是否是Y轴方向拖拽
	private boolean isVerticalDrag;

	private int touchSlop;
	/**
	 * -1 means no gesture is in progress; ACTION_MOVE uses it to redo the down handling when no
	 * ACTION_DOWN was seen.
	 */
	private int activePointerId = -1;

	private VelocityTracker velocityTracker;

	private Scroller scroller;
	/**
	 * Quintic ease-out f(t) = (t-1)^5 + 1, so f(0) = 0, f(1) = 1 and f(0.5) is about 0.97,
	 * covering most of the distance early.
	 */
	private final Interpolator interpolator = new Interpolator()
	{
		@Override
		public float getInterpolation(float input)
		{
			input -= 1.0f;
			return input * input * input * input * input + 1;
		}
	};

	private Runnable scrollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Steps the scroller once per frame; its positive pull distances are negated into
			// scrollY.
			if (!scroller.isFinished())
			{
				scroller.computeScrollOffset();
				int currY = scroller.getCurrY();
				contentLayout.scrollTo(0, -currY);
				post(this);
			}
		}
	};

	private ScrollCheckListener checkListener;
	private FeedContentLayout contentLayout;
	private TouchDownListener touchDownListener;

	public FeedSearchAnswerView(Activity context, int i)
	{
		this(context, null);
	}

	public FeedSearchAnswerView(Context context)
	{
		this(context, null);
	}

	public FeedSearchAnswerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FeedSearchAnswerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		density = getResources().getDisplayMetrics().density;
		// Minimum fling speed of 500 dp per second, e.g. 1500 px/s at density 3.
		minFlingVelocity = (int) (500.0f * density);
		scroller = new Scroller(context, interpolator);
		contentLayout = new FeedContentLayout(context);
		addView(contentLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 移动当前的内容
	 */
	private void moveContent(float y)
	{
		// Finger travel since the last event plus the fraction left from before; positive means
		// the finger moved up.
		float absScrollY = lastY + scrollRemainder - y;
		int currentScrollY = contentLayout.getScrollY();
		int toScrollY = currentScrollY + (int) (absScrollY);
		// Clamps the target to -maxOffset..0, e.g. with maxOffset 180 and scrollY -170 a 20 px
		// pull down targets -190 and snaps to -180.
		if (toScrollY > 0)
		{
			// 可以滑到0位置，这里判断一下
			if (contentLayout.getScrollY() != 0)
			{
				contentLayout.scrollTo(0, 0);
			}
		} else if (toScrollY < -maxOffset)
		// 最滑到最大位置
		{
			contentLayout.scrollTo(0, -maxOffset);
		} else
		{
			// Only whole pixels are scrolled and the fraction is kept for the next event, e.g. 2.7
			// scrolls 2 and keeps 0.7.
			if (Math.abs(absScrollY) >= 1.0f)
			{
				contentLayout.scrollBy(0, (int) absScrollY);
				scrollRemainder = absScrollY - (int) absScrollY;
			}
		}
		lastY = y;
	}

	//判断是否是纵向拖动
	private void updateDragState(float x, float y)
	{
		int dx = (int) Math.abs(x - downX);
		int dy = (int) Math.abs(y - downY);
		// A drag is vertical only when vertical travel exceeds both horizontal travel and the
		// touch slop.
		if (dy > dx && dy > touchSlop)
		{
			isVerticalDrag = true;
		} else
		{
			isVerticalDrag = false;
		}
	}

	private void trackVelocity(MotionEvent event)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker()
	{
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void cancelChildren(MotionEvent event)
	{
		// Children get a copy turned into ACTION_CANCEL so they drop the gesture; the copy is
		// recycled afterwards.
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * 平滑滚动到顶部
	 */
	public void smoothScrollToTop()
	{
		// Starts from the positive pull distance and animates it to 0 over animDuration.
		int scrollY = Math.abs(contentLayout.getScrollY());
		scroller.forceFinished(true);
		scroller.startScroll(0, scrollY, 0, -scrollY, animDuration);
		post(scrollRunnable);
	}

	//设置顶部偏移
	public void setOffsetHeight(int to, boolean needScroll)
	{
		maxOffset = to;
		if (needScroll)
		{
			// Negative scrollY shifts the content down by to pixels.
			contentLayout.scrollTo(0, -to);
		}
	}

	/*
	 * 整个dispatchTouchEvent事件trace的内定思路是：
	 * 用downX, downY记录初始坐标值，并且用isVerticalDrag标记是否是垂直拖动，
	 * 计算方法是dy > dx && dy > touchSlop;
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean eventConsumed = true;
		// Without a checker every event goes straight to the children.
		if (checkListener == null)
		{
			eventConsumed = super.dispatchTouchEvent(event);
		}
		else if (checkListener.canDrag())
		{
			// Every event of the gesture feeds the velocity tracker that ACTION_UP reads.
			trackVelocity(event);
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					scroller.forceFinished(true);
					isVerticalDrag = false;
					activePointerId = event.getPointerId(0);
					// 更新坐标信息，包括lastY, downX, downY
					lastY = event.getY();
					downX = event.getX();
					downY = event.getY();
					// 通知外部按下事件
					if (touchDownListener != null)
					{
						touchDownListener.onTouchDown();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					if (activePointerId == -1)
					{
						// 没有收到按下事件时，在这里补做按下的处理
						scroller.forceFinished(true);
						activePointerId = event.getPointerId(0);
						// 更新坐标信息，包括lastY, downX, downY
						lastY = event.getY();
						downX = event.getX();
						downY = event.getY();
						// 通知外部按下事件
						if (touchDownListener != null)
						{
							touchDownListener.onTouchDown();
						}
					}
					if (isVerticalDrag)
						// 垂直方向
					{
						if (contentLayout.getScrollY() == 0)
						{
							if (checkListener.isContentAtTop())
							// 滑倒内容容器最上方
							{
								// With the content at its own top, an upward finger move goes to
								// the children so the content scrolls, and a downward one starts
								// pulling this view.
								if (contentLayout.getScrollY() == 0
										&& y < lastY)
								// 向上滑动时不消耗这个event
								{
									lastY = y;
									// 把event继续传下去
									eventConsumed = super.dispatchTouchEvent(event);
								} else
								// 继续滑动消耗这个event
								{
									moveContent(y);
								}
							} else
							// 内容未到最上方，把event传下去
							{
								lastY = y;
								eventConsumed = super.dispatchTouchEvent(event);
							}
						} else
						{
							moveContent(y);
						}
					} else
					// 尚未判定为纵向拖动，更新拖动状态
					{
						updateDragState(x, y);
						lastY = y;
						eventConsumed = super.dispatchTouchEvent(event);
					}
					// Move events return here, skipping the super call at the end that would
					// deliver them a second time.
					return eventConsumed;
				case MotionEvent.ACTION_UP:
					final boolean vd = isVerticalDrag;
					isVerticalDrag = false;
					final VelocityTracker vt = velocityTracker;
					vt.computeCurrentVelocity(1000, maxFlingVelocity);
					final int yVelocity = (int) vt.getYVelocity(activePointerId);
					final int xVelocity = (int) vt.getXVelocity(activePointerId);
					// A fling needs more than minFlingVelocity vertically and more vertical than
					// horizontal speed.
					final boolean isFling = Math.abs(yVelocity) > minFlingVelocity
							&& Math.abs(yVelocity) > Math.abs(xVelocity);
					// Snapshot of maxOffset used as the fully open end point.
					final int yUniformOffset = maxOffset;
					// 释放VelocityTracker
					releaseVelocityTracker();
					activePointerId = -1;
					if (contentLayout.getScrollY() != 0)
					{
						// 滑出部分最终的scrollY值
						final int oldY = Math.abs(contentLayout.getScrollY());
						if (isFling)
						// 快速滑动
						{
							// Positive velocity means the finger moved down, so the content opens
							// to maxOffset; e.g. oldY 100 with maxOffset 180 animates by +80 in
							// 333 ms.
							if (yVelocity > 0)
							// 松手的速度方向是下方
							{
								if (vd)
								// 是Y轴滑动
								{
									// reentrant
									scroller.forceFinished(true);
									scroller.startScroll(0, oldY,
											0, yUniformOffset - oldY, 333);
									post(scrollRunnable);
									// Returning without super means the children receive a
									// CANCEL instead of this UP.
									cancelChildren(event);
									return false;
								}
							} else
							// 松手的速度方向是上方
							{
								if (oldY != 0)
								// scroll to top
								{
									// reentrant
									scroller.forceFinished(true);
									scroller.startScroll(0, oldY,
											0, -oldY,
											333);
									post(scrollRunnable);
									cancelChildren(event);
									return false;
								}
							}
						} else
						// 慢速滑动
						{
							// A slow release snaps by position: with maxOffset 180, a pull of 90
							// or more opens fully, anything less closes.
							if (oldY * 2 >= yUniformOffset)
							// 滑动位置超过整体位置的一半，直接滑到最大位置
							{
								if (vd)
								// 判断是不是Y轴的滑动
								{
									// reentrant
									scroller.forceFinished(true);
									scroller.startScroll(0, oldY,
											0, yUniformOffset - oldY, 500);
									post(scrollRunnable);
									cancelChildren(event);
									return false;
								}
							} else
							// 滑回顶部
							{
								if (oldY != 0)
								{
									// reentrant
									scroller.forceFinished(true);
									scroller.startScroll(0, oldY,
											0, -oldY,
											500);
									post(scrollRunnable);
									cancelChildren(event);
									return false;
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					isVerticalDrag = false;
					releaseVelocityTracker();
					activePointerId = -1;
					break;
			}
			// Down, cancel and unhandled up events reach the children here after the bookkeeping
			// above.
			eventConsumed = super.dispatchTouchEvent(event);
		}
		return eventConsumed;
	}

	/**
	 * canDrag is asked on every event; a null listener turns the pull off entirely.
	 */
	public void setChecklister(ScrollCheckListener checkListener)
	{
		this.checkListener = checkListener;
	}

	public void setContent(View contentView)
	{
		contentLayout.setContent(contentView);
	}

	public void setOnObbelixTouchLisenter(TouchDownListener touchDownListener)
	{
		this.touchDownListener = touchDownListener;
	}

	public interface TouchDownListener
	{
		void onTouchDown();
	}

	public interface ScrollCheckListener
	{
		boolean isContentAtTop();

		boolean canDrag();
	}

}
