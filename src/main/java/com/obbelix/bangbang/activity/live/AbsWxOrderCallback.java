package com.obbelix.bangbang.activity.live;

import android.text.TextUtils;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.model.LivePayment;

/**
 * Hears a WeChat order of the server (1000103) and hands its pay string to WeChat; the screen
 * hears each step through the hooks.
 */
abstract class AbsWxOrderCallback extends ApiCallback<LivePayment> {

    protected abstract void onSubmitFailed(Exception e, String code, String description);

    protected abstract void finishCurrentActivity();

    protected abstract String getPageName();

    protected abstract void onSubmitOrder();

    protected abstract ApiCallback<LivePayment> getCallback();

    protected abstract String getPayType();

    /** WeChat took the pay request; its result comes later. */
    protected abstract void submitOrderSuccess(WxClient.PayResult payResult);

    protected abstract String getGoodsNo();

    protected abstract void submitOrderError(WxClient.PayResult payResult);

    @Override
    public void onResponse(LivePayment payment) {
        if (!payment.isSuccess() || TextUtils.isEmpty(payment.getPayStr())) {
            onSubmitFailed(null, String.valueOf(payment.getStatusCode()), payment.getMsg());
            return;
        }
        onSubmitOrder();
        WxClient.PayResult result = WxClient.pay(BangbangApplication.getInstance(), payment.getPayStr());
        if (result.sent) {
            submitOrderSuccess(result);
        } else {
            submitOrderError(result);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        onSubmitFailed(error, null, null);
    }
}
