/*
 * Receives the result of ConvertCentreActivity's exchange request. A success toasts and calls
 * loadExchangeInfo. A refusal toasts the server's own message. A network failure toasts the shared
 * no-network text. Once the page is finishing, nothing is shown.
 */
package com.obbelix.bangbang.activity.setting;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears an exchange of ConvertCentreActivity: the server's answer is shown, and after a done
 * exchange the points are loaded again.
 */
class ConvertResultCallback extends ApiRequest.Listener<BBObject> {

    private final ConvertCentreActivity activity;

    ConvertResultCallback(ConvertCentreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject result) {
        if (activity.isPageFinishing() || result == null) {
            return;
        }
        if (result.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), "兑换成功");
            // The exchange info is asked for again because the exchange has used up points, so the
            // balance and the dialog's limit need new values.
            activity.loadExchangeInfo();
        } else {
            ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
