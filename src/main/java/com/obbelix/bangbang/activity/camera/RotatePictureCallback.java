package com.obbelix.bangbang.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.views.CameraView;
import com.obbelix.util.ToastUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Saves the picture that CameraRotateActivity took and opens it in ImagePublishRotateActivity,
 * with the angle the phone was turned by.
 */
class RotatePictureCallback implements Camera.PictureCallback {
    private final CameraRotateActivity activity;

    RotatePictureCallback(CameraRotateActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the JPEG to a new camera file; on failure tells the user, restarts the preview and
     * returns null.
     */
    static String save(Activity activity, CameraView cameraView, byte[] data) {
        String path = CacheUtils.getCameraTempFilePath(activity.getApplicationContext());
        try {
            if (data == null || path == null) {
                throw new IOException("no picture");
            }
            FileUtils.writeByteArrayToFile(new File(path), data);
            return path;
        } catch (IOException e) {
            ToastUtil.showToast(activity, activity.getString(R.string.take_photo_fail));
            cameraView.startPreview();
            return null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String path = save(activity, activity.cameraView, data);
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
