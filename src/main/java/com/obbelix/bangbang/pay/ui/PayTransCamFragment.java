/*
 * Runs a camera preview screen that feeds cropped frames to a native JNITransCam call and returns
 * its string result once that result repeats. Every second preview frame, while the camera is not
 * moving, is cropped to the box taken from CoverView, rotated 90 degrees, converted to 3 bytes per
 * pixel and passed in on an AsyncTask, with at most one task in flight. Results are checked
 * against a short history on the UI thread. Once the same value arrives twice in a row, the
 * fragment sets it as the "cardInfo" extra of a RESULT_OK fragment result and pops itself.
 * engineLock and engineReleased keep onDestroy's JNITransCam call and a running task apart, and a
 * 20 ms timer keeps the overlay redrawing.
 */
package com.obbelix.bangbang.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.bangbang.common.JNITransCam;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.bangbang.pay.views.CoverView;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时识别银行卡
 *
 */
public class PayTransCamFragment extends BaseFragment implements CommCameraView.OnCameraActionCallback {
    /**
     * Set by onCameraMoving and cleared by onFocusEnd; while true, onPreviewChanged processes no
     * frames.
     */
    private boolean cameraMoving = false;
    private CommCameraView cameraView;
    private CoverView coverView;
    public TextView resultView;
    private ImageView backView;
    public String resultText;
    /**
     * True from the moment a CardRecognizeTask starts until its result has been handled on the UI
     * thread, so frames arriving meanwhile only replace previewBitmap.
     */
    private boolean recognizing =false;
    private Timer refreshTimer;
    /**
     * Guards engineReleased and every native call, so onDestroy's JNITransCam call cannot overlap
     * a doInBackground already inside the lock, and no task enters afterwards.
     */
    private final Object engineLock = new Object();
    private boolean engineReleased = false;

    /**
     * Recent equal non-empty results; reaching 2 entries that match the newest value ends the
     * scan.
     */
    private List<String> resultHistory = new ArrayList<String>();
    private String currentResult;
    /**
     * Reused across frames while the crop size stays the same and replaced when the pixel count
     * changes; pixelBuffer below follows the same rule.
     */
    private byte[] rgbBuffer = null;
    private Bitmap previewBitmap;
    private String lastResult;
    private int[] pixelBuffer = null;

