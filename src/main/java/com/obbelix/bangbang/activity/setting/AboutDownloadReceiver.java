package com.obbelix.bangbang.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelix.bangbang.utils.DownloadHandler;
import com.obbelix.util.ToastUtil;

/**
 * Follows the APK download of AboutActivity: progress goes to the dialog's bar and percent text;
 * when it stops the dialog closes and a finished file is installed.
 */
class AboutDownloadReceiver extends BroadcastReceiver {

    private final AboutActivity activity;

    AboutDownloadReceiver(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the download that this screen started.
        if (activity.downloadPath == null || activity.progressBar == null) {
            return;
        }
        if (DownloadHandler.ACTION_DOWNLOADING.equals(intent.getAction())) {
            int progress = intent.getIntExtra(DownloadHandler.EXTRA_PROGRESS, 0);
            activity.progressBar.setProgress(progress);
            activity.percentText.setText(progress + "%");
        } else if (DownloadHandler.ACTION_STOPED.equals(intent.getAction())) {
            activity.dismissDialog();
            activity.setBackEnabled(true);
            if (intent.getBooleanExtra(DownloadHandler.EXTRA_SUCCESS, false)) {
                activity.installApkFromPath(intent.getStringExtra(DownloadHandler.EXTRA_PATH));
            } else {
                ToastUtil.showToast(context, "下载失败，请稍后再试");
            }
            activity.downloadPath = null;
        }
    }
}
