/*
 * Handles CameraActivity's shutter result: writes the picture bytes to a file through
 * RotatePictureCallback.save, then opens that path in ImagePublishActivity, with the activity's
 * fid and live order id when set, and closes the camera.
 */
package com.obbelix.bangbang.activity.camera;

import android.content.Intent;
import android.hardware.Camera;

/**
 * Saves the picture that CameraActivity took and opens it in ImagePublishActivity for cropping.
 */
class CameraPictureCallback implements Camera.PictureCallback {
    private final CameraActivity activity;

    CameraPictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String path = RotatePictureCallback.save(activity, activity.cameraView, data);
        // A null path means the save failed, and the camera screen then stays open.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(activity, ImagePublishActivity.class);
        intent.putExtra("pic_url", path);
        intent.putExtra("pic_type", 1);
        if (activity.fid != null) {
            intent.putExtra("fid", activity.fid);
        }
        if (activity.liveOrderId != null) {
            intent.putExtra("live_order_id", activity.liveOrderId);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
