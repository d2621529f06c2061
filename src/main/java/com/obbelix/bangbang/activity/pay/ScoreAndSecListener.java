package com.obbelix.bangbang.activity.pay;

import android.widget.TextView;

import com.obbelix.bangbang.model.ScoreAndSecBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the class time left for BuyClassPayResultActivity. Only a class-hour purchase (status 0)
 * shows it; a monthly one keeps its name in that row.
 */
class ScoreAndSecListener extends ApiRequest.Listener<ScoreAndSecBean> {

    private final BuyClassPayResultActivity activity;
    private final TextView textView;

    ScoreAndSecListener(BuyClassPayResultActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onResponse(ScoreAndSecBean bean) {
        if (bean == null) {
            return;
        }
        if (!bean.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), bean.getMsg());
        } else if (activity.classStatus == 0) {
            activity.setDurationText(bean.getSecNum(), textView);
        }
    }
}
