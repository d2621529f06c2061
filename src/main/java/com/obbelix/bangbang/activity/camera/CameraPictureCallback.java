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
 * Saves the picture that CameraActivity took and opens it in ImagePublishActivity for cropping.
 */
class CameraPictureCallback implements Camera.PictureCallback {
    private final CameraActivity activity;

    CameraPictureCallback(CameraActivity activity) {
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
