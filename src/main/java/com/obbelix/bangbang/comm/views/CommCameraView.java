/*
 * Drives the back camera through the preview surface's lifecycle. surfaceCreated marks the surface
 * ready and calls resetCamera, which opens and configures the camera on first use, starts the
 * preview, registers for accelerometer events and starts a focus; surfaceDestroyed and stopCamera
 * undo this. The camera, the focusing flag and the torch flag are shared by these methods and
 * reset together in closeCamera. Frames reach onPreviewChanged only while needPreviewData is set
 * or cameraType is 2, and each change to either is applied at once. Both motion settling and touch
 * requests lead to a focus, and the focusing flag allows only one at a time.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obbelix.comm.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview on android.hardware.Camera. It opens the back camera when its surface is ready,
 * hands preview frames to the callback when they are wanted, focuses on request, and watches the
 * accelerometer: a move is reported, and once the device is still again it focuses at the centre.
 */
public class CommCameraView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.AutoFocusCallback, SensorEventListener {
    private static final String TAG = "CommCameraView";
    /** Acceleration change (m/s², summed over the axes) that counts as a move. */
    private static final float MOVE_THRESHOLD = 1.5f;
    /** How long the device must stay still after a move before it focuses again. */
    private static final long STILL_MILLIS = 500;
    /**
     * configure takes the widest supported preview size not above this; from sizes 640, 1280, 1920
     * and 3840 wide it picks 1920.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    /** Time marks that the camera pages set and read to log how long each step takes. */
    public static long timelog;
    public static long timeAllLog;

    public interface OnCameraActionCallback {
        void onCameraOpenFailed();

        void onCameraMoving();

        void onFocusStarted();

        void onFocusStarted(int x, int y);

        void onFocusEnd(boolean success);

        void onPreviewChanged(byte[] data, Camera camera);

        /** For a page that starts a capture; the view itself takes none. */
        void onTakePictureStarted();
    }

    protected Camera camera;
    private OnCameraActionCallback callback;
    private final int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int cameraType = 1;
    /**
     * 0 to 3, turned into degrees by multiplying by 90.
     */
    private int displayRotation = Surface.ROTATION_0;
    private boolean needPreviewData = false;
    private boolean surfaceReady = false;
    private boolean torchOpen = false;
    /**
     * True from autoFocus until onAutoFocus; while it is set, new focus requests are dropped.
     */
    private boolean focusing = false;

    private final SensorManager sensorManager;
    /**
     * Null until the first reading since the view was made or the camera last closed; that reading
     * only sets the baseline.
     */
    private float[] lastAcceleration;
    private boolean moving = false;
    private long lastMoveTime;

    public CommCameraView(Context context) {
        this(context, null);
    }

