package com.obbelix.bangbang.activity.setting;

import com.obbelix.bangbang.model.ThemeListBean;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * Hears the online theme list of SettingThemeActivity and has each theme's state worked out; a
 * failed request leaves the loading view as a button that asks again.
 */
class ThemeListCallback extends ApiRequest.Listener<ThemeListBean> {

    private final SettingThemeActivity activity;

    ThemeListCallback(SettingThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ThemeListBean bean) {
        if (activity.isPageFinishing()) {
            return;
        }
        if (bean == null || !bean.isSuccess() || bean.getThemeList() == null) {
            onErrorResponse((Exception) null);
            return;
        }
        activity.loadThemes(bean.getThemeList(), true);
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            activity.loadingView.showNoNetwork();
            activity.loadingView.setOnClickListener(activity);
        }
    }
}
