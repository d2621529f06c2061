/*
 * Shows a photo in a crop view, lets the user rotate it with a button or by turning the device,
 * and then crops it for one of three flows chosen by the "take_carema_from" extra. Type 1 stores
 * the cropped file path in a local setting and broadcasts it. Types 2 and 3 upload it with a
 * chosen subject to two different API endpoints. onCreate registers an upload broadcast receiver,
 * wires the buttons and an OrientationHelper that calls back into onOrientationChanged, then loads
 * the image path and hands it to ImageUploadTask. A system-camera capture comes back through
 * onActivityResult under request code 1001. The four rotation fields are shared between the
 * lifecycle methods and the orientation callback, so the order of those calls decides how far the
 * image turns.
 */
package com.obbelix.bangbang.activity.camera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.obbelix.util.ToastUtil;
import com.obbelix.util.BitmapUtils;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.api.OrientationHelper;
import com.obbelix.bangbang.camera.CropView;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.Constants;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.db.dao.SettingDao;
import com.obbelix.bangbang.model.SettingBean;
import com.obbelix.comm.ClickUtils;
import com.obbelix.bangbang.utils.TextRotationHelper;
import com.obbelix.bangbang.views.SubjectSlideView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

@SuppressLint({"UseValueOf", "HandlerLeak"})
public class ImagePublishRotateActivity extends BaseActivity implements View.OnClickListener, OrientationHelper.Callback {
    private static final String TAG = ImagePublishRotateActivity.class
            .getSimpleName();

    CropView cropView;
    Bitmap bitmap;

    View rotateButton;
    View submitButton;
    View backButton;

    String requestToken;
    OrientationHelper orientationListener;

    boolean pendingCameraReturn = false;
    boolean orientationEnabled = true;

    // When true, returnToCamera returns at once without cleanup or navigation.
    private boolean finishing = false;

    // Path of the image being edited; cleanupTempFiles deletes this file, and onSaveInstanceState
    // keeps it under "pic_url" so a recreated activity can reload it.
    private String picturePath = null;

    private View submitIcon;

    private SubjectSlideView subjectSlideView;
    /**
     * type = 1 share a comment image
     * type = 2, 3 submit the image with the selected subject
     */
    private int sourceType = 0;
    // Offset subtracted only on the first orientation callback and then reset to 0; it is the
    // intent's rotation extra, or the negated image rotation when that extra is 0.
    int initialRotation = 0;
    // Latest orientation reported to onOrientationChanged; its negative is the rotation used when
    // saving the crop.
    private int pictureRotation = 0;
    // pictureRotation as it was at the last onPause; onActivityResult adds it to the captured
    // photo's own rotation.
    private int lastRotation = 0;

    // Extra degrees added to the next orientation callback's turn and then cleared, so a newly
    // captured photo is corrected once.
    int pendingRotation = 0;

    // 上传图片的广播接受器
    private BroadcastReceiver uploadReceiver = new UploadReceiver(this);

    // Writes the cropped bitmap to a fresh temp path, passing -pictureRotation as the rotation,
    // and returns that path for upload or sharing.
    private String saveBitmapToTempFile(Bitmap bm) {
        String path = CacheUtils.getTempFilePath(this.getApplicationContext());
        BitmapUtils.saveBitmap(-this.pictureRotation, path, bm, 50);
        return path;
    }

    // Runs from both finish and returnToCamera, so the source image file is removed whenever the
    // screen is left; deleteQuietly raises nothing if the file is already gone.
    private void cleanupTempFiles() {
        if (picturePath != null)
            FileUtils.deleteQuietly(new File(picturePath));

        hideLoading();
        System.gc();
    }

    // Does nothing until a bitmap is loaded. -90, which the rotate button sends, goes to the crop
    // view's counter-clockwise method; any other angle goes to rotate(degrees).
    private void rotateImage(int degrees) {
        if (bitmap != null) {
            if (degrees == -90) {
                cropView.rotateCounterClockwise();
            } else {
                cropView.rotate(degrees);
            }
        }
    }

    // Animates the controls and the subject slider over 300 ms so they follow the device
    // orientation; the image itself is turned separately through rotateImage.
    private void resizeViews(int from, int to) {
        int duration = 300;

        TextRotationHelper.rotateView(from, to, duration, submitIcon, null);
        TextRotationHelper.rotateView(from, to, duration, backButton, null);
        TextRotationHelper.rotateView(from, to, duration, rotateButton, null);

        subjectSlideView.applyRotation(from, to, duration);
    }