    /**
     * Copies an asset into the external cache directory when external storage is mounted,
     * otherwise into the internal cache, and returns the file's absolute path. A file already
     * present under that name is kept as is and not copied again. If the copy throws, the
     * exception is logged and the path is still returned.
     */
    public static final String copyAssetToCache(Context context, String asset) {
        File file = null;
        final String storagepath = android.os.Environment
                .getExternalStorageState();
        if (storagepath.equals(android.os.Environment.MEDIA_MOUNTED)) {
            // 有sdcard
            file = new File(context.getExternalCacheDir(), asset);
        } else {
            // 没sdcard
            file = new File(context.getCacheDir(), asset);
        }
        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(asset);
                os = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len = is.read(buffer);
                while (-1 != len) {
                    os.write(buffer, 0, len);
                    len = is.read(buffer);
                }
                is.close();
                os.close();
            } catch (IOException e) {
                BBLog.w("obbelix", e);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Bitmap to byte array short rgb.
     *
     * @param bm the bm
     * @return the byte [ ]
     */
    public byte[] bitmapToRgbBytes(Bitmap bm) {
        // Flattens the bitmap row by row into 3 bytes per pixel with alpha dropped, reusing
        // pixelBuffer and rgbBuffer when sizes match. The returned array is the shared rgbBuffer,
        // so the next call overwrites it.
        int bytesLength = 3;
        int[] pix = null;
        byte[] cameraData = null;
        int pixLes = bm.getWidth() * bm.getHeight();
        if (pixelBuffer != null && pixelBuffer.length == pixLes) {
            pix = pixelBuffer;
        } else {
            pix = new int[pixLes];
            pixelBuffer = pix;
        }
        bm.getPixels(pix, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        int idx = 0;
        if (rgbBuffer != null && rgbBuffer.length == pix.length * bytesLength) {
            cameraData = rgbBuffer;
        } else {
            cameraData = new byte[pix.length * bytesLength];
            rgbBuffer = cameraData;
        }
        int R, G, B;
        for (int j = 0; j < pix.length; j++) {
            // Android packs pixels as ARGB, so the low byte written first is blue and bits 16–23
            // written third are red; e.g. 0xFF112233 becomes bytes 0x33, 0x22, 0x11.
            R = pix[j] & 0xff;
            G = (pix[j] >> 8) & 0xff;
            B = (pix[j] >> 16) & 0xff;
            cameraData[j * bytesLength] = (byte) R;
            cameraData[j * bytesLength + 1] = (byte) G;
            cameraData[j * bytesLength + 2] = (byte) B;
        }
        return cameraData;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The asset is copied to a real file so a filesystem path can be passed to JNITransCam.a;
        // a failure of that call is only logged.
        String path = PayTransCamFragment.copyAssetToCache(getApplicationContext(), "cnn_0_9.dat");

        try {
            JNITransCam.a(path);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        // Daemon timer: refreshTask fires every 20 ms, about 50 overlay redraws per second, until
        // onDestroy cancels it.
        refreshTimer = new Timer(true);
        refreshTimer.schedule(refreshTask, 0, 20);
    }

    @Override
    public void onCameraMoving() {
        cameraMoving = true;
    }

    @Override
    public void onCameraOpenFailed() {
        this.popToBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(PayResources.PayLayout.pay_trans_cam_fragment, null);
        cameraView = (CommCameraView) rootView.findViewById(PayResources.PayId.pay_preview_v);
        cameraView.setCameraCallback(this);
        cameraView.setCameraType(2);
        coverView = (CoverView) rootView.findViewById(PayResources.PayId.pay_box_v);
        resultView = (TextView) rootView.findViewById(PayResources.PayId.pay_result_tv);
        backView = (ImageView) rootView.findViewById(PayResources.PayId.pay_scan_back_iv);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ViewUtil.isFastDoubleClick()) {
                    popToBack();
                }
            }
        });
        // Every touch on the parent layout is consumed. On release, focus goes to the centre of
        // the cached crop rectangle once the first processed frame has computed it, otherwise to
        // the touch point.
        rootView.findViewById(PayResources.PayId.pay_parent_rl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (PayTransCamFragment.this.focusRect != null) {
                        cameraView.startAutoFocus(focusRect.centerX(), focusRect.centerY());
                    } else {
                        cameraView.startAutoFocus((int) event.getX(), (int) event.getY());
                    }
                }
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the flag is set and the native call made under engineLock, a doInBackground
        // already inside the lock finishes first, and any later one returns an empty string
        // without calling in.
        synchronized (engineLock) {
            engineReleased = true;
            JNITransCam.a();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (cameraView != null) {
            cameraView.release();
        }
    }

    @Override
    public void onFocusEnd(boolean success) {
        // Frames are processed again from the next preview callback.
        cameraMoving = false;
        resultView.setVisibility(View.VISIBLE);
        resultView.scrollTo(0, 0);
    }

    @Override
    public void onFocusStarted() {
    }

