/*
 * Runs in three steps. onPreExecute shows loading. doInBackground compresses the first bitmap to
 * the thumb path at the result's jpegQuality and scaleRate. onPostExecute hides loading, then
 * either hands the path to saveAndNavigate or lets the user submit again.
 */
package com.obbelix.bangbang.activity.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.ImageCompressor;
import com.obbelix.bangbang.common.ImageProcessTask;
import com.obbelix.util.ToastUtil;

import java.io.File;

/**
 * Writes the crop as a JPEG with the quality and scale that the check chose, then lets
 * ImagePublishActivity queue its upload and open the search.
 */
class UploadResultTask extends AsyncTask<Bitmap, Void, String> {
    private final ImagePublishActivity activity;
    private final ImageProcessTask.Result result;

    UploadResultTask(ImagePublishActivity activity, ImageProcessTask.Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading(true);
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        String path = CacheUtils.getThumbPath(activity.getApplicationContext());
        // A missing cache path or bitmap returns null, which onPostExecute treats as a failure.
        if (path == null || bitmaps[0] == null) {
            return null;
        }
        int status = ImageCompressor.compressBitmap(bitmaps[0], new File(path),
                result.jpegQuality, result.scaleRate);
        // Only a status of 0 yields the path; any other status means failure.
        return status == 0 ? path : null;
    }

    @Override
    protected void onPostExecute(String path) {
        // Loading is hidden before the finishing check, so it also goes away when the page is
        // closing.
        activity.showLoading(false);
        if (activity.isFinishing()) {
            return;
        }
        if (path == null) {
            ToastUtil.showToast(activity, "处理图片出错了，请再尝试一次呗");
            // Clearing uploading and making submit clickable lets the user retry.
            activity.uploading = false;
            activity.submitButton.setClickable(true);
            return;
        }
        activity.saveAndNavigate(path, result);
    }
}
