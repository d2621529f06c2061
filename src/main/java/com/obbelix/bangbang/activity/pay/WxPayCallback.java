/*
 * Turns a payable order into a WeChat pay request. The server's pay string is JSON that
 * WechatPayProcessor converts into a PayReq, which is sent through a WeChat API instance. An order
 * that cannot be paid has already been reported by AliPayCallback.isPayable.
 */
package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.pay.wechat.WechatPayProcessor;
import com.obbelix.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hears the WeChat order of BuyClassActivity and hands its pay string to WeChat; the result comes
 * back through WXPayEntryActivity's broadcast to WxCallbackReceiver.
 */
class WxPayCallback extends ApiRequest.Listener<LivePayment> {

    private final BuyClassActivity activity;

    WxPayCallback(BuyClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LivePayment payment) {
        if (!AliPayCallback.isPayable(activity, payment)) {
            return;
        }
        try {
            // A pay string that is not valid JSON lands in the catch below and shows the
            // pay-failed toast.
            PayReq req = WechatPayProcessor.buildPayReq(new JSONObject(payment.getPayStr()));
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            // The app id used for registration comes from the order's own request rather than a
            // fixed value, and registration happens before sendReq.
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            ToastUtil.showToast(activity.getApplicationContext(), "支付失败，请重试");
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        ToastUtil.showToast(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
    }
}
