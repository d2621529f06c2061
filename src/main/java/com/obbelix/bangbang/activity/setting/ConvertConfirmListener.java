package com.obbelix.bangbang.activity.setting;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obbelix.util.ToastUtil;

/**
 * The exchange button of ConvertCentreActivity's amount dialog: a whole number of Q coins from 1 to
 * what the points cover is sent; anything else keeps the dialog open with a toast.
 */
class ConvertConfirmListener implements DialogInterface.OnClickListener {

    private final ConvertCentreActivity activity;
    private final EditText numberText;

    ConvertConfirmListener(ConvertCentreActivity activity, EditText numberText) {
        this.activity = activity;
        this.numberText = numberText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int maxAvail = (int) (activity.maxPoints / activity.exchangeRatio);
        int count;
        try {
            count = Integer.parseInt(numberText.getText().toString().trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) {
            ToastUtil.showToast(activity.getApplicationContext(), "请输入要兑换的Q币数量");
        } else if (count > maxAvail) {
            ToastUtil.showToast(activity.getApplicationContext(), "积分不足，最多可兑换" + maxAvail + "Q币");
        } else {
            dialog.dismiss();
            activity.exchangeCoins(String.valueOf(count));
        }
    }
}
