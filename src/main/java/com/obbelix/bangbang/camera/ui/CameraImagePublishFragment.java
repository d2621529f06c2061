/*
 * Crop screen that shows one picture in a crop view and lets the user submit the crop or back out.
 * onCreateView inflates the layout and disables both buttons; onActivityCreated reads the
 * arguments, then either shows a bitmap handed over through ParamHelper or decodes the picture
 * path off the main thread with BitmapLoadTask, and showBitmap re-enables the buttons. While the
 * page is resumed, device orientation changes rotate the button icons and the crop view.
 * Submitting runs submitCrop either directly or, when picIndex is 0, through checkLive and
 * checkLiveResult; backing out goes through returnToSource.
 */
package com.obbelix.bangbang.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.camera.util.CameraHelper;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommCropView;
import com.obbelix.bangbang.common.CropResultDispatcher;
import com.obbelix.bangbang.common.CropTimer;
import com.obbelix.bangbang.common.OrientationManager;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.plugin.camera.R;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.lang.ref.SoftReference;

/**
 * @Description :裁剪界面
 */
@SuppressLint({"UseValueOf", "HandlerLeak"})
public class CameraImagePublishFragment extends BaseLiveFragment implements View.OnClickListener, CropResultDispatcher.CropResultListener {

    public static final String TAG = CameraImagePublishFragment.class.getSimpleName();
    // Static handle to the last created page, set in onCreateView and used by finishIfActive.
    public static CameraImagePublishFragment instance;
    private CommCropView cropView;
    private View submitButton;
    private View backButton;
    private String picUrl = null;
    // Arguments default to 1; passed on with each crop result.
    private int picOrient = 1;
    private int infoOrientation;
    private int picIndex;
    private boolean shouldShowIndex;
    private RelativeLayout editOptLayout;
    private long startTime;
    private Bundle savedState;
    // Starts at -1, which matches no reported orientation, so the first callback is always
    // applied.
    private int currentOrientation = -1;
    // Skips repeated values; currentOrientation is updated here right away and again inside
    // applyOrientation's posted runnable.
    private OrientationManager.OrientationListener orientationListener = new OrientationManager.OrientationListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            if (currentOrientation != orientation) {
                applyOrientation(orientation);
                currentOrientation = orientation;
            }
        }
    };
    private int picType;
    // While true, returnToSource returns without doing anything.
    private boolean busy = false;

    // Static with a SoftReference so a pending decode does not keep the page alive; each step
    // checks whether the page is still there and quietly skips its work if not.
    static class BitmapLoadTask extends MultiThreadAsyncTask {

        SoftReference<CameraImagePublishFragment> fragmentRef = null;

        /**
         * 构造函数
         */
        BitmapLoadTask(CameraImagePublishFragment fragment) {
            fragmentRef = new SoftReference<CameraImagePublishFragment>(fragment);
        }

        protected Bitmap decodeBitmap(String... params) {
            Bitmap bitMap = null;
            // A missing path yields null, which showBitmap treats as an invalid image and leaves
            // the page.
            if (params == null || params[0] == null) {
                return bitMap;
            }
            CameraImagePublishFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return bitMap;
            }
            String tempPath = params[0];
            // Any path containing a content or file scheme is parsed as a Uri; anything else is
            // read as a plain file path. Both decoders are given the screen width and height as
            // bounds.
            if (tempPath.contains("content://") || tempPath.contains("file://")) {
                Uri uri = Uri.parse(params[0]);
                bitMap = BitmapUtil.getBmpFromUriSafely(uri, ScreenUtils.getScreenWidth(fragment.getApplicationContext()),
                        ScreenUtils.getScreenHeight(fragment.getApplicationContext()));
            } else {
                bitMap = BitmapUtil.getBmpFromFileSafely(tempPath,
                        ScreenUtils.getScreenWidth(fragment.getApplicationContext()),
                        ScreenUtils.getScreenHeight(fragment.getApplicationContext()));
            }
            return bitMap;
        }

        protected void deliverBitmap(Bitmap bitmap) {
            CameraImagePublishFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The loading dialog is dismissed before the bitmap or the error path is shown.
            fragment.cancelLoadingDialog();

            fragment.showBitmap(bitmap);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // loadPicture passes a String array, which this cast depends on.
            return decodeBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object bitMap) {
            deliverBitmap((Bitmap) bitMap);
        }

        @Override
        protected void onPreExecute() {
            CameraImagePublishFragment fragment = fragmentRef.get();
            // No loading dialog is shown for a page that is already gone.
            if (fragment == null || fragment.isPageDestroyed()) {
                return;
            }
            fragment.showLoadingDialog();
        }
    }

    // Maps orientation codes to angles: 1 is 0, 2 is 90, 3 is -90, and any other value (including
    // the initial -1) stays 0. Example: moving from 2 to 3 rotates the icons from 90 to -90, a
    // 180-degree swing.
    private void applyOrientation(final int orientation) {
        if (currentOrientation == orientation) {
            return;
        }

        int from = 0;
        int to = 0;
        switch (currentOrientation) {
            case 1:
                from = 0;
                break;
            case 2:
                from = 90;
                break;
            case 3:
                from = -90;
                break;
        }
        switch (orientation) {
            case 1:
                to = 0;
                break;
            case 2:
                to = 90;
                break;
            case 3:
                to = -90;
                break;
        }
        View rotatableView1 = rootView.findViewById(R.id.camera_image_publish_edit_opt_back);
        View rotatableView2 = rootView.findViewById(R.id.camera_image_publish_edit_opt_submit_icon);
        View rotatableView3 = rootView.findViewById(R.id.camera_image_publish_edit_opt_submit_icon2);
        rotateView(rotatableView1, from, to);
        rotateView(rotatableView2, from, to);
        rotateView(rotatableView3, from, to);
        // The crop view update is posted to the UI queue, so it runs after the icon animations
        // have started.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                cropView.setOrientation(orientation);
                currentOrientation = orientation;
            }
        });

    }

    // A non-null bitmap goes into the crop view and unlocks both buttons; null shows an error
    // toast, leaves the page and logs an app_runtime event.
    private void showBitmap(final Bitmap bitmap) {
        if (null != bitmap) {
            cropView.setImageBitmap(bitmap);
            submitButton.setClickable(true);
            backButton.setClickable(true);
        } else {
            APPUtil.showToast(getString(R.string.comm_error_invalid_image_path));
            returnToSource(false);
            UserEvent event = new UserEvent("app_runtime");
            event.addEventArgs("v1", BaseStoreUtil.getAppRuntimeStatus());
            UserEventHandler.addEvent(event);
        }
    }

    private void playPopAnimation(final View view) {
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                // Scale is 0.5 + 0.5 × spring value, so it grows to full size as the spring nears
                // 1; a value of 0.4 gives 0.7.
                float scale = 0.5f + (float) spring.getCurrentValue() * 0.5f;
                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            }

        });
        spring.setEndValue(1.0);
    }

    /**
     * 动画旋转
     */
    private void rotateView(View rotatableView, int fromDegree, int toDegree) {
        if (rotatableView != null) {
            // Rotation pivots on the view's centre and runs for 300 ms; fillAfter keeps the final
            // angle, because a view animation does not change the view's own rotation.
            RotateAnimation animation = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
            rotatableView.startAnimation(animation);
        }
    }

    // Used for album pictures: it pins the crop view above the option bar and sets its bottom
    // height to 0, replacing the 130 dp set in onCreateView. The cast assumes the crop view sits
    // in a RelativeLayout.
    private void layoutCropView(CommCropView cropView) {
        RelativeLayout.LayoutParams cropViewParams = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
        cropViewParams.addRule(RelativeLayout.ABOVE, R.id.camera_image_publish_edit_opt_layout);
        cropView.setLayoutParams(cropViewParams);
        cropView.setBottomHeight(APPUtil.dpToPx(getApplicationContext(), 0F));
    }

    /**
     * 加载图片
     *
     * @param path :图片路径
     */
    @SuppressLint("NewApi")
    private void loadPicture(String path, int orientation) {
        // The decode runs asynchronously: the loading dialog appears in onPreExecute and the
        // result comes back through deliverBitmap to showBitmap.
        new BitmapLoadTask(this).executeMultiThread(new String[]{path});
    }

    /**
     * 退出裁剪界面
     */
    private void returnToSource(boolean cancelActivity) {
        // With the system camera setting on, cancelActivity true broadcasts a request to reopen
        // the system camera, while false returns RESULT_OK with the tip flag set to false; both
        // then pop this page. Otherwise the multi-camera page opens with the current index and
        // flag, and this activity finishes.
        if (busy) {
            return;
        }
        if (ObbelixSetting.getSystemCameraStatus(getApplicationContext())) {
            if (cancelActivity) {
                sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.open_system_camera"));
            } else {
                Intent data = new Intent();
                data.putExtra("system_camera_faile_tip", false);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
            }
            popToBack();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("multi_camera_index", picIndex);
            bundle.putBoolean("multi_camera_should_show_index", shouldShowIndex);
            gotoPage(CameraMultiCameraFragment.class.getSimpleName(), bundle, CoreAnim.fade, true);
            finishActivity();
        }
    }

    private void submitWhenIdle() {
        // No submission while the crop view is animating; the tap is simply dropped.
        if (!cropView.isInAnimation()) {
            submitCrop();
        }
    }

    public void submitCrop() {
        // Submit stays disabled from here on success, which blocks repeat submissions; only the
        // failure branches re-enable it.
        submitButton.setClickable(false);
        RectF rect = cropView.getCropRect();
        // A null or zero-area crop rectangle is rejected with a toast.
        if (rect == null || rect.isEmpty()) {
            APPUtil.showToast(getString(R.string.camera_error_wipe_too_small));
            submitButton.setClickable(true);
            return;
        }

        CropTimer.cropStartTime = System.currentTimeMillis();
        final Bitmap b = cropView.getResultBitmap();
        if (b != null) {
            // The crop result is dispatched with picOrient. When picIndex is 1 and the resource
            // type is not 2, the bitmap is also handed to the feed search page, together with the
            // rectangle edges and the current orientation.
            CropResultDispatcher.dispatchCropResult(getApplicationContext(), b, cropView.getCropRect(), picOrient);
            if (picIndex == 1 && CameraHelper.getResType() != 2) {
                ParamHelper.acquireParamsReceiver("com.obbelix.bangbang.feed.ui.FeedSearchResultFragment").put("feed_img_bmp", b);
                RectF cropRect = cropView.getCropRect();
                Bundle args = new Bundle();
                if (cropRect != null) {
                    args.putFloat("img_left", cropRect.left);
                    args.putFloat("img_right", cropRect.right);
                    args.putFloat("img_top", cropRect.top);
                    // Bundle keys are matched by exact string, so img_buttom must stay spelled
                    // this way wherever it is read.
                    args.putFloat("img_buttom", cropRect.bottom);
                    args.putInt("img_orient", currentOrientation);
                }
                gotoPage("FeedSearchResultFragment", args, CoreAnim.none, true);
            }
        } else {
            APPUtil.showToast("\u5904\u7406\u56fe\u7247\u51fa\u9519\u4e86\uff0c\u8bf7\u518d\u5c1d\u8bd5\u4e00\u6b21\u5457");
            submitButton.setClickable(true);
        }
    }

    @Override
    public void closeFromCamera() {
        finishActivity();
    }

    @Override
    protected void checkLiveResult(LiveConfigBean liveConfigBean) {
        // Submits only when the next order is open; otherwise opens the buy-class page with 1.
        if (liveConfigBean.isOpenNextOrder()) {
            submitWhenIdle();
        } else {
            startToBuyClassPage(1);
        }
    }

    public void finishIfActive() {
        // Checks the activity of the static instance rather than this object's own activity.
        if (instance.getActivity() != null && !instance.getActivity().isFinishing()) {
            finishActivity();
        }
    }

    @Override
    protected String getPageCode() {
        return "camera_edit";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The submit button pops from half size to full size as the page appears.
        playPopAnimation(submitButton);
        startTime = System.currentTimeMillis();
        String key = CameraImagePublishFragment.class.getName();
        Bitmap bitmap = null;
        // A bitmap placed under this class's name in ParamHelper takes priority over loading from
        // pic_url.
        Object object = ParamHelper.acceptParams(key).get("pic_bitmap");
        if (object != null) {
            bitmap = (Bitmap) object;
        }
        if (getArguments() == null) {
            popToBack();
        } else {
            picUrl = getArguments().getString("pic_url");
            // Defaults: orientation 1, index 1, type 1, info orientation 0, index badge hidden.
            // Types 0 and 2 are treated as album pictures.
            picOrient = getArguments().getInt("pic_orient", 1);
            picIndex = getArguments().getInt("pic_index", 1);
            infoOrientation = getArguments().getInt("pic_info_orient");
            picType = getArguments().getInt("pic_type", 1);
            shouldShowIndex = getArguments().getBoolean("multi_camera_should_show_index", false);

            if (picType == 0 || picType == 2) {
                cropView.setIsFromAlbum(true);
                layoutCropView(cropView);
            }
            cropView.setCameraInfoRotation(infoOrientation, picOrient);
            // if its new process,get the value from saveInstanceState.
            if (StringUtil.isBlank(picUrl) && savedState != null) {
                picUrl = savedState.getString("pic_url");
            }
            // Source order is the handed-over bitmap, then the path, and with neither the page
            // returns to its source and stops there.
            if (bitmap != null) {
                showBitmap(bitmap);
            } else if (StringUtil.isNotBlank(picUrl)) {
                loadPicture(picUrl, 0);
            } else {
                returnToSource(false);
                return;
            }

            // This check runs after loading has started, so the page can pop even while a decode
            // is still pending.
            if (CameraHelper.isRelease()) {
                APPUtil.showToast("\u56fe\u7247\u88c1\u5207\u6d41\u7a0b\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u62cd\u7167");
                popToBack();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 leaves through returnToSource with cancelActivity true, which reopens
        // the system camera when that setting is on.
        if (requestCode == 1001) {
            returnToSource(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.camera_image_publish_edit_opt_submit) {
            // Submit taps within 1000 ms of each other are ignored. Index 0 goes through
            // checkLive, which ends in checkLiveResult; other indexes submit directly.
            if (!ViewUtil.isFastDoubleClick(1000L)) {
                if (picIndex == 0) {
                    checkLive(false);
                    UserEventHandler.addEvent(new UserEvent("camera_live_edit_end_click"));
                } else {
                    submitWhenIdle();
                    UserEventHandler.addEvent(new UserEvent("camera_edit_end_click"));
                }
            }
        } else if (id == R.id.camera_image_publish_edit_opt_back) {
            if (!ViewUtil.isFastDoubleClick()) {
                UserEventHandler.addEvent(new UserEvent("camera_edit_image_cancel_click"));
                returnToSource(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Decodes the picture again, because decoding is bounded by the current screen size.
        loadPicture(picUrl, 0);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before anything else so finishIfActive can reach this page.
        instance = this;

        if (getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        rootView = inflater.inflate(R.layout.camera_image_publish_layout, null);
        cropView = (CommCropView) rootView.findViewById(R.id.camera_image_publish_crop_layer);
        submitButton = (RelativeLayout) rootView.findViewById(R.id.camera_image_publish_edit_opt_submit);
        backButton = rootView.findViewById(R.id.camera_image_publish_edit_opt_back);
        editOptLayout = (RelativeLayout) rootView.findViewById(R.id.camera_image_publish_edit_opt_layout);
        cropView.setBottomHeight(Math.min(APPUtil.dpToPx(getApplicationContext(), 130F), editOptLayout.getHeight()));
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Both buttons stay locked until showBitmap receives a valid bitmap.
        submitButton.setClickable(false);
        backButton.setClickable(false);
        cropView.setShowCrop(false);
        // The later 130 dp call overrides the earlier min() value; for album pictures,
        // layoutCropView later sets it to 0.
        cropView.setBottomHeight(APPUtil.dpToPx(getApplicationContext(), 130F));
        // Registers this page as the listener for crop results.
        CropResultDispatcher.setListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the page is alive; after destruction this returns false.
            if (!isPageDestroyed()) {
                returnToSource(false);
                consumed = true;
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The orientation listener is active only between onResume and onPause.
        OrientationManager.getInstance(getApplicationContext()).unregisterListener(orientationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        OrientationManager.getInstance(getApplicationContext()).registerListener(orientationListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pic_url", picUrl);
        // Keeps the saved bundle so onActivityCreated can recover pic_url when the arguments carry
        // a blank one.
        savedState = outState;
    }

    @Override
    public void openCamera(String picUrl) {
    }

    @Override
    public void scanCode(String objJson) {
    }
}
