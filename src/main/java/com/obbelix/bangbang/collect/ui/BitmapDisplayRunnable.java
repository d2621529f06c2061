package com.obbelix.bangbang.collect.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the question image at the top of a collect page, as tall as it is at screen width but
 * at most half the screen.
 */
class BitmapDisplayRunnable implements Runnable {

    private final CollectDetailPageFragment fragment;
    private final Bitmap bitmap;

    BitmapDisplayRunnable(CollectDetailPageFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.imageOverlay == null) {
            return;
        }
        ViewGroup.LayoutParams params = fragment.imageOverlay.getLayoutParams();
        params.height = fragment.computeImageHeight(bitmap);
        fragment.imageOverlay.setLayoutParams(params);
        fragment.imageOverlay.setVisibility(View.VISIBLE);
        fragment.imageOverlay.setBgBmp(bitmap);
    }
}
