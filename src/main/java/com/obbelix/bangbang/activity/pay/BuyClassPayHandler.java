package com.obbelix.bangbang.activity.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Asks, once a second while a parent pays by the code of BuyClassPayFragment, whether its order
 * is paid.
 */
class BuyClassPayHandler extends Handler {

    static final int QUERY_ORDER = 1;

    private final BuyClassPayFragment fragment;

    BuyClassPayHandler(BuyClassPayFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == QUERY_ORDER && fragment.payNote != null) {
            fragment.requestOrderStatus(fragment.payNote);
        }
    }
}
