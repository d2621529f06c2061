package com.obbelix.bangbang.activity.setting;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.Upgrade;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the upgrade check of AboutActivity: a newer version than the installed one is installed
 * from the cache or downloaded; otherwise the user is told there is none.
 */
class UpgradeListener extends ApiRequest.Listener<Upgrade> {

    private final AboutActivity activity;

    UpgradeListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Upgrade upgrade) {
        if (activity.isPageFinishing() || upgrade == null) {
            return;
        }
        if (!upgrade.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), upgrade.getMsg());
        } else if (upgrade.getVersion() > ToastUtil.getVersionCode(activity.getApplicationContext())) {
            AboutActivity.requestInstallOrDownload(activity, upgrade.getVersion(), upgrade.getAppUrl(),
                    upgrade.getCheckSum());
        } else {
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.no_update);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
