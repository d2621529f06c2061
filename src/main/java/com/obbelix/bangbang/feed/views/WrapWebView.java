/*
 * Stacks a back container under a front container and lets the user push the front content up by
 * up to bottomHeight pixels, with the back content sliding up beneath it. Once a TopReachedChecker
 * is set, dispatchTouchEvent treats a gesture as a drag after its vertical travel passes the touch
 * slop, moves both containers through moveContent when the checker reports the top, and passes
 * other events to the children. On up or cancel, scroller and scrollRunnable animate the front
 * back to 0 over 300 ms, with the back container following.
 */
package com.obbelix.bangbang.feed.views;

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

import com.obbelix.bangbang.feed.FeedResources;

/**
 * webview wrap which support background of webview
 */
public class WrapWebView extends RelativeLayout
{
	private FrameLayout frontContainer;
	private FrameLayout backContainer;
	//底部的高度，这个高度要能显示出来
	private int bottomHeight = 90;

	// 上一次滑动的Y值
	private float lastY;
	// Y坐标
	private float downY;
	// 上一次保存的余数
	private float scrollRemainder;
	private VelocityTracker velocityTracker;

	private int touchSlop;
	private Scroller scroller;

	/**
	 * Same quintic ease-out as in FeedSearchAnswerView; it is static and stateless, so all
	 * instances share it.
	 */
	private static final Interpolator interpolator = new Interpolator()
	{

		@Override
		public float getInterpolation(float input)
		{
			input -= 1.0f;
			return input * input * input * input * input + 1;
		}
	};
	/**
	 * Set once vertical travel since ACTION_DOWN passes touchSlop; reset on up or cancel.
	 */
	private boolean isDragging;
	private TopReachedChecker checkListener;

	public WrapWebView(Context context)
	{
		this(context, null);
	}

	public WrapWebView(Context context, int i)
	{
		this(context, null);
	}

	public WrapWebView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public WrapWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		scroller = new Scroller(context, interpolator);
		touchSlop = configuration.getScaledTouchSlop();
		// Added first so it draws under frontContainer, and kept invisible until the first drag.
		backContainer = new FrameLayout(context);
		backContainer.setVisibility(View.INVISIBLE);
		addView(backContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		frontContainer = new FrameLayout(context);
		addView(frontContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 更新拖动状态
	 */
	private void updateDragState(float y)
	{
		int dy = (int) Math.abs(y - downY);
		// Only vertical travel counts here; horizontal movement never starts a drag.
		isDragging = (dy > touchSlop);
	}

	/**
	 * 添加拖动信息
     */
	private void trackVelocity(MotionEvent event)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * 释放VelocityTracker
     */
	private void releaseVelocityTracker()
	{
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private Runnable scrollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!scroller.isFinished())
			{
				scroller.computeScrollOffset();
				int currY = scroller.getCurrY();
				// The back container trails the front by bottomHeight, e.g. with bottomHeight 90 a
				// front scrollY of 30 puts it at -60.
				frontContainer.scrollTo(0, currY);
				backContainer.scrollTo(0, currY - bottomHeight);
				post(this);
			}
		}
	};

	/**
	 * 移动当前的内容
	 */
	private void moveContent(float y)
	{
		// Positive when the finger moved up; the fraction saved by the previous move is added
		// back.
		float absScrollY = lastY + scrollRemainder - y;
		int currentScrollY = frontContainer.getScrollY();
		int toScrollY = currentScrollY + (int) (absScrollY);
		// Keeps front scrollY within 0..bottomHeight; at the upper end the back container reaches
		// 0 and is fully shown.
		if (toScrollY < 0)
		{
			if (frontContainer.getScrollY() != 0)
			{
				frontContainer.scrollTo(0, 0);
			}
		} else if (toScrollY > bottomHeight)
		{
			frontContainer.scrollTo(0, bottomHeight);
			backContainer.scrollTo(0, 0);
		} else
		{
			if (Math.abs(absScrollY) >= 1.0f)
			{
				frontContainer.scrollBy(0, (int) absScrollY);
				int offset = frontContainer.getScrollY();
				backContainer.scrollTo(0, offset - bottomHeight);
				scrollRemainder = absScrollY - (int) absScrollY;
			}
		}
		lastY = y;
	}

