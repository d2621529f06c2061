/*
 * Matches each upload broadcast to this page by comparing the task id extra with the activity's
 * requestToken. Either success action closes the page with RESULT_OK. The failure action shows a
 * toast and enables submit again. Both outcomes clear the token, so a later duplicate broadcast is
 * dropped.
 */
package com.obbelix.bangbang.activity.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.util.ToastUtil;

/**
 * Follows the upload that ImagePublishRotateActivity started (its task id is the request token):
 * on success the page closes, on failure the user may submit again.
 */
class UploadReceiver extends BroadcastReceiver {
    private final ImagePublishRotateActivity activity;

    UploadReceiver(ImagePublishRotateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String taskId = intent.getStringExtra(UploadImageTask.UPLOAD_TASK_ID);
        // With no token pending, or an id that differs or is missing, the broadcast is ignored.
        if (activity.requestToken == null || !activity.requestToken.equals(taskId)) {
            return;
        }
        String action = intent.getAction();
        // Any other action with a matching id leaves the token and page unchanged.
        if ("com.obbelix.bangbang.broadcast.fav_upload_success".equals(action)
                || "com.obbelix.bangbang.broadcast.social_upload_success".equals(action)) {
            activity.requestToken = null;
            activity.hideLoading();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if ("com.obbelix.bangbang.broadcast.fav_or_social_upload_faile".equals(action)) {
            activity.requestToken = null;
            activity.hideLoading();
            ToastUtil.showToast(activity, "上传失败，请稍后再试");
            activity.submitButton.setEnabled(true);
        }
    }
}
