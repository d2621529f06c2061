/*
 * A ListView that adds a footer and, when the user scrolls downward to within two items of the
 * end, asks a LoadMoreListener for more data while the footer shows a progress bar and loading
 * text. In init the list registers itself as its own scroll listener. It forwards every scroll
 * event to any listener given to setOnScrollListener. isLoading blocks repeat requests until the
 * caller calls hideFooter or showAllLoaded. isAllLoaded stops further requests and shows an
 * end-of-list text instead.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbelix.bangbang.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private LoadMoreListener               loadMoreListener;
    private OnScrollListener               onScrollListener;

    private int                            lastFirstVisibleItem = 0;
    private int                            scrollState;
    private boolean                        isAllLoaded          = false;
    private boolean                        isLoading            = false;

    private LayoutInflater inflater;
    private LinearLayout                   footerView;
    private ProgressBar progressBar;
    private TextView                       footerText;

    public LoadMoreListView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init(context);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.pull_to_load_footer, this, false);
        progressBar = (ProgressBar) footerView.findViewById(R.id.skin_pull_to_load_progress);
        footerText = (TextView) footerView.findViewById(R.id.skin_pull_to_load_text);
        addFooterView(footerView);
        measureView(footerView);
        // View.setOnClickListener marks the view clickable even when the listener passed is null.
        footerView.setOnClickListener(null);
        // Goes to super because the overridden setOnScrollListener only stores an outside listener
        // and would not register this list.
        super.setOnScrollListener(this);
    }

    /**
     * Width spec comes from a parent spec of 0 with no padding and the params width. Height is
     * EXACTLY only for a positive height, so a height of 48 gives EXACTLY 48, while WRAP_CONTENT
     * or MATCH_PARENT (both negative) fall to UNSPECIFIED.
     */
    private void measureView(View view) {
        int heightSpec;
        android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        if (layoutparams == null) {
            layoutparams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = android.view.ViewGroup.getChildMeasureSpec(0, 0, layoutparams.width);
        int height = layoutparams.height;
        if (height > 0) {
            heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        else {
            heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Does nothing without a listener. The listener is called first, then the footer is made
     * visible with its progress bar and loading text.
     */
    private void startLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
            footerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
        }
    }

    /**
     * Clearing isLoading lets the next downward scroll near the end trigger another load;
     * isAllLoaded is left as it is.
     */
    public void hideFooter() {
        isLoading = false;
        footerView.setVisibility(View.GONE);
    }

    public void showAllLoaded() {
        isLoading = false;
        isAllLoaded = true;
        footerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText("没有更多了");
    }

    public LoadMoreListener getOnLoadMoreListener() {
        return loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView abslistview, int first, int visibleItemcount, int itemcount) {
        // Only react while scrolling down and the last items come into view
        if (first > lastFirstVisibleItem) {
            // Example: first 10, 8 visible, 20 items counting the footer gives 18 >= 18, so a load
            // starts. scrollState 0 is SCROLL_STATE_IDLE, so loads only start during a touch
            // scroll or a fling.
            if (!isLoading && !isAllLoaded && first + visibleItemcount >= itemcount - 2 && scrollState != 0) {
                isLoading = true;
                startLoadMore();
            }
            // Once all is loaded, each downward scroll near the end shows the end text again.
            if (isAllLoaded && first + visibleItemcount >= itemcount - 2 && scrollState != 0) {
                showAllLoaded();
            }
        }
        // Updated on every callback, so the downward check always compares with the previous call.
        lastFirstVisibleItem = first;
        if (onScrollListener != null) {
            onScrollListener.onScroll(abslistview, first, visibleItemcount, itemcount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int newScrollState) {
        // Kept for the non-idle check in onScroll.
        scrollState = newScrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(abslistview, newScrollState);
        }
    }

    /**
     * Only sets the flag; unlike showAllLoaded, it leaves the footer unchanged.
     */
    public void setIsAllLoaded(boolean isAllLoaded) {
        this.isAllLoaded = isAllLoaded;
    }

    public void setLoadMoreProgressDrawable(Drawable progressDrawable) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(progressDrawable);
        }
    }

    public void setLoadMoreTextColor(int textColor) {
        if (footerText != null) {
            footerText.setTextColor(textColor);
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener loadmorelistener) {
        loadMoreListener = loadmorelistener;
    }

    // The list keeps itself as scroll listener and forwards events to this one
    @Override
    public void setOnScrollListener(OnScrollListener onscrolllistener) {
        onScrollListener = onscrolllistener;
    }

    public static interface LoadMoreListener {
        public abstract void onLoadMore();
    }

}