	/**
	 * Reads the height of the feed_wrap_layout view in the back content, if it is there;
	 * dispatchTouchEvent calls this only while bottomHeight is 0.
	 */
	private void settleTop(FrameLayout backContainer)
	{
		View tempView = backContainer.findViewById(FeedResources.id.feed_wrap_layout);
		if (tempView != null)
		{
			// getHeight is 0 before layout, in which case the next event tries again.
			bottomHeight = tempView.getHeight();
		}
	}

	public boolean isAtTop()
	{
		return frontContainer.getScrollY() == 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean eventConsumed = true;
		if (checkListener == null)
		{
			eventConsumed = super.dispatchTouchEvent(event);
		} else
		{
			if (bottomHeight == 0)
			{
				settleTop(backContainer);
			}
			trackVelocity(event);
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// 更新坐标信息，包括lastY, downY
					lastY = event.getY();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					if (isDragging)
					{
						// The back content becomes visible on the first drag and stays visible
						// afterwards.
						if (backContainer.getVisibility() != View.VISIBLE)
						{
							backContainer.setVisibility(View.VISIBLE);
						}
						if (frontContainer.getScrollY() != 0)
						{
							moveContent(y);
						} else
						{
							if (checkListener.isTopReached())
							{
								// A downward finger move at rest goes to the children; an upward
								// one starts pushing the content.
								if (frontContainer.getScrollY() == 0 && y > lastY)
								{
									lastY = y;
									eventConsumed = super.dispatchTouchEvent(event);
								} else
								{
									moveContent(y);
								}
							} else
							{
								lastY = y;
								eventConsumed = super.dispatchTouchEvent(event);
							}
						}
					} else
					{
						updateDragState(y);
						lastY = y;
						eventConsumed = super.dispatchTouchEvent(event);
					}
					// Returning here keeps the move from being dispatched a second time below.
					return eventConsumed;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isDragging = false;
					lastY = 0;
					downY = 0;
					scrollRemainder = 0;
					if (frontContainer.getScrollY() != 0)
					{
						scroller.forceFinished(true);
						// Animates the front from its current scrollY back to 0 in 300 ms, e.g. 90
						// to 0, while scrollRunnable moves the back container along with it.
						scroller.startScroll(0, frontContainer.getScrollY(), 0, -frontContainer.getScrollY(), 300);
						post(scrollRunnable);
					}
					releaseVelocityTracker();
					break;
			}
			eventConsumed = super.dispatchTouchEvent(event);
		}
		return eventConsumed;
	}

	/**
	 * 设置底部容器的内容
     */
	public void setBackContent(View view)
	{
		if (backContainer.getChildCount() > 0)
		{
			backContainer.removeAllViews();
		}
		// WRAP_CONTENT with bottom gravity puts the back content at the bottom edge, where the
		// push reveals it.
		backContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/**
	 * 设置底部的高度
     */
	public void setBottomHeight(int bottomHeight)
	{
		// Sets the push limit in pixels; 0 makes the next touch event read it from
		// feed_wrap_layout.
		this.bottomHeight = bottomHeight;
	}

	public void setChecklister(TopReachedChecker topReachedChecker)
	{
		// Until this is set, touches pass straight through without dragging.
		checkListener = topReachedChecker;
	}

	public void setContent(View view)
	{
		if (frontContainer.getChildCount() > 0)
		{
			frontContainer.removeAllViews();
		}
		frontContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public interface TopReachedChecker
	{
		boolean isTopReached();
	}
}
