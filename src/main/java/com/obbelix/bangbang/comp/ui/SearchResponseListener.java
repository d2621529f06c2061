/*
 * Hands each search page's reply or failure to the fragment; both paths return early once the
 * fragment is detached, since it can no longer touch its views or resources.
 */
package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CompositionList;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * A page of CompSearchResultFragment's results; a failed first page shows the failure view, a
 * failed later one only closes the loading footer.
 */
class SearchResponseListener extends ApiRequest.Listener<CompositionList> {
    private final CompSearchResultFragment fragment;

    SearchResponseListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(CompositionList response) {
        // A null body is dropped silently, and the loading view is left as it was.
        if (response == null || !fragment.isAdded()) {
            return;
        }
        fragment.loadingView.hideLoading(true);
        fragment.onSearchResult(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isAdded()) {
            return;
        }
        // pageNo still holds the page just asked for, so 1 means no results are on screen yet.
        if (fragment.pageNo == 1) {
            fragment.loadingView.showFailure(R.drawable.comm_location_fail,
                    fragment.getString(R.string.comm_active_no_network));
        } else {
            fragment.listView.hideFooter();
        }
    }
}
