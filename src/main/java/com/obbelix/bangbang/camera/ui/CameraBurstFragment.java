/*
 * Runs a full-screen burst camera page: a CommCameraView preview, a bottom panel whose take,
 * cancel and finish buttons drive capture, and a touch listener on the host activity that toggles
 * the torch or focuses. A take press sets capture flags and flashes a white cover. The next
 * preview frame that arrives while the camera is not focusing is compressed to JPEG and handed to
 * BurstDecodeTask, which decodes, downsamples and rotates it off the main thread. The bitmap then
 * goes to CameraPictureFragment for a result; each file path it returns is added to selectedPhotos
 * and counted on the panel, and finishing hands that list back to the caller. onResume and onPause
 * start and stop the camera and orientation listening, and onDestroy releases the sound pool and
 * the camera.
 */
package com.obbelix.bangbang.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;
import com.obbelix.bangbang.camera.util.CameraUtil;
import com.obbelix.bangbang.camera.views.CameraBurstPanelLayout;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.bangbang.common.OrientationManager;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.camera.R;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Acts as its own gesture, click, panel and camera callback listener, so capture state lives in
 * the fields below and is changed from these callbacks and from the decode task's onImageDecoded.
 */
public class CameraBurstFragment extends BaseFragment implements GestureDetector.OnGestureListener,
        View.OnClickListener, CameraBurstPanelLayout.OnCameraPanelListener, CommCameraView.OnCameraActionCallback {

    private static final String TAG = CameraBurstFragment.class.getSimpleName();

    private ImageView lightButton;

    public Button moreButton;

    public TextView focusHintView;

    private CommCameraView cameraView;

    private GestureDetector gestureDetector;

    private SoundPool soundPool;

    private View coverView;

    private CameraBurstPanelLayout bottomPanel;

    /**
     * Last orientation reported by OrientationManager; starts at 1 and is overwritten only when a
     * different value arrives.
     */
    private int orientation = 1;

    /**
     * Gate for takePicture: cleared when a capture starts and set again only in onImageDecoded, so
     * presses made while a frame is still being decoded are ignored.
     */
    private boolean readyToTake = true;

    /**
     * True from onFocusStarted until onFocusEnd or onCameraMoving; while true, onPreviewChanged
     * skips frames so the picture is not grabbed mid-focus.
     */
    private boolean focusing = false;

    /**
     * Together with pictureTaken this picks one preview frame per press: takePicture sets
     * takingPicture and clears pictureTaken, and onPreviewChanged sets pictureTaken as soon as it
     * grabs a frame.
     */
    private boolean takingPicture = false;
    private boolean pictureTaken = false;
    /**
     * Sensor snapshot read 600 ms after onResume and logged with each capture; it stays null if a
     * capture happens before that delay runs.
     */
    private float[] lightSensorValues;

    /**
     * File paths returned by CameraPictureFragment, in the order they came back; its size is the
     * number shown on the panel and the list finishWithResult returns.
     */
    private ArrayList<PhotoBean> selectedPhotos = new ArrayList<PhotoBean>();

    //方向传感
    private OrientationManager.OrientationListener orientationListener = new OrientationManager.OrientationListener() {

        @Override
        public void onOrientationChanged(int newOrientation) {
            if (orientation != newOrientation) {
                orientation = newOrientation;
            }
        }
    };

    /**
     * Registered on the hosting CorePageActivity so its touches reach gestureDetector; it is
     * removed before another page is opened and in onDestroy, so touches on later pages are not
     * fed to this fragment.
     */
    private CorePageActivity.OnTouchEventListener touchListener = new CorePageActivity.OnTouchEventListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Apart from running the delayed runnables posted below, it handles messages whose obj is cast
     * to ScanWordTranslateBean; any other non-null obj would throw ClassCastException here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            final ScanWordTranslateBean response = (ScanWordTranslateBean) message.obj;

            moreButton.setVisibility(View.VISIBLE);
            // The listener captures this message's bean, so the More button opens whichever result
            // was handled last.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
                    }
                    MobclickAgent.onEvent(getApplicationContext(), "translate_more_click");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", response);
                    gotoPage("ScanwordTupuFragment", bundle, CoreAnim.slide, true);

                    lightButton.setBackgroundResource(R.drawable.camera_search_light_off);
                }
            });

        }
    };

    /**
     * Runs from onActivityCreated and again from onFragmentDataReset; each run builds a new
     * detector, registers touchListener and, when camera sound is on, creates and loads a new
     * SoundPool.
     */
    private void initialize(Bundle data) {
        gestureDetector = new GestureDetector(this);
        if (getActivity() != null) {
            ((CorePageActivity) getActivity()).addTouchEventListener(touchListener);
        }
        if (ObbelixSetting.getCameraVoiceStatus()) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Sends audio to the speaker unless a wired headset is plugged in, so the shutter
            // sound is audible.
            if (!audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            // Allows at most 10 simultaneous streams on the music stream; load runs
            // asynchronously, and onPreviewChanged later plays the sample.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(getApplicationContext(), R.raw.camera4, 1);
        }
    }

    @Override
    protected String getPageCode() {
        return "camera_pv";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(getArguments());
        ObbelixImageLoader.getInstance(getApplicationContext()).clearMemoryCache();
        // Pictures are taken from preview frames in onPreviewChanged rather than by a still
        // capture, so the view is told to deliver preview data.
        cameraView.setAttrNeedPreviewData(true);

    }

    @Override
    public void onCameraMoving() {
        focusing = false;
    }

    @Override
    public void onCameraOpenFailed() {
        // Records the camera failure in settings before closing the page.
        ObbelixSetting.saveSystemCameraStatus(true);
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the scan-input view is handled here; leaving for the input page resets the light
        // icon and detaches touchListener.
        if (id == R.id.camera_scan_input) {
            lightButton.setBackgroundResource(R.drawable.camera_search_light_off);
            MobclickAgent.onEvent(getApplicationContext(), "translate_input_word_click");
            gotoPage("ScanwordInputWordFragment", null, CoreAnim.slide, true);
            if (getActivity() != null) {
                ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Full screen and keep-screen-on are set on the host activity window, so they stay in
            // effect for that window after this page is gone.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        rootView = inflater.inflate(R.layout.camera_burst_camera_layout, null);
        lightButton = (ImageView) rootView.findViewById(R.id.camera_control_light);
        coverView = rootView.findViewById(R.id.camera_cover_view);

        bottomPanel = (CameraBurstPanelLayout) rootView.findViewById(R.id.camera_bottom_panel_layout);
        bottomPanel.setOnCameraPanelListener(this);

        lightButton.setOnClickListener(this);
        MobclickAgent.onEvent(getApplicationContext(),"search_pv");

        cameraView = (CommCameraView) rootView.findViewById(R.id.camera_search_preview);
        cameraView.setCameraCallback(this);
        cameraView.setCameraType(1);
        if (getActivity() != null) {
            cameraView.setCameraRotation(getActivity().getWindowManager().getDefaultDisplay().getRotation());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending cover-hide and sensor-read runnables so they cannot touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (getActivity() != null) {
            ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
        }

        if (soundPool != null) {
            soundPool.release();
        }
        // releaseCamera also nulls cameraView, so the null checks in later callbacks skip camera
        // calls.
        releaseCamera();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A touch in the top-left corner, below the thresholds from CameraUtil.getScaledSize on
        // both raw axes, toggles the torch; otherwise a down event above a second raw-Y threshold
        // focuses there. Every path returns false.
        boolean handled = false;
        if(event.getRawX()<CameraUtil.getScaledSize(getApplicationContext(),
                0,
                6,
                1)&&event.getRawY()<CameraUtil.getScaledSize(getApplicationContext(),
                0,
                6,
                1))
        {
            toggleFlash(lightButton);
        }
        else if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(event.getRawY()<CameraUtil.getScaledSize(getApplicationContext(),
                    1,
                    4,
                    3))
            {
                handled = focusAt(event);
            }
        }
        return handled;
    }

    private void toggleFlash(ImageView btn) {
        BBLog.d(TAG, "onFlashBtnClick");
        // The torch state is read after toggling, so the icon matches the new state.
        cameraView.toggleTorchOpen();

        if (cameraView.isTorchOpen()) {
            btn.setBackgroundResource(R.drawable.camera_search_light_on);
        } else {
            btn.setBackgroundResource(R.drawable.camera_search_light_off);
        }
    }

    private boolean focusAt(MotionEvent event) {
        // Only the first finger going down triggers focus; pointer and move events are ignored.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (cameraView != null) {
            // Uses view-relative coordinates, whereas onDown tested raw screen coordinates.
            cameraView.startAutoFocus((int)x,(int)y);
        }
        return false;

    }
    private void takePicture(){
        BBLog.d(TAG,"onTakeCamera System.currentTimeMillis() --> "+System.currentTimeMillis());
        // Both static timers restart here; later stages log time elapsed since the previous stage
        // and then reset timelog.
        CommCameraView.timelog = System.currentTimeMillis();
        CommCameraView.timeAllLog = System.currentTimeMillis();


        // 还没有相机就返回
        if (!readyToTake || cameraView == null) {
            return;
        }
        // This only arms the capture; the frame itself is taken by the next eligible
        // onPreviewChanged call.
        takingPicture = true;
        pictureTaken = false;

        CameraUtil.logSensorEvent(getApplicationContext(), lightSensorValues);

        readyToTake = false;
        //闪白
        showCoverFlash();

        MobclickAgent.onEvent(getApplicationContext(),"camera_take_click");

    }

    private void showCoverFlash() {
        // The visibility check keeps a second press within the 100 ms window from posting another
        // hide runnable.
        if (coverView.getVisibility() == View.GONE) {
            coverView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverView.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    private void releaseCamera() {
        // Nulling the field makes repeated calls harmless and lets BurstDecodeTask skip rotation
        // when the camera is gone.
        if (cameraView != null) {
            cameraView.release();
            cameraView = null;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onFocusEnd(boolean success) {
        // Clearing focusing lets a pending capture proceed on the next preview frame.
        focusing = false;
        if (focusHintView != null) {
            focusHintView.setVisibility(View.VISIBLE);
            focusHintView.scrollTo(0, 0);
        }
    }

    @Override
    public void onFocusStarted() {
        focusing = true;
    }

    @Override
    public void onFocusStarted(int x, int y) {
        focusing = true;
    }

    public int getDisplayOrientation() {
        // Called from the decode task's background thread; callers check cameraView for null
        // first, as doInBackground does.
        return cameraView.getCameraDisplayOrientation();
    }

    @Override
    public void onFragmentDataReset(Bundle data) {
        super.onFragmentDataReset(data);
        // Re-runs setup with the new arguments, registering touchListener again after it was
        // removed for another page.
        initialize(data);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (isPageDestroyed()) {
            return;
        }
        // Request code 0 is the one used by openPicturePage for CameraPictureFragment.
        switch (requestCode) {
            case 0:
                if(data != null){
                    String path = data.getStringExtra("filePath");
                    if(StringUtil.isNotEmpty(path)){
                        // Each non-empty path adds one photo, so after two returns the panel shows
                        // 2 and the cancel view is hidden.
                        if(selectedPhotos==null){
                            selectedPhotos = new ArrayList<PhotoBean>();
                        }
                        selectedPhotos.add(new PhotoBean(path));

                        bottomPanel.setPicNumber(selectedPhotos.size());

                        if(selectedPhotos.size()>0){
                            bottomPanel.setCancelView(View.GONE);
                        }
                    }
                    // The returned page can ask to finish, which returns the list at once,
                    // including the path just added.
                    if(data.getBooleanExtra("finish", false)){
                        finishWithResult();
                    }

                }
                break;

            default:
                break;
        }

    }

    /**
     * The content argument becomes "pic_url"; onImageDecoded passes null.
     */
    private void openPicturePage(Bitmap bitmap, String content) {
        if (getActivity() != null) {
            ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
        }

        if (lightButton != null) {
            lightButton.setBackgroundResource(R.drawable.camera_search_light_off);
        }

        // The bitmap is handed over through ParamHelper under the target class name instead of
        // inside the Bundle.
        ParamHelper.acquireParamsReceiver(CameraPictureFragment.class.getName()).put("pic_bitmap", bitmap);

        Bundle data = new Bundle();
        data.putString("pic_url", content);
        data.putInt("number", bottomPanel.getNumber());
        // Uses request code 0, which onFragmentResult matches.
        openPageForResult(true, CameraPictureFragment.class.getSimpleName(), data, CoreAnim.none, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops this page and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPageDestroyed()) {
                return false;
            }
            popToBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview and orientation updates; onResume restarts both.
        if (cameraView != null) {
            cameraView.stopCamera();
        }
        OrientationManager.getInstance(getApplicationContext()).unregisterListener(orientationListener);
    }

    @Override
    public void onPreviewChanged(byte[] data, Camera camera) {

        // Only the first frame after a press, outside focusing, is used: pictureTaken is set
        // before the task starts, so later frames fall through.
        if (takingPicture && !pictureTaken && !focusing) {
            if (ObbelixSetting.getCameraVoiceStatus() && soundPool != null) {
                // Plays sample id 1 at full left and right volume, priority 1, no loop, normal
                // rate.
                soundPool.play(1, 1, 1, 1, 0, 1);
            }
            ByteArrayOutputStream stream = CameraUtil.compressPreviewToJpeg(data,
                    camera);
            pictureTaken = true;
            BBLog.d(TAG,"takePictureNoCheck takePicture");
            BBLog.d(TAG,"拍摄完成花费时间 --> "+(System.currentTimeMillis() - CommCameraView.timelog));
            CommCameraView.timelog = System.currentTimeMillis();
            new BurstDecodeTask(this).executeMultiThread(stream.toByteArray());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            // The sensor snapshot is taken 600 ms after the camera is reset.
            cameraView.resetCamera();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lightSensorValues = OrientationManager
                            .getInstance(getApplicationContext())
                            .getSensorValues();
                }
            }, 600);
        }
        OrientationManager.getInstance(getApplicationContext()).registerListener(orientationListener);
    }


    @Override public void popToBack() {
        super.popToBack();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onTakePictureStarted() {
    }

    /**
     * Decodes the JPEG bytes of one preview frame in the background and passes the bitmap, or null
     * on failure, to onImageDecoded on the main thread.
     */
    class BurstDecodeTask extends MultiThreadAsyncTask<byte[], Void, Bitmap> {

        private SoftReference<CameraBurstFragment> activityRef;

        BurstDecodeTask(CameraBurstFragment activity) {
            this.activityRef = new SoftReference<CameraBurstFragment>(activity);
        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {

            BBLog.d(TAG,"doInBackground System.currentTimeMillis() --> "+System.currentTimeMillis());
            Bitmap mBitmap = null;

            if (params == null || params.length == 0) {
                return null;
            }
            byte[] cameraDatas = params[0];
            if (cameraDatas == null) {
                return null;
            }
            // The fragment is held through a SoftReference; if it is gone, the task returns null
            // and does no decoding.
            CameraBurstFragment activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            // Rotation stays 0 when the camera was released, so the frame is returned unrotated.
            int rotation = 0;
            if (activity.cameraView != null) {
                rotation = activity.getDisplayOrientation();
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass only fills opts with the image size, without allocating pixels, so
            // computeSampleSize can pick a downsampling factor.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(cameraDatas, 0, cameraDatas.length, opts);
            BBLog.d(TAG,"图片处理花费时间 获取opts--> "+(System.currentTimeMillis() - CommCameraView.timelog));
            CommCameraView.timelog = System.currentTimeMillis();
            opts.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // The screen's pixel count is the limit passed to computeSampleSize, for example 1080
            // × 1920 = 2,073,600.
            int maxSize = ScreenUtils.getScreenWidth(ObbelixApplication.getInstance().getApplicationContext())
                    * ScreenUtils.getScreenHeight(ObbelixApplication.getInstance().getApplicationContext());
            opts.inSampleSize = CameraUtil.computeSampleSize(opts, -1, maxSize);

            BBLog.d(TAG,"图片处理花费时间~~~opts.inSampleSize="+opts.inSampleSize);

            try {
                mBitmap = BitmapFactory.decodeByteArray(cameraDatas, 0, cameraDatas.length, opts);
                BBLog.d(TAG,"图片处理花费时间!!!! cameraDatas.length=--> "+cameraDatas.length);
                BBLog.d(TAG,"图片处理花费时间 decodeByteArray--> "+(System.currentTimeMillis() - CommCameraView.timelog));
                CommCameraView.timelog = System.currentTimeMillis();
                // Rotating by 90 turns a 640×480 bitmap into 480×640; a rotation of 0 keeps the
                // decoded bitmap as it is.
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
                    BBLog.d(TAG,"图片处理花费时间 createBitmap--> "+(System.currentTimeMillis() - CommCameraView.timelog));
                    CommCameraView.timelog = System.currentTimeMillis();
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onImageDecoded(result);
        }

        /**
         * Runs on the main thread; readyToTake is restored on both paths so the next take press
         * works.
         */
        protected void onImageDecoded(Bitmap mBitmap) {
            CameraBurstFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // On failure readyToTake is reset and the camera is restarted.
            if (mBitmap == null) {
                APPUtil.showToast(activity.getString(R.string.take_photo_fail));
                activity.readyToTake = true;
                activity.cameraView.resetCamera();
            } else {

                BBLog.d(TAG, "mBitmap height=="+mBitmap.getHeight());
                BBLog.d(TAG, "mBitmap height=="+mBitmap.getWidth());

                activity.readyToTake = true;

                // Opens the preview page with the decoded bitmap and no content string.
                openPicturePage(mBitmap, null);

            }
        }
    }

    /**
     * Returns the collected photos under "selected_photos" with RESULT_OK; PhotoBean must be
     * Parcelable for this call to compile.
     */
    public void finishWithResult(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selected_photos", selectedPhotos);
        intent.putExtras(bundle);
        setFragmentResult(Activity.RESULT_OK, intent);
        finishActivity(false);
    }

    @Override
    public void onTakeClick() {
        // Records a user event before starting the capture.
        UserEventHandler.addEvent(new UserEvent("homework_photograph_click"));
        takePicture();
    }

    @Override
    public void onCancelClick() {
        // Closes without setting a result, so any photos already collected are not returned.
        finishActivity();
    }

    @Override
    public void onFinishClick() {
        finishWithResult();
    }
}
