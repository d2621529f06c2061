package com.obbelix.bangbang.activity.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.obbelix.bangbang.views.CameraView;

/**
 * Checks off the main thread that the device has a camera, then starts the camera page's preview
 * or tells the page that there is none.
 */
class RotateCameraStartTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final CameraView cameraView;
    private final CameraView.CameraCallback callback;

    RotateCameraStartTask(CameraRotateActivity activity) {
        this(activity, activity.cameraView, activity);
    }

    RotateCameraStartTask(Activity activity, CameraView cameraView, CameraView.CameraCallback callback) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return Camera.getNumberOfCameras() > 0;
    }

    @Override
    protected void onPostExecute(Boolean available) {
        if (activity.isFinishing()) {
            return;
        }
        if (available) {
            cameraView.startPreview();
        } else {
            callback.onCameraUnavailable();
        }
    }
}
