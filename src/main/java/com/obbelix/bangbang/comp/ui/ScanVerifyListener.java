/*
 * Handles the server's verdict on a confirmed scan. Success shows a done toast and closes the
 * page. Refusal puts the page back to its start step: scanType 0 with the start texts, so a new
 * scan is needed. A network error only shows a toast and leaves the step unchanged, so confirming
 * can be tried again.
 */
package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * The server checked the scanned code of CompContriFragment: done and back, or the page starts
 * over with a new scan.
 */
class ScanVerifyListener extends ApiRequest.Listener<BBObject> {
    private final CompContriFragment fragment;

    ScanVerifyListener(CompContriFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(BBObject response) {
        if (!fragment.isAdded()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            ToastUtils.showToast(fragment.getActivity(), R.string.comp_scan_done);
            fragment.finishPage();
        } else {
            // State and both texts are reset together, so the button's meaning matches scanType.
            fragment.scanType = 0;
            fragment.scanButton.setText(R.string.comp_scan_start);
            fragment.scanHintText.setText(R.string.comp_scan_start_hint);
            ToastUtils.showToast(fragment.getActivity(), response == null ? null : response.getMsg());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            ToastUtils.showToast(fragment.getActivity(), R.string.comm_active_no_network);
        }
    }
}
