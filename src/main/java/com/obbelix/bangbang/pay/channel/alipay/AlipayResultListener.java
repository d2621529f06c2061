/*
 * Converts the status string in an SDK result into a PaymentResultStatus and logs a "pay_by_ali"
 * user event describing the outcome. It then posts a PaymentCompletedEvent tagged "alipay" on the
 * default EventBus.
 */
package com.obbelix.bangbang.pay.channel.alipay;

import android.text.TextUtils;
import android.util.Log;

import com.obbelix.bangbang.comm.pay.PaymentCompletedEvent;
import com.obbelix.bangbang.comm.pay.PaymentResultStatus;
import com.obbelix.bangbang.pay.common.PaymentCompletedListener;
import com.obbelix.bangbang.pay.common.PaymentResult;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import de.greenrobot.event.EventBus;

public class AlipayResultListener implements PaymentCompletedListener {
    private static final String TAG = AlipayResultListener.class.getSimpleName();

    @Override
    public void onPaymentCompleted(PaymentResult result) {
        handleResult(result);
    }

    private void handleResult(PaymentResult result) {
        PaymentResultStatus resultStatus;
        String status = result.Result.getResultStatus();

        Log.d(TAG, "Alipay Result Status: " + status);

        // 支付宝返回码转换为支付结果
        if (TextUtils.equals(status, "9000")) {
            resultStatus = PaymentResultStatus.SUCCESS;
        } else if (TextUtils.equals(status, "8000")) {
            resultStatus = PaymentResultStatus.SUCCESS;
        } else if (TextUtils.equals(status, "6001")) {
            resultStatus = PaymentResultStatus.CANCELLED;
        } else {
            resultStatus = PaymentResultStatus.FAILED;
        }

        UserEvent userEvent = new UserEvent("pay_by_ali");
        if (PaymentResultStatus.SUCCESS == resultStatus) {
            userEvent.addEventArgs("status", "success");
        } else if (PaymentResultStatus.CANCELLED == resultStatus) {
            userEvent.addEventArgs("status", "cancel");
        } else if (PaymentResultStatus.FAILED == resultStatus) {
            userEvent.addEventArgs("status", "fail");
            // Only the failure branch sends the SDK's error message along with the status.
            userEvent.addEventArgs("errStr", result.Result.getErrorMessage());
        }

        UserEventHandler.addEvent(userEvent);

        // The completion event is posted after the user event is recorded, for every outcome,
        // cancellation included.
        PaymentCompletedEvent event = new PaymentCompletedEvent("alipay", resultStatus);
        EventBus.getDefault().post(event);

    }
}
