/*
 * Handles the server's answer to a report submission. Creating the listener disables the submit
 * button, so it is built as the request goes out. Success thanks the user and closes the page. A
 * refused report or a network error re-enables the button and shows why. The two-argument
 * constructor lets another fragment and its own button share the same flow.
 */
package com.obbelix.bangbang.comp.ui;

import android.widget.Button;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * The server took (or refused) an article report from CompComplaintFragment: thanks and back,
 * or the reason and another try. The submit button waits meanwhile.
 */
class ComplaintRequestListener extends ApiRequest.Listener<BBObject> {
    private final CompBaseFragment fragment;
    private final Button submitButton;

    ComplaintRequestListener(CompComplaintFragment fragment) {
        this(fragment, fragment.submitButton);
    }

    ComplaintRequestListener(CompBaseFragment fragment, Button submitButton) {
        this.fragment = fragment;
        this.submitButton = submitButton;
        // Disabled at construction, so a second tap cannot send a duplicate report while this
        // request is pending.
        submitButton.setEnabled(false);
    }

    @Override
    public void onResponse(BBObject response) {
        // Answers that arrive after the fragment has left are dropped.
        if (!fragment.isAdded()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            ToastUtils.showToast(fragment.getActivity(), R.string.comp_complaint_sent);
            fragment.finishPage();
        } else {
            submitButton.setEnabled(true);
            // The button is enabled first so the user can retry. A null response shows a null
            // message.
            ToastUtils.showToast(fragment.getActivity(), response == null ? null : response.getMsg());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            submitButton.setEnabled(true);
            ToastUtils.showToast(fragment.getActivity(), R.string.comm_active_no_network);
        }
    }
}
