package com.obbelix.bangbang.activity.camera;

import android.graphics.Bitmap;


/**
 * Reads ImagePublishActivity's picture (a file path or a content/file uri) off the main thread,
 * scaled to the screen, and hands it to the activity's handler.
 */
class ScanTask {
    private final ImagePublishActivity activity;

    ScanTask(ImagePublishActivity activity) {
        this.activity = activity;
    }

    void start(final String... urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoadTask.load(activity.getApplicationContext(),
                        urls.length > 0 ? urls[0] : null);
                if (bitmap != null) {
                    activity.handler.obtainMessage(RephotoHandler.MSG_LOADED, bitmap).sendToTarget();
                } else {
                    activity.handler.sendEmptyMessage(RephotoHandler.MSG_FAILED);
                }
            }
        }, "ScanTask").start();
    }
}
