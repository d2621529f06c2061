/*
 * Handles the "upload anyway" choice: it dismisses the dialog, then passes the crop and check
 * result kept from when the dialog was built to the activity's uploadResult.
 */
package com.obbelix.bangbang.activity.camera;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.obbelix.bangbang.common.ImageProcessTask;

/**
 * "Upload anyway" in ImagePublishActivity's blurred-picture dialog.
 */
class RephotoNegativeListener implements DialogInterface.OnClickListener {
    /**
     * The result stays with the listener so that the upload can use the quality and scale that the
     * check chose.
     */
    private final ImagePublishActivity activity;
    private final Bitmap bitmap;
    private final ImageProcessTask.Result result;

    RephotoNegativeListener(ImagePublishActivity activity, Bitmap bitmap,
            ImageProcessTask.Result result) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.uploadResult(bitmap, result);
    }
}
