/*
 * Static helpers for the camera screen: bitmap sample-size maths, NV21 preview-to-JPEG conversion,
 * word recognition on a cropped preview frame, orientation rotation animations, sensor-delta
 * logging and a blink effect. recognizeWordFromPreview turns the cover view's fractional box into
 * a pixel rectangle, hands that region of the frame to the recognition handler and keeps the
 * rectangle in a shared static that getCropRect returns later. updateOrientation maps orientation
 * codes to degrees and passes them to animateRotation and to the bottom panel. The helpers keep no
 * other state apart from the timing field they read and reset on CommCameraView.
 */
package com.obbelix.bangbang.camera.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.obbelix.bangbang.camera.camerainterface.ScanwordCameraHandler;
import com.obbelix.bangbang.camera.views.CameraBottomPanelLayout;
import com.obbelix.bangbang.camera.views.CameraScanWordCoverView;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.bangbang.common.OrientationManager;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import java.io.ByteArrayOutputStream;

/**
 * 相机相关通用工具
 */
public class CameraUtil {

    /**
     * Last pixel crop rectangle built by recognizeWordFromPreview; null until that method runs on
     * an NV21 preview, and replaced on each such call.
     */
    private static Rect cropRect;

    /**
     * Mode 0 scales by screen width and mode 1 by screen height; any other mode, or value 0, gives
     * 0.
     */
    public static int getScaledSize(Context context, int mode, int value, int size) {
        int scaleSize = 0;
        if (value != 0) {
            if (mode == 0) {
                int screenWidth = ScreenUtils.getScreenWidth(context);
                // Integer division happens before the multiply, so the remainder is dropped: width
                // 1080, value 360, size 50 gives 3 * 50 = 150, and a value larger than the screen
                // gives 0.
                scaleSize = (screenWidth / value) * size;
            } else if (mode == 1) {
                int screenHeight = ScreenUtils.getScreenHeight(context);
                scaleSize = (screenHeight / value) * size;
            }
        }
        return scaleSize;
    }

    /**
     * 处理Options
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                      int minSideLength, int maxNumOfPixels) {
        // Rounds the raw factor up to a power of two when it is at most 8, otherwise up to a
        // multiple of 8: 5 becomes 8, 10 becomes 16, and 0 or less becomes 1.
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 处理采样率
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // -1 means no pixel limit; otherwise the smallest factor that fits the pixel budget, e.g.
        // 4000x3000 with a budget of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // -1 means no side limit (cap 128); otherwise the largest factor that keeps both sides at
        // least minSideLength, e.g. 4000x3000 with 500 gives min(8, 6) = 6.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits set and overlapping, the side limit wins: the 4 and 6 above return 6.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


    /**
     * 获取裁剪区域(单位:像素)
     */
    public static Rect getCropRect() {
        return cropRect;
    }


    /**
     * 将yuv(nv21)对象转为jpg
     *
     * @param data   图片数据
     * @param camera 传入camera
     */
    public static ByteArrayOutputStream compressPreviewToJpeg(byte[] data, Camera camera) {

        Log.d("kkkkkkkk", "takePictureNoCheck takePicture");
        // Logs the time since CommCameraView.timelog and then resets that shared static, so each
        // call measures from the previous one.
        Log.d("morgan", "对焦时间  --> " + (System.currentTimeMillis() - CommCameraView.timelog));
        CommCameraView.timelog = System.currentTimeMillis();
        // data must be an NV21 frame of the current preview size, because the YuvImage below is
        // built with these dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();

        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses the whole frame at quality 60; the caller gets the stream and reads the bytes
        // from it.
        yuvImage.compressToJpeg(new Rect(0, 0, size.width, size.height), 60, out);
        return out;
    }

    /**
     * 识字
     *
     * @param data   图像
     * @param camera 相机
     * @param CameraScanWordCoverView 识字覆盖
     */
    public static String recognizeWordFromPreview(byte[] data, Camera camera, CameraScanWordCoverView CameraScanWordCoverView, Rect cropRect, ScanwordCameraHandler scanwordCameraHandler) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String wordsString = null;

