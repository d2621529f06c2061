/*
 * Lays out five ImageView stars in a row and shows a rating by giving the first n stars the
 * highlight drawable and the rest the default one. All touches are intercepted from the stars.
 * Pressing a star, or sliding onto another after pressing one, rates to its 1-based index through
 * ratingTo, which tells the listener before applying the change. The gaps come from the
 * spaceBetweenItems attribute or, when it is -1 (also its fallback if unset), are spread so the
 * row fills the width given.
 */
package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbelix.resources.R;

/**
 * 评分
 */
public class CommRatingView extends ViewGroup {

	/**
	 * 评分改变监听器
	 */
	public static interface OnRatingViewChangedListener {
		/**
		 * 
		 * @param oldRating
		 *            之前级别
		 * @param newRating
		 *            最新级别
		 */
		public void onRatingViewChanged(int oldRating, int newRating);
	}

	private Context appContext;

	private Drawable defaultDrawable;

	private Drawable highlightDrawable;

	/**
	 * 分级
	 */
	private int rating;

	/**
	 * Item间隔
	 */
	private float spaceBetweenItems;

	/**
	 * 命中矩形
	 */
	private Rect hitRect = new Rect();

	/**
	 * Press 孩子
	 */
	private View pressedChild = null;

	/**
	 * 评分控件改变监听器
	 */
	private OnRatingViewChangedListener changeListener;

	public CommRatingView(Context context) {
		super(context);
		init(context, null);
	}

	public CommRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文 {@link Context}
	 * @param attrs
	 *            属性集 {@link AttributeSet}
	 */
	private void init(Context context, AttributeSet attrs) {
		appContext = context.getApplicationContext();

		TypedArray typedArray = appContext.obtainStyledAttributes(attrs,
				R.styleable.CommRatingView);
		// -1 marks automatic spacing, checked in onMeasure and onLayout.
		spaceBetweenItems = typedArray.getDimension(
				R.styleable.CommRatingView_spaceBetweenItems, -1);
		defaultDrawable = typedArray
				.getDrawable(R.styleable.CommRatingView_defaultImage);
		highlightDrawable = typedArray
				.getDrawable(R.styleable.CommRatingView_highlightImage);
		typedArray.recycle();

		// The stars are built once here; setRating and the touch code work on whatever children
		// exist.
		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageDrawable(defaultDrawable);
			addView(imageView);
		}

		rating = 0;
	}

	/**
	 * 获取评分改变监听器
	 * 
	 * @return 监听器 {@link OnRatingViewChangedListener}
	 */
	public OnRatingViewChangedListener getOnRatingViewChangedListener() {
		return changeListener;
	}

	/**
	 * 获取评分
	 * 
	 * @return 评分
	 */
	public int getRating() {
		return rating;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes every touch to this view's onTouchEvent instead of the stars.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.getChildCount() == 0) {
			return;
		}

		int itemSpacing = (int) spaceBetweenItems;
		int contentWidth = (r - l) - getPaddingLeft() - getPaddingRight();

		// Automatic spacing splits the width left after the stars over the gaps: a width of 500
		// and five 60 px stars leave 200, so each gap is 50.
		if (spaceBetweenItems == -1) {
			itemSpacing = contentWidth - (getChildCount())
					* (getChildAt(0).getMeasuredWidth());
			if (getChildCount() > 1)
				itemSpacing = itemSpacing / (getChildCount() - 1);
		}

		int top = getPaddingTop();
		int left = getPaddingLeft();
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int chlidWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			if (chlidWidth > contentWidth) {
				chlidWidth = contentWidth;
			}

			child.layout(left, top, left + chlidWidth, top + childHeight);
			left += chlidWidth + itemSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if (widthSize == 0) {
			setMeasuredDimension(0, 0);
			return;
		}

		int maxHeight = 0;
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// UNSPECIFIED lets each star take its drawable's natural size.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int childHeight = child.getMeasuredHeight();
			if (childHeight > maxHeight) {
				maxHeight = childHeight;
			}
		}

		// Fallback height used when every star measures 0, for example with no drawables.
		if (maxHeight == 0) {
			maxHeight = 512;
		}

		int dimensionHeight = maxHeight + getPaddingTop() + getPaddingBottom();
		int dimensionWidth = widthSize;

		// With fixed spacing the width is the tight row, so five 60 px stars with 10 px gaps give
		// 300 + 40 = 340 whatever width is offered; with automatic spacing the full offered width
		// is used.
		if (spaceBetweenItems != -1) {
			dimensionWidth = (int) ((getChildAt(0).getMeasuredWidth() * count) + (spaceBetweenItems * (count - 1)));
		}

		setMeasuredDimension(dimensionWidth, dimensionHeight);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// The scroll offset is added so the point lines up with the child hit rects, which are in
		// this view's content coordinates.
		int touchX = (int) (x + getScrollX());
		int touchY = (int) (y + getScrollY());
		Rect hitRect = this.hitRect;
		int childCount = getChildCount();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pressedChild = null;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					child.getHitRect(hitRect);
					// The first visible star containing the point wins, and ratingTo runs only
					// when the rating changes, so the listener isn't called for repeats.
					if (hitRect.contains(touchX, touchY)) {

						pressedChild = child;
						if (rating != i + 1) {
							ratingTo(i + 1);
						}
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Slides only count after the down event landed on a star; a point in a gap leaves the
			// rating as it was.
			if (pressedChild != null) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);

					if (child.getVisibility() == View.VISIBLE) {
						child.getHitRect(hitRect);
						if (hitRect.contains(touchX, touchY)) {

							pressedChild = child;
							if (rating != i + 1) {
								ratingTo(i + 1);
							}
							break;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (pressedChild != null) {

				pressedChild = null;
			}
			break;
		}

		// Always true so the whole gesture keeps arriving here.
		return true;
	}

	/***
	 * 到某一级别
	 * 
	 * @param rating 目标级别
	 */
	public void ratingTo(int rating) {
		// The listener runs before setRating, so getRating inside it still returns the old value.
		if (changeListener != null) {
			changeListener.onRatingViewChanged(this.rating, rating);
		}
		setRating(rating);
	}

	/**
	 * 设置默认的颜色
	 * 
	 * @param defaultDrawable
	 *            默认颜色 {@link Drawable}
	 */
	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;

		// Resets to 0 directly, so the listener is not told.
		setRating(0);
	}

	/**
	 * 设置高亮
	 * 
	 * @param highlightDrawable
	 *            高亮颜色 {@link Drawable}
	 */
	public void setHighlightDrawable(Drawable highlightDrawable) {
		this.highlightDrawable = highlightDrawable;

		setRating(0);
	}

	/**
	 * 设置评价改变监听器
	 * 
	 * @param changeListener
	 *            改变监听器
	 */
	public void setOnRatingViewChangedListener(
			OnRatingViewChangedListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * 设置评分级别
	 * 
	 * @param rating
	 *            级别
	 */
	public void setRating(int rating) {
		// Star i is lit when i < rating: rating 3 lights indexes 0 to 2, 0 or less lights none,
		// and 5 or more lights all.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageView) {
				ImageView imageView = (ImageView) child;
				if (i < rating) {
					imageView.setImageDrawable(highlightDrawable);
				} else {
					imageView.setImageDrawable(defaultDrawable);
				}
			}
		}

		this.rating = rating;
	}

	/**
	 * 设置Item间隔大小
	 * 
	 * @param spaceBetweenItems
	 *            大小
	 */
	public void setSpaceSize(float spaceBetweenItems) {
		// Takes effect at the next measure and layout pass.
		this.spaceBetweenItems = spaceBetweenItems;
	}
}
