package com.obbelix.bangbang.activity.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes ScanTask's result to ImagePublishActivity on the main thread: message 0 carries the
 * loaded picture, message 1 tells that it could not be read, so the user takes another.
 */
class RephotoHandler extends Handler {
    static final int MSG_LOADED = 0;
    static final int MSG_FAILED = 1;

    private final ImagePublishActivity activity;

    RephotoHandler(ImagePublishActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == MSG_LOADED) {
            activity.bitmap = (Bitmap) msg.obj;
            activity.cropView.setImageBitmap(activity.bitmap);
            activity.cropView.setShowCrop(true);
            activity.rotateButton.setClickable(true);
            activity.submitButton.setClickable(true);
            activity.backButton.setClickable(true);
        } else if (msg.what == MSG_FAILED) {
            activity.onCameraFailed();
        }
    }
}
