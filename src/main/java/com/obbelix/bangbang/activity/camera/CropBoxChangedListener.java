package com.obbelix.bangbang.activity.camera;

import android.graphics.RectF;
import android.view.View;

import com.obbelix.bangbang.camera.CropView;

/**
 * When the user has moved ImagePublishActivity's crop box, the guide goes away and the crop can be
 * submitted.
 */
class CropBoxChangedListener implements CropView.OnCropBoxChangedListener {
    private final ImagePublishActivity activity;

    CropBoxChangedListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCropBoxChanged(RectF box) {
        if (activity.guideView != null && activity.guideView.getVisibility() == View.VISIBLE) {
            activity.hideGuide();
        }
        activity.submitButton.setClickable(box != null && !box.isEmpty());
    }
}
