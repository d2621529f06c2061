/*
 * Lays out the views from an Adapter in one column or in two side-by-side columns, and handles
 * taps itself. The data observer rebuilds every child from the adapter on each change. Measuring
 * gives each child an exact width and an unconstrained height, adds up the rows plus spacing, uses
 * 512 when the total is zero and caps it at a nonzero spec height. All touches are intercepted:
 * the press highlight appears after the tap timeout, and a release inside the pressed child goes
 * to the item listener with its index, or to performClick when there is no listener.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.AppAttrs;

public class AnswerListView extends ViewGroup {
	/**
	 * Both spacings are given in dp and converted to pixels once in readAttributes, which every
	 * constructor calls exactly once; a second call would convert them again.
	 */
	private int itemSpacing = 10;
	private int columnSpacing = 10;
	private Rect hitRect = new Rect();
	private View pressedView = null;
	/**
	 * Read from the AnswerListView styleable at index 0; false when no attributes are supplied.
	 */
	private boolean twoColumns = false;
	private DataSetObserver dataObserver = new ChildDataObserver();
	private Adapter adapter;
	private OnItemClickListener itemClickListener;
	private PressRunnable pressRunnable = new PressRunnable();
	/**
	 * Clears the pressed highlight 10 ms after a click, so a quick tap still shows briefly.
	 */
	Runnable pendingPressRunnable = null;

	class ChildDataObserver extends DataSetObserver {
		ChildDataObserver() {
		}

		/**
		 * Discards all children and creates each one anew from the adapter with no convertView, so
		 * no views are reused across changes.
		 */
		@Override
		public void onChanged() {
			removeAllViews();
			for (int i = 0; i < AnswerListView.this.adapter.getCount(); ++i) {
				AnswerListView.this.addView(AnswerListView.this.adapter
						.getView(i, null, null));
			}
		}

		@Override
		public void onInvalidated() {
			// Only requests a new layout; the existing children are kept.
			AnswerListView.this.requestLayout();
		}
	}

	public AnswerListView(Context context) {
		super(context);
		readAttributes(null);
	}

	public AnswerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public AnswerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * Returns -1 when the view is not a direct child.
	 */
	private int findChildIndex(View view) {
		int i;
		for (i = 0; i < getChildCount(); ++i) {
			if (getChildAt(i) == view) {
				break;
			}
		}
		if (i == getChildCount()) {
			i = -1;
		}
		return i;
	}

	/**
	 * Spacing is added after every item, including the last. For example, heights of 40 and 60
	 * with 10 px spacing give 120. A zero total falls back to 512, and a nonzero spec height caps
	 * the result whatever the spec mode.
	 */
	private void measureSingleColumn(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (measureWidth == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = measureWidth - getPaddingLeft() - getPaddingRight();
		int childCount = getChildCount();
		int totalHeight = 0;
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			child.measure(
					MeasureSpec.makeMeasureSpec(childWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							0, MeasureSpec.UNSPECIFIED));
			totalHeight += child.getMeasuredHeight();
			totalHeight += itemSpacing;
		}
		if (totalHeight <= 0) {
			totalHeight = 512;
		}
		if (totalHeight > measureHeight && measureHeight != 0) {
			totalHeight = measureHeight;
		}
		setMeasuredDimension(measureWidth, totalHeight);
	}

	private void readAttributes(AttributeSet attributes) {
		// Converted before the null check, so code-created instances get pixel spacing too.
		itemSpacing = ToastUtil.dp2px(getContext(), (float) itemSpacing);
		columnSpacing = ToastUtil.dp2px(getContext(), (float) columnSpacing);
		if (attributes == null) {
			return;
		}
		TypedArray attrs = getContext().obtainStyledAttributes(attributes,
				AppAttrs.Styleables.AnswerListView);
		twoColumns = attrs.getBoolean(0, false);
		attrs.recycle();
	}

	/**
	 * Rows start at y=0, so top padding is not applied; children keep the widths measured in
	 * measureSingleColumn.
	 */
	private void layoutSingleColumn(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int layoutY = 0;
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			child.layout(getPaddingLeft(), layoutY, childWidth
					+ getPaddingLeft(), layoutY + childHeight);
			layoutY += childHeight;
			layoutY += itemSpacing;
		}
	}

	private void measureTwoColumns(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (measureWidth == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Each column gets half the inner width after the gap. For example, 500 px wide with no
		// padding and a 20 px gap gives 240.
		int childWidth = (measureWidth - getPaddingLeft() - getPaddingRight() - columnSpacing) / 2;
		int childCount = getChildCount();
		int lastRowHeight = -1;
		int totalHeight = 0;
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			child.measure(
					MeasureSpec.makeMeasureSpec(childWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							0, MeasureSpec.UNSPECIFIED));
			// An even index opens a row and an odd index closes it, adding the taller of the pair
			// plus spacing; an odd child count adds the lone last child's row at the end. For
			// example, heights 50, 70 and 40 with 10 px spacing give 80 + 50 = 130.
			if (i % 2 == 0) {
				lastRowHeight = child.getMeasuredHeight();
			} else {
				totalHeight += Math.max(lastRowHeight,
						child.getMeasuredHeight());
				totalHeight += itemSpacing;
			}
		}
		if (childCount % 2 == 1) {
			totalHeight += lastRowHeight + itemSpacing;
		}
		if (totalHeight <= 0) {
			totalHeight = 512;
		}
		if (totalHeight > measureHeight && measureHeight != 0) {
			totalHeight = measureHeight;
		}
		setMeasuredDimension(measureWidth, totalHeight);
	}

	/**
	 * Each child is centered vertically within its row's height; for example, a left child of 50
	 * next to a right child of 70 is offset by (70-50)/2 = 10. The right child starts one column
	 * gap past the left child's edge, and a lone last child ends the loop.
	 */
	private void layoutTwoColumns(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int layoutY = 0;
		for (int i = 0; i < childCount; i += 2) {
			View left = getChildAt(i);
			View right = null;
			int leftHeight = left.getMeasuredHeight();
			int rightHeight = -1;
			if (i + 1 < childCount) {
				right = getChildAt(i + 1);
				rightHeight = right.getMeasuredHeight();
			}
			int rowHeight = Math.max(leftHeight, rightHeight);
			left.layout(getPaddingLeft(),
					layoutY + (rowHeight - leftHeight) / 2, getPaddingLeft()
							+ left.getMeasuredWidth(), layoutY
							+ (rowHeight - leftHeight) / 2 + leftHeight);
			if (right == null) {
				break;
			}
			right.layout(left.getRight() + columnSpacing, layoutY
					+ (rowHeight - rightHeight) / 2, left.getRight()
					+ columnSpacing + left.getMeasuredWidth(), layoutY
					+ (rowHeight - rightHeight) / 2 + rightHeight);
			layoutY += rowHeight;
			layoutY += itemSpacing;
		}
	}

	public Adapter getAdapter() {
		return this.adapter;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch stops here, so children never receive events directly and their pressed and
		// click states are driven from onTouchEvent.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (twoColumns) {
			layoutTwoColumns(changed, l, t, r, b);
		} else {
			layoutSingleColumn(changed, l, t, r, b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (twoColumns) {
			measureTwoColumns(widthMeasureSpec, heightMeasureSpec);
		} else {
			measureSingleColumn(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int eventAction = ev.getAction();
		// Scroll offsets are added so the point matches the children's hit rects.
		int touchX = (int) (ev.getX() + getScrollX());
		int touchY = (int) (ev.getY() + getScrollY());
		Rect rect = hitRect;
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			int childCount = getChildCount();
			pressedView = null;
			// The loop walks from last to first without breaking, so when hit rects overlap, the
			// lowest-index child containing the point ends up as pressedView and as the delayed
			// press target.
			for (int i = childCount - 1; i >= 0; --i) {
				View child = getChildAt(i);
				if (child.getVisibility() != View.VISIBLE || !child.isClickable()) {
					continue;
				}
				child.getHitRect(rect);
				if (rect.contains(touchX, touchY)) {
					pressedView = child;
					removeCallbacks(pressRunnable);
					pressRunnable.setTarget(child);
					// The highlight waits for the tap timeout, so a touch that moves away at once
					// never flashes the item.
					postDelayed(pressRunnable,
							ViewConfiguration.getTapTimeout());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedView != null) {
				View target = pressedView;
				target.getHitRect(rect);
				if (rect.contains(touchX, touchY)) {
					// A tap shorter than the tap timeout has not been highlighted yet, so the
					// delayed press is cancelled and the highlight is applied now, then cleared 10
					// ms later.
					if (!target.isPressed()) {
						removeCallbacks(pressRunnable);
						target.setPressed(true);
						if (pendingPressRunnable != null) {
							removeCallbacks(pendingPressRunnable);
						}
					}
					final View pressedTarget = target;
					pendingPressRunnable = new Runnable() {
						@Override
						public void run() {
							pressedTarget.setPressed(false);
						}
					};
					postDelayed(pendingPressRunnable, 10l);

					// With a listener and a child that is still attached, the listener gets the
					// child's index; otherwise the child's own click handling runs.
					int index = findChildIndex(target);
					if (itemClickListener == null || index == -1) {
						target.performClick();
					} else {
						itemClickListener.onItemClick(this, target, index);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedView != null) {
				pressedView.getHitRect(rect);
				// Sliding off the pressed child cancels both the highlight and any pending press.
				if (!rect.contains(touchX, touchY)) {
					pressedView.setPressed(false);
					pressedView = null;
					removeCallbacks(pressRunnable);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pressedView != null) {
				removeCallbacks(pressRunnable);
				pressedView.setPressed(false);
				pressedView = null;
			}
			break;
		}
		return true;
	}

	/**
	 * adapter must be non-null. The old adapter stops notifying this view, and the children are
	 * rebuilt from the new one right away.
	 */
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		dataObserver.onChanged();
		requestLayout();
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private class PressRunnable implements Runnable {
		private View target;

		public void setTarget(View target) {
			this.target = target;
		}

		@Override
		public void run() {
			// setTarget is always called before this runnable is posted, so target is set when it
			// runs.
			target.setPressed(true);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(AnswerListView parent, View view, int position);
	}
}
