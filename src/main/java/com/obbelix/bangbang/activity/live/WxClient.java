package com.obbelix.bangbang.activity.live;

import android.content.Context;

import com.obbelix.bangbang.pay.wechat.WechatPayProcessor;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an order's pay string to WeChat; WeChat's result comes back later as the
 * "buy_class_in_wx_callback" broadcast.
 */
class WxClient {

    private WxClient() {
    }

    static PayResult pay(Context context, String payStr) {
        try {
            PayReq req = WechatPayProcessor.buildPayReq(new JSONObject(payStr));
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            api.registerApp(req.appId);
            return new PayResult(api.sendReq(req));
        } catch (JSONException e) {
            return new PayResult(false);
        }
    }

    /** Whether WeChat took the pay request. */
    static class PayResult {
        final boolean sent;

        PayResult(boolean sent) {
            this.sent = sent;
        }
    }
}
