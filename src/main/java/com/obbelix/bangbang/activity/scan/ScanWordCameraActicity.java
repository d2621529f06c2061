/*
 * Runs the camera preview for word scanning and reads text out of the framed box with native
 * recognition models. LoadModelTask copies the model files out of the assets on a background
 * thread and sets modelLoaded once the native init succeeds; frames that arrive earlier are not
 * recognized. After that, every sixteenth NV21 preview frame is cropped to the cover box, rotated,
 * turned into packed bytes and passed to JNIScanWordCam.recognizeImage. The text is kept in
 * scanResult, and a ResultViewUpdater is posted to the UI thread on every frame. onScanStarted and
 * onScanResumed toggle scanPaused, and onDestroy frees the native models only when they loaded.
 */
package com.obbelix.bangbang.activity.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.common.JNIScanWordCam;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.views.CameraView;
import com.obbelix.bangbang.views.ScanWordCoverView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ScanWordCameraActicity extends BaseActivity implements CameraView.CameraCallback {

    /**
     * While true, preview frames are still counted but none is recognized; onScanStarted sets it
     * and onScanResumed clears it.
     */
    boolean scanPaused = false;
    String pendingPath;
    CameraView cameraView;

    private ScanWordCoverView coverView;
    private ImageView backIcon;
    public TextView resultView;
    public TextView preResultView;
    public TextView noResultView;
    private int boxTop, boxLeft, boxWidth, boxHeight;
    private int lastTop, lastLeft, lastWidth = 10, lastHeight;
    private float previewWidth, previewHeight;
    /**
     * Cycles 0 to 15 across preview frames; a frame is recognized only when it is back at 0.
     */
    private int frameCounter = 0;
    /**
     * Last recognized text of at least two characters, reused when a newer frame yields less.
     */
    private String lastResult;
    public String scanResult;

    private LoadModelTask loadTask;
    /**
     * Crop rectangle, in preview pixels, of the most recently recognized frame.
     */
    Rect lastRect = null;

    /**
     * Written on the AsyncTask worker thread and read on the preview callbacks; true only after
     * initModels returned without throwing.
     */
    private boolean modelLoaded = false;

    /**
     * Native code needs a file path, so assets/scan/<assetName> is copied into the external cache
     * dir. An existing file is returned as is, without comparing contents. On IOException any
     * partial file is deleted and the path is still returned, so the file may be missing.
     */
    public static final String copyAssetToCache(Activity context, String assetName) {
        File f = new File(context.getExternalCacheDir(), assetName);
        if (!f.exists()) {
            try {
                InputStream is = context.getAssets().open("scan/" + assetName);
                OutputStream os = new FileOutputStream(f);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                // read returns -1 at end of stream, so the loop writes whole or partial 1024-byte
                // chunks until then.
                int len = is.read(buf);
                while (len != -1) {
                    os.write(buf, 0, len);
                    len = is.read(buf);
                }
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                f.delete();
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Packs the pixels row by row, three bytes per pixel, with alpha dropped and the low byte
     * first: 0xFF112233 becomes 0x33, 0x22, 0x11, so the output order is blue, green, red. The
     * array holds 3 * width * height bytes.
     */
    public static byte[] bitmapToRgb(Bitmap bitmap) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        byte[] rgb = new byte[3 * argb.length];
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            rgb[i * 3 + 0] = (byte) ((color >> 0) & 0xFF);
            rgb[i * 3 + 1] = (byte) ((color >> 8) & 0xFF);
            rgb[i * 3 + 2] = (byte) ((color >> 16) & 0xFF);
        }
        return rgb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_word_camera);

        ScanWordCameraActicity.this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraView = (CameraView) findViewById(R.id.preview);
        cameraView.setCameraCallback(this);

        coverView = (ScanWordCoverView) findViewById(R.id.box);

        resultView = (TextView) findViewById(R.id.result);
        preResultView = (TextView) findViewById(R.id.pre_result);
        noResultView = (TextView) findViewById(R.id.no_result);
        backIcon = (ImageView) findViewById(R.id.scan_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A touch anywhere on the parent view moves the focus area to the touch point and starts
        // autofocus with a no-op callback; returning true consumes the event.
        findViewById(R.id.parent)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                            }
                        };
                        cameraView.setFocusArea((int) event.getX(),
                                (int) event.getY(), callback);
                        cameraView.getCamera().autoFocus(callback);
                        return true;
                    }
                });

        // Model loading runs off the UI thread because it copies several asset files and
        // initializes the native models.
        this.loadTask = new LoadModelTask();
        this.loadTask.execute(new Void[]{});

        //Statistic.
        StatisticsUtil.logEvent(getApplicationContext(), "100281", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // compareTo(...) == 0 tests for RUNNING only; a task still PENDING or FINISHED is left
        // alone.
        if (this.loadTask.getStatus().compareTo(AsyncTask.Status.RUNNING) == 0) {
            this.loadTask.cancel(true);
            // Clearing the flag skips JNIScanWordCam.destroy below when loading was cut short.
            modelLoaded = false;
        }

        if (modelLoaded) {
            JNIScanWordCam.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.pauseCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.resumeCamera();
        }
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
    }

    /**
     * With frameCounter at 0, the 1st to 15th calls bring it to 1..15 and the 16th call pushes it
     * to 16, which resets it to 0, so frames 16, 32, 48 and so on are the ones recognized.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.modelLoaded) {
            // only one frame in sixteen is recognized
            frameCounter++;
            if (frameCounter > 15) {
                frameCounter = 0;
            }

            if (!scanPaused && frameCounter == 0) {
                Camera.Size size = camera.getParameters().getPreviewSize();

                int fmt = camera.getParameters().getPreviewFormat();
                // Only NV21 preview data is handled, because YuvImage is built as NV21 below; any
                // other format skips recognition.
                if (fmt == ImageFormat.NV21) {
                    // the preview is rotated, so the box's x and y are swapped
                    RectF rectBox = coverView.getBox();
                    float t = rectBox.left;
                    rectBox.left = rectBox.top;
                    rectBox.top = t;
                    t = rectBox.right;
                    rectBox.right = rectBox.bottom;
                    rectBox.bottom = t;

                    // The swapped box holds fractions of the view and is scaled by the preview
                    // size. With a 1280x720 preview and a box of left 0.2, top 0.1, right 0.8,
                    // bottom 0.9, the rect is (256, 72, 1024, 648).
                    Rect rect = (lastRect = new Rect((int) (rectBox.left * size.width),
                            (int) (rectBox.top * size.height),
                            (int) (rectBox.right * size.width),
                            (int) (rectBox.bottom * size.height)));
                    YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21,
                            size.width, size.height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The crop is done by compressing only that rect to JPEG at quality 80 and
                    // decoding it back into a Bitmap.
                    yuvimage.compressToJpeg(rect, 80, baos);
                    byte[] srcData = baos.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(srcData, 0,
                            srcData.length);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // Integer division already truncates, so the size is rounded down to a
                    // multiple of 4; for example 770 becomes 768. After the 90-degree rotation,
                    // the width and height of the new bitmap are these two values swapped.
                    int w = (int) (Math.floor(bitmap.getWidth() / 4) * 4);
                    int h = (int) (Math.floor(bitmap.getHeight() / 4) * 4);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);

                    float originalWidth = size.width;
                    float originalHeight = size.height;

                    previewWidth = originalWidth;
                    previewHeight = originalHeight;

                    String res = JNIScanWordCam.recognizeImage(bitmapToRgb(rotatedBitmap), rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
                    // Both bitmaps are recycled only after bitmapToRgb has copied their pixels
                    // into the byte array passed to the native call.
                    bitmap.recycle();
                    rotatedBitmap.recycle();

                    if (res.length() > 0) {
                        scanResult = res;
                    } else {
                        scanResult = "";
                    }

                    lastWidth = boxWidth;
                    lastHeight = boxHeight;
                    lastLeft = boxLeft;
                    lastTop = boxTop;

                    // A result shorter than two characters is replaced by lastResult: a frame
                    // giving "ab" followed by one giving "" keeps "ab". Before the first such
                    // result, lastResult is null, so scanResult can be null.
                    if (scanResult.length() < 2) {
                        scanResult = lastResult;
                    } else {
                        lastResult = scanResult;
                    }
                }
            }
        }

        // Runs on every preview frame, recognized or not, so the result view and the cover box are
        // refreshed even while scanning is paused.
        resultView.post(new ResultViewUpdater(this));
        coverView.invalidate();
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onScanStarted() {
        scanPaused = true;
    }

    @Override
    public void onScanResumed(boolean resetResult) {
        // Re-enables recognition from the next counted frame and shows the result view scrolled
        // back to the top.
        scanPaused = false;
        resultView.setVisibility(View.VISIBLE);
        resultView.scrollTo(0, 0);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The camera is released after super.finish(), so the back icon, onCloseRequested and the
     * default back handling all free it.
     */
    @Override
    public void finish() {
        super.finish();
        if (cameraView != null) {
            cameraView.releaseCamera();
        }
    }

    /**
     * Copies seven asset files into the cache and passes their paths to initModels in a fixed
     * positional order. modelLoaded becomes true only if that call returns without throwing; on an
     * exception it stays false.
     */
    private class LoadModelTask extends AsyncTask<Void, Void, Void> {

        protected Void loadModels(Void... params) {
            String sCNNModelFilename = copyAssetToCache(ScanWordCameraActicity.this, "zhanlian_bp_97.97%.dat");
            String sDictWordsFilename = copyAssetToCache(ScanWordCameraActicity.this, "words.txt");
            String sDictWordsFilename1 = copyAssetToCache(ScanWordCameraActicity.this, "words_dict");
            String sGNNModelFilename = copyAssetToCache(ScanWordCameraActicity.this, "zhanlian_bp_.dat");
            String sGNNModelHashCodeFilename = copyAssetToCache(ScanWordCameraActicity.this, "hash_char_code_0707.bin");
            String sGNNDirUtf8Filename = copyAssetToCache(ScanWordCameraActicity.this, "Dir_utf8.txt");
            String sDictPhraseFilename = copyAssetToCache(ScanWordCameraActicity.this, "words_phrase.txt");

            try {
                JNIScanWordCam.initModels(sCNNModelFilename, sDictWordsFilename, sDictWordsFilename1, sGNNModelFilename, sGNNModelHashCodeFilename, sGNNDirUtf8Filename, sDictPhraseFilename);
                modelLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            return loadModels(objects);
        }
    }


}
