package com.obbelix.bangbang.share;

import android.os.Bundle;

/**
 * Posts QQShareActivity's share to Qzone, unless the screen has gone by then.
 */
class QzoneShareTask implements Runnable {

    private final QQShareActivity activity;
    private final Bundle params;

    QzoneShareTask(QQShareActivity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        if (activity.tencent != null && !activity.isFinishing()) {
            activity.tencent.shareToQzone(activity, params, activity.uiListener);
        }
    }
}