    public CommCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // May be null; every use checks it.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCameraCallback(OnCameraActionCallback callback) {
        this.callback = callback;
    }

    /** 1 shows the preview only; 2 also hands each preview frame to the callback. */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
        // Takes effect at once on an open camera, otherwise when resetCamera runs.
        updatePreviewCallback();
    }

    public void setAttrNeedPreviewData(boolean needPreviewData) {
        this.needPreviewData = needPreviewData;
        updatePreviewCallback();
    }

    /** The display rotation, one of the Surface.ROTATION_ values. */
    public void setCameraRotation(int rotation) {
        this.displayRotation = rotation;
        if (camera != null) {
            camera.setDisplayOrientation(getCameraDisplayOrientation());
        }
    }

    private void updatePreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallback(needPreviewData || cameraType == 2 ? this : null);
        }
    }

    /** Opens the camera if needed and (re)starts the preview; reports a camera that fails. */
    public void resetCamera() {
        // Without a surface the preview can't start; surfaceCreated calls this again.
        if (!surfaceReady) {
            return;
        }
        try {
            // An open camera is kept, so configure runs once per open, not on every reset.
            if (camera == null) {
                camera = Camera.open(cameraId);
                configure();
            }
            camera.setPreviewDisplay(getHolder());
            updatePreviewCallback();
            camera.startPreview();
        } catch (Exception e) {
            // Any failure here, such as a camera already in use, frees whatever was opened and
            // reports it; no motion watch or focus starts.
            BBLog.w(TAG, e);
            closeCamera();
            if (callback != null) {
                callback.onCameraOpenFailed();
            }
            return;
        }
        Sensor sensor = sensorManager == null ? null
                : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        // A first focus on the whole frame once the preview runs.
        startAutoFocus();
    }

    private void configure() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.width <= MAX_PREVIEW_WIDTH && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        if (best != null) {
            // Without any size at or under the limit, the camera's default preview size stays.
            params.setPreviewSize(best.width, best.height);
        }
        List<String> modes = params.getSupportedFocusModes();
        // Otherwise the camera keeps its default focus mode.
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(params);
        camera.setDisplayOrientation(getCameraDisplayOrientation());
    }

    /** Stops the preview, the motion watch and the torch, and frees the camera. */
    public void stopCamera() {
        if (sensorManager != null) {
            // Stopped first, so no motion event starts a focus while the camera is freed.
            sensorManager.unregisterListener(this);
        }
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // Cleared before stopping, so no frame reaches the callback after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // A new camera starts with the torch off, no focus pending and no baseline reading, so
        // these flags start over too.
        torchOpen = false;
        focusing = false;
        moving = false;
        lastAcceleration = null;
    }

    /** For good: the view no longer opens the camera when its surface comes back. */
    public void release() {
        stopCamera();
        getHolder().removeCallback(this);
        surfaceReady = false;
    }

    public int getInfoOrientation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.orientation;
        } catch (Exception e) {
            return 90;
        }
    }

    /** Degrees to turn the preview so it stands upright on the display. */
    public int getCameraDisplayOrientation() {
        int degrees = displayRotation * 90;
        // Adding 360 keeps the result positive. E.g. a sensor at 90 gives 90 in ROTATION_0, 0 in
        // ROTATION_90, and (90 - 270 + 360) % 360 = 180 in ROTATION_270.
        return (getInfoOrientation() - degrees + 360) % 360;
    }

    private void startAutoFocus() {
        if (camera == null || focusing) {
            return;
        }
        if (callback != null) {
            callback.onFocusStarted();
        }
        // A null area leaves the current focus areas as they are.
        autoFocus(null);
    }

    /** Focuses on the point (view pixels) where the user touched. */
    public void startAutoFocus(int x, int y) {
        if (camera == null || focusing) {
            return;
        }
        if (callback != null) {
            callback.onFocusStarted(x, y);
        }
        autoFocus(focusArea(x, y));
    }

    /** A 200 x 200 square about the point, in the camera's -1000..1000 coordinates. */
    protected Rect focusArea(int x, int y) {
        // Maps view pixels to -1000..1000: on a view 1080 wide, x 0 gives -1000, x 540 gives 0 and
        // x 1080 gives 1000.
        int vx = getWidth() > 0 ? x * 2000 / getWidth() - 1000 : 0;
        int vy = getHeight() > 0 ? y * 2000 / getHeight() - 1000 : 0;
        int orientation = getCameraDisplayOrientation();
        // Undoes the display rotation. At 90, a touch at the top right of the view (vx 1000, vy
        // -1000) becomes cx -1000, cy -1000, which the clamp below raises to -900 so the square
        // stays inside the camera's range.
        int cx = orientation == 90 ? vy : orientation == 180 ? -vx : orientation == 270 ? -vy : vx;
        int cy = orientation == 90 ? -vx : orientation == 180 ? -vy : orientation == 270 ? vx : vy;
        cx = Math.max(-900, Math.min(900, cx));
        cy = Math.max(-900, Math.min(900, cy));
        return new Rect(cx - 100, cy - 100, cx + 100, cy + 100);
    }

    protected void setFocusAreas(Rect area) {
        Camera.Parameters params = camera.getParameters();
        // Cameras without focus area support skip this and focus as they would by default.
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            areas.add(new Camera.Area(area, 1000));
            params.setFocusAreas(areas);
            camera.setParameters(params);
        }
    }

    private void autoFocus(Rect area) {
        // Set before the call, so a request arriving during the focus is dropped.
        focusing = true;
        try {
            if (area != null) {
                setFocusAreas(area);
            }
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            BBLog.w(TAG, e);
            // A failed start ends the focus at once, which clears the flag and tells the callback.
            onAutoFocus(false, camera);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        focusing = false;
        if (callback != null) {
            callback.onFocusEnd(success);
        }
    }

    public void toggleTorchOpen() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        String mode = torchOpen ? Camera.Parameters.FLASH_MODE_OFF
                : Camera.Parameters.FLASH_MODE_TORCH;
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
            torchOpen = !torchOpen;
        }
    }

    public boolean isTorchOpen() {
        return torchOpen;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (callback != null) {
            callback.onPreviewChanged(data, camera);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        long now = SystemClock.elapsedRealtime();
        if (lastAcceleration != null) {
            // Sum of the per-axis changes since the last reading: from (0, 9.8, 0) to (1.0, 9.0,
            // 0.3) it is 1.0 + 0.8 + 0.3 = 2.1, which counts as a move.
            float change = Math.abs(values[0] - lastAcceleration[0])
                    + Math.abs(values[1] - lastAcceleration[1])
                    + Math.abs(values[2] - lastAcceleration[2]);
            if (change > MOVE_THRESHOLD) {
                // Each large change pushes the still time back; onCameraMoving is sent only when a
                // move begins.
                lastMoveTime = now;
                if (!moving) {
                    moving = true;
                    if (callback != null) {
                        callback.onCameraMoving();
                    }
                }
            } else if (moving && now - lastMoveTime > STILL_MILLIS) {
                // Checked only as events arrive: the focus starts on the first small change that
                // comes more than 500 ms after the last large one.
                moving = false;
                startAutoFocus();
            }
        }
        // A copy of this reading is what the next event compares against.
        lastAcceleration = new float[]{values[0], values[1], values[2]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before resetCamera, which does nothing without it.
        surfaceReady = true;
        resetCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later resetCamera does nothing until the surface is back.
        surfaceReady = false;
        stopCamera();
    }
}
