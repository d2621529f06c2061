package com.obbelix.bangbang.activity.pay;

import android.view.View;

/**
 * The done button of BuyClassPayResultActivity: closes it, which reports RESULT_OK.
 */
class PayResultDoneClickListener implements View.OnClickListener {

    private final BuyClassPayResultActivity activity;

    PayResultDoneClickListener(BuyClassPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
