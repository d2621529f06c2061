package com.obbelix.bangbang.activity.pay;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the answer to a gift card exchange of GiftCardExchange: a done one is told and closes the
 * screen, a refused one shows the server's reason under the number.
 */
class ExchangeResultCallback extends ApiRequest.Listener<BBObject> {

    private final GiftCardExchange activity;

    ExchangeResultCallback(GiftCardExchange activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject result) {
        if (activity.isPageFinishing() || result == null) {
            return;
        }
        if (result.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
            activity.finish();
        } else {
            activity.hintText.setVisibility(View.VISIBLE);
            activity.hintText.setText(result.getMsg());
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
