package com.obbelix.bangbang.views;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the result of ImageTouchView's image load on the UI thread: 10001 carries the bitmap,
 * 10003 says the load failed.
 */
class ImageLoadHandler extends Handler {
    private final ImageTouchView view;

    ImageLoadHandler(ImageTouchView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 10001) {
            view.bitmap = (Bitmap) msg.obj;
            view.overlay.setBitmap(view.bitmap);
            view.showImage(true);
        } else if (msg.what == 10003) {
            view.showLoadFailed();
        }
    }
}
