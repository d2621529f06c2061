package com.obbelix.bangbang.activity.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obbelix.comm.ScreenUtils;
import com.obbelix.util.BitmapUtils;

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
                Bitmap bitmap = load(activity.getApplicationContext(),
                        urls.length > 0 ? urls[0] : null);
                if (bitmap != null) {
                    activity.handler.obtainMessage(RephotoHandler.MSG_LOADED, bitmap).sendToTarget();
                } else {
                    activity.handler.sendEmptyMessage(RephotoHandler.MSG_FAILED);
                }
            }
        }, "ScanTask").start();
    }

    /** The picture at a file path or a content/file uri, scaled to the screen; null if unread. */
    static Bitmap load(Context context, String url) {
        if (url == null) {
            return null;
        }
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        try {
            if (url.startsWith("content://") || url.startsWith("file://")) {
                return BitmapUtils.loadBitmap(context, Uri.parse(url), width, height);
            }
            return BitmapUtils.loadBitmap(context, url, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
