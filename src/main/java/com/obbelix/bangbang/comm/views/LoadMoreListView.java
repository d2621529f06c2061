/*
 * Extends ListView so that a downward scroll near the end of the list asks a listener for more
 * rows, with a footer that shows a progress bar while loading and a message once everything is
 * loaded. The view registers itself as its own scroll listener and keeps any listener set from
 * outside in a separate field, passing every event on to it. onScroll decides using loadingMore,
 * allLoaded, lastFirstVisibleItem and the last scroll state. The caller's completion calls reset
 * loadingMore so that the next load can fire.
 */
package com.obbelix.bangbang.comm.views;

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

import com.obbelix.bangbang.ResManager;
import com.obbelix.comm.BBLog;

/**
 * 加载更多的ListView.
 * 
 * <pre>
 * 通过setOnLoadMoreListener()设置监听器，在onLoadMore()中执行加载方法
 * 数据加载完成需要调用onLoadMoreComplete()。
 * 数据全部加载完成时需要调用方法onAllLoaded(),使footer显示全部加载完毕的文字
 * 如果数据加载失败需要调用方法onLoadFail()
 * </pre>
 */

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private LayoutInflater inflater; // 布局解析器
    private LinearLayout footerView; // 底部布局
    private TextView loadMoreText; // 加载更多的描述文字
    private ProgressBar loadMoreProgressBar; // 正在加载条

    /**
     * First visible index seen by the previous onScroll; a larger index now means the list moved
     * down.
     */
    private int lastFirstVisibleItem = 0;
    private boolean loadingMore = false; // 是否正在加载更多
    private boolean allLoaded = false; // 是否全部加载完毕
    private String allLoadedText = "没有更多了";

    /**
     * Last state reported to onScrollStateChanged; loads fire only while it is not idle, so layout
     * changes alone don't start one.
     */
    private int scrollState;
    private OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 触发onLoadMore事件
     */
    private void fireLoadMore() {

        BBLog.d("LoadMoreListView", "onLoadMore");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
            // onScroll has already set loadingMore. With no listener the footer is left as it is,
            // yet loadingMore stays true until onLoadMoreComplete, onLoadFail or onAllLoaded
            // resets it.
            footerView.setVisibility(View.VISIBLE);
            loadMoreProgressBar.setVisibility(View.VISIBLE);
            loadMoreText.setText("正在加载...");
        }
    }

    /**
     * 初始化视图
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context.getApplicationContext());
        footerView = (LinearLayout) inflater.inflate(ResManager.layout.comm_pull_to_load_footer_layout,
                this, false);
        loadMoreProgressBar = (ProgressBar) footerView.findViewById(ResManager.id.comm_pull_to_load_pb);
        loadMoreText = (TextView) footerView.findViewById(ResManager.id.comm_pull_to_load_tv);
        addFooterView(footerView);

        measureFooterView(footerView);
        // setOnClickListener marks the view clickable even with a null listener, so the footer
        // takes taps itself and does nothing with them.
        footerView.setOnClickListener(null);

        // 为父类设置滚动属性监听器
        super.setOnScrollListener(this);
    }

    /**
     * 测量底部布局高度
     */
    private void measureFooterView(View footerView) {

        ViewGroup.LayoutParams params = footerView.getLayoutParams();

        // If the footer has no layout params, it is measured as full width and wrap-content
        // height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width comes from the layout width under an unspecified parent. Height is exact for a
        // positive height (60 px gives EXACTLY 60) and unspecified for WRAP_CONTENT or
        // MATCH_PARENT, which are negative.
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height;
        int childHeightSpec;

        height = params.height;
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        footerView.measure(width, childHeightSpec);
    }

    /**
     * 取得加载更多监听器。
     * 
     * @return OnLoadMoreListener.
     */
    public OnLoadMoreListener getOnLoadMoreListener() {
        return loadMoreListener;
    }

    /**
     * 是否全部加载完毕
     */
    public boolean isAllLoaded() {
        return allLoaded;
    }

    /**
     * 数据全部加载完毕
     */
    public void onAllLoaded() {
        BBLog.d("LoadMoreListView", "onAllLoaded");
        loadingMore = false;
        allLoaded = true;

        // Set the footer view visible.
        footerView.setVisibility(View.VISIBLE);
        // Hides the progress bar and shows the all-loaded text; setMoreText's value is read here,
        // so a new text shows at the next call.
        loadMoreProgressBar.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(allLoadedText);
    }

    /**
     * 当载入数据失败的时候，调用该方法
     */
    public void onLoadFail() {

        BBLog.d("LoadMoreListView", "loadFail");
        loadingMore = false;
        // Same effect as onLoadMoreComplete: the footer hides, and the next qualifying scroll can
        // trigger a new load.
        footerView.setVisibility(View.GONE);
    }

    /**
     * 加载更多完毕时调用
     */
    public void onLoadMoreComplete() {

        BBLog.d("LoadMoreListView", "onLoadMoreComplete");
        loadingMore = false;
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int scrollPosition, int visibleCount, int totalCount) {

        // Example: with 20 rows, first visible 12 and 6 visible, 12 + 6 = 18 >= 20 - 2, so a
        // non-idle scroll fires a load; loadingMore then blocks further loads until it is reset.
        if (scrollPosition > lastFirstVisibleItem) { // 列表滚动时，才检测是否需要加载更多

            // 检测是否需要加载更多
            if (!loadingMore && !allLoaded && scrollPosition + visibleCount >= totalCount - 2
                    && scrollState != SCROLL_STATE_IDLE) {
                loadingMore = true;
                BBLog.d("LoadMoreListView", "loadmore");
                fireLoadMore();
            }
            
            //检测是否全部加载完毕
            if (allLoaded && scrollPosition + visibleCount >= totalCount - 2 && scrollState != SCROLL_STATE_IDLE) {
                onAllLoaded();
            }
        }

        // Updated on every call, upward scrolls included, so the next comparison is always against
        // the previous event.
        lastFirstVisibleItem = scrollPosition;

        if (scrollListener != null) {
            scrollListener.onScroll(view, scrollPosition, visibleCount, totalCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 设置全部加载完毕的标志
     */
    public void setIsAllLoaded(boolean isAllLoaded) {
        // Only changes the flag and leaves the footer alone; passing false lets loads fire again
        // while any all-loaded text stays visible until the next load.
        allLoaded = isAllLoaded;
    }

    /**
     * 设置加载更多进度条的图片
     */
    public void setLoadMoreProgressDrawable(Drawable drawable) {
        if (loadMoreProgressBar != null) {
            loadMoreProgressBar.setIndeterminateDrawable(drawable);
        }
    }

    /**
     * 设置加载更多提示的字体颜色
     */
    public void setLoadMoreTextColor(int color) {
        if (loadMoreText != null) {
            loadMoreText.setTextColor(color);
        }
    }

    /**
     * 设置全部加载完成后页脚显示的文字
     */
    public void setMoreText(String text) {
        allLoadedText = text;
    }

    /**
     * 设置加载更多监听器
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Set the listener that will receive notifications every time the list
     * scrolls.
     * 
     * @param listener The scroll listener.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Stores the caller's listener instead of replacing this view's own registration, so
        // load-more detection keeps working; onScroll and onScrollStateChanged pass events on to
        // it.
        scrollListener = listener;
    }

    /**
     * LoadMoreListView所使用的加载更多监听器。
     */
    public interface OnLoadMoreListener {

        /**
         * 当加载更多的时候，会调用该方法。
         */
        void onLoadMore();
    }
}
