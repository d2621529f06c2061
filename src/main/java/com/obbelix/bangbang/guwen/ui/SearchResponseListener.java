package com.obbelix.bangbang.guwen.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.guwen.model.LiteratureDataBean;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * A search of GuWenSearchFragment: the page shows it is searching until the answer comes, which
 * goes back with the mode (page 0: the keywords are a text's id) and the title to open.
 */
class SearchResponseListener extends ApiRequest.Listener<LiteratureDataBean> {
    private final GuWenSearchFragment fragment;
    private final int page;
    private final String scrollTitle;
    private final String keywords;

    SearchResponseListener(GuWenSearchFragment fragment, int page, String scrollTitle,
            String keywords) {
        this.fragment = fragment;
        this.page = page;
        this.scrollTitle = scrollTitle;
        this.keywords = keywords;
        fragment.isSearching = true;
        fragment.loadingView.showLoading();
    }

    @Override
    public void onResponse(LiteratureDataBean response) {
        if (fragment.isAdded()) {
            fragment.onSearchResult(page, keywords, response, scrollTitle);
        } else {
            fragment.isSearching = false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.isSearching = false;
        if (fragment.isAdded()) {
            fragment.loadingView.showReloadError(R.drawable.comm_location_fail,
                    fragment.getString(R.string.comm_active_no_network));
        }
    }
}
