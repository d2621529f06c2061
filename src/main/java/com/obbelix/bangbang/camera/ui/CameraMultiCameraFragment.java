/*
 * Runs a full-screen camera page with three modes chosen by cameraIndex: 0 and 1 take a photo, and
 * 2 recognizes words in preview frames and translates them. Panel clicks go through switchMode and
 * horizontal flings go through swipeNext or swipePrevious; both call applyCameraMode and
 * setCameraState, where cameraState 0 means photo capture and 1 means word scanning. In photo
 * state, capture() only sets flags: the next preview frame in onPreviewChanged is compressed,
 * decoded and rotated off the main thread by PhotoDecodeTask, then handed to the publish page by
 * gotoImagePublish, which releases the camera. In scanning state, the word plugin class is loaded
 * on demand. While the word button is held, every sixth frame is recognized, and releasing the
 * button sends the word to a translation request whose result reaches the page through handler.
 * initArguments, called from onActivityCreated and onFragmentDataReset, relies on views found in
 * onCreateView.
 */
package com.obbelix.bangbang.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.res.R;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.camera.camerainterface.InitCallback;
import com.obbelix.bangbang.camera.camerainterface.ScanwordCameraHandler;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;
import com.obbelix.bangbang.camera.util.CameraHelper;
import com.obbelix.bangbang.camera.util.CameraUtils;
import com.obbelix.bangbang.camera.views.CameraBottomPanelLayout;
import com.obbelix.bangbang.camera.views.CameraCoverView;
import com.obbelix.bangbang.camera.views.CameraScanWordCoverView;
import com.obbelix.bangbang.camera.views.CameraShuffleView;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.bangbang.common.OrientationManager;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.PluginLoadClassObserver;
import com.obbelix.pluginbase.core.PluginContext;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.exception.PluginNotFindException;
import com.obbelix.pluginbase.manager.PluginManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * 多功能拍照界面
 * 包含三种模式：
 * 0.直播拍题
 * 1.拍照
 * 2.扫单词翻译
 */
public class CameraMultiCameraFragment extends BaseFragment implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, CameraBottomPanelLayout.OnCameraBottomPanelListener, CommCameraView.OnCameraActionCallback {

	/**
	 * 当前屏幕方向
	 */
	private int cameraMode = 1;

	/**
	 * 相机封面控件
	 */
	private CameraCoverView cameraCoverView;

	/**
	 * Created in initArguments with this fragment as its listener; touchListener feeds it the
	 * activity's touch events, so onDown and onFling only fire while touchListener is registered
	 * with the activity.
	 */
	private GestureDetector gestureDetector;

	/**
	 * 底部UI控制层
	 */
	private CameraBottomPanelLayout bottomPanel;
	
	/**
	 * Created only when the camera voice setting is on (see initArguments), played once per
	 * captured frame and released in onDestroyView.
	 */
	private SoundPool soundPool;// 声音池


	/**
	 * 手动输入单词入口
	 */
	private ImageView scanInputView;

	/**
	 * 闪光灯开关
	 */
	private ImageView lightButton;

	/**
	 * These result views are inflated by initResultView, so they stay null until scan mode is
	 * entered for the first time.
	 */
	private RelativeLayout resultBackground;
    public TextView resultWordText;
    public Button resultButton;
    /**
     * Holds the text after the first recognized token, or the fixed not-recognized message after
     * more than five blank recognitions in a row; the UI runnable in onPreviewChanged shows it
     * only when it is non-empty and is not that message.
     */
    public String resultContent;

	/**
	 * 拍照时短暂显示的遮罩层
	 */
	private View coverView;

