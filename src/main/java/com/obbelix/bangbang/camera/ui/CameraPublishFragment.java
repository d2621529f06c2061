/*
 * Shows a captured or picked image in a crop view so the user can adjust the crop and send the
 * result on to search or live publishing. onActivityCreated takes the picture either as a bitmap
 * from ParamHelper or as a URL from the arguments, and a URL is decoded by BitmapLoadTask, which
 * calls back into showLoadedBitmap. submitEdit reads the cropped bitmap and picks a route from the
 * publish type and multiCameraIndex; the live route calls checkLive, and the checkLiveResult
 * override acts on the returned config. Back presses, cancel clicks and failed loads all go
 * through fallbackToCamera. While the page is resumed, an orientation listener rotates the option
 * icons and passes the new orientation to the crop view.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommCropView;
import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.common.OrientationManager;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.resources.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/*
 * 图片编辑界面   不止拍照
 */
public class CameraPublishFragment extends BaseLiveFragment implements View.OnClickListener {

    public static final String TAG = CameraPublishFragment.class
            .getSimpleName();

    /**
     * Read only by fallbackToCamera, which does nothing while this is true.
     */
    private boolean exiting = false;

    /**
     * Image source from the "pic_url" argument or the saved state; kept so it can be decoded again
     * after a configuration change and written out in onSaveInstanceState.
     */
    private String picUrl = null;

    /**
     * Defaults to 1 and is passed with cameraInfoOrient to the crop view's setCameraInfoRotation.
     */
    private int picOrient = 1;
    /**
     * Stays -1 until the first orientation event, which hits the default case in applyOrientation
     * and so counts as 0 degrees; also sent to the search page with the crop rect.
     */
    private int currentOrientation = -1;
    /**
     * The last bundle written in onSaveInstanceState; onActivityCreated reads its URL only when
     * the arguments hold a blank one.
     */
    private Bundle savedState;
    //可操作层
    private CommCropView cropView;
    //返回
    private View backView;
    //确定
    private View submitView;
    /**
     * From "pic_index", default -1; in submitEdit 1 forces search and 0 forces live, while any
     * other value leaves the choice to the publish type.
     */
    private int multiCameraIndex;
    private boolean shouldShowIndex;
    /**
     * From "pic_res", default 1; 0 or 2 marks the image as coming from the album, and the value is
     * reported as photoType.
     */
    private int picRes;
    private int cameraInfoOrient;
    private RelativeLayout editLayout;

    /**
     * 加载bitmap
     */
    @SuppressLint("NewApi")
    private void loadImage(String url) {
        // The decode runs through BitmapLoadTask, which holds this fragment only through a
        // SoftReference and stops early at each step once that reference is cleared.
        new CameraPublishFragment.BitmapLoadTask(this).executeMultiThread(
                new String[]{url});
    }

    private void submitToSearch(Bitmap finalBmp) {

        // The crop rect and current orientation travel with the bitmap; res_type 0 tags search
        // here, while checkLiveResult sends 1 for live.
        RectF cropRectF = cropView.getCropRect();
        Map<String, String> statMap = new HashMap<String, String>();
        statMap.put("photoType", String.valueOf(picRes));
        statMap.put("res_type", String.valueOf(0));
        PublishHelper.toSearch(this, finalBmp, statMap, cropRectF,
                currentOrientation);

        UserEventHandler.addEvent(new UserEvent(
                "camera_edit_end_click"));
        // Raises the stored upload count by one for each image sent to search.
        ObbelixSetting.saveUserUploadFeedCountByScore(ObbelixSetting.getUserUploadFeedCountByScore() + 1);
        finishActivity();
    }

    private void submitLive() {
        // No bitmap is taken here; checkLiveResult reads it again from the crop view once the live
        // config is known.
        checkLive(true);
        UserEventHandler.addEvent(new UserEvent(
                "camera_live_edit_end_click"));
    }


    @Override
    public void openCamera(String exposureInfo) {
    }

    @Override
    protected void checkLiveResult(LiveConfigBean configBean) {
        // When the next order is not open, the crop is dropped and the buy page opens with
        // argument 1 instead.
        if (configBean.isOpenNextOrder()) {
            Bitmap finalBmp = cropView.getResultBitmap();
            Map<String, String> statMap = new HashMap<String, String>();
            statMap.put("photoType", String.valueOf(picRes));
            statMap.put("res_type", String.valueOf(1));
            PublishHelper.toLive(this, finalBmp, statMap);
            finishActivity();
        } else {
            startToBuyClassPage(1);
        }
    }

