package com.obbelix.bangbang.activity.setting;

import android.text.TextUtils;
import android.view.View;

import com.obbelix.bangbang.model.ConvertInfoBean;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * Hears the exchange info of ConvertCentreActivity: the user's points, the points a Q coin costs,
 * the bound QQ and the tip text. Until it has come, the exchange button only shows a toast.
 */
class ConvertInfoCallback extends ApiRequest.Listener<ConvertInfoBean> {

    private final ConvertCentreActivity activity;

    ConvertInfoCallback(ConvertCentreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ConvertInfoBean info) {
        if (activity.isPageFinishing()) {
            return;
        }
        if (info == null || !info.isSuccess()) {
            onErrorResponse((Exception) null);
            return;
        }
        activity.networkReady = true;
        activity.maxPoints = info.getBalance();
        activity.exchangeRatio = info.getRatio();
        activity.bindQq = info.getQq();
        activity.qqBound = !TextUtils.isEmpty(info.getQq());
        activity.setPointsText(activity.totalMoneyView, String.valueOf(info.getBalance()));
        activity.tipView.setText(info.getExchangeText());
        activity.noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            activity.noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
