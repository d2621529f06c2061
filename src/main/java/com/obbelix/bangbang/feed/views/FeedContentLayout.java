/*
 * Holds a single content view and sizes it to fill this group: onMeasure takes the parent's size
 * and onLayout places the child at the origin. setContent replaces the child, so scrolling this
 * group moves that content as one block.
 */
package com.obbelix.bangbang.feed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FeedContentLayout extends ViewGroup
{
	private View contentView;

	public FeedContentLayout(Context context)
	{
		this(context, null);
	}

	public FeedContentLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		// layout child
		if (contentView != null)
		{
			contentView.layout(0, 0, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// getDefaultSize with a minimum of 0 gives the spec's size for EXACTLY and AT_MOST, and 0
		// for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// A non-negative child dimension turns these into EXACTLY specs of the measured size, so
		// the child always matches this group.
		int cWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
		int cHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
		if (contentView != null)
		{
			contentView.measure(cWidthSpec, cHeightSpec);
		}
	}

	public void setContent(View view)
	{
		if (contentView != null)
		{
			removeView(contentView);
		}
		contentView = view;
		addView(contentView);
	}
}