        // Frames in any other preview format are skipped, and null is returned.
        if (camera.getParameters().getPreviewFormat() == ImageFormat.NV21) {
            RectF box = CameraScanWordCoverView.getBox();
            // Swaps left with top and right with bottom on the RectF from getBox, so the box's
            // vertical fractions are applied to the frame width and its horizontal fractions to
            // the frame height.
            float temp = box.left;
            box.left = box.top;
            box.top = temp;
            temp = box.right;
            box.right = box.bottom;
            box.bottom = temp;
            // Fractions become pixels: a swapped left of 0.1 and right of 0.5 on a 1280-wide frame
            // give 128 to 640.
            cropRect = new Rect((int) (box.left * size.width),
                    (int) (box.top * size.height),
                    (int) (box.right * size.width),
                    (int) (box.bottom * size.height));
            // The local rectangle replaces the cropRect argument, so the passed value is never
            // used, and the result is published through getCropRect.
            CameraUtil.cropRect = cropRect;
            Long big = System.currentTimeMillis();
            // Without a handler the rectangle is still stored, but the method returns null.
            if (scanwordCameraHandler != null) {
                wordsString = scanwordCameraHandler.recognizeWord(
                        data,
                        size.width,
                        size.height,
                        cropRect.left,
                        cropRect.top,
                        cropRect.width(),
                        cropRect.height());
            }
            Log.d("kkkkkkkk", "tttime ---> " + (System.currentTimeMillis() - big));
        }
        return wordsString;
    }

    /**
     * 旋转动画
     *
     * @param target         图像
     * @param fromDegree     起始角度
     * @param toDegree       目标角度
     */
    public static void animateRotation(View target, int fromDegree, int toDegree) {

        if (target != null) {
            // Animates the rotation property over 300 ms with the nineoldandroids ObjectAnimator;
            // a null target does nothing.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target,
                    "rotation", new float[]{fromDegree, toDegree});
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * 屏幕方向改变
     *
     * @param view            图像
     * @param bottomPanel     底部面板
     * @param lastOrientation 上次屏幕方向
     * @param orientation     当前屏幕方向
     */
    public static void updateOrientation(int lastScreen, ImageView view, CameraBottomPanelLayout bottomPanel,
                                      int lastOrientation, int orientation) {
        // Codes 2 and 3 map to 90 and -90 degrees, and every other code maps to 0. Going from 2 to
        // 3 animates from 90 to -90. bottomPanel is dereferenced whenever the orientation changes,
        // so it must not be null then.
        if (lastOrientation != orientation) {
            int fromDegree = 0;

            switch (lastOrientation) {
                case 1:
                    fromDegree = 0;
                    break;
                case 2:
                    fromDegree = 90;
                    break;
                case 3:
                    fromDegree = -90;
                    break;
            }

            int toDegree = 0;
            switch (orientation) {
                case 2:
                    toDegree = 90;
                    break;
                case 3:
                    toDegree = -90;
                    break;
            }
            animateRotation(view, fromDegree, toDegree);
            bottomPanel.rotateButtons(fromDegree, toDegree);
        }
    }

    /**
     * 传感器事件
     *
     * @param context     上下文
     * @param systemValue 传感器原始数据
     */
    public static void logSensorEvent(Context context, float[] systemValue) {
        // The array must hold at least three values. It is reported raw when systemValue is null,
        // and otherwise as the difference from systemValue on each axis.
        float[] lastSensorEventValue = OrientationManager.getInstance(context).getLastSensorEventValue();
        BBLog.d("SensorEventValue", "lastSensorEventValue x=" + lastSensorEventValue[0] + " y="
                + lastSensorEventValue[1] + " z=" + lastSensorEventValue[2]);
        float v1 = lastSensorEventValue[0];
        float v2 = lastSensorEventValue[1];
        float v3 = lastSensorEventValue[2];
        if (systemValue != null) {
            v1 -= systemValue[0];
            v2 -= systemValue[1];
            v3 -= systemValue[2];
        }
        UserEvent userEvent = new UserEvent("camera_take_sensor_index");
        userEvent.addEventArgs("v1", String.valueOf(v1));
        userEvent.addEventArgs("v2", String.valueOf(v2));
        userEvent.addEventArgs("v3", String.valueOf(v3));
        UserEventHandler.addEvent(userEvent);
    }

    /**
     * 拍照动画
     *
     * @param view       图像
     * @param duration   动画时长
     * @param startAlpha 开始透明度
     */
    public static void blinkView(final View view, int duration, float startAlpha) {
        // Cancels any running blink first. The view fades in from 0.01 to startAlpha, fades out,
        // and is then set to GONE; each half gets duration / 2 ms, so 301 gives 150 ms each.
        view.clearAnimation();
        AlphaAnimation fadeIn = new AlphaAnimation(0.01F, startAlpha);
        fadeIn.setDuration(duration / 2);
        final AlphaAnimation fadeOut = new AlphaAnimation(startAlpha, 0.01F);
        fadeOut.setDuration(duration / 2);
        // Keeps the faded alpha after the fade-out until the end listener hides the view.
        fadeOut.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                // Fade-out is chained from the fade-in's end, so the two halves run strictly one
                // after the other.
                view.clearAnimation();
                view.startAnimation(fadeOut);
            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationStart(Animation arg0) {
                view.setVisibility(View.VISIBLE);
            }

        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation arg0) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {

            }
        });

        view.startAnimation(fadeIn);
    }
}
