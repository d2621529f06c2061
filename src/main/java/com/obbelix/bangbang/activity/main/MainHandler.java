package com.obbelix.bangbang.activity.main;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.views.ThreeButtonDialog;
import com.obbelix.util.ToastUtil;

/**
 * Main screen messages: 1 asks the user to rate the app, 1001 tells that the system camera did
 * not open.
 */
class MainHandler extends Handler {

    private final ObbelixMainActivity activity;

    MainHandler(ObbelixMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == 1) {
            showRatingPrompt();
        } else if (msg.what == 1001) {
            ToastUtil.showToast(activity.getApplicationContext(),
                    activity.getString(R.string.tips_open_syscamera_faile));
        }
    }

    private void showRatingPrompt() {
        if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
            return;
        }
        activity.exitDialog = new ThreeButtonDialog(activity, activity.getString(R.string.app_score_message),
                activity.getResources().getStringArray(R.array.app_score));
        activity.exitDialog.setButtonListener(new ThreeButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which) {
                // 1 rates in the market and 2 declines: both end the prompt. 3 asks again once
                // the launch count has grown past a new threshold.
                if (which == 1) {
                    ToastUtil.openMarket(activity.getApplicationContext(),
                            activity.getString(R.string.app_score_no_market));
                    AccountUtil.setRatingPrompted(true);
                } else if (which == 2) {
                    AccountUtil.setRatingPrompted(true);
                } else {
                    AccountUtil.setLaunchCount(activity.getApplicationContext(), 0);
                }
            }
        });
        activity.exitDialog.show();
    }
}
