/*
 * Submits an order to the "pay_10003" endpoint and, when the server returns a pay string, hands
 * that string to the SDK PayTask on a background thread. Control runs from pay to submitOrder,
 * then to the response callback's handleResponse, then to payWithAlipay and its AsyncTask, whose
 * onPostExecute passes the result to the inherited notifyCompleted. The order's coupon id reaches
 * both the request and the later coupon event through final locals that the callback captures.
 */
package com.obbelix.bangbang.pay.channel.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.common.OrderInfo;
import com.obbelix.bangbang.pay.common.PaymentAddEvent;
import com.obbelix.bangbang.pay.common.PaymentProcessor;
import com.obbelix.bangbang.pay.common.PaymentResponse;
import com.obbelix.bangbang.pay.common.PaymentResult;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AlipayProcessor extends PaymentProcessor {

    public AlipayProcessor(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "alipay";
    }

    @Override
    public void setOrderInfo(OrderInfo orderInfo) {
        // This only stores the order in the inherited field; pay does not read it and uses its own
        // argument instead.
        this.orderInfo = orderInfo;
    }

    @Override
    public void pay(OrderInfo info) {
        submitOrder(info);
    }

    private void submitOrder(OrderInfo info) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("goodsNo", info.goodsNo);
        params.put("payType", info.payType);
        params.put("source", info.source);

        // ticketId is sent only for a positive coupon id. For example, cardCouponId 12 adds
        // ticketId "12", while 0 or a negative id leaves it out.
        final String cardCoupon_id = info.cardCouponId + "";
        final int couponId = info.cardCouponId;
        if (couponId > 0) {
            params.put("ticketId", cardCoupon_id);
        }

        String url = ClientConfig.getFullUrl("pay_10003");
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest<PaymentResponse>(url, params,
                new ObbelixResponse<PaymentResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResponse(PaymentResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onExcepetion(String msg) {

                    }

                    private void handleResponse(final PaymentResponse response) {
                        // Payment goes ahead only when the server reports success and supplies a
                        // pay string. Otherwise the server message is shown as a toast if it is
                        // not blank, and nothing is paid.
                        if (response.isSuccess() && response.getPayStr() != null) {
                            // This "add" event is logged before the SDK is launched, so it records
                            // an accepted order, not a completed payment.
                            UserEvent event = new UserEvent("pay_by_ali");
                            event.addEventArgs("status", "add");
                            UserEventHandler.addEvent(event);

                            // A PaymentAddEvent carrying the coupon id is posted on the default
                            // EventBus only when a coupon went with the order.
                            if (couponId > 0) {
                                PaymentAddEvent paymentAddEvent = new PaymentAddEvent();
                                paymentAddEvent.setCouponId(couponId);
                                EventBus.getDefault().post(paymentAddEvent);
                            }

                            payWithAlipay(response.getPayStr());
                        } else {
                            if (StringUtil.isNotBlank(response.getMsg())) {
                                APPUtil.showToast(response.getMsg());
                            }
                        }
                    }
                }));
    }

    private void payWithAlipay(String payInfo) {
        final String payInfo2 = payInfo;
        AsyncTask<String, Integer, PaymentResult> payTask = new AsyncTask<String, Integer,
                PaymentResult>() {
            @Override
            protected PaymentResult doInBackground(String... params) {

                // doInBackground runs on a worker thread, so the SDK pay call does not run on the
                // UI thread.
                return payInBackground(params);
            }

            @Override
            protected void onPostExecute(PaymentResult result) {
                // onPostExecute runs on the main thread, so notifyCompleted is reached there.
                deliverResult(result);
            }

            protected PaymentResult payInBackground(String... params) {
                PaymentResult result = new PaymentResult();
                String payInfo = params[0];
                // The context given to the constructor must be an Activity; otherwise this cast
                // throws ClassCastException on the worker thread.
                PayTask alipay = new PayTask((Activity) context);
                result.setPayResult(alipay.pay(payInfo, true));
                return result;
            }

            protected void deliverResult(PaymentResult result) {
                notifyCompleted(result);
            }
        };

        // The pay string is the single execute argument and is read back as params[0].
        payTask.execute(payInfo2);
    }

}
