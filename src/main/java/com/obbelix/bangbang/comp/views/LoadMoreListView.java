/*
 * A ListView that asks a LoadMoreListener for the next page when the user scrolls forward near the
 * end of the list, showing a footer with a progress bar and a status text. The view registers
 * itself as its own scroll listener and forwards each callback to any listener set from outside.
 * The loading flag blocks repeated requests until the caller ends a load with hideFooter or
 * showAllLoaded. Once allLoaded is set, reaching the end shows the "no more" footer instead of
 * starting a load.
 */
package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbelix.bangbang.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private LoadMoreListener loadMoreListener;
	private AbsListView.OnScrollListener scrollListener;
	private LinearLayout footerLayout;
	private TextView footerText;
	private ProgressBar progressBar;
	/**
	 * Compared with the next firstVisibleItem to tell forward scrolling (the index grows) from
	 * backward scrolling.
	 */
	private int lastFirstVisibleItem = 0; // 上次第一个可见元素，用于滚动时记录标识。
	/**
	 * Last state reported by onScrollStateChanged; loads start only while this is not idle, so
	 * onScroll calls made while the list is at rest trigger nothing.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Set before the listener is called and cleared only by hideFooter or showAllLoaded, so one of
	 * them must be called when a load ends or no further load will start.
	 */
	private boolean loading = false; // 正在加载
	private boolean allLoaded = false; // 是否所有都已加载
	private LayoutInflater inflater; // 布局构造器

	public interface LoadMoreListener {
		void onLoadMore();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this list so it gets list layout params, but it is not attached here;
		// addFooterView adds it.
		footerLayout = (LinearLayout) inflater.inflate(R.layout.comm_pull_to_load_footer_layout, this, false);
		progressBar = (ProgressBar) footerLayout.findViewById(R.id.comm_pull_to_load_pb);
		footerText = (TextView) footerLayout.findViewById(R.id.comm_pull_to_load_tv);
		addFooterView(footerLayout);
		measureFooter(footerLayout);
		// setOnClickListener marks the view clickable even with a null listener, so the footer
		// takes its own taps and has no action.
		footerLayout.setOnClickListener(null);
		super.setOnScrollListener(this);
	}

	/**
	 * 预先测量 footer 的尺寸
	 */
	private void measureFooter(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 yields an UNSPECIFIED width, and a non-positive height (MATCH_PARENT
		// or WRAP_CONTENT) is measured UNSPECIFIED too, so the footer gets its natural size; only
		// a fixed positive height is forced EXACTLY.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int defHeight = 0;
		if (lpHeight > 0) {
			defHeight = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			defHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, defHeight);
	}

	/**
	 * 显示加载提示
	 */
	private void showLoading() {
		if (loadMoreListener != null) {
			// The listener runs first, then the footer switches to the progress state; with no
			// listener set, nothing changes on screen.
			loadMoreListener.onLoadMore();
			footerLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			footerText.setText("正在加载...");
		}
	}

	/**
	 * 隐藏加载提示
	 */
	public void hideFooter() {
		loading = false;
		// GONE keeps the footer from taking space until the next load makes it visible again.
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示没有更多
	 */
	public void showAllLoaded() {
		loading = false;
		// After this, each forward scroll near the end calls this method again instead of starting
		// a load, until setIsAllLoaded(false).
		allLoaded = true;
		footerLayout.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		footerText.setVisibility(VISIBLE);
		footerText.setText("没有更多了");
	}

	public LoadMoreListener getOnLoadMoreListener() {
		return this.loadMoreListener;
	}

	/**
	 * 滑动状态改变时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (null != scrollListener) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * 滑动时调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. For example, with a total of 22, first 14 and
		// visible 6, the check is 20 >= 20, so a load starts once the last visible position is
		// within two of the end.
		if (firstVisibleItem > lastFirstVisibleItem) {
			// 向上滑动
			// 防止多个加载操作
			if (!loading && !allLoaded && firstVisibleItem + visibleItemCount >= totalItemCount - 2 && scrollState != SCROLL_STATE_IDLE) {
				loading = true; // 正在加载，防止下次重复加载
				showLoading();
			}
			if (allLoaded && firstVisibleItem + visibleItemCount >= totalItemCount - 2 && scrollState != SCROLL_STATE_IDLE) {
				showAllLoaded();
			}
		}
		// Updated on every call, backward scrolls included, so the next comparison uses the latest
		// position.
		lastFirstVisibleItem = firstVisibleItem;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 设置是否全部加载完成
	 */
	public void setIsAllLoaded(boolean isAllLoaded) {
		// Only sets the flag; the footer text changes on the next qualifying scroll. Passing false
		// lets loads start again.
		this.allLoaded = isAllLoaded;
	}

	/**
	 * 设置加载动画
	 */
	public void setLoadMoreProgressDrawable(Drawable loadMoreProgressDrawable) {
		if (null != progressBar) {
			progressBar.setIndeterminateDrawable(loadMoreProgressDrawable);
		}
	}

	/**
	 * 设置加载文字颜色
	 */
	public void setLoadMoreTextColor(int color) {
		if (null != footerText) {
			footerText.setTextColor(color);
		}
	}

	/**
	 * 设置加载更多的监听器
	 */
	public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * 本类自身已作为滚动监听器注册到父类，
	 * 外部设置的监听器保存下来，在本类的回调中转发调用。
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}
}
