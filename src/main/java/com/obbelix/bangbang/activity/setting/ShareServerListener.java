/*
 * Turns the share server's download and error events into toasts on WifiShareActivity.
 */
package com.obbelix.bangbang.activity.setting;

import com.obbelix.bangbang.common.ShareServer;
import com.obbelix.util.ToastUtil;

import java.io.IOException;

/**
 * Tells the user of WifiShareActivity when a classmate starts downloading, or that sharing failed.
 */
class ShareServerListener implements ShareServer.ServerListener {

    private final WifiShareActivity activity;

    ShareServerListener(WifiShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownload(final String clientAddress) {
        // The client's address is shown exactly as received, inside the parentheses.
        toast("同学(" + clientAddress + ")开始下载了");
    }

    @Override
    public void onError(IOException e) {
        toast("分享服务出错了，请重新打开");
    }

    /**
     * Both events pass through runOnUiThread, so the toast is shown on the main thread whichever
     * thread reports the event.
     */
    private void toast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity.getApplicationContext(), text);
            }
        });
    }
}
