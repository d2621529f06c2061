/*
 * Turns the server's order answer into an Alipay payment: a failed answer or one without a pay
 * string goes to onSubmitFailed with its status code and message; otherwise onSubmitOrder runs and
 * the pay string is paid in a background AsyncTask. The result status then picks one hook on the
 * main thread: 9000 success, 8000 waiting, anything else error. A request failure reaches
 * onSubmitFailed with only the exception.
 */
package com.obbelix.bangbang.activity.live;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * Hears an Alipay order of the server (1000103) and pays its pay string through Alipay; the
 * screen hears each step through the hooks.
 */
abstract class AbsAliOrderCallback extends ApiRequest.Listener<LivePayment> {

    protected abstract void onSubmitFailed(Exception e, String code, String description);

    protected abstract String getOrderInfo();

    protected abstract String getSignedInfo();

    protected abstract String getSignType();

    protected abstract void submitOrderError(AlipayClient.PayResult alipayResult);

    protected abstract void finishCurrentActivity();

    protected abstract String getFeeBackUrl();

    protected abstract String getPageName();

    protected abstract void submitOrderSuccess(AlipayClient.PayResult alipayResult);

    /** Alipay is still confirming the payment. */
    protected abstract void onWaitResult();

    protected abstract void onSubmitOrder();

    @Override
    public void onResponse(LivePayment payment) {
        // TextUtils.isEmpty counts a null pay string as empty too.
        if (!payment.isSuccess() || TextUtils.isEmpty(payment.getPayStr())) {
            onSubmitFailed(null, String.valueOf(payment.getStatusCode()), payment.getMsg());
            return;
        }
        onSubmitOrder();
        // AlipayClient.pay blocks until Alipay returns, so it runs in doInBackground;
        // onPostExecute brings the result back to the main thread, where the hooks can touch the
        // screen.
        new AsyncTask<String, Void, AlipayClient.PayResult>() {
            @Override
            protected AlipayClient.PayResult doInBackground(String... payStr) {
                return AlipayClient.pay(payStr[0]);
            }

            @Override
            protected void onPostExecute(AlipayClient.PayResult result) {
                if ("9000".equals(result.getResultStatus())) {
                    submitOrderSuccess(result);
                } else if ("8000".equals(result.getResultStatus())) {
                    onWaitResult();
                } else {
                    submitOrderError(result);
                }
            }
        }.execute(payment.getPayStr());
    }

    @Override
    public void onErrorResponse(Exception error) {
        onSubmitFailed(error, null, null);
    }
}
