/*
 * Shows an expandable list with a pinned group header drawn over the top rows, and reports
 * scrolling and touch direction to a handler. The adapter must also implement FlowGroupAdapter. On
 * each scroll and layout the list asks it which header state fits the first visible row, lets it
 * fill the header view, and then places the header at the top or pushes it up as the next group
 * arrives. The header is measured here but never added as a child, so dispatchDraw draws it last
 * over the rows. Taps inside the header area are taken by the list and open or shut the first
 * visible group, keeping the adapter's group state in step.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.AppAttrs;

public class FlowExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * Must be implemented by the object passed to setAdapter, which casts it; group open or shut
	 * state is kept by the adapter, not read back from the list.
	 */
	public static interface FlowGroupAdapter {

		// 0: header hidden, 1: header pinned at top, 2: header pushed by the next group
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * alpha runs from 0 to 255; a pinned header always gets 255, a pushed one gets a value
		 * scaled by how much of the header still fits.
		 */
		void configureHeader(View header, int groupPosition, int childPosition,
				int alpha);

		// 0: collapsed, 1: expanded
		int getGroupState(int groupPostion);

		void setGroupState(int groupPosition, int state);
	}

	public static interface FlowScrollHandler {

		void onScrolled(int groupPosition, int childPositin);

		// direction 1: finger moves down, 2: finger moves up
		void onTouchDirection(int direction, int groupPosition, int childPositin);

		/**
		 * scrollState is 2 when the list goes idle and 0 when a touch scroll starts; flings are
		 * not reported.
		 */
		void onScrollStateUpdate(int scrollState, int groupPosition,
				int childPositin);

		/**
		 * Fires when the header starts showing a different group, and only while a handler is set.
		 */
		void onHeaderStateChanged(int groupPosition);

	}

	/**
	 * Called when the list goes idle with its last row on screen.
	 */
	public static interface LoadNextPageListener {
		void onLoadNextPage();
	}

	private FlowGroupAdapter groupAdapter;

	private FlowScrollHandler flowScrollHandler;

	/**
	 * Group last reported through onHeaderStateChanged; it starts at -1, so the first group seen
	 * always triggers a report.
	 */
	private int currentGroup = -1;

	/**
	 * Group and child of the first visible row, saved by onScroll and passed to every handler
	 * callback.
	 */
	private int visibleGroup = -1;

	private int visibleChild = -1;

	private View headerView;

	private LoadNextPageListener loadNextPageListener;

	/**
	 * While false, the header is neither drawn nor intercepts touches.
	 */
	private boolean headerVisible;

	/**
	 * Y of the last point that counted as a move, so direction is judged from there rather than
	 * from the down point.
	 */
	private float lastTouchY = 0;

	/**
	 * Header size from the last measure pass; it also bounds the tap area, which starts at the
	 * list's top-left corner.
	 */
	private int headerWidth;

	private int headerHeight;

	private float downX;

	private float downY;

	private Boolean isLoadingMore = false;

	/**
	 * Vertical travel in pixels a move must exceed before a touch direction is reported.
	 */
	private int touchSlop;

	private boolean headerClickEnabled = true;
	/**
	 * Read from the first styleable attribute; when false, group clicks do nothing because
	 * onGroupClick always consumes them.
	 */
	private boolean groupClickToggles = false;

	private boolean toggleLocked = false;

	/**
	 * Header state at the last layout; a change forces the header back to the top before
	 * updateHeader places it.
	 */
	private int lastHeaderState = -1;

	public FlowExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		// Both listeners are this view, so setting another scroll or group-click listener from
		// outside would cut off header updates and toggling.
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	public FlowExpandableListView(Context context, AttributeSet set,
			int defStyle) {
		super(context, set, defStyle);
		initAttrs(context, set);
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	/**
	 * Works on the group of the first visible row, which is the group the header shows. The list
	 * collapses or expands it, the adapter state is updated to match, and setSelectedGroup then
	 * scrolls so the group row sits at the top.
	 */
	private void toggleFirstGroup() {
		if (toggleLocked) {
			return;
		}
		if (!headerClickEnabled) {
			return;
		}
		long firstPosition = getExpandableListPosition(getFirstVisiblePosition());
		int packedPos = ExpandableListView.getPackedPositionGroup(firstPosition);

		// Any state other than 1 is treated as collapsed here, so it gets expanded.
		if (groupAdapter.getGroupState(packedPos) == 1) {
			this.collapseGroup(packedPos);
			groupAdapter.setGroupState(packedPos, 0);
		} else {
			this.expandGroup(packedPos);
			groupAdapter.setGroupState(packedPos, 1);
		}
		setSelectedGroup(packedPos);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs,
				AppAttrs.Styleables.FlowExpandableListView);
		groupClickToggles = a.getBoolean(0, false);
		a.recycle();
	}

	public void updateHeader(int groupPostion, int childPos) {

		// With no header, no adapter or no groups there is nothing to draw, so the header is
		// hidden.
		if (headerView == null || groupAdapter == null
				|| ((ExpandableListAdapter) groupAdapter).getGroupCount() == 0) {
			headerVisible = false;
			return;
		}

		int headerState = groupAdapter.getHeaderState(groupPostion, childPos);
		switch (headerState) {
		case 0:
			headerVisible = false;
			break;
		case 1:
			groupAdapter
					.configureHeader(headerView, groupPostion, childPos, 255);
			// The callback fires only when the group changes, not on each scroll frame.
			if (currentGroup != groupPostion) {
				if (flowScrollHandler != null) {
					currentGroup = groupPostion;
					flowScrollHandler.onHeaderStateChanged(groupPostion);
				}
			}
			// Laying out only when the top has moved avoids a layout call on every scroll event.
			if (headerView.getTop() != 0)
				headerView.layout(0, 0, headerWidth, headerHeight);
			headerVisible = true;
			break;
		// Pushed state: the header slides up by as much as the first row's bottom falls short of
		// the header height, and fades in proportion. Example: header height 60 and first row
		// bottom 30 give y = -30 and alpha = 255 * 30 / 60 = 127; once the bottom reaches 60 or
		// more, y is 0 and alpha 255.
		case 2:
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int itemHeight = headerView.getHeight();
			int y;
			int alpha;
			if (bottom < itemHeight) {
				y = (bottom - itemHeight);
				alpha = 255 * (itemHeight + y) / itemHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			groupAdapter.configureHeader(headerView, groupPostion, childPos,
					alpha);
			if (currentGroup != groupPostion) {
				if (flowScrollHandler != null) {
					currentGroup = groupPostion;
					flowScrollHandler.onHeaderStateChanged(groupPostion);
				}
			}
			if (headerView.getTop() != y)
				headerView.layout(0, y, headerWidth, headerHeight + y);
			headerVisible = true;
			break;
		}

	}

	public void setToggleLocked(boolean toggleLocked) {
		this.toggleLocked = toggleLocked;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is not a child of the list, so it is drawn by hand after the rows to appear
		// on top of them.
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true always blocks the list's own expand and collapse, so groups change only
		// here and only when the attribute enables it; states other than 0 and 1 are left alone.
		if (groupClickToggles) {
			if (groupAdapter.getGroupState(groupPosition) == 0) {
				groupAdapter.setGroupState(groupPosition, 1);
				parent.expandGroup(groupPosition);
			} else if (groupAdapter.getGroupState(groupPosition) == 1) {
				groupAdapter.setGroupState(groupPosition, 0);
				parent.collapseGroup(groupPosition);
			}
		}
		return true;
	}

	/**
	 * A down inside the header rectangle is intercepted so the rows under the header never receive
	 * it; the gesture then goes to this view's onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean value = false;
		if (headerVisible) {
			final int action = ev.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				lastTouchY = ev.getY();
				downX = ev.getX();
				downY = ev.getY();
				if (downX <= headerWidth && downY <= headerHeight) {
					value = true;
				}
			}
				break;
			}
		}
		if (!value)
			value = super.onInterceptTouchEvent(ev);
		return value;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Header state is recomputed after every layout, because expanding or collapsing can
		// change the first visible row without any scroll.
		long firstPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(firstPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(firstPosition);
		if (groupAdapter != null) {
			int newHeaderState = groupAdapter.getHeaderState(groupPosition, childPosition);
			if (headerView != null && groupAdapter != null) {
				if (newHeaderState != lastHeaderState) {
					lastHeaderState = newHeaderState;
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
			}
			updateHeader(groupPosition, childPosition);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs, and its params ask for full width, so the header
			// matches the list width.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Exceptions from the position lookup are caught and printed so a scroll event never
		// crashes the list.
		if (firstVisibleItem >= 0) {
			try {
				long firstPosition = getExpandableListPosition(firstVisibleItem);
				int groupPosition = ExpandableListView.getPackedPositionGroup(firstPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(firstPosition);
				visibleGroup = groupPosition;
				visibleChild = childPosition;
				updateHeader(groupPosition, childPosition);
				if (flowScrollHandler != null) {
					flowScrollHandler.onScrolled(visibleGroup, visibleChild);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (flowScrollHandler != null) {
				flowScrollHandler.onScrollStateUpdate(2, visibleGroup,
						visibleChild);
			}
			synchronized (isLoadingMore) {
				if (isLoadingMore) {
					break;
				}
				if (loadNextPageListener != null) {
					// A next page is requested only when idle with the final position on screen.
					// Example: 20 items and last visible position 19, so 19 >= 19 and
					// onLoadNextPage runs.
					if (getLastVisiblePosition() >= getCount() - 1) {
						isLoadingMore = false;
						loadNextPageListener.onLoadNextPage();
					}
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (flowScrollHandler != null) {
				flowScrollHandler.onScrollStateUpdate(0,
						visibleGroup, visibleChild);
			}
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean value = true;

		if (headerVisible) {
			int action = ev.getAction();
			switch (action) {
			// A down inside the header is consumed here without reaching the list, so no row press
			// starts under the header.
			case MotionEvent.ACTION_DOWN: {
				lastTouchY = ev.getY();
				downX = ev.getX();
				downY = ev.getY();
				if (downX <= headerWidth && downY <= headerHeight) {
					return value;
				}
				break;
			}
			// A tap counts as a header click only when it ends inside the header; dx and dy are
			// also checked against the header size. If toggling throws, the header is hidden
			// instead of left stale.
			case MotionEvent.ACTION_UP:
				float x = ev.getX(), y = ev.getY();
				float dx = Math.abs(x - downX), dy = Math.abs(y - downY);
				if (x <= headerWidth && y <= headerHeight && dx <= headerWidth
						&& dy <= headerHeight) {
					if (headerView != null)
						try {
							toggleFirstGroup();
						} catch (Exception e) {
							headerVisible = false;
							e.printStackTrace();
						}
					return value;
				}
				break;
			// Direction 1 means y grew (finger moved down), 2 means it shrank; lastTouchY advances
			// only after a report, so slow drags add up until they pass touchSlop.
			case MotionEvent.ACTION_MOVE: {
				float by = ev.getY();
				boolean isFarEnough = (int) Math.abs(by - lastTouchY) > touchSlop;
				if (isFarEnough) {
					if (by > lastTouchY) {
						if (flowScrollHandler != null) {
							flowScrollHandler
									.onTouchDirection(
											1,
											visibleGroup, visibleChild);
						}
					} else if (by < lastTouchY) {
						if (flowScrollHandler != null) {
							flowScrollHandler
									.onTouchDirection(
											2,
											visibleGroup, visibleChild);
						}

					}
					lastTouchY = by;
				}
				break;
			}
			}
		}

		// Events not consumed above still reach the list, so normal scrolling keeps working.
		value = super.onTouchEvent(ev);

		return value;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException when the adapter does not implement FlowGroupAdapter.
		groupAdapter = (FlowGroupAdapter) adapter;
	}

	public void setFlowScrollHandler(FlowScrollHandler flowScrollHandler) {
		this.flowScrollHandler = flowScrollHandler;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		this.headerView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (this.headerView != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	public void setHeaderViewClickEnabled(boolean enabled) {
		headerClickEnabled = enabled;
	}

	/**
	 * The next updateHeader call from a scroll or layout overwrites this value.
	 */
	public void setHeaderViewVisible(boolean visible) {
		this.headerVisible = visible;
	}

	public void setOnLoadNextPageListener(LoadNextPageListener listener) {
		loadNextPageListener = listener;
	}

}