	//将页面触摸事件交给手势识别
    private CorePageActivity.OnTouchEventListener touchListener = new CorePageActivity.OnTouchEventListener() {

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Adding and removing this listener on the activity is how gestures are turned off
            // when another page opens (publish, manual input, detail, plugin loading) and back on
            // when the EventBus finish events arrive.
            return gestureDetector.onTouchEvent(event);
        }
    };

	/**
	 * 当前模式索引（0:最左；1:中间；2:最右）
	 */
	private int cameraIndex;

	/**
	 * Read from the arguments; when true, flings are ignored, finish events do not reattach
	 * gestures, and the value is forwarded to the publish page.
	 */
	private boolean shouldShowIndex;

	//激活手势判断
	private boolean swipeEnabled = true;
	//底部面板是否已经激活并显示
    private boolean panelLive = false;

	/**
	 * Set by gotoImagePublish and cleared in initArguments; while it is true onFling does nothing,
	 * so the mode cannot change after a photo has been handed off.
	 */
	private boolean takingPicture;

	//控制拍照按钮，避免多次快速点击
	private boolean captureReady = true;

	private CameraShuffleView shuffleView;
	private CommCameraView cameraView;

	/**
	 * Instance of the plugin class loaded in initPluginView; a non-null value tells setCameraState
	 * that the plugin does not need to be loaded again.
	 */
	private ScanwordCameraHandler scanwordHandler;

	/**
	 * Counts preview frames in scan mode through 1..5 and back to 0; recognition runs only on the
	 * 0 frame, so at most one frame in six is processed.
	 */
	private int frameCounter = 0;

	/**
	 * Last focus area reported by CameraUtils.getFocusRect after recognition; a word press focuses
	 * on its centre instead of the touch point once it is known.
	 */
	private Rect focusRect = null;

	/**
	 * True from the start of autofocus until it ends or the camera moves; while it is set neither
	 * recognition nor photo capture takes a frame, so a capture waits for focus to finish.
	 */
	private boolean focusing = false;

	private RelativeLayout resultLayout;
	public TextView resultText;
	private TextView titleText;

	private LinearLayout pluginLayout;
	private TextView pluginTextView;
	private ImageView pluginStatusView;
	private TextView pluginReasonView;

	/**
	 * First token of the latest recognition. Starting it at "" means a release before any
	 * recognition sends no translation request.
	 */
	private String currentWord = "";
	/**
	 * Value of currentWord before the latest recognition; translateWord's onStart compares it with
	 * the requested word.
	 */
	private String previousWord;
	/**
	 * Full raw recognition string, updated only while no translation is in flight; passed to the
	 * detail page as right_now.
	 */
	private String recognizedText;

    /**
     * True between the request's onStart and onFinish; it blocks new requests on release and keeps
     * recognizedText frozen.
     */
    private boolean translateRequesting;

	private boolean resultViewReady;
	/**
	 * Consecutive recognitions that returned blank text; reset to 0 on any success.
	 */
	private int missCount;
	/**
	 * True while the word button is pressed; recognition only runs during a press.
	 */
	private boolean touchHeld;

	private CameraScanWordCoverView scanCoverView;

	/**
	 * Kept so the observer can be unregistered after success, after failure, or in onDestroyView.
	 */
	private PluginLoadClassObserver pluginObserver;

	private int lastCameraIndex = 0;

	//屏幕方向变化时旋转控件（扫单词模式除外）
    private OrientationManager.OrientationListener orientationListener = new OrientationManager.OrientationListener() {
        @Override
        public void onOrientationChanged(int newOrient) {
            // Rotation is skipped in scan mode. cameraMode keeps the last applied orientation, so
            // rotateViews gets the old and new values and repeated events with the same value do
            // nothing.
            if (cameraIndex != 2) {
                if (cameraMode != newOrient) {
                    CameraUtils.rotateViews(lastCameraIndex, lightButton, bottomPanel,
                            cameraMode, newOrient);
                    cameraMode = newOrient;
                }
            }
        }
    };


	/**
	 * Set from the plugin's init callback; preview frames are not recognized until it is true.
	 */
	private boolean scanwordReady = false;
	/**
	 * capture() sets capturePending and clears captured; the first eligible preview frame sets
	 * captured, so one tap produces a single decode.
	 */
	private boolean capturePending = false;
	private boolean captured = false;
	/**
	 * Orientation snapshot from OrientationManager, taken 600 ms after onResume and whenever photo
	 * state is entered; capture passes it to CameraUtils.recordOrientation.
	 */
	private float[] lightSamples;

	/**
	 * 拍照：显示遮罩，并在下一帧预览数据中取图
	 *
	 * @param focus     模式索引
	 * @param showIndex 是否显示索引
	 */
	private void capture(int focus, boolean showIndex) {
		// Timing marks are kept in static fields of CommCameraView and refreshed at each stage of
		// the capture path below.
		CommCameraView.timelog = System.currentTimeMillis();
		CommCameraView.timeAllLog = System.currentTimeMillis();
		// captureReady blocks repeated taps until a decoded photo is handed to the publish page or
		// decoding produces nothing.
		if (captureReady && cameraView != null) {
			// No frame is taken here; onPreviewChanged grabs the next preview frame once focusing
			// is false.
			capturePending = true;
			captured = false;
			CameraUtils.recordOrientation(getApplicationContext(), lightSamples);
			cameraIndex = focus;
			captureReady = false;
			this.shouldShowIndex = showIndex;
			// Flashes the cover view for 100 ms as visible feedback for the shot.
			showCoverFlash();

		    UserEventHandler.addEvent(new UserEvent("camera_take_click"));
		    MobclickAgent.onEvent(getApplicationContext(), "camera_take_click");
	    }
	}

    /**
     * 跳转到图片发布页面
     *
     * @param bitmap    图片
     * @param imagePath 图片路径
     * @param picType   图片类型
     * @param isModify  是否显示索引
     */
    private void gotoImagePublish(Bitmap bitmap, String imagePath, int picType, boolean isModify) {
        // Marks the page as handed off so onFling ignores further swipes.
        takingPicture = true;
		if (getActivity() != null) {
			((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
		}
		if (lightButton != null) {
			lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
		}
		// The bitmap is passed through ParamHelper under the publish page's class name rather than
		// in the Bundle; it is null on the gallery path, where pic_url carries the image instead.
		ParamHelper.acquireParamsReceiver(CameraImagePublishFragment.class.getName()).put("pic_bitmap", bitmap);

        // Falls back to 0 when the camera has already been released.
        int infoOrientation = 0;
        if (cameraView != null) {
            infoOrientation = cameraView.getInfoOrientation();
        }
        Bundle args = new Bundle();
        args.putString("pic_url", imagePath);
        args.putInt("pic_orient", cameraMode);
        args.putInt("pic_info_orient", infoOrientation);
        args.putInt("pic_index", cameraIndex);
        args.putInt("pic_type", picType);
        args.putBoolean("multi_camera_should_show_index", isModify);
        // The orientation is read above before releaseCamera runs, because releaseCamera sets
        // cameraView to null.
        gotoPage(CameraImagePublishFragment.class.getSimpleName(), args, CoreAnim.none, true);
        releaseCamera();
        finishActivity(false);
    }


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here and not in onCreate because initArguments touches bottomPanel and other views
		// found in onCreateView.
		initArguments(getArguments());
		ObbelixImageLoader.getInstance(getApplicationContext()).clearMemoryCache();
		// Preview data is needed both for grabbing the photo frame and for word recognition in
		// onPreviewChanged.
		cameraView.setAttrNeedPreviewData(true);
		// When CameraHelper reports a released state, the page shows an error toast and closes
		// instead of running the capture flow.
		if (CameraHelper.isRelease()) {
			APPUtil.showToast("拍照流程异常，请重新拍照");
			finishActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 is the one used by openPhotoSelector; the result's data string is used as
		// the image path.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				handleImagePath(data.getDataString(), cameraIndex, shouldShowIndex);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCameraMoving() {
		focusing = false;
	}

	@Override
	public void onFocusStarted() {
		focusing = true;
	}

	@Override
	public void onTakePictureStarted() {

	}

	@Override
	public void onFocusEnd(boolean result) {
		// Focus ending shows the result text again and scrolls it back to the top.
		focusing = false;
		if (resultText != null) {
			resultText.setVisibility(View.VISIBLE);
			resultText.scrollTo(0, 0);
		}
	}

    @Override
    public void onCameraOpenFailed() {
        // In photo state the failure is stored as the system camera status, which later makes
        // initArguments send scan mode straight to manual input and suppresses the tip toast; in
        // scan state the manual word input page opens at once. The page closes in both cases.
        if (cameraState == 0) {
            ObbelixSetting.saveSystemCameraStatus(getApplicationContext(), true);
        } else {
            openPage("ScanwordInputWordFragment", null, CoreAnim.slide, true, true);
        }
        finishActivity();
    }


    /**
     * Posted through EventBus by other pages; a finish value of true makes onEventMainThread
     * reattach gesture handling.
     */
    @SuppressWarnings("unused")
    public static class ScanwordInputFinishEvent {

        private boolean finished;

        public boolean isFinish() {
            return finished;
        }

        public void setFinish(boolean finish) {
            this.finished = finish;
        }

    }

    @SuppressWarnings("unused")
    public static class ScanwordTupuFinishEvent {

        private boolean finished;

        public boolean isFinish() {
            return finished;
        }

        public void setFinish(boolean finish) {
            this.finished = finish;
        }

    }

    /**
     * Press starts recognition and focuses on the last focus area or the touch point; release
     * translates the current word unless a request is already running. Returning true for every
     * event consumes ACTION_DOWN, so Android keeps delivering the matching ACTION_UP to this view.
     */
    private boolean onWordTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchHeld = true;
            scanCoverView.onPressWord(currentWord);
            resultButton.setVisibility(View.INVISIBLE);
	        titleText.setText("请将“+”对准单词");

            UserEventHandler.addEvent(new UserEvent("translate_press"));
	        if (focusRect != null) {
		        cameraView.startAutoFocus(focusRect.centerX(), focusRect.centerY());
	        } else {
                cameraView.startAutoFocus((int) event.getX(), (int) event.getY());
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchHeld = false;
            scanCoverView.onReleaseWord(currentWord);
	        titleText.setText("请将单词放入框内，按住取词");
            if (StringUtil.isNotBlank(currentWord) && !translateRequesting) {
                translateWord(currentWord);
            }
        }

        return true;
    }

	/**
	 * The state is stored even when cameraView is null (after the camera is released), but the
	 * views are only switched while the camera exists.
	 */
	public void setCameraState(int cameraStatus) {
		this.cameraState = cameraStatus;
		if (cameraView != null) {
			// Photo state: shows the photo cover, hides the scan views and takes a fresh
			// orientation snapshot.
			if (cameraState == 0) {
				cameraCoverView.setVisibility(View.VISIBLE);
				if (resultLayout != null) {
					resultLayout.setVisibility(View.INVISIBLE);
				}
		        scanCoverView.setVisibility(View.GONE);
		        lightSamples = OrientationManager.getInstance(getApplicationContext()).getOrientationValues();
	        } else {
		        // Scan mode unregisters the orientation listener, so the controls are first
		        // rotated from cameraMode back to orientation 0.
		        CameraUtils.rotateViews(lastCameraIndex, lightButton, bottomPanel, cameraMode, 0);
		        cameraCoverView.setVisibility(View.GONE);
		        // The result view and the plugin are created lazily on the first entry into scan
		        // state and reused afterwards.
		        if (!resultViewReady) {
			        initResultView();
		        } else {
			        resultLayout.setVisibility(View.VISIBLE);
		        }
		        scanCoverView.setVisibility(View.VISIBLE);
		        if (scanwordHandler == null) {
			        initPluginView();
		        }
			}
		}
	}

	private int cameraState;

	@Override
	public boolean onTouchWord(View v, MotionEvent event) {
		return onWordTouch(v, event);
	}

	/**
	 * Asks for one image under request code 2; the selection comes back in onFragmentResult and
	 * goes to the publish page through handleImagePath.
	 */
	public void openPhotoSelector() {
        Bundle params = new Bundle();
        params.putInt("max_images", 1);
        openPageForResult(true, "PhotoSelectorFragment", params, CoreAnim.slide, 2);
        CameraHelper.addParam("camera_type", 0);
	    lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
	}


	/**
	 * Focus starts on finger down; the method always returns false, so onDown reports the event as
	 * unhandled.
	 */
	private boolean autoFocusAt(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (cameraView != null) {
				cameraView.startAutoFocus((int) (event.getX()), (int) event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/**
	 * Applies the per-mode side effects only; the caller has to switch cameraState separately
	 * through setCameraState.
	 */
	private void applyCameraMode(int mode) {
		cameraIndex = mode;
		bottomPanel.setPanelStatus(cameraIndex);
		switch (mode) {
		case 0:
			scanInputView.setVisibility(View.GONE);
			OrientationManager.getInstance(getApplicationContext()).registerListener(orientationListener);
			/**
			 * umeng统计
			 */
			UserEventHandler.addEvent(new UserEvent("camera_live_pv"));
			MobclickAgent.onEvent(getApplicationContext(), "camera_live_pv");
			// panelLive makes setPanelLive(true) run only on the move from an inactive panel
			// (start-up or scan mode) to an active one.
			if (!panelLive) {
				bottomPanel.setPanelLive(true);
			}
			panelLive = true;
			break;
		case 1:
			if (!panelLive) {
				bottomPanel.setPanelLive(true);
			}
			panelLive = true;
			rootView.invalidate();
			scanInputView.setVisibility(View.GONE);
			OrientationManager.getInstance(getApplicationContext()).registerListener(orientationListener);
			break;
		case 2:
			// The scan button highlight is shown once; the flag saved right after keeps it from
			// showing again.
			if (!ObbelixSetting.getIsShowedScanCameraHighlight()) {
				showScanHighlight();
				ObbelixSetting.saveIsShowedScanCameraHighlight(true);
			}
			bottomPanel.setPanelLive(false);
			panelLive = false;
			scanInputView.setVisibility(View.VISIBLE);
			OrientationManager.getInstance(getApplicationContext()).unregisterListener(orientationListener);
			UserEventHandler.addEvent(new UserEvent("camera_translate_pv"));
			MobclickAgent.onEvent(getApplicationContext(), "camera_translate_pv");

			// Maps the network type from NetWorkUtils to a logged value: 1 to "1", 0 to "2", -1 to
			// "3", and anything else stays "0".
			String networkType = "0";
			UserEvent userEvent = new UserEvent("translate_network_status");
            switch (NetWorkUtils.getNetworkInfoType(getContext())) {
                case 1:
                    networkType = "1";
                    break;
                case 0:
                    networkType = "2";
                    break;
                case -1:
                    networkType = "3";
                    break;
            }
            userEvent.addEventArgs("v1", networkType);
			UserEventHandler.addEvent(userEvent);

			break;
		}
	}

	/**
	 * @param m
	 *     目标模式索引（0~2）
	 */
	private void switchMode(int m) {
		// Indices outside 0..2 are ignored. The current and target index choose which indicator
		// animations run; a jump between 0 and 2 issues two calls.
		if (m < 0 || m > 2)
			return;
		switch (m) {
		case 0:
			if (cameraIndex == 1) {
				bottomPanel.animateIndicator(1, 0, 300, 55);
			} else if (cameraIndex == 2) {
				bottomPanel.animateIndicator(1, 1, 300, 55);
				bottomPanel.animateIndicator(1, 0, 300, 55);
			}
			break;
		case 1:
			if (cameraIndex == 0) {
				bottomPanel.animateIndicator(0, 1, 300, 55);
			} else if (cameraIndex == 2) {
				bottomPanel.animateIndicator(1, 1, 300, 55);
			}
			break;
		case 2:
			if (cameraIndex == 0) {
				bottomPanel.animateIndicator(0, 1, 300, 55);
				bottomPanel.animateIndicator(0, 2, 300, 55);
			} else if (cameraIndex == 1) {
				bottomPanel.animateIndicator(0, 2, 300, 55);
			}
			break;
		}
		cameraIndex = m;
		// Swiping stays off until the bottom panel calls enableSwipe, so a fling cannot start
		// another switch while this one is animating.
		swipeEnabled = false;
		applyCameraMode(cameraIndex);
		// Unlike swipeNext and swipePrevious, this always sets the camera state, because a click
		// can jump straight from 0 to 2 or from 2 to 0.
		if (cameraIndex == 2) {
			setCameraState(1);
			bottomPanel.switchPanel(cameraIndex, 0);
		} else {
			setCameraState(0);
			bottomPanel.switchPanel(cameraIndex, 1);
		}
		CameraUtils.animateCover(coverView, 500, 0.6f);
		// Index 1 sets resource type 0 and index 0 sets type 2; scan mode leaves the type
		// unchanged.
		if (cameraIndex == 1) {
			CameraHelper.setResType(0);
		} else if (cameraIndex == 0) {
			CameraHelper.setResType(2);
		}
		CameraHelper.addParam("multi_camera_index", cameraIndex);
	}

    /**
     * Highlights the scan button and panel cover for 2000 ms, then restores the plain background
     * through handler.
     */
    private void showScanHighlight() {
        bottomPanel.setTakeCameraViewBg(getResources().getDrawable(R.mipmap.camera_scan_btn_selected));
        bottomPanel.setScanCoverViewBgColor(Color.parseColor("#33279cff"));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                bottomPanel.setTakeCameraViewBg(getResources().getDrawable(R.mipmap.camera_scan_btn_unselected));
                bottomPanel.setScanCoverViewBgColor(Color.TRANSPARENT);
            }
        }, 2000);
    }

	/**
	 * Moves one mode to the right. For example, a fling at index 1 applies mode 2 and switches to
	 * scan state; from 0 to 1 the state stays 0, so setCameraState is not called. Returns false in
	 * every case.
	 */
	private boolean swipeNext() {
		if (cameraIndex < 2) {
			applyCameraMode(++cameraIndex);
			swipeEnabled = false;
			if (cameraIndex == 2) {
				setCameraState(1);
				bottomPanel.switchPanel(cameraIndex, 0);
			}
			CameraUtils.animateCover(coverView, 500, 0.5f);
			if (cameraIndex == 1) {
				CameraHelper.setResType(0);
			}
			bottomPanel.animateIndicator(0, cameraIndex, 300, 55);
		}
		return false;
	}

	/**
	 * Mirror of swipeNext: only the move from 2 to 1 switches back to photo state, and from 1 to 0
	 * the resource type changes to 2.
	 */
	private boolean swipePrevious() {
		if (cameraIndex > 0) {
			applyCameraMode(--cameraIndex);
			swipeEnabled = false;
			if (cameraIndex == 1) {
				setCameraState(0);
				bottomPanel.switchPanel(cameraIndex, 1);
			}
			CameraUtils.animateCover(coverView, 500, 0.5f);
			if (cameraIndex == 0) {
				CameraHelper.setResType(2);
			}
			bottomPanel.animateIndicator(1, cameraIndex, 300, 55);
		}
		return false;
	}

	private void showCoverFlash() {
		// The visibility check keeps quick repeated taps from stacking several hide runnables.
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


	private void initResultView() {
	    // The result layout fills the root above a 130 dp bottom margin, and the scan title text
	    // is taken from inside it.
	    resultLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout
			    .camera_scanword_result_layout, null);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
			    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    layoutParams.setMargins(0, 0, 0, APPUtil.dpToPx(getApplicationContext(), 130));
	    resultLayout.setLayoutParams(layoutParams);
	    ((ViewGroup) rootView).addView(resultLayout);
	    resultText = (TextView) resultLayout.findViewById(R.id.camera_scanword_result);
	    resultButton = (Button) resultLayout.findViewById(R.id.camera_scanword_result_btn);
	    resultBackground = (RelativeLayout) resultLayout.findViewById(R.id.camera_scanword_result_bg);
	    resultWordText = (TextView) resultLayout.findViewById(R.id.camera_scanword_result_word);

	    titleText = (TextView) resultLayout.findViewById(R.id.camera_scanword_title_bar_text);

	    resultViewReady = true;
	}

    private void initPluginView() {
        // Covers the page with a translucent loading overlay while the scan plugin class loads; on
        // success the overlay is removed, and on failure tapping it removes the overlay and starts
        // a new load through a recursive call.
        pluginLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout
                .activity_base_plugin, null);
        pluginLayout.setBackgroundResource(R.color.black_transluent70);
        ((ViewGroup) rootView).addView(pluginLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pluginTextView = (TextView) pluginLayout.findViewById(R.id.plugin_tv);
        pluginReasonView = (TextView) pluginLayout.findViewById(R.id.plugin_reason_tv);

        pluginStatusView = (ImageView) pluginLayout.findViewById(R.id.plugin_status_iv);

        pluginObserver = new PluginLoadClassObserver() {
            @Override
            public void onLoadProgress(int percent) {
                if (!isPageDestroyed()) {
                    pluginTextView.setText(String.format(getString(R.string.plugin_loading), percent));
                }
            }

            // Gestures are detached during loading so a fling cannot leave scan mode mid-load.
            // onLoadClassSuccess reattaches them.
            @Override
            public void onLoadStart() {
                ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
                pluginReasonView.setText("");
                pluginStatusView.setImageResource(R.drawable.comm_loading_dialog_b_anim);
                // The loading drawable is an AnimationDrawable and has to be started explicitly.
                AnimationDrawable pluginAD = (AnimationDrawable) pluginStatusView.getDrawable();
                pluginAD.start();
            }

            @Override
            public void onLoadFailed(String reason) {
                if (!isPageDestroyed()) {
                    releasePluginObserver();

                    // The type check keeps the stop call from failing if the drawable has already
                    // changed.
                    if (pluginStatusView.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable pluginAD = (AnimationDrawable) pluginStatusView.getDrawable();
                        pluginAD.stop();
                    }
                    pluginStatusView.setImageResource(R.mipmap.comm_plugin_refresh);
                    pluginTextView.setText(getString(R.string.plugin_faile));
                    pluginReasonView.setText(String.format(getString(R.string.plugin_faile_reason), reason));
                    pluginLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重新加载
                            ((ViewGroup) rootView).removeView(pluginLayout);
                            initPluginView();
                        }
                    });
                }
            }

            @Override
            public void onLoadClassSuccess(Class<?> clazz) {
                if (!isPageDestroyed()) {
                    releasePluginObserver();

                    ((ViewGroup) rootView).removeView(pluginLayout);
                    ((CorePageActivity) getActivity()).addTouchEventListener(touchListener);

                    try {
                        // newInstance needs a public no-argument constructor; if instantiation
                        // throws, scanwordHandler stays null and the next entry into scan state
                        // loads the plugin again.
                        scanwordHandler = (ScanwordCameraHandler) clazz.newInstance();

                        initScanwordEngine();
                    } catch (java.lang.InstantiationException | IllegalAccessException e) {

                    } catch (Exception e) {

                    }
                }
            }
        };
        // Looks the class up by plugin id and class name; progress, failure and success come back
        // through pluginObserver.
        PluginManager.getPluginClass(getApplicationContext(), "p_scanword", "com.obbelix.bangbang.scanword.ui.ScanwordCameraEngine", pluginObserver);
    }
    private void releasePluginObserver() {
        // The null check makes repeat calls harmless, since success, failure and onDestroyView can
        // all call this.
        if (pluginObserver != null) {
            PluginManager.unregisterPluginLoadClassObserve(pluginObserver);
            pluginObserver = null;
        }
    }
    private void initScanwordEngine() {
	    // Needs both the plugin handler and a live camera. init runs while scanwordReady is false,
	    // so a callback reporting false lets a later call try again.
	    if (scanwordHandler != null && cameraView != null) {
		    if (!scanwordReady) {
			    PluginContext ctx = null;
			    try {
				    ctx = PluginManager.getPluginContext("p_scanword");
			    } catch (PluginNotFindException e) {
			    }
			    // Without a plugin context the method returns before the camera switches to type
			    // 2.
			    if (ctx == null) {
				    return;
			    }
			    scanwordHandler.init(ctx, new InitCallback() {
				    @Override
				    public void initSuccess(Boolean result) {
					    scanwordReady = result;
				    }
			    });

		    }
		    cameraView.setCameraType(2);
	    }
    }



    /**
     * Holds the fragment through a SoftReference so a pending decode does not keep it reachable;
     * each step gives up when the fragment is gone.
     */
    static class PhotoDecodeTask extends MultiThreadAsyncTask {
        private SoftReference<CameraMultiCameraFragment> fragmentRef;	// 通过软引用持有Fragment，使其可以被回收

        PhotoDecodeTask(CameraMultiCameraFragment fragment) {
            fragmentRef = new SoftReference<CameraMultiCameraFragment>(fragment);
        }

        protected Bitmap decodeBitmap(byte[]... params) {
            if (params == null || params.length == 0) {
                return null;
            }
            byte[] bitmapData = params[0];
            if (bitmapData == null) {
                return null;
            }
            CameraMultiCameraFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
	        Bitmap bitmap = null;
	        int orientationAngle = 0;
	        // The rotation is read only while the camera is alive, because getCameraOrientation
	        // dereferences cameraView.
	        if (fragment.cameraView != null) {
		        orientationAngle = fragment.getCameraOrientation();
	        }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, which computeSampleSize then compares with
            // the screen's pixel count to pick a downsampling factor.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
            CommCameraView.timelog = System.currentTimeMillis();
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, which halves
            // memory for the full photo.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            //img
            options.inSampleSize = CameraUtils.computeSampleSize(options, -1, ScreenUtils.getScreenWidth(ObbelixApplication.getInstance().getApplicationContext()) *
                    ScreenUtils.getScreenHeight(ObbelixApplication.getInstance().getApplicationContext()));

            try {
                bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
                CommCameraView.timelog = System.currentTimeMillis();
	            // The frame is rotated by the camera display orientation so the published picture
	            // is upright.
	            if (orientationAngle != 0) {
		            Matrix matrix = new Matrix();
		            matrix.setRotate(orientationAngle);
		            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		            CommCameraView.timelog = System.currentTimeMillis();
	            }
            } catch (OutOfMemoryError error) {
            } catch (Exception e) {
            }
            return bitmap;
        }

        /**
         * Runs from onPostExecute on the main thread. captureReady is restored in both branches so
         * the next tap can shoot again.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            CameraMultiCameraFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            CommCameraView.timelog = System.currentTimeMillis();
            // A failed decode shows a toast and resets the camera so the preview can continue.
            if (bitmap == null) {
                APPUtil.showToast(fragment.getString(R.string.take_photo_fail));
                fragment.captureReady = true;
	            fragment.cameraView.resetCamera();
	        } else {
		        fragment.gotoImagePublish(bitmap, null, 1, fragment.shouldShowIndex);
		        fragment.captureReady = true;
	        }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The caller passes a byte[][] holding one compressed frame.
            return decodeBitmap((byte[][]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverBitmap((Bitmap) result);
        }
    }

	/**
	 * The icon follows the torch state read after the toggle, so it stays in step even if toggling
	 * has no effect.
	 */
	private void toggleTorch(ImageView lightButton) {
		cameraView.toggleTorchOpen();
		if (cameraView.isTorchOpen()) {
		    UserEventHandler.addEvent(new UserEvent("camera_turnon_flash_click"));
		    lightButton.setBackgroundResource(R.mipmap.camera_search_light_on);
	    } else {
			lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
		}
	}

	/**
	 * Also serves the delayed runnables posted above. Messages come from translateWord with the
	 * translation bean in obj; they reveal the more button and bind it to open the detail page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ScanWordTranslateBean result = (ScanWordTranslateBean)msg.obj;
            resultButton.setVisibility(View.VISIBLE);
            resultButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
                    }
                    UserEventHandler.addEvent(new UserEvent("translate_more_click"));
                    MobclickAgent.onEvent(getApplicationContext(), "translate_more_click");
                    Bundle scanResult = new Bundle();

                    // The detail page gets the translation bean together with the raw recognition
                    // text.
                    scanResult.putSerializable("data", result);
                    scanResult.putString("right_now", recognizedText);
                    gotoPage("ScanwordTupuFragment", scanResult, CoreAnim.slide, true);
                    lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
                }
            });

		}
	};

    private void translateWord(final String word) {
	    HashMap<String, String> params = new HashMap<>();
	    params.put("word", word);
	    // Sends the word as the only parameter to the API URL resolved for the key scan_10001; the
	    // response callbacks run the request's start, finish and result steps.
	    ObbelixRequest request = new ObbelixRequest(DeviceIdUtil.getApiUrl("scan_10001"), params, new ObbelixResponse() {
		    @Override
		    public void onStart() {
                translateRequesting = true;
                // The more button is hidden only when the requested word differs from the previous
                // one, so it stays visible for a repeated word.
                if (!previousWord.equals(word)) {
                    resultButton.setVisibility(View.INVISIBLE);
                }
            }

		    @Override
		    public void onFinish() {
                translateRequesting = false;
            }

		    @Override
		    public void onResponse(Object response) {
			    handleResult((ScanWordTranslateBean) response);
		    }

		    public void handleResult(ScanWordTranslateBean result) {
			    //属性 示例 翻译

                if (result != null) {
                    StringBuilder sb = new StringBuilder();
                    // Only a non-empty result list reaches the handler.
                    if (result.getResult() != null && result.getResult().size() > 0) {
                        for (int i = 0; i < result.getResult().size(); i++) {
                            if (i == 0) {
                                sb.append(result.getResult().get(i).getProperty()).append("\n\n");
                            }
                            if (i > 0 && !result.getResult().get(i).getProperty().equals(result.getResult().get
                                            (i - 1).getProperty())) {
                                sb.append(result.getResult().get(i).getProperty()).append("\n\n");
                            }
                            sb.append(result.getResult().get(i).getExample()).append("\n\n");
                            sb.append(result.getResult().get(i).getTranslation()).append("\n\n");
                        }

                        // Removing pending what-0 messages first means only the newest translation
                        // binds the more button.
                        handler.removeMessages(0);
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
		        }
		    }

		    @Override
		    public void onExcepetion(String errorMsg) {

		    }

	    });
	    ObbelixWebLoader.startHttpLoader(request);
    }

	/**
	 * Gallery path: the photo is published as type 0 with a file path and no bitmap, while a
	 * captured photo uses type 1 with a bitmap.
	 */
	private void handleImagePath(String imagePath, int pageIndex, boolean isModify) {
		cameraIndex = pageIndex;
		CameraUtils.recordOrientation(getApplicationContext(), lightSamples);
		gotoImagePublish(null, imagePath, 0, isModify);
	}

    @Override
    public void onCaptureClick() {
        capture(cameraIndex, shouldShowIndex);
    }

    @Override
    public void onPhotoClick() {
        UserEventHandler.addEvent(new UserEvent("camera_photo_click"));
        openPhotoSelector();
    }

    @Override
    public void onBackClick() {
        UserEventHandler.addEvent(new UserEvent("camera_back"));
        finishActivity();
    }

    @Override
    public void onModeLeftClick() {
        // Tapping the mode that is already active does nothing.
        if (cameraIndex != 0) {
            switchMode(0);
        }
    }

    @Override
    public void onModeCenterClick() {
        if (cameraIndex != 1) {
			switchMode(1);
        }
    }

    @Override
    public void onModeRightClick() {
        if (cameraIndex != 2) {
			switchMode(2);
        }
    }
	
	@Override
	public void enableSwipe() {
		swipeEnabled = true;
	}

	@Override
	protected String getPageCode() {
		return "camera_pv";
	}

	@Override
    @SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Full screen and keep-screen-on are applied to the host window while the camera is shown.
		if (getActivity() != null) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Registered for the two finish events; unregistered in onDestroyView.
		EventBus.getDefault().register(this);
		rootView = inflater.inflate(R.layout.camera_multi_camera_layout, null);
		lightButton = (ImageView) rootView.findViewById(R.id.camera_control_light);
		scanInputView = (ImageView) rootView.findViewById(R.id.camera_scan_input);
		coverView = rootView.findViewById(R.id.camera_cover_view);
		bottomPanel = (CameraBottomPanelLayout) rootView.findViewById(R.id.camera_bottom_panel_layout);
		shuffleView = (CameraShuffleView) rootView.findViewById(R.id.camera_shuffle_view);
		// The horizontal-shot tip appears once, and never when the system camera status flag is
		// set.
		if (!ObbelixSetting.getIsShowedCameraTipMsg() && !ObbelixSetting.getSystemCameraStatus(getApplicationContext())) {
			APPUtil.showToast("水平拍题识别更准确哦", 1);
			ObbelixSetting.saveIsShowedCameraTipMsg(true);
		}
		bottomPanel.setOnCameraBottomPanelListener(this);
		lightButton.setOnClickListener(this);
		scanInputView.setOnClickListener(this);

        MobclickAgent.onEvent(getApplicationContext(), "search_pv");

		cameraView = (CommCameraView) rootView.findViewById(R.id.camera_search_preview);
		cameraView.setCameraCallback(this);
		// Type 1 is the photo camera type; initScanwordEngine switches it to 2 once the plugin is
		// ready.
		cameraView.setCameraType(1);
		if (getActivity() != null) {
			cameraView.setCameraRotation(getActivity().getWindowManager().getDefaultDisplay().getRotation());
		}

		cameraCoverView = (CameraCoverView) rootView.findViewById(R.id.camera_search_cover_view);

		scanCoverView = (CameraScanWordCoverView) rootView.findViewById(R.id.camera_scanword_cover_view);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears pending translation messages and delayed runnables so none of them touch views
		// after the view is destroyed.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		if (getActivity() != null) {
		    ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
        }
		if (soundPool != null) {
			soundPool.release();
		}
		// The camera is released before the plugin engine is told the page is going away.
		releaseCamera();
		releasePluginObserver();
		if (shuffleView != null) {
			shuffleView.stop();
		}
		if (scanwordHandler != null) {
			scanwordHandler.onScanwordDestroy();
		}
	}

	public int getCameraOrientation() {
		return cameraView.getCameraDisplayOrientation();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Only the first selected photo is used, matching the one-image limit set in
		// openPhotoSelector.
		if (data != null && requestCode == 2) {
			if (data.getExtras() != null) {
				List<PhotoBean> photos = data.getExtras().getParcelableArrayList("selected_photos");
				if (photos != null && photos.size() > 0) {
					handleImagePath(photos.get(0).getOriginalPath(), cameraIndex, shouldShowIndex);
				}

			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A down in the top-left corner region, where both raw coordinates fall below the first
		// screenFraction bound, toggles the torch; otherwise, outside scan mode, a down above the
		// second bound starts autofocus.
		if (e.getRawX() < CameraUtils.screenFraction(getApplicationContext(), 0, 6, 1)
				&& e.getRawY() < CameraUtils.screenFraction(getApplicationContext(), 0, 6, 1)) {
			toggleTorch(lightButton);
		} else if (e.getAction() == MotionEvent.ACTION_DOWN && cameraIndex != 2
				&& e.getRawY() < CameraUtils.screenFraction(getApplicationContext(), 1, 4, 3)) {
			return autoFocusAt(e);
		}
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A horizontal travel of more than 120 px counts as a swipe; for example, a start at x=500
		// and end at x=300 gives 200 and calls swipeNext. Once one branch runs, swipeEnabled is
		// false, so the other branch cannot also fire.
		if (!shouldShowIndex && !takingPicture && e1 != null && e2 != null) {
			if (e1.getX() - e2.getX() > 120 && swipeEnabled) {
				swipeNext();
			}
			if (e1.getX() - e2.getX() < -120 && swipeEnabled) {
				swipePrevious();
			}
			CameraHelper.addParam("multi_camera_index", cameraIndex);
		}

		return false;
	}

	@Subscribe
	public void onEventMainThread(ScanwordInputFinishEvent event) {
		// Gestures come back only if the page is not in index mode, matching the condition onFling
		// uses.
		if (event != null && event.isFinish()) {
			if (getActivity() != null && !shouldShowIndex) {
				((CorePageActivity) getActivity()).addTouchEventListener(touchListener);
			}
		}
	}

    @Subscribe
    public void onEventMainThread(ScanwordTupuFinishEvent event) {
        if (event != null && event.isFinish()) {
            if (getActivity() != null && !shouldShowIndex) {
                ((CorePageActivity) getActivity()).addTouchEventListener(touchListener);
            }
        }
    }

	@Override
	public void onPreviewChanged(byte[] paramArrayOfByte, Camera paramCamera) {
		// Scan state. Results are written into fields here, and the views are refreshed on every
		// frame by the runnable posted below.
		if (cameraState == 1 && resultText != null) {
			if (scanwordReady) {
				frameCounter++;
				if (frameCounter > 5) {
					frameCounter = 0;
				}
				if (!focusing && touchHeld && frameCounter == 0) {
					String result = CameraUtils.recognizeWord(paramArrayOfByte, paramCamera, scanCoverView, focusRect, scanwordHandler);
					focusRect = CameraUtils.getFocusRect();
					if (StringUtil.isBlank(result)) {
						missCount++;
						if (missCount > 5) {
							resultContent = "没识别出来";
						}
					} else {
						missCount = 0;
						// The first space-separated token becomes the word and the rest forms
						// resultContent; for example, "apple noun fruit" gives currentWord "apple"
						// and resultContent "noun fruit". Newline tokens are appended without a
						// trailing space.
						String[] results = result.split(" ");
						if (results.length <= 0) {
							return;
						}
						previousWord = currentWord;
						currentWord = results[0].trim();

						StringBuilder sb = new StringBuilder();
						for (int i = 1; i < results.length; i++) {
							if (!results[i].equals("\n")) {
								sb.append(results[i] + " ");
							} else {
								sb.append(results[i]);
							}
						}
						resultContent = sb.toString().trim();
                        if (!translateRequesting && StringUtil.isNotBlank(currentWord)) {
                            recognizedText = result;
                        }
					}
				}
			}
			// The runnable goes through resultText's message queue, and it re-applies the latest
			// content even when this frame ran no recognition.
			resultText.post(new Runnable() {
				@Override
				public void run() {
				   if (resultContent != null && !resultContent.equals("") && !resultContent.startsWith("没识别出来")) {
						resultWordText.setText(currentWord);
					   resultText.setText(resultContent);
						if (StringUtil.isNotBlank(resultContent) && resultBackground.getVisibility() == View
								.INVISIBLE) {
							resultBackground.setVisibility(View.VISIBLE);
						}
				   }
				}
			});
		} else if (cameraState == 0) {
			// Photo state: the first frame after a tap is taken only once focusing is false;
			// captured stops later frames from starting a second decode.
			if (capturePending && !captured && !focusing) {
				if (ObbelixSetting.getCameraVoiceStatus() && soundPool != null) {
					soundPool.play(1, 1, 1, 1, 0, 1);// 播放声音
				}
				ByteArrayOutputStream baos = CameraUtils.compressPreview(paramArrayOfByte, paramCamera);
				captured = true;
				CommCameraView.timelog = System.currentTimeMillis();
				PhotoDecodeTask task = new PhotoDecodeTask(this);
				// Decoding runs on a worker thread; deliverBitmap continues on the main thread
				// with the result.
				task.executeMultiThread(new byte[][]{baos.toByteArray()});
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (cameraView != null) {
			// The orientation snapshot is delayed by 600 ms after the camera reset.
			cameraView.resetCamera();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					lightSamples = OrientationManager.getInstance(getApplicationContext()).getOrientationValues();
				}
			}, 600);
		}
		// The listener is registered in every mode, but it ignores changes while cameraIndex is 2.
		OrientationManager.getInstance(getApplicationContext()).registerListener(orientationListener);
	}

	private void releaseCamera() {
		if (cameraView != null) {
			cameraView.release();
			// Setting the field to null turns later camera calls into no-ops through their null
			// checks, including getInfoOrientation in gotoImagePublish and the decode task's
			// rotation lookup.
			cameraView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cameraView != null) {
			// 停止
			cameraView.stopCamera();
		}
		// Paired with the registration in onResume, so orientation events stop while the page is
		// paused.
		OrientationManager.getInstance(getApplicationContext()).unregisterListener(orientationListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored once the page is destroyed; otherwise popToBack logs the event first,
        // and the key still goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPageDestroyed()) {
                return false;
            }
            popToBack();
        }
        return super.onKeyDown(keyCode, event);
	}

    @Override
    public void popToBack() {
        UserEventHandler.addEvent(new UserEvent("camera_back"));
        super.popToBack();
    }

    @Override
    public void onFocusStarted(int tmpX, int tmpY) {
        focusing = true;
    }

    @Override
    public void onFragmentDataReset(Bundle args) {
        super.onFragmentDataReset(args);
        // Reapplies the arguments when the page is reused with a new Bundle.
        initArguments(args);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opening manual input turns the torch icon off and detaches gestures;
        // ScanwordInputFinishEvent reattaches them.
        if (id == R.id.camera_scan_input) {
            lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
            UserEventHandler.addEvent(new UserEvent("translate_input_word_click"));
            MobclickAgent.onEvent(getApplicationContext(), "translate_input_word_click");
            gotoPage("ScanwordInputWordFragment", null, CoreAnim.slide, true);
            if (getActivity() != null) {
                ((CorePageActivity) getActivity()).removeTouchEventListener(touchListener);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onWordTouch(v, event);
    }


    private void initArguments(Bundle bundle) {
        // With no arguments the gesture detector is not created and the touch listener is not
        // attached.
        if (bundle == null) {
            return;
        }
        takingPicture = false;
        cameraIndex = bundle.getInt("multi_camera_index", 0);
        shouldShowIndex = bundle.getBoolean("multi_camera_should_show_index", false);
        // In index mode the panel's text row is hidden.
        if (shouldShowIndex) {
            bottomPanel.setPanelTextLayoutVisable(View.INVISIBLE);
        }
        gestureDetector = new GestureDetector(this);

        if (getActivity() != null) {
            ((CorePageActivity) getActivity()).addTouchEventListener(touchListener);
        }

        if (cameraIndex == 0) {
            bottomPanel.animateIndicator(1, cameraIndex, 300, 55);
        } else if (cameraIndex == 2) {
            // When the system camera status flag is set, scan mode goes straight to manual word
            // input and this page closes without starting the camera flow.
            if (ObbelixSetting.getSystemCameraStatus(getApplicationContext())) {
                openPage("ScanwordInputWordFragment", null, CoreAnim.slide, true, true);
                finishActivity();
                return;
            }
            bottomPanel.animateIndicator(0, cameraIndex, 300, 55);
            bottomPanel.setTakeCameraViewBg(getResources().getDrawable(R.drawable.camera_scan_btn_selector));
		}
		applyCameraMode(cameraIndex);

        CameraHelper.addParam("multi_camera_index", cameraIndex);

		if (ObbelixSetting.getCameraVoiceStatus()) {
			AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// The speaker is turned on for the shutter sound unless wired headphones are plugged
			// in.
			if (!mAudioManager.isWiredHeadsetOn()) {
				mAudioManager.setSpeakerphoneOn(true);
			}
			// Allows up to 10 simultaneous streams on the music stream; the shutter sound is
			// loaded once and played from onPreviewChanged.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			soundPool.load(getApplicationContext(), R.raw.camera4, 1);
		}
		// The starting mode sets the state: index 2 opens in scan state and any other index opens
		// in photo state.
		setCameraState(cameraIndex != 2 ? 0 : 1);
	}
}
