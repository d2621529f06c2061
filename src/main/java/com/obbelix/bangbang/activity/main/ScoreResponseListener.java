package com.obbelix.bangbang.activity.main;

import android.widget.TextView;

import com.android.volley.Response;
import com.obbelix.bangbang.common.ObbelixSetting;
import com.obbelix.bangbang.model.ScoreAndSecBean;

/**
 * The user's score, class time and tickets: shown on the setting page and kept for its next
 * opening. The wealth entries open once they are known.
 */
class ScoreResponseListener implements Response.Listener<ScoreAndSecBean> {

    private final SettingFragment fragment;
    private final TextView moneyText;
    private final TextView classHourText;

    ScoreResponseListener(SettingFragment fragment, TextView moneyText, TextView classHourText) {
        this.fragment = fragment;
        this.moneyText = moneyText;
        this.classHourText = classHourText;
    }

    @Override
    public void onResponse(ScoreAndSecBean bean) {
        if (bean == null || !bean.isSuccess()) {
            return;
        }
        ObbelixSetting.setUserLastMoneyCount(bean.getScoreNum());
        ObbelixSetting.setUserLastSecCount(bean.getSecNum());
        ObbelixSetting.setUserLastTicketNum(bean.getTicketNum());
        fragment.wealthEnabled = true;
        if (!fragment.isUnavailable()) {
            fragment.showScore(bean.getScoreNum(), moneyText);
            fragment.setDurationText(bean.getSecNum(), classHourText);
            fragment.showCards(bean.getTicketNum(), fragment.cardHintText);
        }
    }
}
