package com.obbelix.bangbang.views;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Hands a remote image that ImageTouchView asked for to its handler: message 10001 with the
 * bitmap, or 10003 when the load failed.
 */
class ImageLoadCallback implements ImageLoader.ImageListener {
    private final ImageTouchView view;

    ImageLoadCallback(ImageTouchView view, String url) {
        this.view = view;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // An immediate answer without a bitmap only says that the load has started.
        if (bitmap != null) {
            view.handler.obtainMessage(10001, bitmap).sendToTarget();
        } else if (!isImmediate) {
            view.handler.sendEmptyMessage(10003);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        view.handler.sendEmptyMessage(10003);
    }
}
