/*
 * Handles one reply of the order-status poll. The fragment's handler sends QUERY_ORDER,
 * BuyClassPayHandler calls requestOrderStatus, and this listener either ends the loop by opening
 * the result page or queues the next query. A refused reply or a network error shows a toast and
 * queues nothing, so polling stops there.
 */
package com.obbelix.bangbang.activity.pay;

import android.app.Activity;
import android.content.Intent;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.OrderStatus;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears whether the order of BuyClassPayFragment is paid (status 2): then opens the result page
 * for request 101, whose RESULT_OK closes the pay screens; else asks again a second later.
 */
class OrderStatusListener extends ApiRequest.Listener<OrderStatus> {

    private final BuyClassPayFragment fragment;

    OrderStatusListener(BuyClassPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(OrderStatus orderStatus) {
        Activity activity = fragment.getActivity();
        // Without an activity the fragment is detached, so the reply is dropped and no further
        // query is queued.
        if (activity == null || orderStatus == null) {
            return;
        }
        if (!orderStatus.isSuccess()) {
            ToastUtil.showToast(fragment.getAppContext(), orderStatus.getMsg());
        } else if (orderStatus.getStatus() == 2) {
            // Removes any query still waiting, so none fires after the result page has been
            // opened.
            fragment.handler.removeMessages(BuyClassPayHandler.QUERY_ORDER);
            Intent intent = new Intent(activity, BuyClassPayResultActivity.class);
            intent.putExtra("current_class_name", fragment.className);
            intent.putExtra("current_class_price", fragment.classPrice);
            intent.putExtra("current_class_status", fragment.classStatus);
            activity.startActivityForResult(intent, 101);
        } else {
            // Any status other than 2 counts as not yet paid, and the next check runs one second
            // later.
            fragment.handler.sendEmptyMessageDelayed(BuyClassPayHandler.QUERY_ORDER, 1000);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (fragment.isAdded()) {
            ToastUtil.showToast(fragment.getAppContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
