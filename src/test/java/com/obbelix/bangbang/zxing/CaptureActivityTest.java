/*
 * Drives the barcode capture activity under Robolectric: a back camera is registered, the preview
 * surface's callbacks are fired by hand, and preview frames go straight into onPreviewFrame. A
 * blank frame must leave the activity open. A frame carrying a QR code must finish it with
 * RESULT_OK and the decoded text in the "msg" extra.
 */
package com.obbelix.bangbang.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbelix.bangbang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A preview frame (NV21) whose brightness plane shows the matrix, black on white. */
    private static byte[] frame(BitMatrix code, int width, int height) {
        // NV21 holds a full-size brightness plane followed by a half-size interleaved colour
        // plane, so a 240 by 240 frame needs 240*240*3/2 = 86400 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 128 makes the colour plane neutral; the loop below then overwrites only the
        // first width*height bytes with brightness.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become 0 (black) and unset ones 255 (white), one frame pixel per
                // matrix cell, so the matrix must be at least width by height.
                frame[y * width + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** The composition page's scan: the preview is read until a frame holds a QR code. */
    @Test
    public void codeInPreviewGoesBackToCaller() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing before the activity is built, and the same id
        // is opened below.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.zxing_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The fake holder does not announce the surface by itself, so each callback the
            // activity registered is told of it here.
            callback.surfaceCreated(holder);
        }
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the 240 by 240 frames that are passed in.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);

        // A new BitMatrix has no set cells, so this frame is all white, holds no code, and the
        // activity must stay open.
        activity.onPreviewFrame(frame(new BitMatrix(240, 240), 240, 240), camera);
        assertFalse(activity.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("COMP-12", BarcodeFormat.QR_CODE, 240, 240);
        activity.onPreviewFrame(frame(code, 240, 240), camera);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("COMP-12", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }
}
