/*
 * Handles the server's answer to a scanned code. Success moves CompContriFragment to its confirm
 * step by setting scanType to 1 and switching the button and hint texts. A refusal or network
 * error only shows a toast and leaves the page on its current step.
 */
package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * The server took the code that CompContriFragment scanned: the page now waits for the user to
 * confirm, which verifies the code.
 */
class ScanSubmitListener extends ApiRequest.Listener<BBObject> {
    private final CompContriFragment fragment;

    ScanSubmitListener(CompContriFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(BBObject response) {
        if (!fragment.isAdded()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            // scanType 1 marks the confirm step. ScanVerifyListener sets it back to 0 when
            // verification fails.
            fragment.scanType = 1;
            fragment.scanButton.setText(R.string.comp_scan_confirm);
            fragment.scanHintText.setText(R.string.comp_scan_confirm_hint);
        } else {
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
