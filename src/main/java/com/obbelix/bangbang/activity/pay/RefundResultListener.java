package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.model.RefundResult;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the answer to a refund request of ClassRefundActivity and shows it in a dialog; after an
 * accepted one the dialog closes the screen.
 */
class RefundResultListener extends ApiRequest.Listener<RefundResult> {

    private final ClassRefundActivity activity;

    RefundResultListener(ClassRefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RefundResult result) {
        if (activity.isPageFinishing()) {
            return;
        }
        if (result == null) {
            onErrorResponse((Exception) null);
        } else if (result.isSuccess()) {
            activity.refundPending = true;
            activity.showErrorDialog("申请成功", result.refundText);
        } else {
            activity.showErrorDialog("抱歉", result.getMsg());
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            ToastUtil.showToast(activity.getApplicationContext(), "申请退款失败");
        }
    }
}
