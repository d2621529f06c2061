/*
 * Loads one page of compositions for ExcellentCompositionListActivity, driven by the activity's
 * shared page counter. The constructor shows the full loading view only for page 1. onResponse
 * resets the list on page 1 and appends on later pages. onFailure shows a full-page hint on page
 * 1, or hides the footer and shows a toast later. page advances only when items arrive, so a
 * failed or empty request retries the same page.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.Composition;
import com.obbelix.bangbang.model.CompositionList;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

import java.util.List;

/**
 * A page of ExcellentCompositionListActivity's compositions: the first page replaces the list,
 * later ones are added, a short one ends it.
 */
class CompositionListListener extends ApiRequest.Listener<CompositionList> {
    private final ExcellentCompositionListActivity activity;

    CompositionListListener(ExcellentCompositionListActivity activity) {
        this.activity = activity;
        if (activity.page == 1) {
            activity.loadingView.showLoading();
        }
    }

    @Override
    public void onResponse(CompositionList response) {
        if (activity.isFinishing()) {
            return;
        }
        if (response == null || !response.isSuccess()) {
            onFailure(response == null ? null : response.getMsg());
            return;
        }
        List<Composition> list = response.getList();
        // The adapter is attached on the first successful response.
        if (activity.listView.getAdapter() == null) {
            activity.listView.setAdapter(activity.compositionAdapter);
        }
        if (activity.page == 1) {
            activity.compositions.clear();
            // Clears the end marker from an earlier category so that paging can resume.
            activity.listView.setIsAllLoaded(false);
            // An empty first page shows the not-found hint and leaves the adapter with an empty
            // list.
            if (list == null || list.isEmpty()) {
                activity.compositionAdapter.setCompositions(activity.compositions);
                activity.loadingView.showClickableHint(R.drawable.comm_location_fail, "哎呀，你要的内容没找到");
                return;
            }
            activity.listView.setVisibility(View.VISIBLE);
            activity.listView.startAnimation(activity.entranceAnimation);
            activity.listView.setSelection(0);
        }
        activity.loadingView.setLoadingVisible(true);
        if (list != null && !list.isEmpty()) {
            activity.compositions.addAll(list);
            // For example, page 1 with items becomes 2, so the next request asks for page 2.
            activity.page++;
        }
        activity.listView.hideFooter();
        // Fewer than 10 items, say 7 or none, ends the list; exactly 10 allows another load.
        if (list == null || list.size() < 10) {
            activity.listView.showAllLoaded();
        }
        activity.compositionAdapter.setCompositions(activity.compositions);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.isFinishing()) {
            onFailure(activity.getString(R.string.comm_active_no_network));
        }
    }

    /**
     * On page 1 nothing is shown yet, so the hint takes the whole page. On later pages the loaded
     * items stay visible.
     */
    private void onFailure(String msg) {
        if (activity.page == 1) {
            activity.loadingView.showClickableHint(R.drawable.comm_location_fail, msg);
        } else {
            activity.listView.hideFooter();
            ToastUtil.showToast(activity, msg);
        }
    }
}
