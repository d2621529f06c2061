package com.obbelix.bangbang.activity.camera;

import android.graphics.Bitmap;

import com.obbelix.bangbang.common.ImageProcessTask;

/**
 * Hands the checked crop back to ImagePublishActivity, which uploads it or asks for a new photo.
 */
class ProcessResultCallback implements ImageProcessTask.Callback {
    private final ImagePublishActivity activity;
    private final Bitmap bitmap;

    ProcessResultCallback(ImagePublishActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onProcessed(ImageProcessTask.Result result) {
        if (!activity.isFinishing()) {
            activity.handleResult(bitmap, result);
        }
    }
}
