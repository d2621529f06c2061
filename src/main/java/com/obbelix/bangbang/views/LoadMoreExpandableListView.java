/*
 * An ExpandableListView with a footer holding a progress bar and text, which calls
 * OnLoadMoreListener when a forward scroll comes within two items of the end. The view registers
 * itself as its own scroll listener and forwards every callback to any listener the caller sets. A
 * loading flag blocks further requests until finishLoading or setAllLoaded clears it. Once
 * everything is loaded, forward scrolls near the end show the footer without its progress bar.
 */
package com.obbelix.bangbang.views;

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

import com.obbelix.bangbang.R;

public class LoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private LinearLayout footerView;
    private ProgressBar progressBar;
    private TextView footerText;
    private OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * lastFirstVisible is the previous first visible position, used to detect forward scrolling.
     * scrollState is the last state reported, with 0 meaning idle.
     */
    private int lastFirstVisible = 0, scrollState;
    private boolean loading = false, allLoaded = false;
    private LayoutInflater inflater;

    public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    private void initFooter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.pull_to_load_footer, this, false);
        progressBar = (ProgressBar) footerView.findViewById(R.id.skin_pull_to_load_progress);
        footerText = (TextView) footerView.findViewById(R.id.skin_pull_to_load_text);
        addFooterView(footerView);
        measureFooter(footerView);
        footerView.setOnClickListener(null);
        // The setOnScrollListener override only stores the caller's listener, so the superclass
        // method is called directly to install this view as the real listener.
        super.setOnScrollListener(this);
    }

    private void measureFooter(View footer) {
        // Measures the footer before layout, with an unconstrained height unless its layout params
        // give a fixed positive height.
        ViewGroup.LayoutParams p = footer.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        int lpHeight = p.height;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        footer.measure(childWidthSpec, childHeightSpec);
    }

    private void triggerLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this when a load ends. Until then loading stays true, and no further load starts.
     */
    public void finishLoading() {
        loading = false;
        footerView.setVisibility(View.GONE);
    }

    public void setAllLoaded() {
        loading = false;
        allLoaded = true;
        footerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Acts only when the first visible position has grown since the last callback and the list
        // is not idle. Example: with 20 items, first 12 and 6 visible, the sum of 18 reaches 20 -
        // 2 and starts a load.
        if (firstVisibleItem > lastFirstVisible) {
            if (!loading && !allLoaded && firstVisibleItem + visibleItemCount >= totalItemCount - 2
                    && scrollState != 0) {
                // Setting the flag before the listener runs keeps later scroll callbacks from
                // requesting again while the load is in progress.
                loading = true;
                triggerLoadMore();
            }
            // Once all is loaded, each such scroll shows the footer again without its progress
            // bar.
            if (allLoaded && firstVisibleItem + visibleItemCount >= totalItemCount - 2
                    && scrollState != 0) {
                setAllLoaded();
            }
        }
        lastFirstVisible = firstVisibleItem;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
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
     * This method ONLY be called to directly initial the status. An interface
     * {@link OnLoadMoreListener} will be called when it is loading.
     */
    public void setIsAllLoaded(boolean isAllLoaded) {
        // Changes only the flag; the footer is left as it is.
        this.allLoaded = isAllLoaded;
    }

    public void setLoadMoreProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(drawable);
        }
    }

    public void setLoadMoreTextColor(int color) {
        if (footerText != null) {
            footerText.setTextColor(color);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
