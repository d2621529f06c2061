/*
 * Runs a camera page whose controls turn with the device. OrientationListener reports rotation
 * changes, and the capture, back, gallery and flash icons are animated to match. CameraView
 * provides the preview and calls back for focus, shuffle and camera availability; these go to
 * FocusStatusView and ShuffleView. Startup goes through RotateCameraStartTask and shots through
 * RotatePictureCallback. A gallery pick opens ImagePublishRotateActivity with the
 * "take_carema_from" source. The orientation listener runs only between onResume and onPause and
 * is also switched off when a shot is taken.
 */
package com.obbelix.bangbang.activity.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseRotateActivity;
import com.obbelix.bangbang.api.OrientationListener;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.utils.AnimUtil;
import com.obbelix.bangbang.utils.BaseUtil;
import com.obbelix.bangbang.views.CameraView;
import com.obbelix.bangbang.views.FocusStatusView;
import com.obbelix.bangbang.views.ShuffleView;

public class CameraRotateActivity extends BaseRotateActivity implements View.OnClickListener,
        OrientationListener.OnRotateListener, CameraView.CameraCallback {
    private static final String TAG = CameraRotateActivity.class.getSimpleName();

    ShuffleView shuffleView;

    private FocusStatusView focusStatusView;

    private View takePictureButton;

    CameraView cameraView;

    // 拍照按钮旋转动画需要的View
    private View tackcameraIcon;

    private View backButton;

    private View pictureButton;

    private OrientationListener orientationListener;

    private View flashLayout;

    private View flashButton;
    // 拍照来源
    int cameraSource = 0;
    // 方向参数
    int orientation = 0;

    private Camera.PictureCallback pictureCallback = new RotatePictureCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_rotate);

        cameraSource = getIntent().getIntExtra("take_carema_from", 0);

        cameraView = (CameraView) findViewById(R.id.preview);
        cameraView.setCameraCallback(this);

        focusStatusView = (FocusStatusView) findViewById(R.id.camera_focus_view);
        focusStatusView.setOnTouchListener(new RotateFocusTouchListener(this));

        shuffleView = (ShuffleView) findViewById(R.id.anim);
        pictureButton = findViewById(R.id.campage_btn_pic);
        takePictureButton = findViewById(R.id.skin_campage_btn_tackcamera);
        backButton = findViewById(R.id.campage_btn_back);
        tackcameraIcon = findViewById(R.id.campage_btn_tackcamera_icon);
        flashLayout = findViewById(R.id.campage_btn_flash_layout);
        flashButton = findViewById(R.id.campage_btn_flash);

        // Created once here but only enabled in onResume.
        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.setOnRotateListener(CameraRotateActivity.this);

        findViewById(R.id.bottom_bar).setOnClickListener(this);
        findViewById(R.id.campage_btn_pic_layout).setOnClickListener(this);
        findViewById(R.id.campage_btn_back_layout).setOnClickListener(this);

        takePictureButton.setOnClickListener(this);
        flashLayout.setOnClickListener(this);

        new RotateCameraStartTask(this).execute();
    }

    /**
     * @param view 点击触发
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_campage_btn_tackcamera:
                // isFastClick debounces the capture, back and gallery taps. The flash toggle is
                // not debounced.
                if (!BaseUtil.isFastClick()) {
                    if (orientationListener != null) {
                        // With orientation updates off, the icons do not turn while the shot is
                        // taken. onResume enables the updates again.
                        orientationListener.disable();
                    }
                    cameraView.takePicture(pictureCallback);
                }
                break;
            case R.id.campage_btn_back_layout:
                if (!BaseUtil.isFastClick()) {
                    finish();
                }
                break;
            case R.id.campage_btn_flash_layout:
                cameraView.toggleFlash();
                if (cameraView.isFlashOn()) {
                    flashButton.setBackgroundResource(R.drawable.cam_icon_light_open);
                } else {
                    flashButton.setBackgroundResource(R.drawable.cam_icon_light_defult);
                }
                break;
            case R.id.campage_btn_pic_layout:
                if (!BaseUtil.isFastClick()) {
                    openGallery();
                }
                break;
            default:
                break;
        }
    }

    public void openGallery() {
        // Always uses the generic content picker, with request code 2 to match onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 相册选择结果:(1)筛选图片
            case 2:
                if (resultCode == RESULT_OK) {
                    // The chosen image URI and the camera source go to the publish screen. The
                    // camera screen then finishes, which removes it from the back stack.
                    Intent i = new Intent(this, ImagePublishRotateActivity.class);
                    i.putExtra("pic_url", data.getDataString());
                    i.putExtra("take_carema_from", cameraSource);
                    startActivity(i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public boolean onOrientationChanged(int orientation, int rotation) {

        // The parameter orientation shadows the field, so this.orientation is set to the rotation
        // value. All four icons get the same animation arguments, including duration 300, so they
        // turn together.
        this.orientation = rotation;
        AnimUtil.rotate(orientation, rotation,
                300, tackcameraIcon, null);
        AnimUtil.rotate(orientation, rotation,
                300, backButton, null);

        AnimUtil.rotate(orientation, rotation,
                300, pictureButton, null);

        AnimUtil.rotate(orientation, rotation,
                300, flashButton, null);

        return true;
    }

    @Override
    public void onCameraUnavailable() {
        // Stores the unavailable flag, returns result code -10 and closes.
        AccountUtil.setCameraUnavailable(getApplicationContext(), true);
        setResult(-10);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.stopPreview();
        }

        // Pausing stops both the preview and the orientation updates.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Orientation updates resume only when the sensor can report them. The preview restarts
        // either way.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        if (cameraView != null) {
            cameraView.startPreview();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The camera is released after super.finish on every close that goes through finish.
        if (cameraView != null) {
            cameraView.release();
        }
    }

    @Override
    public void onTouchFocus(int x, int y) {
        // Focus events are only drawn here. This activity keeps no focus state.
        focusStatusView.startFocus(x, y);
    }

    @Override
    public void startFocus() {
        focusStatusView.startFocusAtCenter();
    }

    @Override
    public void onFocusResult(boolean isSuccess) {
        focusStatusView.setFocusResult(isSuccess);
    }

    @Override
    public void hideFocus() {
        focusStatusView.hideFocus();
    }

    @Override
    public void onShuffleRequested() {
        startShuffleAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the shuffle animation in case one is still running.
        if (shuffleView != null) {
            shuffleView.stop();
        }
    }

    private void startShuffleAnimation() {
        // Each run gets a new RotateShuffleCallback bound to this activity.
        shuffleView.start(new RotateShuffleCallback(this));
    }
}
