package com.obbelix.bangbang.activity.main;

import com.android.volley.Response;
import com.obbelix.bangbang.model.ReceiveLottery;

/**
 * A lottery prize the server hands out is shown in a dialog on the main screen.
 */
class LotteryListener implements Response.Listener<ReceiveLottery> {

    private final ObbelixMainActivity activity;

    LotteryListener(ObbelixMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ReceiveLottery lottery) {
        if (!activity.isFinishing() && lottery != null && lottery.isSuccess()) {
            activity.showLotteryDialog(lottery);
        }
    }
}
