/*
 * Fragment that loads one image, shows it in a crop view and returns the cropped JPEG's file path
 * to its caller. onCreateView finds the crop view; onActivityCreated configures it, reads the
 * source path from the arguments and, when BitmapUtil reports a nonzero angle, first saves a
 * rotated copy to the media store. CropPicTask then decodes the image off the UI thread and posts
 * SetImageRunnable to show it with a centred square crop box. Tapping the menu button calls
 * cropAndSave, which only runs once the bitmap has loaded. It compresses the crop under a size
 * limit into private storage, sets the path as the fragment result and finishes the activity.
 * bitmap and bitmapLoaded are the state the task hands to the save step.
 */
package com.obbelix.bangbang.comm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.app.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.views.CommCropView;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.apache.commons.io.FileUtils;

/**
 * 裁剪截图公用类<br/>
 */
@SuppressLint("NewApi")
public class CommCropPictureFragment extends BaseTitleBarFragment {
    /**
     * Assigned in onCreateView, so that must run before onActivityCreated and CropPicTask touch
     * it.
     */
    private CommCropView cropView;

    /**
     * 传入参数：裁剪图片文件物理地址
     */
    public static final String EXTRA_PHOTO_URL = "photo_url";

    /**
     * 返回参数：裁剪后的图片文件物理地址，保存到私有存储
     */
    public static final String EXTRA_THUMB_URL = "thumb_url";

    /**
     * Set by CropPicTask.onPostExecute on the UI thread and recycled once the crop has been saved.
     */
    private Bitmap bitmap;
    /**
     * Becomes true only after a successful load; menuListener ignores taps until then.
     */
    private boolean bitmapLoaded = false;

    /**
     * Runs on the UI thread through View.post, applying the initial crop box and then the image to
     * the view.
     */
    static class SetImageRunnable implements Runnable {

        CommCropView cropView;
        Bitmap bitmap;

        SetImageRunnable(CommCropView cropView, Bitmap bitmap) {
            this.cropView = cropView;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // s is 80% of the shorter side. For a 1000x800 bitmap: s = 640, wScale = 0.64, hScale
            // = 0.8, left = 0.18, top = 0.1: a centred square box.
            float s = bitmap.getWidth() < bitmap.getHeight() ? bitmap
                    .getWidth() * 0.8f : bitmap.getHeight() * 0.8f;
            float wScale = s / bitmap.getWidth();
            float hScale = s / bitmap.getHeight();

            float left = (1 - wScale) / 2;
            float top = (1 - hScale) / 2;
            // The box edges are fractions of the bitmap's width and height, each between 0 and 1,
            // not pixels.
            RectF cropRect = new RectF(left, top, left + wScale, top + hScale);

            Log.d("kkkkkkkk", "wScale --> " + wScale + " hScale --> " + hScale);
            cropView.setInitCropRect(cropRect);
            cropView.setImageBitmap(bitmap);
        }

    }

    // 待裁剪图片异步加载
    static class CropPicTask extends MultiThreadAsyncTask<String, Void, Bitmap> {

        /**
         * A soft reference lets the fragment be collected while decoding runs, so every callback
         * checks get() for null.
         */
        SoftReference<CommCropPictureFragment> fragmentRef;

        CropPicTask(CommCropPictureFragment fragment) {
            fragmentRef = new SoftReference<>(
                    fragment);
        }

        @Override
        protected void onPreExecute() {
            Log.d("kkkkkkkk", "CommCropPictureFragment onPreExecute");
            CommCropPictureFragment fragment = fragmentRef
                    .get();
            // The loading dialog is shown only if the page has not already been destroyed, and it
            // cannot be dismissed by an outside tap.
            if (fragment != null && !fragment.isPageDestroyed()) {
                fragment.showLoadingDialog();
                fragment.setLoadingDialogCanceledOutside(false);
            }
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                Log.d("kkkkkkkk", "CommCropPictureFragment doInBackground");
                // A missing URL returns null, which onPostExecute turns into an error toast and a
                // pop back.
                if ((urls == null) || (urls[0] == null)) {
                    return null;
                }
                CommCropPictureFragment fragment = fragmentRef
                        .get();
                if (fragment == null) {
                    return null;
                }

                String url = urls[0];

                Bitmap ret = null;
                // A fragment no longer attached to an activity also yields null, taking the same
                // error path as a failed decode.
                if (fragment.getActivity() != null) {
                    if (!url.contains("content://") && !url.contains("file://")) {
                        ret = BitmapUtil.getBmpFromFileSafely(url,
                                ScreenUtils.getScreenWidth(fragment
                                        .getApplicationContext()),
                                ScreenUtils.getScreenHeight(fragment
                                        .getApplicationContext()));
                    } else {
                        Uri uri = Uri.parse(urls[0]);
                        ret = BitmapUtil.getBmpFromUriSafely(
                                uri,
                                ScreenUtils.getScreenWidth(fragment
                                        .getApplicationContext()),
                                ScreenUtils.getScreenHeight(fragment
                                        .getApplicationContext()));
                    }
                }
                return ret;
            } catch (OutOfMemoryError e) {
                BBLog.w("obbelix", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("kkkkkkkk", "CommCropPictureFragment onPostExecute");

            CommCropPictureFragment fragment = fragmentRef
                    .get();
            if (fragment == null) {
                return;
            }

            // The dialog is dismissed before branching so it never stays up after either outcome.
            fragment.cancelLoadingDialog();
            if (bitmap == null) {
                APPUtil.showToast(fragment
                        .getString(R.string.comm_error_invalid_image_path));
                fragment.popToBack();
            } else {
                fragment.bitmap = bitmap;
                fragment.cropView.post(new SetImageRunnable(fragment.cropView,
                        fragment.bitmap));
                // Setting the flag after the post means a tap can arrive before the runnable has
                // placed the image in the view.
                fragment.bitmapLoaded = true;
            }
        }
    }

