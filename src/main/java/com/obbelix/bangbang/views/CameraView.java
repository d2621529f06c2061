/*
 * Adapts CommCameraView to the CameraCallback that the screens implement. setCameraCallback
 * installs a base OnCameraActionCallback that turns each base event into one or more
 * CameraCallback calls in fixed order, and asks the base for preview data. resetCamera and
 * stopCamera wrap the base versions to report open, preview size and close only when the camera
 * actually changes state. The other methods are aliases over resetCamera, stopCamera, release and
 * the torch calls.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.obbelix.bangbang.comm.views.CommCameraView;

/**
 * The camera preview of the Activity screens: CommCameraView with the callbacks those screens
 * take. Preview frames always reach the callback.
 */
public class CameraView extends CommCameraView {
    /** How long the focus mark stays after a focus has ended. */
    private static final long HIDE_FOCUS_MILLIS = 1000;

    /**
     * Kept for resetCamera and stopCamera; the installed base callback uses the callback passed in
     * instead.
     */
    private CameraCallback cameraCallback;

    /**
     * What the screens hear from the view. Each screen takes the calls it needs; the others do
     * nothing.
     */
    public interface CameraCallback {
        default void onCameraOpened() {
        }

        default void onCameraClosed() {
        }

        /** The camera could not be opened. */
        default void onCameraUnavailable() {
        }

        default void onCameraError() {
        }

        default void onCloseRequested() {
        }

        default void onPreviewSizeChanged(int width, int height) {
        }

        default void onPreviewFrame(byte[] data, Camera camera) {
        }

        /** The device moved. */
        default void onShuffleRequested() {
        }

        /** A focus at the centre starts. */
        default void startFocus() {
        }

        /** A focus at a touched point starts. */
        default void onTouchFocus(int x, int y) {
        }

        /** Any focus starts: frames are blurred until it ends. */
        default void onCaptureStart() {
        }

        default void onScanStarted() {
        }

        default void onFocusResult(boolean success) {
        }

        default void onFocusChanged(boolean focused) {
        }

        default void onScanResumed(boolean resetResult) {
        }

        default void hideFocus() {
        }
    }

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraCallback(final CameraCallback callback) {
        this.cameraCallback = callback;
        // Asks the base view to deliver preview frames, so onPreviewFrame gets every frame.
        setAttrNeedPreviewData(true);
        setCameraCallback(new OnCameraActionCallback() {
            @Override
            public void onCameraOpenFailed() {
                // A failed open is reported as unavailable, then error, then a close request.
                callback.onCameraUnavailable();
                callback.onCameraError();
                callback.onCloseRequested();
            }

            @Override
            public void onCameraMoving() {
                callback.onShuffleRequested();
            }

            @Override
            public void onFocusStarted() {
                // Every focus start is followed by onCaptureStart and onScanStarted, so screens
                // can blur frames or pause scanning.
                callback.startFocus();
                callback.onCaptureStart();
                callback.onScanStarted();
            }

            @Override
            public void onFocusStarted(int x, int y) {
                callback.onTouchFocus(x, y);
                callback.onCaptureStart();
                callback.onScanStarted();
            }

            @Override
            public void onFocusEnd(boolean success) {
                // After the result, scanning is resumed with a reset and the focus mark is hidden
                // one second later.
                callback.onFocusResult(success);
                callback.onFocusChanged(success);
                callback.onScanResumed(true);
                // Posted to the view's queue, so hideFocus runs on the UI thread.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.hideFocus();
                    }
                }, HIDE_FOCUS_MILLIS);
            }

            @Override
            public void onPreviewChanged(byte[] data, Camera camera) {
                callback.onPreviewFrame(data, camera);
            }

            @Override
            public void onTakePictureStarted() {
            }
        });
    }

    @Override
    public void resetCamera() {
        // Remembered before the base call so that opening is reported only when the camera was
        // closed and is now open.
        boolean opened = camera != null;
        super.resetCamera();
        // Resetting an open camera or failing to open one reports nothing.
        if (!opened && camera != null && cameraCallback != null) {
            cameraCallback.onCameraOpened();
            // The size is read from the camera's current parameters right after opening.
            Camera.Size size = camera.getParameters().getPreviewSize();
            cameraCallback.onPreviewSizeChanged(size.width, size.height);
        }
    }

    @Override
    public void stopCamera() {
        boolean opened = camera != null;
        super.stopCamera();
        // A close is reported only when a camera was open before the call.
        if (opened && cameraCallback != null) {
            cameraCallback.onCameraClosed();
        }
    }

    public Camera getCamera() {
        // Null while no camera is open.
        return camera;
    }

    /**
     * startPreview, resume and resumeCamera all open the camera the same way.
     */
    public void startPreview() {
        resetCamera();
    }

    public void resume() {
        resetCamera();
    }

    public void resumeCamera() {
        resetCamera();
    }

    /**
     * stopPreview, pause and pauseCamera all go through stopCamera, so each reports a close.
     */
    public void stopPreview() {
        stopCamera();
    }

    public void pause() {
        stopCamera();
    }

    public void pauseCamera() {
        stopCamera();
    }

    public void releaseCamera() {
        release();
    }

    public void toggleFlash() {
        toggleTorchOpen();
    }

    public boolean isFlashOn() {
        return isTorchOpen();
    }

    public void takePicture(Camera.PictureCallback callback) {
        // With no open camera the call does nothing and the callback never runs.
        if (camera != null) {
            // Only the JPEG callback is given; no shutter or raw callbacks are set.
            camera.takePicture(null, null, callback);
        }
    }

    /** Sets where the next focus measures; the caller then starts it with that callback. */
    public void setFocusArea(int x, int y, Camera.AutoFocusCallback callback) {
        // Skipped when no camera is open; x and y go through the base view's focusArea.
        if (camera != null) {
            setFocusAreas(focusArea(x, y));
        }
    }
}