    // The intent extra wins over saved state; with no path from either, returnToCamera(false) may
    // start a new capture. For example, with extra 0 and an image rotation of 90, initialRotation
    // becomes -90 while pictureRotation stays 0.
    private void loadImageFromIntent(Intent intent, Bundle state) {
        // Retrieve parameters.
        picturePath = intent.getStringExtra("pic_url");
        if (StringUtils.isEmpty(picturePath) && state != null) {
            picturePath = state.getString("pic_url");
        }

        if (StringUtils.isEmpty(picturePath)) {
            returnToCamera(false);
            return;
        }

        // Rotation passed in; falls back to the image's own rotation
        initialRotation = intent.getIntExtra("picture_rotate_degree", 0);
        pictureRotation = initialRotation;
        if (initialRotation == 0) {
            initialRotation = -BitmapUtils.getImageRotation(picturePath);
        }

        uploadImage(picturePath, 0);
    }

    // Turns off orientation tracking so the image no longer rotates during upload, then sends uid,
    // subject and the file under a new token kept in requestToken.
    private void submitSubjectImage(String uid, String subject, String imagePath) {
        if (orientationListener != null) {
            orientationListener.disable();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("subject", subject);

        requestToken = RequestManager.generateToken();
        RequestManager.sendRequest(RequestManager.buildRequest(
                requestToken, uid, imagePath,
                ApiUrls.getUrl("1000035"), params));
    }

    // Called from onDestroy; the field is nulled after recycle, so a second call does nothing, and
    // any exception is printed rather than rethrown.
    private void releaseBitmap() {
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same as submitSubjectImage except for the endpoint id passed to ApiUrls.
    private void submitHomeworkImage(String uid, String subject, String imagePath) {
        if (orientationListener != null)
            orientationListener.disable();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("subject", subject);

        requestToken = RequestManager.generateToken();
        RequestManager.sendRequest(RequestManager.buildRequest(
                requestToken, uid, imagePath,
                ApiUrls.getUrl("1000036"), params));
    }

    @SuppressLint("NewApi")
    protected void uploadImage(final String imagePath, int degree) {
        ImageUploadTask task = new ImageUploadTask(this);
        task.execute(imagePath);
    }

    // Checks run in order: an empty crop rectangle only shows a toast, a missing bitmap also
    // closes the screen, and a failed crop lets the user retry. For types 2 and 3 the button is
    // disabled and the loading check keeps a second request from starting while one is shown.
    public void cropAndSubmit(String subject, View view) {
        RectF rect = cropView.getCropRect();
        if (rect == null || rect.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.error_wipe_too_small));
            return;
        }

        if (bitmap == null) {
            ToastUtil.showToast(this, getString(R.string.error_invalid_image_null));
            finish();
            return;
        }

        Bitmap newBitmap = cropView.getResultBitmap();
        if (newBitmap == null) {
            ToastUtil.showToast(this, "处理图片出错了，请再尝试一次呗");
            return;
        }

        String newImagePath = saveBitmapToTempFile(newBitmap);
        if (1 == sourceType) {// 如果是分享点评的界面
            view.setEnabled(false);
            saveShareImage(newImagePath);
        } else if (2 == sourceType) { // 如果是选科之后的界面
            view.setEnabled(false);
            if (!isLoadingShown()) {
                showLoading();
                submitSubjectImage(UserSession.getUserId(), subject, newImagePath);
            }
        } else if (3 == sourceType) {
            view.setEnabled(false);
            if (!isLoadingShown()) {
                showLoading();
                submitHomeworkImage(UserSession.getUserId(), subject, newImagePath);
            }
        } else {
            ToastUtil.showToast(this, "没有对应业务逻辑处理");
        }
    }

    // If a pending camera path is recorded, back-navigation just finishes, otherwise a new temp
    // path is stored and the system camera is opened with request 1001. Without a pending path it
    // reopens CameraRotateActivity with the same source type and closes this screen.
    public void returnToCamera(boolean returnToList) {
        if (finishing) {
            return;
        }

        pendingCameraReturn = false;
        cleanupTempFiles();

        if (AccountUtil.hasPendingCameraPath(getApplicationContext())) {
            if (returnToList) {
                finish();
            } else {
                String picturePath = CacheUtils.getCameraTempFilePath(getApplicationContext());
                AccountUtil.setPendingCameraPath(getApplicationContext(), picturePath);

                Intent cameraIntent = ToastUtil.createCameraIntent(getApplicationContext(), picturePath);
                startActivityForResult(cameraIntent, 1001);
            }
        } else {
            Intent intent = new Intent(this, CameraRotateActivity.class);
            intent.putExtra("take_carema_from", sourceType);
            startActivity(intent);
            finish();
        }
    }

    // Only acts for type 1: updates the share-image setting or inserts it if missing, broadcasts
    // the new path, then finishes.
    protected void saveShareImage(String newImagePath) {
        if (1 == sourceType) {
            SettingDao settingDao = SettingDao.getInstance();
            SettingBean setting = settingDao.getSetting(Constants.SHARE_COMMENT_IMAGE_KEY);
            if (setting != null) {
                setting.setValue(newImagePath);// 保存数据到本地数据库
                settingDao.updateSetting(setting);
            } else {
                setting = new SettingBean();
                setting.setKey(Constants.SHARE_COMMENT_IMAGE_KEY);
                setting.setValue(newImagePath);// 保存数据到本地数据库
                settingDao.insertSetting(setting);
            }
            Intent dealBroadcast = new Intent("com.obbelix.bangbang.broadcast.share_comment_img");
            dealBroadcast.putExtra("crop_completed_img_path", newImagePath);

            sendBroadcast(dealBroadcast);
            finish();
        }
    }

