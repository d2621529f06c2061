package com.obbelix.bangbang.collect.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Hands the loaded question image to its collect page; a failed load shows the empty picture.
 */
class TopImageLoadListener extends SimpleImageLoadingListener {

    private final CollectDetailPageFragment fragment;

    TopImageLoadListener(CollectDetailPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        fragment.showBitmap(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        fragment.showBitmap(null);
    }
}