    private void showLoadedBitmap(Bitmap finalBmp) {
        // A null bitmap means the decode failed or returned nothing: the user gets a toast, the
        // page falls back to the camera, and an app_runtime event records the stored runtime
        // status.
        if (null == finalBmp) {
            APPUtil.showToast(getString(R.string.comm_error_invalid_image_path));
            fallbackToCamera(false);
            UserEvent event = new UserEvent("app_runtime");
            event.addEventArgs("v1", BaseStoreUtil.getAppRuntimeStatus());
            UserEventHandler.addEvent(event);
        } else {
            cropView.setImageBitmap(finalBmp);
            // Back stays unclickable from onCreateView until an image is actually showing.
            backView.setClickable(true);
        }
    }


    /**
     * With the system camera setting on, a true flag asks for the system camera by broadcast, a
     * false flag sets RESULT_OK with the failure tip off, and either way the page pops back. With
     * it off, the multi-shot camera page opens with the index and show-index flag and this
     * activity finishes. Every call shown passes false.
     */
    private void fallbackToCamera(boolean systemCameraRequest) {
        if (!exiting) {
            if (ObbelixSetting.getSystemCameraStatus()) {
                if (systemCameraRequest) {
                    Intent intent = new Intent(
                            "com.obbelix.bangbang.broadcast.open_system_camera");
                    sendBroadcast(intent);
                } else {
                    Intent result = new Intent();
                    result.putExtra("system_camera_faile_tip", false);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, result);
                    }
                }
                popToBack();
            } else {
                // 进入多次拍照
                Bundle bundle = new Bundle();
                bundle.putInt("multi_camera_index", multiCameraIndex);
                bundle.putBoolean("multi_camera_should_show_index",
                        shouldShowIndex);

                gotoPage(CameraMultiFragment.class.getSimpleName(), bundle,
                        CoreAnim.fade, true);
                finishActivity();
            }
        }
    }

    /**
     * onPreExecute shows the loading dialog, doInBackground decodes the URL, and onPostExecute
     * closes the dialog and hands the bitmap, possibly null, to showLoadedBitmap.
     */
    static class BitmapLoadTask extends MultiThreadAsyncTask {

        SoftReference<CameraPublishFragment> fragmentRef = null;

        BitmapLoadTask(CameraPublishFragment fragment) {
            fragmentRef = new SoftReference<CameraPublishFragment>(fragment);
        }

        protected Bitmap decodeBitmap(String... url) {
            // A missing URL or a cleared fragment yields null, which showLoadedBitmap treats as a
            // failed load.
            if (null == url || null == url[0]) {
                return null;
            }

            CameraPublishFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return null;
            }
            Bitmap bitmap = null;
            if (url[0].contains("content://") || url[0].contains("file://")) {
                bitmap = BitmapUtil.getBmpFromUriSafely(Uri.parse(url[0]),
                        ScreenUtils.getScreenWidth(fragment.getApplicationContext()),
                        ScreenUtils.getScreenHeight(fragment.getApplicationContext()));
            } else {
                bitmap = BitmapUtil.getBmpFromFileSafely(url[0],
                        ScreenUtils.getScreenWidth(fragment.getApplicationContext()),
                        ScreenUtils.getScreenHeight(fragment
                                .getApplicationContext()));
            }

            return bitmap;

        }

        protected void onBitmapDecoded(Bitmap bitmap) {

            CameraPublishFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            fragment.cancelLoadingDialog();
            fragment.showLoadedBitmap(bitmap);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapDecoded((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            // If the page is already destroyed, no loading dialog is shown, although the decode
            // still runs.
            CameraPublishFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (!fragment.isPageDestroyed()) {
                fragment.showLoadingDialog();
            }
        }
    }

    /**
     * Each call makes its own SpringSystem; the spring value, moving towards 1, maps to scale
     * value*0.5+0.5, so 0 gives half size, 0.4 gives 0.7 and 1 gives full size.
     */
    private void springScaleIn(final View view) {
        final SpringSystem getDragToFrontSpringSystem = SpringSystem
                .create();

        Spring spring = getDragToFrontSpringSystem.createSpring();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float scale = (float) spring.getCurrentValue() * 0.5f + 0.5f;

                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            }
        });
        spring.setEndValue(1);
    }

    /**
     * Rotates about the view's centre from the old to the new angle in 300 ms; setFillAfter keeps
     * the end angle, so the next rotation starts from where this one stopped.
     */
    private void rotateView(final View view, int oldOrientation,
                            int newOrientation) {
        if (view != null) {
            android.view.animation.RotateAnimation rotateAnim = new android.view.animation.RotateAnimation(
                    oldOrientation, newOrientation,
                    android.view.animation.RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    android.view.animation.RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setDuration(300);
            rotateAnim.setInterpolator(new AccelerateInterpolator());
            rotateAnim.setFillAfter(true);
            view.startAnimation(rotateAnim);
        }
    }

    /**
     * Used only for album images: the crop view is laid out above the option bar and its bottom
     * height is set to 0 dp.
     */
    private void attachCropToEditLayout(CommCropView cropView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropView
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE,
                R.id.camera_image_publish_edit_opt_layout);
        cropView.setLayoutParams(layoutParams);
        cropView.setBottomHeight(APPUtil.dpToPx(
                getApplicationContext(), 0f));
    }

    //监听屏幕方向信息
    private OrientationManager.OrientationListener orientationListener = new OrientationManager.OrientationListener() {

        @Override
        public void onOrientationChanged(int newOrient) {
            BBLog.e("dev", "Orientation changed: " + newOrient);
            // currentOrientation must be updated after applyOrientation, because that method reads
            // the old value to find the starting angle.
            if (currentOrientation != newOrient) {
                applyOrientation(newOrient);
                currentOrientation = newOrient;
            }
        }
    };

    //根据方向 对视图进行修改
    private void applyOrientation(final int nowOrient) {
        // Orientation 1 maps to 0 degrees, 2 to 90 and 3 to -90, and anything else to 0. For
        // example, going from 1 to 2 rotates the icons from 0 to 90 degrees.
        if (currentOrientation != nowOrient) {
            int oldOrientation = 0;
            int newOrientation = 0;
            switch (currentOrientation) {
                case 2:
                    oldOrientation = 90;
                    break;
                case 1:
                    oldOrientation = 0;
                    break;
                case 3:
                    oldOrientation = -90;
                    break;
                default:
                    break;
            }
            switch (nowOrient) {
                case 2:
                    newOrientation = 90;
                    break;
                case 1:
                    newOrientation = 0;
                    break;
                case 3:
                    newOrientation = -90;
                    break;
                default:
                    break;
            }

            View camera_image_publish_edit_opt_back = rootView
                    .findViewById(R.id.camera_image_publish_edit_opt_back);
            View camera_image_publish_edit_opt_submit_icon = rootView
                    .findViewById(R.id.camera_image_publish_edit_opt_submit_icon);
            View camera_image_publish_edit_opt_submit_icon2 = rootView
                    .findViewById(R.id.camera_image_publish_edit_opt_submit_icon2);

            rotateView(camera_image_publish_edit_opt_back, oldOrientation,
                    newOrientation);
            rotateView(camera_image_publish_edit_opt_submit_icon,
                    oldOrientation, newOrientation);
            rotateView(camera_image_publish_edit_opt_submit_icon2,
                    oldOrientation, newOrientation);
            // The crop view gets the new orientation in a posted Runnable, which also writes
            // currentOrientation again.
            cropView.post(new Runnable() {

                @Override
                public void run() {
                    Log.d("kkkkkkkk", "newOrient --》 " + nowOrient);
                    cropView.setOrientation(nowOrient);
                    currentOrientation = nowOrient;
                }
            });
        }
    }

    @Override
    public void scanCode(String type) {

    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The submit button springs in from half size when the page starts.
        springScaleIn(submitView);
        Map params = ParamHelper.acceptParams(CameraPublishFragment.class.getName());
        Bitmap pic_bitmap = null;
        // A bitmap passed through ParamHelper wins over any URL; the URL is then only stored.
        Object pic = params.get("pic_bitmap");
        if (pic != null) {
            pic_bitmap = (Bitmap) pic;
        }

        // Without arguments the page has nothing to show and pops back at once.
        if (getArguments() == null) {
            popToBack();
        } else {
            picUrl = getArguments().getString("pic_url");
            picOrient = getArguments().getInt("pic_orient", 1);
            multiCameraIndex = getArguments().getInt("pic_index", -1);
            cameraInfoOrient = getArguments().getInt("pic_info_orient");
            picRes = getArguments().getInt("pic_res", 1);
            shouldShowIndex = getArguments().getBoolean(
                    "multi_camera_should_show_index", false);
            if (picRes == 0
                    || picRes == 2) {
                cropView.setIsFromAlbum(true);
                attachCropToEditLayout(cropView);
            }
            cropView.setCameraInfoRotation(cameraInfoOrient, picOrient);

            // A blank argument URL is replaced by the one saved in onSaveInstanceState, if there
            // is one.
            if (StringUtil.isBlank(picUrl)) {
                if (savedState != null) {
                    picUrl = savedState.getString("pic_url");
                }
            }

            if (pic_bitmap != null) {
                showLoadedBitmap(pic_bitmap);
            } else {
                // With neither a bitmap nor a URL, the page falls back to the camera.
                if (StringUtil.isNotBlank(picUrl)) {
                    loadImage(picUrl);
                } else {
                    fallbackToCamera(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_image_publish_edit_opt_submit) {
            // Submit is ignored for a second click within 1000 ms or while the crop view is
            // animating.
            if (ViewUtil.isFastDoubleClick(1000L) || cropView.isInAnimation()) {

            } else {
                submitEdit();
            }
        } else if (id == R.id.camera_image_publish_edit_opt_back) {
            // Cancel uses ViewUtil's default double-click window rather than the 1000 ms given for
            // submit.
            if (ViewUtil.isFastDoubleClick()) {

            } else {
                UserEventHandler.addEvent(new UserEvent(
                        "camera_edit_image_cancel_click"));
                fallbackToCamera(false);
            }
        }
    }

    public void submitEdit() {
        // A null or empty crop rect stops the submit with a toast and no result bitmap is built.
        RectF cropRectF = cropView.getCropRect();
        if (cropRectF == null || cropRectF.isEmpty()) {
            APPUtil.showToast(getString(R.string.camera_error_wipe_too_small));
        } else {
            // Marks the time the upload flow starts, just before the result bitmap is built.
            ImageUploadManager.pendingStartTime = System.currentTimeMillis();
            Bitmap finalBmp = cropView.getResultBitmap();
            if (finalBmp != null) {
                // The live-add-image publish type is checked first and ignores multiCameraIndex.
                // For other types, index 1 or 0 decides, and after that the search or live publish
                // type does; for example, index -1 with the search type ends in submitToSearch.
                // Any other combination does nothing.
                if (PublishHelper.getPublishType() == PublishHelper.PUBLISH_TYPE_LIVE_ADD_IMAGE) {
                    PublishHelper.toLiveAddImage(getApplicationContext(), finalBmp, null);
                    finishActivity();
                } else {
                    if (multiCameraIndex == 1) {
                        submitToSearch(finalBmp);
                    }
                    // 如果是直播模式，直接提交直播
                    else if (multiCameraIndex == 0) {
                        submitLive();
                    }
                    else if (PublishHelper.getPublishType() == PublishHelper.PUBLISH_TYPE_SERACH) {
                        submitToSearch(finalBmp);
                    } else if (PublishHelper.getPublishType() == PublishHelper.PUBLISH_TYPE_LIVE) {
                        submitLive();
                    }
                }
            } else {
                // A null result bitmap leaves the page open with a retry toast.
                APPUtil.showToast("处理图片出错了，请再尝试一次呗");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the image came in as a bitmap, picUrl may be null. The shown bitmap is then kept
        // as it is.
        if (StringUtil.isNotBlank(picUrl)) {
            loadImage(picUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getActivity() != null) {
            // The hosting window is switched to full screen before the layout is inflated.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        rootView = inflater.inflate(
                R.layout.camera_image_publish_layout, null);
        cropView = (CommCropView) rootView
                .findViewById(R.id.camera_image_publish_crop_layer);
        submitView = rootView
                .findViewById(R.id.camera_image_publish_edit_opt_submit);
        backView = rootView
                .findViewById(R.id.camera_image_publish_edit_opt_back);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.camera_image_publish_edit_opt_layout);

        // 根据按钮高度决定底部边线
        cropView.setBottomHeight(Math.min(APPUtil.dpToPx(
                getApplicationContext(), 130f), editLayout.getHeight()));
        Log.d("kkkkkkkk", "APPUtil.dpToPx(getApplicationContext(), 130) --> " + APPUtil.dpToPx(
                getApplicationContext(), 130f) + " editLayout.getHeight() --> " + editLayout.getHeight());

        submitView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // Back starts unclickable; showLoadedBitmap enables it once an image is shown.
        backView.setClickable(false);
        // The crop frame starts hidden.
        cropView.setShowCrop(false);
        cropView.setBottomHeight(APPUtil.dpToPx(getApplicationContext(), 130f));

        Log.d("kkkkkkkk", "doInBackground System.currentTimeMillis() --> " + System.currentTimeMillis());
        return rootView;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back goes through fallbackToCamera and is consumed, unless the page is destroyed, in
        // which case false is returned; other keys go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isPageDestroyed()) {
                fallbackToCamera(false);
                ret = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected String getPageCode() {
        return "camera_edit";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL is also kept in savedState so onActivityCreated can read it back when the
        // arguments hold none.
        outState.putString("pic_url", picUrl);
        savedState = outState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener is registered in onResume and removed in onPause, so rotations
        // are tracked only while the page is in front.
        OrientationManager.getInstance(getApplicationContext()).registerListener(
                orientationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        OrientationManager.getInstance(getApplicationContext())
                .unregisterListener(orientationListener);
    }
}
