package com.obbelix.bangbang.activity.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.obbelix.comm.ScreenUtils;
import com.obbelix.util.BitmapUtils;
import com.obbelix.util.ToastUtil;

/**
 * Reads the photo that CropPictureActivity crops (a file path or a content/file uri), scaled to
 * the screen, and puts it under the crop box.
 */
class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final CropPictureActivity activity;

    ImageLoadTask(CropPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        return load(activity.getApplicationContext(), paths[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (activity.isFinishing()) {
            return;
        }
        if (bitmap == null) {
            ToastUtil.showToast(activity.getApplicationContext(), "图片已经不存在，请重新选择");
            activity.finish();
            return;
        }
        activity.sourceBitmap = bitmap;
        activity.cropView.setImageBitmap(bitmap);
        activity.confirmed = true;
    }

    /** The picture at a file path or a content/file uri, scaled to the screen; null if unread. */
    static Bitmap load(Context context, String url) {
        if (url == null) {
            return null;
        }
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        try {
            if (url.startsWith("content://") || url.startsWith("file://")) {
                return BitmapUtils.loadBitmap(context, Uri.parse(url), width, height);
            }
            return BitmapUtils.loadBitmap(context, url, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
