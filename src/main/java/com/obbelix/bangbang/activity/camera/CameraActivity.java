/*
 * Runs a full-screen camera page. CameraView shows the preview and reports focus, shuffle and
 * availability events through CameraCallback; this activity forwards them to FocusStatusView and
 * ShuffleView. Startup is handed to CameraStartTask, and each photo goes through
 * CameraPictureCallback. Picking from the gallery instead opens ImagePublishActivity with the
 * chosen image, passing on the optional "fid" and "live_order_id" extras. The preview follows
 * onResume and onPause, and the camera is released whenever the activity finishes.
 */
package com.obbelix.bangbang.activity.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BasePageActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.setting.VideoActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.views.CameraView;
import com.obbelix.bangbang.views.FocusStatusView;
import com.obbelix.bangbang.views.ShuffleView;

public class CameraActivity extends BasePageActivity implements View.OnClickListener,
        CameraView.CameraCallback {
    private static final String TAG = CameraActivity.class.getSimpleName();

    ShuffleView shuffleView;

    private FocusStatusView focusStatusView;

    private View flashButton;

    private View takePictureButton;

    CameraView cameraView;

    /**
     * Optional target id from the launching intent. It is null when absent and then not forwarded.
     */
    String fid = null;

    /**
     * Non-null when launched with a live order. It is forwarded to the publish screen and also
     * makes Back simply close this screen.
     */
    String liveOrderId = null;

    /**
     * Created once with this activity and reused for every shot.
     */
    private Camera.PictureCallback pictureCallback = new CameraPictureCallback(this);

    @Override
    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        setTitleBarVisible(false);

        fid = getIntent().getStringExtra("fid");
        liveOrderId = getIntent().getStringExtra("live_order_id");

        cameraView = (CameraView) findViewById(R.id.preview);
        cameraView.setCameraCallback(this);

        focusStatusView = (FocusStatusView) findViewById(R.id.camera_focus_view);
        focusStatusView.setOnTouchListener(new FocusTouchListener(this));

        shuffleView = (ShuffleView) findViewById(R.id.anim);
        flashButton = findViewById(R.id.campage_btn_flash);
        takePictureButton = findViewById(R.id.skin_campage_btn_tackcamera);

        // The intro video opens over the camera whenever AccountUtil reports it as not yet shown.
        if (!AccountUtil.isCameraVideoShown()) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("video_id", R.raw.camera_video);
            startActivity(intent);
        }

        findViewById(R.id.bottom_bar).setOnClickListener(this);
        findViewById(R.id.campage_btn_pic_layout).setOnClickListener(this);
        findViewById(R.id.campage_btn_back_layout).setOnClickListener(this);

        flashButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);

        // Camera start is handed to a task only after every listener is set up.
        new CameraStartTask(this).execute();
    }

    /**
     * @param view 点击触发
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_campage_btn_tackcamera:
                cameraView.takePicture(pictureCallback);
                break;
            case R.id.campage_btn_back_layout:
                onBackPressed();
                break;
            case R.id.campage_btn_flash:
                // The icon is chosen from the flash state read back after toggling.
                cameraView.toggleFlash();
                if (cameraView.isFlashOn()) {
                    flashButton.setBackgroundResource(R.drawable.cam_icon_light_open);
                } else {
                    flashButton.setBackgroundResource(R.drawable.cam_icon_light_defult);
                }
                break;
            case R.id.campage_btn_pic_layout:
                openGallery();
                break;
            default:
                break;
        }
    }

    @SuppressLint("InlinedApi")
    public void openGallery() {
        // Request code 2 must match the case in onActivityResult. Before KitKat the generic
        // content picker is used. From KitKat on the document picker is tried first, and if
        // starting it throws, the generic picker is started instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        } else {
            // KitKat (4.4) and higher
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 相册选择结果:(1)筛选图片
            case 2:
                if (resultCode == RESULT_OK) {
                    Intent i = new Intent(this, ImagePublishActivity.class);
                    // Passes the picked content URI as a string with pic_type 0. Finishing
                    // afterwards removes the camera from the back stack behind the publish screen.
                    i.putExtra("pic_url", data.getDataString());
                    i.putExtra("pic_type", 0);

                    if (fid != null) {
                        i.putExtra("fid", fid);
                    }

                    if (liveOrderId != null) {
                        i.putExtra("live_order_id", liveOrderId);
                    }

                    startActivity(i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "";
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void onCameraUnavailable() {
        // Stores the unavailable flag, returns result code -10 to the caller and closes.
        AccountUtil.setCameraUnavailable(getApplicationContext(), true);
        setResult(-10);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a live order the screen simply closes. Otherwise the main activity is brought back
        // with CLEAR_TOP, which clears the activities above it, and is told not to play its button
        // animation.
        if (liveOrderId != null) {
            finish();
        } else {
            Intent intent = new Intent(CameraActivity.this, ObbelixMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isShowButtonAnim", false);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview stops on every pause and restarts on every resume, so it runs only while the
        // screen is in the foreground.
        if (cameraView != null) {
            cameraView.stopPreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.startPreview();
        }
    }

    @Override
    public void finish() {
        // The release runs after super.finish and the fade, on every path that closes through
        // finish, including onCameraUnavailable and gallery picks.
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        if (cameraView != null) {
            cameraView.release();
        }
    }

    @Override
    public void onTouchFocus(int x, int y) {
        // Focus events from CameraView are only drawn here. This activity keeps no focus state of
        // its own.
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

        // Stops the shuffle animation in case one is still running when the screen is destroyed.
        if (shuffleView != null) {
            shuffleView.stop();
        }
    }

    private void startShuffleAnimation() {
        // Each run gets a new ShuffleCallback bound to this activity.
        shuffleView.start(new ShuffleCallback(this));
    }
}
