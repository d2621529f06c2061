package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CompositionBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * The composition main page from the server: cached and shown. A failed request in front (with
 * nothing cached) says so and leaves the page when there is still nothing to show.
 */
class CompositionResponseListener extends ApiRequest.Listener<CompositionBean> {
    private final CompMainFragment fragment;
    private final boolean front;

    CompositionResponseListener(CompMainFragment fragment, boolean front) {
        this.fragment = fragment;
        this.front = front;
    }

    @Override
    public void onResponse(CompositionBean response) {
        if (!fragment.isAdded()) {
            return;
        }
        if (response != null && response.isSuccess() && response.getCompositionList() != null) {
            fragment.cacheComposition(response);
            fragment.bindComposition(response);
        } else if (front) {
            ToastUtils.showToast(fragment.getActivity(), response == null ? null : response.getMsg());
            fragment.exitIfNoCache();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (front && fragment.isAdded()) {
            ToastUtils.showToast(fragment.getActivity(),
                    fragment.getString(R.string.comm_active_no_network));
            fragment.exitIfNoCache();
        }
    }
}