    /**
     * 裁剪截图，输出为JPG图片
     */
    private void cropAndSave() {
        if (bitmap == null) {
            APPUtil.showToast("图片已经不存在，请重新选择");
            popToBack();
            return;
        }

        // If the view cannot produce a cropped bitmap, the user is sent back to choose again.
        Bitmap cropBitmap = cropView.getResultBitmap();
        if (cropBitmap == null) {
            APPUtil.showToast("图片裁切错误，请重新选择");
            popToBack();
            return;
        }

        // 裁剪图片输出，路径为私有路径
        File path = CacheStoreUtil.getCropPicPath(getApplicationContext());
        // When no output path is available nothing is written and the page stays open.
        if (path != null) {
            // 处理后文件大小上限：50k乘以屏幕密度
            int size_50k =
                    (int) (50 * 1024 * ScreenUtils.getScreenDensity(getApplicationContext()));
            try {
                // On a write failure the method returns before recycling, so the page and source
                // bitmap stay usable for another try.
                compressToFile(cropBitmap, path, size_50k);
            } catch (IOException e) {
                BBLog.w("obbelix", e);
                APPUtil.showToast("图片处理失败，请重新提交");
                return;
            }

            // The source is recycled only after the cropped result has been written, since the
            // view was given this bitmap and still draws it while the page stays open.
            bitmap.recycle();

            Intent intent = new Intent();
            intent.putExtra(EXTRA_THUMB_URL, path.getAbsolutePath());
            // The caller reads the absolute path of the saved JPEG under EXTRA_THUMB_URL with
            // RESULT_OK.
            setFragmentResult(Activity.RESULT_OK, intent);
            finishActivity();
        }
    }

    private void compressToFile(Bitmap sourceBitmap, File file, int sizeLimit)
        throws IOException {
        // Encodes at quality 100, then lowers quality by 10 per pass until the bytes fit under
        // sizeLimit. Each pass re-encodes the source bitmap, so losses do not compound. For
        // example, with a 100 KB limit, 180 KB at 100 and 95 KB at 90, the quality-90 bytes are
        // written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        while (baos.toByteArray().length > sizeLimit) {

            baos.reset();
            options -= 10;
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        }
        BBLog.e("temp", "options=" + options);
        // Any existing file at this path is overwritten with the final encoded bytes.
        FileOutputStream fos = new FileOutputStream(file);
        byte[] bites = baos.toByteArray();
        fos.write(bites);
        fos.flush();
        fos.close();
    }

    /**
     * Deleted in onDestroy when non-null.
     */
    private String tempPath = null;

    /**
     * 按图片角度旋转后存入相册，返回新的路径
     */
    private String rotateImageFile(String filePath) {
        int angle = BitmapUtil.getBitmapAngle(filePath);
        try {
            Bitmap bitmap =
                    rotaingImageView(angle, MediaStore.Images.Media.getBitmap(
                            getActivity().getContentResolver(),
                            Uri.parse("file://" + filePath)));

            String inserted =
                    MediaStore.Images.Media.insertImage(getActivity()
                            .getContentResolver(), bitmap, null, null);
            if (inserted != null) {
                filePath = inserted.replace("file://", "");
            }
        } catch (FileNotFoundException e) {
            Log.w("obbelix", e);
        } catch (IOException e) {
            Log.w("obbelix", e);
        }
        return filePath;
    }

    // 旋转图片
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Positive angles rotate clockwise in degrees; for 90 or 270 the new bitmap's width and
        // height are swapped relative to the source.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 开始裁剪图片
     */
    protected void startCrop(String imagePath) {
        // The decoded bitmap comes back in CropPicTask.onPostExecute, which fills bitmap and
        // bitmapLoaded.
        new CropPicTask(this).executeMultiThread(imagePath);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void menuListener(View v) {
        // Guards against cropping before the image is in place, since cropAndSave needs both the
        // source and the view's result bitmap.
        if (bitmapLoaded) {
            cropAndSave();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cropView.setIsFromAlbum(true);
        cropView.setIsCropAvatar(true);
        cropView.setCropMode(CommCropView.CropMode.VERTEX);

        Bundle bundle = getArguments();
        // 传入的单个参数：photo_url
        if (bundle != null) {
            String filePath = bundle.getString(EXTRA_PHOTO_URL);
            if (StringUtil.isEmpty(filePath)) {
                APPUtil.showToast(getString(R.string.error_invalid_image_null));
                popToBack();
            } else {
                // Only a nonzero angle triggers the media-store copy; an upright image is cropped
                // from its original path.
                int angle = BitmapUtil.getBitmapAngle(filePath);

                if (angle != 0) {
                    filePath = rotateImageFile(filePath);
                }

                startCrop(filePath);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // cropView must be found here, before onActivityCreated configures it and starts loading.
        rootView = inflater.inflate(R.layout.comm_crop_layout, null);
        initTitleBar();
        obbelixTitleBarView.setMenuIcon(R.mipmap.comm_pegion_btn);
        cropView = (CommCropView) rootView.findViewById(R.id.comm_crop_overlay); //覆盖层
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary file, if any, when the fragment is destroyed.
        if (tempPath != null) {
            FileUtils.deleteQuietly(new File(tempPath));
        }
    }
}
