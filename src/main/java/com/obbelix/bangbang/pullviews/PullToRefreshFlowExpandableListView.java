package com.obbelix.bangbang.pullviews;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obbelix.bangbang.views.FlowExpandableListView;

/**
 * Pull to refresh around a FlowExpandableListView, whose pinned group header it keeps. A pull
 * from the end loads more.
 */
public class PullToRefreshFlowExpandableListView extends PullToRefreshBase<FlowExpandableListView> {

    public PullToRefreshFlowExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshFlowExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FlowExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        FlowExpandableListView listView = new FlowExpandableListView(context, attrs);
        // The attributes also carry this view's id, which the inner list must not share.
        listView.setId(android.R.id.list);
        return listView;
    }

    public boolean isLoadingMore() {
        return isRefreshing();
    }

    public void onLoadComplete() {
        onRefreshComplete();
    }
}
