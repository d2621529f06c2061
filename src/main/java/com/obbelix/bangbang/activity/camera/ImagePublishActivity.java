/*
 * Lets the user crop and rotate a captured photo, checks it, and publishes it as an upload.
 * onCreate reads the photo path, feed id, live order id and photo type from the intent, then
 * either plays a crop guide video first (request 13) or starts the guide animation and loads the
 * image asynchronously. Submitting crops the bitmap in CropView and runs ImageProcessTask.
 * handleResult then either uploads or, for a blurry photo, asks whether to retake. saveAndNavigate
 * builds the upload task and opens the live page or FeedSearchActivity. Retaking reopens the
 * system camera by broadcast or starts CameraActivity, and finish() is overridden so leaving also
 * deletes the photo file and clears pending work.
 */
package com.obbelix.bangbang.activity.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.manager.FeedManager;
import com.obbelix.bangbang.data.manager.UploadManager;
import com.obbelix.bangbang.activity.BaseImageActivity;
import com.obbelix.bangbang.activity.feed.FeedSearchActivity;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;
import com.obbelix.bangbang.activity.setting.VideoActivity;
import com.obbelix.bangbang.camera.CropView;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.ImageProcessTask;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UploadTaskFactory;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.bangbang.utils.ClickUtil;
import com.obbelix.bangbang.utils.TextRotationHelper;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * handleResult, saveAndNavigate, hideGuide and onCameraFailed are not invoked from this class's
 * own methods. The listener, handler and task objects created here all receive this activity.
 */
