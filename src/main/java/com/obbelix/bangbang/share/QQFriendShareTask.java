package com.obbelix.bangbang.share;

import android.os.Bundle;

/**
 * Sends QQShareActivity's share to a QQ friend, unless the screen has gone by then.
 */
class QQFriendShareTask implements Runnable {

    private final QQShareActivity activity;
    private final Bundle params;

    QQFriendShareTask(QQShareActivity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        if (activity.tencent != null && !activity.isFinishing()) {
            activity.tencent.shareToQQ(activity, params, activity.uiListener);
        }
    }
}
