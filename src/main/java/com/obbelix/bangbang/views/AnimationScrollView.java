/*
 * Adds a smooth vertical scroll to ScrollView: scrollToSmooth starts an 800 ms Scroller animation
 * with decelerating easing, and computeScroll applies its current position each frame until it
 * finishes.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class AnimationScrollView extends ScrollView {
	Scroller scroller;
	/**
	 * Each run applies the Scroller's current Y once; computeScroll carries the animation on after
	 * that.
	 */
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if(scroller.computeScrollOffset()){
				AnimationScrollView.this.scrollTo(0, scroller.getCurrY());
			}else {
				AnimationScrollView.this.scrollTo(0, scroller.getCurrY());
			}
		}
	};
	public AnimationScrollView(Context context) {
		super(context);
		initScroller(context);
	}

	public AnimationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public AnimationScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}


	private void initScroller(Context context) {

		scroller = new Scroller(context, new DecelerateInterpolator(1));
		scrollTo(0, 0);
	}


	/**
	 * Only y is used; the horizontal position stays put. For example, scrolled to 200 with y=500,
	 * the scroller animates over dy=300. Removing the pending task first leaves at most one
	 * queued.
	 */
	public void scrollToSmooth(int x, int y) {

		int originY = this.getScrollY();
		int dy = y - originY;

		scroller.startScroll(getScrollX(), getScrollY(), 0, dy, 800);

		removeCallbacks(scrollTask);
		post(scrollTask);
	}



	@Override
	public void computeScroll() {
		super.computeScroll();

		Scroller scr = scroller;

		if (scr.computeScrollOffset()) {
			scrollTo(scr.getCurrX(), scr.getCurrY());
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

	}


}
