package com.obbelix.bangbang.activity.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.pay.channel.alipay.AlipayResult;
import com.obbelix.util.ToastUtil;

/**
 * Hears the Alipay order of BuyClassActivity and pays its pay string through Alipay; a paid order
 * (9000, or 8000 while Alipay confirms it) opens the result page, a cancelled one says nothing.
 */
class AliPayCallback extends ApiRequest.Listener<LivePayment> {

    private final BuyClassActivity activity;

    AliPayCallback(BuyClassActivity activity) {
        this.activity = activity;
    }

    /**
     * True for an order that came with a pay string; else tells the server's reason.
     */
    static boolean isPayable(Context context, LivePayment payment) {
        if (payment != null && payment.isSuccess() && !TextUtils.isEmpty(payment.getPayStr())) {
            return true;
        }
        String msg = payment == null ? null : payment.getMsg();
        ToastUtil.showToast(context.getApplicationContext(), TextUtils.isEmpty(msg) ? "下单失败，请稍候重试" : msg);
        return false;
    }

    @Override
    public void onResponse(LivePayment payment) {
        if (!isPayable(activity, payment)) {
            return;
        }
        // PayTask.pay blocks until the user leaves Alipay, so it runs off the main thread.
        new AsyncTask<String, Void, AlipayResult>() {
            @Override
            protected AlipayResult doInBackground(String... payStr) {
                return new AlipayResult(new PayTask(activity).pay(payStr[0], true));
            }

            @Override
            protected void onPostExecute(AlipayResult result) {
                String status = result.getResultStatus();
                if ("9000".equals(status) || "8000".equals(status)) {
                    activity.openPayResult();
                } else if (!"6001".equals(status)) {
                    ToastUtil.showToast(activity.getApplicationContext(), "支付失败，请重试");
                }
            }
        }.execute(payment.getPayStr());
    }

    @Override
    public void onErrorResponse(Exception error) {
        ToastUtil.showToast(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
    }
}
