package com.obbelix.bangbang.activity.camera;

import android.content.Intent;
import android.hardware.Camera;

/**
 * Saves the picture that CameraRotateActivity took and opens it in ImagePublishRotateActivity,
 * with the angle the phone was turned by.
 */
class RotatePictureCallback implements Camera.PictureCallback {
    private final CameraRotateActivity activity;

    RotatePictureCallback(CameraRotateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String path = CameraPictureCallback.save(activity, activity.cameraView, data);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(activity, ImagePublishRotateActivity.class);
        intent.putExtra("pic_url", path);
        intent.putExtra("take_carema_from", activity.cameraSource);
        intent.putExtra("picture_rotate_degree", activity.orientation);
        activity.startActivity(intent);
        activity.finish();
    }
}