    @Override
    public boolean onOrientationChanged(int from, int current) {
        if (bitmap == null)
            return false;

        pictureRotation = current;

        resizeViews(from, current);

        int actual = current;
        if (initialRotation != 0) {
            actual -= initialRotation;
            initialRotation = 0;
        }
        int rotate = actual - from;
        if (pendingRotation != 0) {
            rotate += pendingRotation;
            pendingRotation = 0;
        }
        rotateImage(rotate);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        cleanupTempFiles();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                String capturePath = null;
                if (data != null) {
                    capturePath = data.getDataString();
                }

                if (capturePath == null) {
                    capturePath = AccountUtil.getPendingCameraPath(getApplicationContext());
                    AccountUtil.setPendingCameraPath(getApplicationContext(), null);
                }

                if (StringUtils.isNotEmpty(capturePath)) {
                    if (capturePath.contains("content://")
                            || capturePath.contains("file://")) {
                        bitmap = BitmapUtils.loadBitmap(getApplicationContext(),
                                Uri.parse(capturePath),
                                ScreenUtil.getScreenWidth(getApplicationContext()),
                                ScreenUtil.getScreenHeight(getApplicationContext()));
                    } else {
                        bitmap = BitmapUtils.loadBitmap(getApplicationContext(), capturePath,
                                ScreenUtil.getScreenWidth(getApplicationContext()),
                                ScreenUtil.getScreenHeight(getApplicationContext()));
                    }

                    if (bitmap == null) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        cropView.setImageBitmap(bitmap);
                        cropView.setShowCrop(true);

                        // The captured image's rotation plus the orientation at the last pause is
                        // queued for the next orientation callback, which applies it and clears
                        // it.
                        pendingRotation = BitmapUtils.getImageRotation(capturePath) + lastRotation;
                        cropView.postDelayed(new ShowCropRunnable(this), 300);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.tips_user_system_camera);

                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                // A cancelled or failed capture closes the screen as well.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnToCamera(true);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.edit_opt_rotate:
                rotateImage(-90);
                break;
            case R.id.skin_edit_opt_submit:
                String subject = subjectSlideView.getFocusedSubject();
                if ((2 == sourceType || 3 == sourceType)
                        && StringUtils.isEmpty(subject)) {
                    ToastUtil.showLongToast(
                            getApplicationContext(),
                            getApplicationContext().getResources().getString(
                                    R.string.error_subject_unselected));
                    return;
                }

                cropAndSubmit(subject, v);
                break;
            case R.id.edit_opt_back:
                returnToCamera(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_rotate);

        sourceType = getIntent().getIntExtra("take_carema_from", 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.fav_or_social_upload_progress");
        filter.addAction("com.obbelix.bangbang.broadcast.fav_upload_success");
        filter.addAction("com.obbelix.bangbang.broadcast.fav_or_social_upload_faile");
        filter.addAction("com.obbelix.bangbang.broadcast.social_upload_success");
        registerReceiver(uploadReceiver, filter);

        cropView = (CropView) findViewById(R.id.crop_layer);
        rotateButton = findViewById(R.id.edit_opt_rotate);
        submitButton = findViewById(R.id.skin_edit_opt_submit);
        backButton = findViewById(R.id.edit_opt_back);
        submitIcon = findViewById(R.id.edit_opt_submit_icon);

        subjectSlideView = (SubjectSlideView) findViewById(R.id.subject_slideview);

        if (1 == sourceType) {
            subjectSlideView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) cropView.getLayoutParams());
            layoutParams.rightMargin = 0;
            cropView.setLayoutParams(layoutParams);
        } else {
            subjectSlideView.setVisibility(View.VISIBLE);
        }

        rotateButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rotateButton.setClickable(false);
        submitButton.setClickable(false);
        backButton.setClickable(false);

        requestToken = null;
        orientationListener = new OrientationHelper(this, 3);
        orientationListener.setCallback(this);

        loadImageFromIntent(getIntent(), savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
        releaseBitmap();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        requestToken = null;

        if (!TextUtils.equals(getIntent().getStringExtra("pic_url"), intent.getStringExtra("pic_url"))) {
            picturePath = intent.getStringExtra("pic_url");
            setIntent(intent);
            loadImageFromIntent(intent, null);
        } else {
            cropView.setImageBitmap(bitmap);
            cropView.setShowCrop(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }

        lastRotation = pictureRotation;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null
                && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pic_url", picturePath);
    }

}