@SuppressLint({"UseValueOf", "HandlerLeak"})
public class ImagePublishActivity extends BaseImageActivity implements
        OnClickListener {

    final long origin_delay = 3000;
    public static final String TAG = ImagePublishActivity.class.getSimpleName();
    CropView cropView;
    Bitmap bitmap;

    View rotateButton;
    View submitButton;
    View backButton;
    View guideView;

    // Handler built with this activity; cleanUp removes the pending scanImageTask from it.
    Handler handler = new RephotoHandler(this);
    // Id of an existing feed being re-shot, from the intent extra "fid". When set, saveAndNavigate
    // deletes that feed before publishing, and retakePhoto forwards it to the camera.
    private String fid;
    // Makes handleResult act once per processed result. retakePhoto resets it to false.
    boolean uploading = false;
    boolean enabled = true;
    // When true, retakePhoto does nothing.
    private boolean _isFinished = false;
    private String picUrl = null;//传进来的图片url
    // Photo type from the intent extra "pic_type", default 1. It is sent as photoType with the
    // upload, and only type 1 counts toward the camera failure tally in onCameraFailed.
    int picType = 1;
    // Runnable that may be queued on handler; cleanUp removes it and clears the field.
    private Runnable scanImageTask;
    // When non-null, publishing goes to the live page instead of the normal feed flow, and
    // retakePhoto forwards it as "live_order_id".
    private String liveOrderId = null;


    // Starts a ScanTask for the single path url. It runs on creation, after the guide video
    // returns, and on configuration changes.
    @SuppressLint("NewApi")
    private void scanImage(String url, int delay) {

        //异步读取图片
        new ScanTask(this).start(new String[]{url});
    }

    // Does nothing until a bitmap is loaded. -90, the value the rotate button passes, uses
    // CropView.rotateLeft; any other angle goes through rotate(degrees).
    private void rotateCrop(int degrees) {
        if (bitmap != null) {
            if (degrees == -90) {
                cropView.rotateLeft();
            } else {
                cropView.rotate(degrees);
            }
        }
    }

    // Fades the guide view from alpha 0 to 1 over 1000 ms after delay ms, and skips this when the
    // layout has no guide view.
    private void animateGuide(long delay) {
        if (guideView != null) {
            TextRotationHelper.animateAlpha(0, 1, 1000, delay, guideView,
                    new GuideAnimationListener(this));
        }
    }

    // Runs ImageProcessTask on the cropped bitmap; its callback receives this activity and the
    // same bitmap.
    private void processBitmap(Bitmap bitmap) {
        //处理图片
        ImageProcessTask task = new ImageProcessTask(new ProcessResultCallback(this,bitmap));
        task.setBitmap(bitmap);
        task.start();
    }

    // Only the first result since the last retake is acted on. A blurValue of 0 goes straight to
    // upload, and any other value shows the rephoto dialog. For example, blurValue 3 opens the
    // dialog, and a second call before retakePhoto clears uploading is ignored.
    void handleResult(final Bitmap bitmap, final ImageProcessTask.Result res) {
        if (!uploading) {
            uploading = true;
            if (res.blurValue == 0) {
                uploadResult(bitmap, res);
            } else {
                showRephotoDialog(bitmap, res);
            }
        }
    }

    void saveAndNavigate(String filePath,final ImageProcessTask.Result res) {
        // When re-shooting an existing feed, it is deleted from FeedManager and a feed_delete
        // broadcast carries its id.
        if (StringUtils.isNotEmpty(fid)) {
            FeedManager.getInstance().deleteFeed(fid);
            Intent localIntent = new Intent("com.obbelix.bangbang.broadcast.feed_delete");
            localIntent.putExtra("feed_id", fid);
            sendBroadcast(localIntent);
        }
        // The photo count goes up by one. The camera failure count is reset to 0 unless it is -1,
        // the value showCameraFailTip stores, which onCameraFailed treats as "stop counting".
        int photoCountS = AccountUtil.getPhotoCount(getApplicationContext());
        AccountUtil.setPhotoCount(getApplicationContext(), photoCountS + 1);
        int photoCountB = AccountUtil.getCameraFailCount(getApplicationContext());
        if (photoCountB != -1) {
            AccountUtil.setCameraFailCount(getApplicationContext(), 0);
        }

        // Upload parameters are photoType plus blur_value and ocrTime from the processing result,
        // with city and liveOrderId added only when present.
        Map<String, String> feedEditEnd = new HashMap<String, String>();
        feedEditEnd.put("photoType", String.valueOf(picType));
        feedEditEnd.put("blur_value", String.valueOf(res.blurValue));
        feedEditEnd.put("ocrTime", String.valueOf(res.ocrTime));

        // The city is URL-encoded as UTF-8. On a null city or any exception the city key is simply
        // left out, and publishing goes on.
        BBLocation location = AccountUtil.getLocation(getApplicationContext());
        if (location != null) {
            String city = null;
            try {
                if (location.getCity() != null) {
                    city = URLEncoder.encode(location.getCity(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (city != null) {
                feedEditEnd.put("city", city);
            }
        }
        // Upload task id. In the normal branch it also becomes the placeholder feed's fid, which
        // links the feed search screen to the queued upload.
        String tuid = UploadTaskFactory.createTaskId();


        // In the live branch the upload task is handed to the LiveFragment page in its arguments
        // and is not queued with UploadManager here.
        if (liveOrderId != null) {//直播
            feedEditEnd.put("liveOrderId", liveOrderId);
            final com.obbelix.bangbang.comm.model.UploadImageTask task = UploadTaskFactory.create(tuid,
                    UserSession.getUid(), filePath, ApiUrls.getUrl("3000013"),
                    feedEditEnd);
            Bundle live = new Bundle();
            live.putSerializable("upload_bean", task);
            Intent intent = new Intent(ImagePublishActivity.this, CorePageActivity.class);
            intent.putExtra("switch_page", new CoreSwitchBean("LiveFragment", live, CoreAnim.none));
            startActivity(intent);

        } else {
            // Normal branch: the task is queued with UploadManager before any screen change.
            final UploadImageTask task = UploadTaskFactory.createTask(tuid,
                    UserSession.getUid(), filePath, ApiUrls.getUrl("1000033"),
                    feedEditEnd);
            UploadManager.getInstance().addTask(task);

            // A placeholder feed shows the pending upload at once. createTime is in seconds, so
            // 12345678 ms becomes "12345". The feed is flagged uploading with the pre-upload
            // status text.
            FeedDetail feed = new FeedDetail();
            feed.setCreateTime(String.valueOf(TimeUtils.currentTimeMillis() / 1000));
            feed.setFid(task.getTaskId());
            feed.setImg(task.getImagePath());
            feed.setUserId(task.getUid());
            feed.setStatsDsc(getString(R.string.upload_status_pre));
            feed.setUploading(true);
            FeedManager.getInstance().addFeed(feed);

            // Crop edges default to 0 when CropView returns no rectangle. They are passed with the
            // feed id to FeedSearchActivity.
            float img_left = 0;
            float img_right = 0;
            float img_top = 0;
            float img_buttom = 0;
            RectF cropRect = cropView.getCropRect();
            if (cropRect != null) {
                img_left = cropRect.left;
                img_right = cropRect.right;
                img_top = cropRect.top;
                img_buttom = cropRect.bottom;
            }
            Intent intent = new Intent(ImagePublishActivity.this, FeedSearchActivity.class);
            intent.putExtra("feed_id", feed.getFid());
            intent.putExtra("img_left", img_left);
            intent.putExtra("img_right", img_right);
            intent.putExtra("img_top", img_top);
            intent.putExtra("img_buttom", img_buttom);
            startActivity(intent);
        }

        // Both branches mark the page published and finish. retakePhoto and onNewIntent set
        // published back to false.
        setPublished(true);
        finish();
    }

    // Hands the bitmap to an UploadResultTask built with this activity and the processing result.
    final void uploadResult(Bitmap bitmap, ImageProcessTask.Result res) {
        UploadResultTask task = new UploadResultTask(this, res);
        task.execute(bitmap);
    }

    // Non-cancelable choice for blurry photos: the positive button retakes, and the negative one
    // continues the upload with the same bitmap and result. Nothing new is shown while another
    // dialog is up; the loading indicator is hidden first.
    private void showRephotoDialog(final Bitmap bitmap, final ImageProcessTask.Result res) {
        if (!isDialogShowing()) {
            showLoading(false);
            dialog = new ObbelixDialog(this, null,
                    getString(R.string.tips_rephoto_title), false);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setNegativeText(getString(R.string.tips_upload_continue));
            dialog.setPositiveText(getString(R.string.tips_rephoto));

            dialog.setPositiveListener(new RephotoPositiveListener(this));
            dialog.setNegativeListener(new RephotoNegativeListener(this, bitmap, res));
        }
    }

    // Fades the guide view from alpha 1 to 0 over 1000 ms with no delay.
    final void hideGuide() {
        TextRotationHelper.animateAlpha(1, 0, 1000, 0, guideView,
                new GuideEndListener(this));
    }

    // Runs from finish(). It quietly deletes the photo file at picUrl, removes any queued scan
    // runnable, hides loading, dismisses the dialog, and requests garbage collection.
    private void cleanUp() {

        if (picUrl != null) {
            FileUtils.deleteQuietly(new File(picUrl));
        }

        if (scanImageTask != null) {
            handler.removeCallbacks(scanImageTask);
            scanImageTask = null;
        }

        showLoading(false);
        dismissDialog();
        System.gc();

    }

    // Drops the reference to the loaded bitmap when the activity is destroyed.
    private void recycleBitmap() {
        bitmap = null;
    }

    // Resets upload and published state before leaving. If the system camera setting is on, it
    // broadcasts open_system_camera with system_camera_faile_tip false; otherwise it starts
    // CameraActivity. fid and liveOrderId are forwarded when set.
    final void retakePhoto() {
        if (!_isFinished) {
            uploading = false;
            setPublished(false);
            if (AccountUtil.isUseSystemCamera(getApplicationContext())) {
                final Intent intent = new Intent(
                        "com.obbelix.bangbang.broadcast.open_system_camera");
                if (fid != null) {
                    intent.putExtra("fid", fid);
                }
                if (liveOrderId != null) {
                    intent.putExtra("live_order_id", liveOrderId);
                }
                intent.putExtra("system_camera_faile_tip", false);
                sendBroadcast(intent);
            } else {
                final Intent intent = new Intent(this, CameraActivity.class);
                if (fid != null) {
                    intent.putExtra("fid", fid);
                }
                if (liveOrderId != null) {
                    intent.putExtra("live_order_id", liveOrderId);
                }
                startActivity(intent);
            }
            finish();
        }
    }

    // Stores -1 as the failure count before showing the tip, so the tip appears once and later
    // failures stop counting. Both buttons are handled by listener objects that receive this
    // activity.
    private void showCameraFailTip() {
        if (!isDialogShowing()) {
            AccountUtil.setCameraFailCount(getApplicationContext(), -1);

            showLoading(false);
            dialog = new ObbelixDialog(this, null,
                    getString(R.string.tips_try_system_camera), false);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setNegativeText(getString(R.string.tips_forget_it));
            dialog.setPositiveText(getString(R.string.tips_alright));

            // 确定
            dialog.setPositiveListener(new FailTipPositiveListener(this));
            // 取消
            dialog.setNegativeListener(new FailTipNegativeListener(this));
        }

    }

    // For type 1 photos the failure count increases, and reaching 2 shows the system camera tip
    // instead of retaking. Example: count 1 becomes 2 and shows the tip; count 0 becomes 1 and
    // retakes; count -1 retakes without counting. Other photo types always retake.
    final void onCameraFailed() {

        if (picType == 1) {
            final int photoCount = AccountUtil.getCameraFailCount(getApplicationContext());
            if (photoCount != -1) {
                AccountUtil.setCameraFailCount(getApplicationContext(), photoCount + 1);
                if (photoCount + 1 >= 2) {
                    showCameraFailTip();
                    return;
                }
            }
        }
        retakePhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 13 is the crop guide video started in onCreate. When it returns, the guide fades
        // in after 500 ms and the image scan starts. Request 12 returns to capture.
        if (requestCode == 12) {
            retakePhoto();
        } else if (requestCode == 13) {
            animateGuide(500);
            scanImage(picUrl, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to a retake rather than only closing this screen.
        retakePhoto();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_opt_rotate:
                rotateCrop(-90);
                break;
            case R.id.skin_edit_opt_submit:
                // On a non-wifi connection with the wifi tip enabled, submit shows a settings
                // dialog instead of cropping; otherwise the crop is submitted at once.
                boolean isWifi = ToastUtil.isWifi(getApplicationContext());
                boolean isWifiTips = AccountUtil.isWifiTipsEnabled(getApplicationContext());
                if (!isWifi && isWifiTips) {
                    if (!isDialogShowing()) {
                        showLoading(false);
                        dialog = new ObbelixDialog(this,
                                getString(R.string.tips_wifi_title),
                                getString(R.string.tips_wifi_content), false);
                        dialog.show();
                        dialog.setCancelable(false);
                        dialog.setPositiveText(getString(R.string.go_setting));
                        dialog.setNegativeText(getString(R.string.tips_know));
                        dialog.setPositiveListener(new WifiPositiveListener(this));
                        dialog.setNegativeListener(new WifiNegativeListener(this));
                    }
                } else {
                    submitCrop();
                }
                break;
            case R.id.edit_opt_back:
                // Taps reported as fast by ClickUtil.isFastClick are ignored.
                if (!ClickUtil.isFastClick()) {
                    retakePhoto();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The image is scanned again from picUrl after a configuration change.
        scanImage(picUrl, 0);
    }

    @Override
    protected String getPageName() {
        return "editEnd";
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.obbelix.bangbang.R.layout.activity_edit);
        //findViews
        cropView = (CropView) findViewById(com.obbelix.bangbang.R.id.crop_layer);
        rotateButton = findViewById(R.id.edit_opt_rotate);
        submitButton = findViewById(R.id.skin_edit_opt_submit);
        backButton = findViewById(R.id.edit_opt_back);


        //set listener
        rotateButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        rotateButton.setClickable(false);
        submitButton.setClickable(false);
        backButton.setClickable(false);

        guideView = findViewById(com.obbelix.bangbang.R.id.edit_guide_hit);
        cropView.setShowCrop(false);


        // The crop box listener receives this activity.
        cropView.setCropBoxChangedListener(new CropBoxChangedListener(this));


        fid = getIntent().getStringExtra("fid");
        liveOrderId = getIntent().getStringExtra("live_order_id");//直播
        picUrl = getIntent().getStringExtra("pic_url");//传过来的图片url
        picType = getIntent().getIntExtra("pic_type", 1);
        // The saved path is used only when the intent carries none, for example after the process
        // was recreated.
        if (StringUtils.isEmpty(picUrl) && savedInstanceState != null) {
            //恢复图片url
            picUrl = savedInstanceState.getString("pic_url");
        }

        // Without a path, the screen goes straight back to capture.
        if (StringUtils.isEmpty(picUrl)) {
            //没有图片进入拍照界面
            retakePhoto();
        } else {
            // On the first visit the crop guide video plays for request 13, and onActivityResult
            // then starts the guide and scan. Later visits start them here directly.
            if (!AccountUtil.isCropGuideShown(getApplicationContext())) {
                final Intent intent = new Intent(ImagePublishActivity.this, VideoActivity.class);
                intent.putExtra("video_id", com.obbelix.bangbang.R.raw.crop_video);
                startActivityForResult(intent, 13);
            } else {
                //滑动引导
                animateGuide(500);
                scanImage(picUrl, 0);
            }
            // The photoEnd event is logged with an empty parameter map.
            final Map<String, String> feedEditEnd = new HashMap<String, String>();
            StatisticsUtil.onEvent(getApplicationContext(), "photoEnd",
                    feedEditEnd);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    @Override
    protected void onNewIntent(Intent data) {
        setPublished(false);
        refreshPage();
        //是否继续拍照
        if (!getIntent().getStringExtra("pic_url").equals(data.getStringExtra("pic_url"))) {
            picUrl = data.getStringExtra("pic_url");
            picType = data.getIntExtra("pic_type", 1);
            this.setIntent(data);
        } else {
            //历史图片
            cropView.setImageBitmap(bitmap);
            cropView.setShowCrop(true);
        }
        animateGuide(500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves picUrl so onCreate can restore it when the intent has none.
        super.onSaveInstanceState(outState);
        //保存图片处理的状态
        outState.putString("pic_url", picUrl);

    }

    @Override
    public void finish() {
        // Every finish, including from retakePhoto and saveAndNavigate, applies the fade
        // transition and runs cleanUp.
        super.finish();
        overridePendingTransition(com.obbelix.bangbang.R.anim.activity_fade_in,
                com.obbelix.bangbang.R.anim.activity_fade_out);
        cleanUp();

    }


    /**
     * 图片裁剪
     */
    public void submitCrop() {
        // The submit button stays disabled while processing. It is re-enabled only on the error
        // paths that stay on this screen: an empty crop rectangle or a failed crop. With no loaded
        // bitmap, an error is shown and the screen finishes.
        submitButton.setClickable(false);
        RectF rectF = cropView.getCropRect();
        if (rectF != null && !rectF.isEmpty()) {
            Bitmap target = null;
            if (bitmap != null) {
                target = cropView.getResultBitmap();
                if (target != null) {
                    //处理成功
                    processBitmap(target);
                } else {
                    ToastUtil.show(ImagePublishActivity.this, "\u5904\u7406\u56fe\u7247\u51fa\u9519\u4e86\uff0c\u8bf7\u518d\u5c1d\u8bd5\u4e00\u6b21\u5457");
                    System.gc();
                    submitButton.setClickable(true);
                }

            } else {
                ToastUtil.show(ImagePublishActivity.this,
                        getString(R.string.error_invalid_image_null));
                finish();
            }
        } else {
            ToastUtil.show(ImagePublishActivity.this,
                    getString(R.string.error_wipe_too_small));
            submitButton.setClickable(true);
        }
    }
}
