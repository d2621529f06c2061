/*
 * Shows the loading view as soon as it is built, then fills the categories from a successful
 * response. CategoryAdapter is created and attached on the first success and only notified after
 * that. A failed response, a null list or a network error shows the clickable failure hint
 * instead.
 */
package com.obbelix.bangbang.activity.composition;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.CompositionCategoryList;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * The composition categories for ExcellentCompositionActivity: listed, or a tap-to-reload hint.
 */
class CategoryResponseListener extends ApiRequest.Listener<CompositionCategoryList> {
    private final ExcellentCompositionActivity activity;

    CategoryResponseListener(ExcellentCompositionActivity activity) {
        this.activity = activity;
        // Building the listener starts the loading display, so it should be created just before
        // its request is sent.
        activity.loadingView.showLoading();
    }

    @Override
    public void onResponse(CompositionCategoryList response) {
        if (activity.isFinishing()) {
            return;
        }
        // A null list counts as a failure; a null response gives the hint a null message.
        if (response == null || !response.isSuccess() || response.getList() == null) {
            activity.loadingView.showClickableHint(R.drawable.comm_location_fail,
                    response == null ? null : response.getMsg());
            return;
        }
        // Clearing before adding replaces the list, so a reload does not duplicate categories.
        activity.categories.clear();
        activity.categories.addAll(response.getList());
        if (activity.categoryAdapter == null) {
            activity.categoryAdapter = activity.new CategoryAdapter();
            activity.categoryList.setAdapter(activity.categoryAdapter);
        } else {
            activity.categoryAdapter.notifyDataSetChanged();
        }
        activity.loadingView.setLoadingVisible(true);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.isFinishing()) {
            activity.loadingView.showClickableHint(R.drawable.comm_location_fail,
                    activity.getString(R.string.comm_active_no_network));
        }
    }
}
