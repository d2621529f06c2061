/*
 * An ExpandableListView that asks a listener for more data when the user scrolls down near the end
 * of the list, and shows a footer with a spinner and text while that happens. The view registers
 * itself as its own scroll listener and passes every scroll event on to the listener the caller
 * sets. The loading flag blocks repeat requests until the caller reports back through
 * onLoadMoreComplete, onLoadFail or onAllLoaded. Once allLoaded is set, no more requests are made,
 * and scrolling near the end shows the end-of-list footer chosen by footVisibility.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbelix.res.R;
import com.obbelix.comm.BBLog;

/**
 * ExpandableListView的上滑加载控件.
 * 
 */
public class CommLoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener
{

	// event listener
	private OnLoadMoreListener loadMoreListener;
	/**
	 * Holds the caller's listener. setOnScrollListener is overridden to store it here, so the
	 * registration of this view made in initView is never replaced.
	 */
	private OnScrollListener scrollListener;

	// state
	private boolean loading = false;
	/**
	 * Set by onAllLoaded or setIsAllLoaded. While it is true, onScroll stops requesting loads and
	 * applies the end-of-list footer instead.
	 */
	private boolean allLoaded = false;
	/**
	 * Compared with each new first visible position, so a load is considered only when that
	 * position grows, that is, on a downward scroll.
	 */
	private int lastFirstVisibleItem = 0;
	/**
	 * Last state seen in onScrollStateChanged. Loads fire only while it is not idle, so onScroll
	 * calls made by layout while the list is at rest never trigger one.
	 */
	private int scrollState;

	/**
	 * Defaults to 0, which equals View.VISIBLE. It selects which onAllLoaded variant onScroll
	 * calls.
	 */
	private int footVisibility;

	// view
	private Context appContext;
	private LayoutInflater inflater;
	private LinearLayout footerView;
	private TextView loadMoreText;
	private ProgressBar progressBar;

	public CommLoadMoreExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	/**
	 * The footer is shown only when a listener exists. onScroll has already set loading to true in
	 * either case.
	 */
	private void notifyLoadMore()
	{
		BBLog.d("LoadMoreExpandableListView", "onLoadMore");
		if (loadMoreListener != null)
		{
			loadMoreListener.onLoadMore();
			footerView.setVisibility(View.VISIBLE);
		}
	}

	private void initView(Context context)
	{
		appContext = context.getApplicationContext();
		inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent but not attached, so the layout's params are resolved
		// for the list. It is then added as a footer.
		footerView = (LinearLayout) inflater.inflate(R.layout.comm_pull_to_load_footer_layout, this, false);
		progressBar = (ProgressBar) footerView.findViewById(R.id.comm_pull_to_load_pb);
		loadMoreText = (TextView) footerView.findViewById(R.id.comm_pull_to_load_tv);
		addFooterView(footerView);
		// Measured at once so the footer has a size before the list's first layout pass.
		measureView(footerView);
		// A click listener, even a null one, makes the view clickable, so taps on the footer stay
		// on the footer and do no action.
		footerView.setOnClickListener(null);
		// Calls super because this class overrides setOnScrollListener to store the caller's
		// listener instead.
		super.setOnScrollListener(this);
	}

	private void measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The parent spec 0 is UNSPECIFIED with size 0, so the width follows the child's own
		// params with no bound from a real parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a fixed positive height is forced EXACTLY. wrap_content and match_parent, which are
		// negative, measure the footer to its content.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public int getFootVisibility()
	{
		return this.footVisibility;
	}

	public OnLoadMoreListener getOnLoadMoreListener()
	{
		return loadMoreListener;
	}

	public boolean isAllLoaded()
	{
		return allLoaded;
	}

	/**
	 * 加载全部完成
	 */
	public void onAllLoaded()
	{
		// The footer stays visible with the spinner hidden, so only the text remains as an
		// end-of-list notice.
		BBLog.d("LoadMoreExpandableListView", "onAllLoaded");
		loading = false;
		allLoaded = true;
		footerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void onAllLoaded(int footVisibility)
	{
		BBLog.d("LoadMoreExpandableListView", "onAllLoaded");
		loading = false;
		allLoaded = true;
		// The footer and the spinner get the same visibility. GONE also removes the footer from
		// the list, and nothing here adds it back.
		footerView.setVisibility(footVisibility);
		progressBar.setVisibility(footVisibility);
		if (footVisibility == View.GONE)
		{
			removeFooterView(footerView);
		}
	}

	/**
	 * 加载失败
	 */
	public void onLoadFail()
	{
		BBLog.d("LoadMoreExpandableListView", "loadFail");
		// Clearing loading lets the next downward scroll near the end request again.
		loading = false;
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 加载完成
	 */
	public void onLoadMoreComplete()
	{
		BBLog.d("LoadMoreExpandableListView", "onLoadMoreComplete");
		// The footer is hidden and loading is cleared, so later scrolling can trigger the next
		// page.
		loading = false;
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (firstVisibleItem > lastFirstVisibleItem)
		{
			if (!loading && !allLoaded)
			{
				// Fires when two or fewer items lie below the visible ones. With 20 items, first
				// visible 12 and 6 visible, 18 >= 18 triggers a load.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 2)
				{
					if (scrollState != SCROLL_STATE_IDLE)
					{
						loading = true;
						BBLog.d("LoadMoreExpandableListView", "loadmore");
						notifyLoadMore();
					}
				}
			}
			// After everything is loaded, each downward scroll near the end reapplies the end
			// footer state chosen by footVisibility.
			if (allLoaded)
			{
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 2)
				{
					if (scrollState != SCROLL_STATE_IDLE)
					{
						if (footVisibility == View.VISIBLE)
						{
							onAllLoaded();
						}
						else
						{
							onAllLoaded(footVisibility);
						}
					}
				}
			}
		}
		// Updated on every call, so the next call compares against the latest position.
		lastFirstVisibleItem = firstVisibleItem;
		if (scrollListener != null)
		{
			this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
		if (scrollListener != null)
		{
			this.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setFootVisibility(int footVisibility)
	{
		this.footVisibility = footVisibility;
	}

	/**
	 * Changes only the flag. The footer is not touched, and a footer already removed by
	 * onAllLoaded(GONE) stays out of the list.
	 */
	public void setIsAllLoaded(boolean allLoaded)
	{
		this.allLoaded = allLoaded;
	}

	public void setLoadMoreBgColor(int resId)
	{
		if (footerView != null)
		{
			// The argument is used directly as a color value, not resolved as a resource.
			footerView.setBackgroundColor(resId);
		}
	}

	public void setLoadMoreProgressDrawable(Drawable drawable)
	{
		if (progressBar != null)
		{
			progressBar.setIndeterminateDrawable(drawable);
		}
	}

	public void setLoadMoreText(String text)
	{
		if (loadMoreText != null)
		{
			// Setting text also makes the footer visible.
			footerView.setVisibility(View.VISIBLE);
			loadMoreText.setText(text);
		}
	}

	public void setLoadMoreTextColor(int resId)
	{
		if (loadMoreText != null)
		{
			loadMoreText.setTextColor(resId);
		}
	}

	public void setLoadMoreTextSize(int unit, float size)
	{
		if (loadMoreText != null)
		{
			footerView.setVisibility(View.VISIBLE);
			loadMoreText.setTextSize(unit, size);
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		this.scrollListener = onScrollListener;
	}

	public static interface OnLoadMoreListener
	{
		void onLoadMore();

	}
}
