package com.obbelix.bangbang.comp.views.danmu;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbelix.bangbang.common.imageloader.ImageLoadListener;

/**
 * Keeps each danmu avatar that comes in, cut round, in DanMuView's cache under its url, and
 * redraws the view; pendingKeys holds the urls still on their way.
 */
class DanMuImageCallback extends SimpleImageLoadingListener implements ImageLoadListener {
    private final DanMuView view;

    DanMuImageCallback(DanMuView view) {
        this.view = view;
    }

    @Override
    public void onLoadingStarted(String imageUri, View v) {
        view.pendingKeys.add(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
        view.pendingKeys.remove(imageUri);
        if (loadedImage != null) {
            view.bitmapCache.put(imageUri, DanMuView.clipBitmap(view, loadedImage));
            view.invalidate();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
        view.pendingKeys.remove(imageUri);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View v) {
        view.pendingKeys.remove(imageUri);
    }
}
