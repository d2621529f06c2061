/*
 * Lets the user crop the picture named by the "photo_url" extra. It returns the path of a 144x144
 * JPEG thumbnail as "thumb_url" with RESULT_OK. Loading runs in ImageLoadTask, and saving happens
 * from menuListener once confirmed is true. finish deletes tempFilePath whenever it is set.
 */
package com.obbelix.bangbang.activity.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.camera.CropView;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 截屏选取受教育者头像
 */
@SuppressLint("NewApi")
public class CropPictureActivity extends BaseActivity3 {
    CropView cropView;

    Bitmap sourceBitmap;

    /**
     * menuListener does nothing while this is false.
     */
    boolean confirmed = false;

    /**
     * Deleted on every finish when non-null.
     */
    String tempFilePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropView = (CropView) findViewById(R.id.crop_overlay);
        cropView.setCropMode(CropView.CropMode.VERTEX);

        loadImage(getIntent().getStringExtra("photo_url"));
    }

    @Override
    public void menuListener(View v) {
        if (confirmed)
            saveCroppedImage();
    }

    public void saveCroppedImage() {
        // Each failure path shows a message and closes without setting a result.
        if (sourceBitmap == null) {
            //if bitmap was not loaded yet
            ToastUtil.showToast(getApplicationContext(), "图片已经不存在，请重新选择");
            finish();
            return;
        }

        Bitmap cropped = cropView.getResultBitmap();
        if (cropped == null) {
            //if something went wrong with bitmap regions
            ToastUtil.showToast(getApplicationContext(), "图片裁切错误，请重新选择");
            finish();
            return;
        }

        // The crop is scaled to exactly 144x144 whatever its aspect ratio, with filtering off.
        // Then the crop and the source bitmaps are recycled.
        Bitmap result = Bitmap.createScaledBitmap(cropped, 144, 144, false);
        cropped.recycle();
        sourceBitmap.recycle();

        String out = CacheUtils.getThumbPath(getApplicationContext());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result.recycle();
            ToastUtil.showToast(getApplicationContext(), "图片裁切错误，请重新选择");
            finish();
            return;
        }
        // Written at JPEG quality 100 to the thumb path, and that same path is returned to the
        // caller.
        result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        result.recycle();

        Intent intent = new Intent();
        intent.putExtra("thumb_url", out);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void loadImage(String path) {
        new ImageLoadTask(this).execute(path);

    }

    @Override
    public void finish() {
        super.finish();
        if (tempFilePath != null) {
            FileUtils.deleteQuietly(new File(tempFilePath));
        }
    }
}
