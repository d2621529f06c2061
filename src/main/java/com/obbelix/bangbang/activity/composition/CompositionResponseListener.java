/*
 * Counts its request in busyCount from construction until a response or error arrives, and shows
 * loading only for page 1. On success it stores the session id and attaches the header and adapter
 * once. It then replaces or appends compositions by pageNo and sets needsReport when items arrive.
 * A failure shows background text on page 1, or hides the footer and shows a toast on later pages.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.model.Composition;
import com.obbelix.bangbang.model.CompositionList;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

import java.util.List;

/**
 * A page of CompositionListActivity's search results. The first page replaces the list (which,
 * the first time, gets its header room under the grade and subject buttons and its adapter);
 * later pages are added; a short page ends the list.
 */
class CompositionResponseListener extends ApiRequest.Listener<CompositionList> {
    private final CompositionListActivity activity;

    CompositionResponseListener(CompositionListActivity activity) {
        this.activity = activity;
        // Both callbacks decrement this first, even when the activity is finishing, so the count
        // stays balanced.
        activity.busyCount++;
        if (activity.pageNo == 1) {
            activity.loadingView.showLoading();
        }
    }

    @Override
    public void onResponse(CompositionList response) {
        activity.busyCount--;
        if (activity.isFinishing()) {
            return;
        }
        if (response == null || !response.isSuccess()) {
            onFailure(response == null ? null : response.getMsg());
            return;
        }
        // The session id is taken from each successful response before its list is handled.
        AccountUtil.setSessionId(response.getSessionId());
        List<Composition> list = response.getList();
        // A null headerLayout marks the first response. A blank header of comp_filter_bar_height
        // pushes the first row below the grade and subject buttons. addHeaderView comes before
        // setAdapter, which older Android versions require.
        if (activity.headerLayout == null) {
            activity.headerLayout = new LinearLayout(activity);
            activity.headerLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelSize(R.dimen.comp_filter_bar_height)));
            activity.listView.addHeaderView(activity.headerLayout);
            activity.listView.setAdapter(activity.adapter);
        }
        if (activity.pageNo == 1) {
            activity.compositions.clear();
            // Clears any earlier end marker, because a new search may have more pages.
            activity.listView.setIsAllLoaded(false);
            // An empty first page shows the not-found text and leaves the adapter with an empty
            // list.
            if (list == null || list.isEmpty()) {
                activity.adapter.setCompositions(activity.compositions);
                activity.loadingView.showBackgroundText(R.drawable.comm_location_fail, "没找到，换个关键词再试试吧");
                return;
            }
            activity.listView.setVisibility(View.VISIBLE);
            activity.listView.startAnimation(activity.enterAnimation);
            activity.listView.setSelection(0);
        }
        activity.loadingView.setLoadingVisible(true);
        if (list != null && !list.isEmpty()) {
            activity.compositions.addAll(list);
            // pageNo advances only when items arrive, so a failed or empty page is requested
            // again.
            activity.pageNo++;
            // needsReport is set only when new results were added.
            activity.needsReport = true;
        }
        activity.listView.hideFooter();
        // Fewer than 10 items, for example 4 or none, means there are no more pages; exactly 10
        // allows another load.
        if (list == null || list.size() < 10) {
            activity.listView.showAllLoaded();
        }
        activity.adapter.setCompositions(activity.compositions);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.busyCount--;
        if (!activity.isFinishing()) {
            onFailure(activity.getString(R.string.comm_active_no_network));
        }
    }

    private void onFailure(String msg) {
        // Page 1 shows the message as page text; later pages keep their items and show a toast.
        if (activity.pageNo == 1) {
            activity.loadingView.showBackgroundText(R.drawable.comm_location_fail, msg);
        } else {
            activity.listView.hideFooter();
            ToastUtil.showToast(activity, msg);
        }
    }
}
