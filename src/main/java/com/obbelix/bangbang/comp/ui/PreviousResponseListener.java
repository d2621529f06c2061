/*
 * Receives one page of earlier articles for CompPreviousFragment. Every outcome first ends the
 * list's refresh. A usable list goes to bindPage, and anything else shows a toast.
 */
package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CompositionPreviewBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * A page of earlier articles for CompPreviousFragment: the pull-up ends and the page is added.
 */
class PreviousResponseListener extends ApiRequest.Listener<CompositionPreviewBean> {
    private final CompPreviousFragment fragment;

    PreviousResponseListener(CompPreviousFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(CompositionPreviewBean response) {
        if (!fragment.isAdded()) {
            return;
        }
        // The spinner stops before the result is checked, so it stops on success and failure
        // alike.
        fragment.listView.onRefreshComplete();
        if (response != null && response.isSuccess() && response.getList() != null) {
            fragment.bindPage(response.getList());
        } else {
            // A failed or list-less answer adds nothing and shows the server's message, or a null
            // message if there was no response.
            ToastUtils.showToast(fragment.getActivity(), response == null ? null : response.getMsg());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            // Network failure also stops the spinner, so the user can pull again.
            fragment.listView.onRefreshComplete();
            ToastUtils.showToast(fragment.getActivity(), fragment.getString(R.string.comm_active_no_network));
        }
    }
}
