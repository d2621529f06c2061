/*
 * WeChat channel. The inherited pay() hands the stored order to submitOrder, which posts the goods
 * number, pay type, source and an optional ticket id to the server. A successful reply with a pay
 * string counts as an accepted order. If a coupon was used, a coupon event goes to EventBus. An
 * "add" user event is then logged, and the pay string, parsed as JSON, becomes a signed PayReq
 * sent through the WeChat SDK. A failed or blank reply only shows the server message, if there is
 * one. setOrderInfo must be called before pay, because submitOrder reads the order's fields
 * directly.
 */
package com.obbelix.bangbang.pay.wechat;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obbelix.bangbang.comm.utils.PayUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.common.OrderInfo;
import com.obbelix.bangbang.pay.common.PaymentAddEvent;
import com.obbelix.bangbang.pay.common.PaymentProcessor;
import com.obbelix.bangbang.pay.common.PaymentResponse;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayProcessor extends PaymentProcessor {

    /**
     * Created once per processor from the constructor's context; sendPayRequest registers the app
     * id on it before each request.
     */
    private final IWXAPI wxApi;

    public WechatPayProcessor(Context context) {
        super(context);
        wxApi = WXAPIFactory.createWXAPI(context, null);
    }

    /**
     * Copies six fields from the server JSON into a PayReq and then signs them; it is public and
     * static, so it needs no processor instance.
     */
    public static PayReq buildPayReq(JSONObject response) {
        PayReq req = new PayReq();
        try {
            req.appId = response.getString("appId");
            req.partnerId = response.getString("partnerId");
            req.prepayId = response.getString("prepayId");
            req.packageValue = response.getString("packageValue");
            req.nonceStr = response.getString("nonceStr");
            req.timeStamp = response.getString("timeStamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The map re-keys each value under a lower-case name before signing, so appId becomes
        // appid and prepayId becomes prepayid.
        HashMap<String, String> signStrMap = new HashMap<>();
        signStrMap.put("appid", req.appId);
        signStrMap.put("noncestr", req.nonceStr);
        signStrMap.put("package", req.packageValue);
        signStrMap.put("partnerid", req.partnerId);
        signStrMap.put("prepayid", req.prepayId);
        signStrMap.put("timestamp", req.timeStamp);
        // The signing key comes from ClientConfig.decodeString with a fixed argument, and PayUtil
        // computes the sign from the map and that key.
        String apiKey = ClientConfig.decodeString("4000008");
        req.sign = PayUtil.getWechatPayAppSign(signStrMap, apiKey);


        return req;
    }

    @Override
    public String getName() {
        return "wechat";
    }

    @Override
    public void pay(OrderInfo info) {
        submitOrder(info);
    }

    @Override
    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * couponId is final so the anonymous response handler can read it. Only a positive id adds
     * ticketId, so 0 means no coupon.
     */
    private void submitOrder(OrderInfo info) {
        HashMap<String, String> param = new HashMap<>();
        param.put("goodsNo", info.goodsNo);
        param.put("payType", info.payType);
        param.put("source", info.source);
        final int couponId = info.cardCouponId;
        if (couponId > 0) {
            param.put("ticketId", couponId + "");
        }
        // The endpoint is looked up by key in ClientConfig. The request runs through
        // ObbelixWebLoader and reports back through the callbacks below.
        String webUrl = ClientConfig.getFullUrl("pay_10003");
        ObbelixRequest request = new ObbelixRequest(webUrl, param, new ObbelixResponse<PaymentResponse>() {

            @Override
            public void onStart() {

            }

            public void handlePaymentResponse(PaymentResponse response) {
                if (null != response) {
                    // Either a failure flag or a blank pay string counts as failure. The toast
                    // shows only when the server sent a message; otherwise nothing is shown.
                    if (!response.isSuccess() || StringUtil.isBlank(response.getPayStr())) {
                        if (StringUtil.isNotBlank(response.getMsg())) {
                            APPUtil.showToast(response.getMsg());
                        }
                    } else {
                        // The coupon event is posted before the pay string is parsed, so it fires
                        // even if parsing then fails.
                        if (couponId > 0) {
                            PaymentAddEvent event = new PaymentAddEvent();
                            event.setCouponId(couponId);
                            EventBus.getDefault().post(event);
                        }

                        String payStr = response.getPayStr();
                        BBLog.d("pay", "startWxAppPay: payStr = " + payStr);
                        try {
                            JSONObject r = new JSONObject(payStr);
                            // This is logged only after the pay string parses as JSON; a
                            // JSONException skips both this event and the WeChat request.
                            UserEvent userEvent = new UserEvent("pay_by_wx");
                            userEvent.addEventArgs("status", "add");
                            UserEventHandler.addEvent(userEvent);
                            sendPayRequest(r);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResponse(PaymentResponse response) {
                handlePaymentResponse(response);
            }

            @Override
            public void onExcepetion(String result) {

            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }


    /**
     * registerApp uses the appId from the server reply, so the SDK is registered with that id just
     * before the request is sent.
     */
    private void sendPayRequest(JSONObject response) {
        PayReq req = buildPayReq(response);
        wxApi.registerApp(req.appId);
        wxApi.sendReq(req);
    }


}