    @Override
    public void onFocusStarted(int x, int y) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stops on pause and onResume resets it, so the preview only runs while the
        // fragment is resumed.
        if (cameraView != null) {
            cameraView.stopCamera();
        }
    }

    private int frameCounter;

    private ByteArrayOutputStream jpegBuffer = new ByteArrayOutputStream();
    private Rect focusRect = null;

    @Override
    public void onPreviewChanged(byte[] paramArrayOfByte, Camera paramCamera) {
        // 每两帧处理一次
        frameCounter++;
        // frameCounter alternates 1, 0, 1, 0. From 0 it becomes 1 and the frame is skipped; from 1
        // it becomes 2, is reset to 0, and the frame is processed.
        if (frameCounter > 1) {
            frameCounter = 0;
        }
        // While the camera is moving, frames are ignored entirely, though the counter above keeps
        // toggling.
        if (cameraMoving) {

        } else {
            if (frameCounter != 0) {
                return;
            }
            Camera.Size size = paramCamera.getParameters().getPreviewSize();
            // Only NV21 preview data is handled; frames in other formats are dropped.
            if (paramCamera.getParameters().getPreviewFormat() == ImageFormat.NV21) {

                YuvImage yuvImage = new YuvImage(paramArrayOfByte, ImageFormat.NV21, size.width, size.height, null);

                // The box is computed once and cached in focusRect. getBox gives fractions of the
                // overlay's size, and swapping left with top and right with bottom transposes them
                // onto the preview's axes before scaling by the preview size. E.g. (0.1, 0.34,
                // 0.91, 0.41) on a 1280x720 preview becomes (0.34, 0.1, 0.41, 0.91), then
                // Rect(435, 72, 524, 655).
                if (focusRect == null) {
                    RectF srcRect = coverView.getBox();
                    float left = srcRect.left;
                    srcRect.left = srcRect.top;
                    srcRect.top = left;
                    float right = srcRect.right;
                    srcRect.right = srcRect.bottom;
                    srcRect.bottom = right;
                    focusRect = new Rect((int) (srcRect.left * size.width), (int) (srcRect.top * size.height), (int) (srcRect.right * size.width), (int) (srcRect.bottom * size.height));
                }
                // Only the box region is JPEG-encoded at quality 100 and decoded back, giving a
                // Bitmap of just that crop.
                yuvImage.compressToJpeg(focusRect, 100, jpegBuffer);

                byte[] imageBytes = jpegBuffer.toByteArray();
                Bitmap source = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                // Reset so the shared stream holds only the next frame's JPEG.
                jpegBuffer.reset();
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Rotates the crop 90 degrees and trims width and height down to multiples of 4;
                // e.g. an 89x583 crop is trimmed to 88x580 and becomes 580x88 after rotation.
                previewBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth() / 4 * 4, source.getHeight() / 4 * 4, matrix, false);
                // Only one task runs at a time. The task converts the previewBitmap field rather
                // than its parameter, so it uses whichever frame is stored when it runs.
                if (!recognizing) {
                    recognizing = true;
                    new CardRecognizeTask().execute(previewBitmap);
                }
                // The rotated bitmap is a separate copy, so the decoded crop can be freed here.
                source.recycle();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != cameraView) {
            cameraView.resetCamera();
        }
    }

    @Override
    public void onTakePictureStarted() {
    }

    /**
     * Asks the overlay to redraw on each tick; each redraw also moves CoverView's scan line down 3
     * px.
     */
    TimerTask refreshTask = new TimerTask() {

        @Override
        public void run() {
            coverView.post(new Runnable() {
                @Override
                public void run() {
                    coverView.postInvalidate();
                }
            });
        }
    };

    /**
     * Does the pixel conversion and native call off the UI thread, then applies the repeat check
     * to the returned string.
     */
    private class CardRecognizeTask extends AsyncTask<Bitmap, Integer, String> {
        protected String doInBackground(Bitmap... params) {

            // Returns an empty string without touching the engine once onDestroy has set
            // engineReleased.
            synchronized (engineLock) {
                if (engineReleased) {
                    return "";
                }
                byte[] rgb = bitmapToRgbBytes(previewBitmap);
                return JNITransCam.a(rgb, previewBitmap.getWidth(), previewBitmap.getHeight());
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-empty result is pushed into resultHistory. It is appended when it equals the
            // first entry and the list holds at most 2; otherwise the list restarts with it. E.g.
            // "1234" then "1234" gives two entries, while "1234" then "5678" leaves only "5678".
            if (result.length() > 0) {
                resultText = result;
                if (resultText != null) {
                    currentResult = resultText;
                    if (resultHistory.size() == 0) {
                        resultHistory.add(currentResult);
                    } else {
                        if (currentResult
                                .equals(resultHistory.get(0))
                                && resultHistory.size() <= 2) {
                            resultHistory.add(currentResult);
                        } else {
                            if (currentResult != null && !currentResult.equals("")) {
                                resultHistory.clear();
                            }
                            resultHistory.add(currentResult);
                        }
                    }
                }
            } else {
                resultText = "";
            }
            // Results shorter than 2 characters, including empty ones, are replaced by the last
            // longer result, so resultText keeps the previous value.
            if (resultText.length() < 2) {
                resultText = lastResult;
            } else {
                lastResult = resultText;
            }
            // Runs later on the UI thread; clearing recognizing here lets the next processed frame
            // start a new task. The scan ends when resultText equals the newest non-empty value
            // and the history holds at least 2 entries.
            resultView.post(new Runnable() {
                @Override
                public void run() {
                    recognizing =false;
                    if (resultText != null && resultText.equals(currentResult) && resultHistory.size() >= 2) {
                        Intent intent = new Intent();
                        intent.putExtra("cardInfo", resultText);
                        setFragmentResult(Activity.RESULT_OK, intent);
                        popToBack();
                    }
                }
            });

        }
    }
}
