package com.obbelix.bangbang.guwen.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.guwen.model.LiteratureDataBean;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * A page of GuWenMainFragment's classical texts: marks the page loading while the request runs,
 * then hands the answer or the error back.
 */
class LiteratureResponseListener extends ApiRequest.Listener<LiteratureDataBean> {
    private final GuWenMainFragment fragment;

    LiteratureResponseListener(GuWenMainFragment fragment) {
        this.fragment = fragment;
        fragment.isLoading = true;
    }

    @Override
    public void onResponse(LiteratureDataBean response) {
        if (fragment.isAdded()) {
            fragment.onLoadSuccess(response);
        } else {
            fragment.isLoading = false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            fragment.onLoadError(error);
        } else {
            fragment.isLoading = false;
        }
    }
}
