/*
 * Receives the reply to GuWenDetailFragment's detail request. A successful detail is stored on the
 * fragment and bound to its views. A failed reply or a network error marks the fragment for reload
 * and shows the no-network prompt. Replies that arrive after the fragment is detached are dropped.
 */
package com.obbelix.bangbang.guwen.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.guwen.model.ClassicDetail;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * The classical text that GuWenDetailFragment asked for: shown, or the reload prompt on failure.
 */
class ClassicDetailListener extends ApiRequest.Listener<ClassicDetail> {
    private final GuWenDetailFragment fragment;

    ClassicDetailListener(GuWenDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ClassicDetail response) {
        if (!fragment.isAdded()) {
            return;
        }
        // A null reply is handled like a failed one.
        if (response != null && response.isSuccess()) {
            fragment.classicDetail = response;
            fragment.bindDetail(response);
        } else {
            showError();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            showError();
        }
    }

    private void showError() {
        // Both failure paths set the reload flag together with the prompt.
        fragment.needsReload = true;
        fragment.loadingView.showReloadError(R.drawable.comm_location_fail,
                fragment.getString(R.string.comm_active_no_network));
    }
}
