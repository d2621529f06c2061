package com.obbelix.bangbang.activity.camera;

/**
 * Shows ImagePublishRotateActivity's crop box over a newly loaded picture and lets the user use
 * its buttons.
 */
class ShowCropRunnable implements Runnable {
    private final ImagePublishRotateActivity activity;

    ShowCropRunnable(ImagePublishRotateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.bitmap == null) {
            return;
        }
        activity.cropView.setShowCrop(true);
        activity.rotateButton.setClickable(true);
        activity.submitButton.setClickable(true);
        activity.backButton.setClickable(true);
    }
}
