/*
 * Shows a row of five star images that works as a touch-driven rating picker. onMeasure and
 * onLayout size the stars and spread them across the width. onTouchEvent maps the star under the
 * finger to a rating from 1 to 5. Each rating change ends in setRating, which repaints the stars
 * and stores the value. selectRating calls the listener first, while setRating alone and the
 * drawable setters change the rating without a callback.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbelix.bangbang.R;

public class RatingView extends ViewGroup {

	public interface OnRatingViewChangedListener {
		public void onRatingChanged(int oldRating, int newRating);
	}

	private Rect hitRect = new Rect();

	private Drawable highlightDrawable;
	private Drawable defaultDrawable;
	private OnRatingViewChangedListener listener;

	/**
	 * Star hit by the last ACTION_DOWN; ACTION_MOVE changes the rating only while this is
	 * non-null, so a drag must start on a star.
	 */
	private View pressedChild = null;
	private int rating;

	public RatingView(Context context) {
		super(context);
		initViews(null);
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
		highlightDrawable = getResources().getDrawable(R.drawable.skin_rating_star_highlight);
		defaultDrawable = getResources().getDrawable(R.drawable.skin_rating_star_default);

		for (int index = 0; index < 5; ++index) {
			ImageView item = new ImageView(getContext());
			item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			item.setImageDrawable(defaultDrawable);
			addView(item);
		}

		// The rating starts at 0, matching every star showing the default drawable.
		rating = 0;
	}

	/**
	 * The listener runs before setRating, so during the callback getRating still returns the old
	 * value.
	 */
	public void selectRating(int rating) {
		if (listener != null) {
			listener.onRatingChanged(this.rating, rating);
		}

		this.setRating(rating);
	}

	public OnRatingViewChangedListener getOnRatingViewChangedListener() {
		return listener;
	}

	public int getRating() {
		return this.rating;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		if (count == 0) {
			return;
		}

		int totalWidth = r - l - getPaddingLeft() - getPaddingRight();
		int childWidth = getChildAt(0).getMeasuredWidth();
		// Example: a 500 px inner width and five 60 px stars leave 200 px spare, so each gap is 50
		// px and the stars start at 0, 110, 220, 330 and 440, with the last ending at 500. If the
		// stars don't fit, the gap goes negative and they overlap.
		int spaceWidth = totalWidth - count * childWidth;

		if (getChildCount() > 1) {
			spaceWidth /= getChildCount() - 1;
		}

		t = getPaddingTop();
		l = getPaddingLeft();

		for (int index = 0; index < count; ++index) {
			View child = getChildAt(index);
			// Stars are placed one gap apart; the outer edges of the first and last stars get no gap.
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (cw > totalWidth) {
				cw = totalWidth;
			}
			child.layout(l, t, l + cw, t + ch);
			l += cw + spaceWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width comes from the spec whatever its mode; a zero width collapses the view to 0x0.
		if (width == 0) {
			this.setMeasuredDimension(0, 0);
			return;
		}

		int maxHeight = 0;
		for (int index = 0, count = getChildCount(); index < count; ++index) {
			View child = getChildAt(index);
			// Stars are measured unconstrained, so each takes its drawable's natural size.
			child.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			int height = child.getMeasuredHeight();
			maxHeight = height > maxHeight ? height : maxHeight;
		}

		// Falls back to a 512 px content height when no star reports any height.
		if (maxHeight == 0) {
			maxHeight = 512;
		}

		this.setMeasuredDimension(width, getPaddingTop() + maxHeight + getPaddingBottom());
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent e) {
		if (!this.isEnabled()) {
			return super.onTouchEvent(e);
		}

		int action = e.getAction();
		// The scroll offset is added so the point matches the children's hit rects, which are in
		// this view's content coordinates.
		int x = (int) (e.getX() + getScrollX());
		int y = (int) (e.getY() + getScrollY());
		Rect hitRect = this.hitRect;

		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedChild != null) {
					pressedChild = null;
				}
				break;

			case MotionEvent.ACTION_DOWN:
				pressedChild = null;

				for (int index = 0, count = this.getChildCount(); index < count; ++index) {
					View child = getChildAt(index);
					if (child.getVisibility() != VISIBLE) {
						continue;
					}

					child.getHitRect(hitRect);
					if (hitRect.contains(x, y)) {
						pressedChild = child;
						// Star index 0 maps to rating 1, and the listener fires only when the
						// rating actually changes.
						if (this.rating != index + 1) {
							this.selectRating(index + 1);
						}
						break;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Sliding across the stars moves the rating to whichever star is under the finger.
				if (pressedChild != null) {
					for (int index = 0; index < this.getChildCount(); ++index) {
						View child = getChildAt(index);
						if (child.getVisibility() != VISIBLE) {
							continue;
						}

						child.getHitRect(hitRect);
						if (hitRect.contains(x, y)) {
							pressedChild = child;
							if (this.rating != index + 1) {
								this.selectRating(index + 1);
							}
							break;
						}
					}
				}
				break;

			default:
				break;
		}

		return true;
	}

	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
		// Changing either drawable resets the rating to 0 without notifying the listener.
		this.setRating(0);
	}

	public void setHighlightDrawable(Drawable highlightDrawable) {
		this.highlightDrawable = highlightDrawable;
		this.setRating(0);
	}

	public void setOnRatingViewChangedListener(OnRatingViewChangedListener l) {
		this.listener = l;
	}

	public void setRating(int rating) {
		for (int index = 0; index < this.getChildCount(); ++index) {
			View child = this.getChildAt(index);
			if (child instanceof ImageView) {
				ImageView iv = (ImageView) child;
				// Stars with an index below the rating are highlighted: rating 3 lights indices 0,
				// 1 and 2, and rating 0 lights none.
				if (index < rating) {
					iv.setImageDrawable(highlightDrawable);
				} else {
					iv.setImageDrawable(defaultDrawable);
				}
			}
		}

		this.rating = rating;
	}
}
