package com.obbelix.bangbang.activity.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obbelix.bangbang.R;
import com.obbelix.util.ToastUtil;

/**
 * Reads the picture that ImagePublishRotateActivity is to crop and submit, off the main thread,
 * and puts it under the crop box; a picture that can't be read sends the user back to the camera.
 */
class ImageUploadTask extends AsyncTask<String, Void, Bitmap> {
    private final ImagePublishRotateActivity activity;

    ImageUploadTask(ImagePublishRotateActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        return ImageLoadTask.load(activity.getApplicationContext(), paths[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (activity.isFinishing()) {
            return;
        }
        if (bitmap == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.error_invalid_image_null));
            activity.returnToCamera(false);
            return;
        }
        activity.bitmap = bitmap;
        activity.cropView.setImageBitmap(bitmap);
        activity.cropView.setShowCrop(true);
        new ShowCropRunnable(activity).run();
    }
}
