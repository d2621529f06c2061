/*
 * Drives a full-screen camera page with three modes in a fixed order: publish, search and scanword
 * translation. The camera view, bottom panel and a gesture detector are wired up in onCreateView,
 * and restoreState then applies the mode taken from the arguments. A capture works in steps.
 * takePicture only sets flags, the next suitable preview frame in onPreviewChanged is compressed
 * to JPEG, PictureDecodeTask decodes and rotates it off the main thread, and openPublish hands the
 * bitmap to the publish page and releases the camera. Scanword mode lazily inflates its view stubs
 * and loads a plugin engine. While the button is held it recognizes words from preview frames, and
 * on release it requests a translation, whose result a main-thread Handler turns into a "more"
 * button.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.camera.camerainterface.InitCallback;
import com.obbelix.bangbang.camera.camerainterface.ScanwordCameraHandler;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;
import com.obbelix.bangbang.camera.util.CameraUtil;
import com.obbelix.bangbang.camera.views.CameraBottomPanelLayout;
import com.obbelix.bangbang.camera.views.CameraFreelyLineView;
import com.obbelix.bangbang.camera.views.CameraScanWordCoverView;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.bangbang.comm.views.CommCameraView.OnCameraActionCallback;
import com.obbelix.bangbang.common.OrientationManager;
import com.obbelix.bangbang.common.OrientationManager.OrientationListener;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.PluginLoadClassObserver;
import com.obbelix.pluginbase.core.PluginContext;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.exception.PluginNotFindException;
import com.obbelix.pluginbase.manager.PluginManager;
import com.obbelix.res.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class CameraMultiFragment extends BaseFragment implements OnGestureListener,
		OnClickListener, OnCameraActionCallback,
		CameraBottomPanelLayout.OnCameraBottomPanelListener, OnTouchListener {

	/**
	 * Mode values are ordered: nextMode and prevMode step them by one, and changeMode rejects
	 * anything outside PUBLISH..SCANWORD, so new modes must keep the range contiguous.
	 */
	private static final int CAMERA_MODE_PUBLISH = 0;
	private static final int CAMERA_MODE_SEARCH = 1;
	private static final int CAMERA_MODE_SCANWORD = 2;

	/**
	 * Direction arguments for bottomPanel.slidePanelText: entering a higher mode slides
	 * LEFT_TO_RIGHT, returning to a lower mode slides RIGHT_TO_LEFT.
	 */
	private static final int LEFT_TO_RIGHT = 0;
	private static final int RIGHT_TO_LEFT = 1;
	private static final int ANIMATION_DURATION = 300;
	private static final int FULL_HORIZONTAL_PERIOD = 55;

	/**
	 * Passed to animateTakeButton: BUTTON_TO_LEFT when entering scanword, BUTTON_TO_RIGHT when
	 * leaving it for publish or search.
	 */
	private static final int BUTTON_TO_LEFT = 0;
	private static final int BUTTON_TO_RIGHT = 1;

	/**
	 * Camera types given to setCameraType: system preview is set when the view is created, and
	 * soft preview is set by initScanwordEngine once a scanword handler exists.
	 */
	private static final int CAMERA_TYPE_MODE_SYSTEM_PREVIEW = 1;
	private static final int CAMERA_TYPE_MODE_SOFT_PREVIEW = 2;

	/**
	 * One request code is checked by both onActivityResult and onFragmentResult, so the album
	 * result is handled whichever route delivers it.
	 */
	private static final int REQUEST_OPEN_PHOTO_SELECTOR = 2;

	/**
	 * Minimum horizontal travel in pixels for a fling to change mode; e.g. a swipe from x=400 to
	 * x=250 travels 150, which exceeds 120, so nextMode runs.
	 */
	private static final float FLING_MIN_DISTANCE = 120.0F;

	private static final String LOG_TAG = "obbelix";

	private ImageView scanInputButton;
	private View coverView;
	private ImageView pluginStatusImage;
	private TextView pluginReasonText;
	private TextView pluginTitleText;
	public TextView resultText;
	private LinearLayout loadingLayout;
	/**
	 * Last orientation reported by the orientation listener; it is also sent to the publish page
	 * as "pic_orient" and passed to CameraUtil.updateOrientation as the previous value.
	 */
	private int lastOrientation = 1;

	private int currentRotation = Surface.ROTATION_0;
	// 方向变更回调
	private OrientationListener orientationListener = new OrientationListener() {

		// Ignored in scanword mode; otherwise the layout is updated only when the reading differs
		// from lastOrientation, so repeated identical readings cost nothing.
		@Override
		public void onOrientationChanged(int orient) {
			if (cameraMode != CAMERA_MODE_SCANWORD) {
				// 扫词搜题不响应屏幕方向变化
				BBLog.e("lqp", "Orientation changed: " + orient);
				Log.d("kkkkkkkk", "orientationChangedListener lastOrient --> " + lastOrientation + " orient --> " + orient);
				if (lastOrientation != orient) {
					CameraUtil.updateOrientation(currentRotation, lightButton,
							bottomPanel, lastOrientation, orient);
					lastOrientation = orient;
				}

			}
		}
	};

	private GestureDetector gestureDetector;

	private boolean shouldShowIndex;
	/**
	 * Cleared on every mode change and set again by onAnimationDone, so a fling made while the
	 * panel is still animating is ignored.
	 */
	private boolean flingEnabled = true;

	private CameraBottomPanelLayout bottomPanel;
	private ImageView lightButton;
	private boolean cameraReady = true;

	private int cameraMode;

	private CommCameraView cameraView;

	private CameraFreelyLineView freelyLineView;

	private CameraScanWordCoverView coverScanView;

	// 扫词结果背景
	private RelativeLayout resultBg;

	public TextView resultWordText;
	/**
	 * 搜索后跳转图谱弹窗
	 */
	public Button translateMoreButton;
	public String resultString;
	/**
	 * 插件界面
	 */
	private RelativeLayout scanwordLayout;

	/**
	 * 0 means the plain preview with the line overlay (publish and search), 1 means the scanword
	 * overlay; onPreviewChanged branches on it.
	 */
	private int viewMode;
	// 扫词标题栏文字
	private TextView titleText;

	private SoundPool soundPool;

	/**
	 * Counts preview frames in scanword mode; it runs 1..5 and then wraps to 0, and recognition
	 * runs only on 0.
	 */
	private int frameCounter = 0;

	/**
	 * Crop rectangle of the last recognition, taken from CameraUtil.getCropRect; while it is
	 * non-null a press focuses on its center instead of the touch point.
	 */
	private Rect focusRect = null;

	/**
	 * True between a focus start and its end or a camera move; while set, neither recognition nor
	 * frame capture happens.
	 */
	private boolean isFocusing = false;

	private ScanwordCameraHandler scanwordHandler;

	/**
	 * True from the translate request's onStart to its onFinish; it blocks a second request on
	 * release and stops rightNowText from changing mid-request.
	 */
	private boolean isRequesting;

	private boolean isPressing;

	/**
	 * Sensor snapshot from OrientationManager, refreshed on resume and when switching to view mode
	 * 0, and logged on each capture or album pick.
	 */
	private float[] sensorValues;

	/**
	 * Full raw recognition string, forwarded to the detail page as "right_now" when the "more"
	 * button is tapped.
	 */
	private String rightNowText;

	private PluginLoadClassObserver pluginObserver;

	/**
	 * Consecutive blank recognitions; after the sixth in a row resultString is set to the
	 * not-recognized marker, which the display step skips.
	 */
	private int emptyCount;

	private String lastWord = "";

	/**
	 * Word shown before the current lastWord; the translate request hides the "more" button only
	 * when the requested word differs from it.
	 */
	private String previousWord = "";

	/**
	 * Set from the plugin's init callback; recognition in onPreviewChanged runs only once it is
	 * true.
	 */
	private boolean pluginReady = false;

	/**
	 * isTakingPicture asks onPreviewChanged for a frame, and pictureTaken records that one was
	 * grabbed, so a single take compresses only one frame.
	 */
	private boolean isTakingPicture = false;

	private boolean pictureTaken = false;

	private void applyMode(int targetMode) {
		// Store the mode first, since the panel status and every branch below read the field.
		cameraMode = targetMode;
		bottomPanel.setPanelStatus(cameraMode);
		switch (cameraMode) {
		case CAMERA_MODE_PUBLISH:
			scanInputButton.setVisibility(View.GONE);
			bottomPanel.setAlbumVisible(true);
			// resume orientation monitor
			OrientationManager.getInstance(getApplicationContext())
					.registerListener(orientationListener);

			// 统计实时拍题Page View
			UserEventHandler.addEvent(new UserEvent("camera_live_pv"));
			// umeng事件
			MobclickAgent.onEvent(getApplicationContext(), "camera_live_pv");
			break;
		case CAMERA_MODE_SEARCH:
			bottomPanel.setAlbumVisible(true);
			scanInputButton.setVisibility(View.GONE);
			// resume orientation monitor
			OrientationManager.getInstance(getApplicationContext())
					.registerListener(orientationListener);
			break;
		case CAMERA_MODE_SCANWORD:

			// The settings flag makes the two-second take-button highlight appear only on the
			// first ever entry into scanword mode.
			if (!ObbelixSetting.getIsShowedScanCameraHighlight()) {
				showHighlight();
				ObbelixSetting.saveIsShowedScanCameraHighlight(true);
			}
			// 隐藏相册按钮
			bottomPanel.setAlbumVisible(false);
			// 显示输入单选短语按钮
			scanInputButton.setVisibility(View.VISIBLE);
			// pause orientation monitor
			OrientationManager.getInstance(getApplicationContext())
					.unregisterListener(orientationListener);
			// 统计搜索模式Page View
			UserEventHandler.addEvent(new UserEvent("camera_translate_pv"));
			MobclickAgent.onEvent(getApplicationContext(), "camera_translate_pv");

			// 统计邦邦英译中打开时
			// v1=1 网络状态（1：wifi ;2:流量 ;3:无网）
			String params = "0";
			UserEvent event = new UserEvent("translate_network_status");
			switch (NetWorkUtils.getNetworkInfoType(getContext())) {
			case 0:
				params = "2";
				break;
			case -1:
				params = "3";
				break;
			case 1:
				params = "1";
				break;
			}
			event.addEventArgs("v1", params);
			UserEventHandler.addEvent(event);
			break;

		}

	}

	/**
	 * 拍照
	 *
	 * @param cameraMode
	 *            当前模式
	 */
	private void takePicture(int cameraMode, boolean shouldShowIndex) {
		// Both static timestamps are reset here; the capture and decode steps subtract from
		// timelog to log how long each stage took.
		Log.d("kkkkkkkk", "onTakeCamera System.currentTimeMillis() --> " + System.currentTimeMillis());
		CommCameraView.timelog = System.currentTimeMillis();
		CommCameraView.timeAllLog = System.currentTimeMillis();
		// cameraReady works as a capture lock. It is cleared here and set again once the decode
		// finishes. The frame itself is grabbed later, in onPreviewChanged.
		if (!cameraReady || cameraView == null) {
			return;
		}
		// These flags only request a capture; onPreviewChanged grabs the next frame taken while
		// not focusing and sets pictureTaken so later frames are skipped.
		isTakingPicture = true;
		pictureTaken = false;
		// log sensor
		CameraUtil.logSensorEvent(getApplicationContext(), sensorValues);
		this.cameraMode = cameraMode;
		cameraReady = false;
		this.shouldShowIndex = shouldShowIndex;
		// The cover view flashes for 100 ms as a shutter effect.
		flashCoverView();
		// 统计拍照按钮点击
		UserEventHandler.addEvent(new UserEvent("camera_take_click"));
		MobclickAgent.onEvent(getApplicationContext(), "camera_take_click");
	}

	/**
	 * 打开发布页面
	 *
	 * @param picBmp
	 *            照片
	 * @param picPath
	 *            本地相册照片路径
	 */
	private void openPublish(Bitmap picBmp, String picPath, int res) {
		// Receives either a captured bitmap with a null path (res 1) or a null bitmap with an
		// album path (res 0). The page touch listener is removed first so gestures stop reaching
		// this page. The bitmap travels through ParamHelper keyed by the publish fragment's class
		// name rather than in the Bundle.
		if (getActivity() != null) {
			((CorePageActivity) getActivity()).unregisterPageTouchListener(pageTouchListener);
		}
		if(lightButton!=null){
			lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
		}
		ParamHelper.acquireParamsReceiver(CameraPublishFragment.class.getName()).put("pic_bitmap", picBmp);
		// With the camera already released this falls back to 0.
		int picOrientation = cameraView == null ? 0 : cameraView.getInfoOrientation();// 获取相机顺时针上原始图像方向值(camera2使用)
		Bundle bundle = new Bundle();
		bundle.putString("pic_url", picPath);
		bundle.putInt("pic_orient", lastOrientation);
		bundle.putInt("pic_info_orient", picOrientation);
		bundle.putInt("pic_index", cameraMode);
		bundle.putInt("pic_res", res);
		bundle.putBoolean("multi_camera_should_show_index", shouldShowIndex);
		gotoPage(CameraPublishFragment.class.getSimpleName(), bundle,
				CoreAnim.none, true);

		// The camera is released only after navigation; this nulls cameraView, so later callbacks
		// that check it do nothing.
		releaseCamera();
		finishActivity(false);
	}

	@Override
	protected String getPageCode() {
		return "camera_pv";
	}

	/**
	 * 从参数中恢复状态
	 */
	private void restoreState(Bundle args) {
		// Runs from onActivityCreated and onFragmentDataReset. bottomPanel must already exist from
		// onCreateView. With null args nothing is set up: no gesture detector and no
		// touch-listener registration.
		if (args == null) {
			return;
		}
		cameraMode = args.getInt("multi_camera_index");
		shouldShowIndex = args.getBoolean("multi_camera_should_show_index");
		if (shouldShowIndex) {
			bottomPanel.setPanelTextLayoutVisable(View.INVISIBLE);
		}
		
		// A fresh detector on each call, fed by pageTouchListener.
		gestureDetector = new GestureDetector(this);

		if (getActivity() != null) {
			((CorePageActivity) getActivity()).registerPageTouchListener(pageTouchListener);
		}
		if (cameraMode == CAMERA_MODE_PUBLISH) {
			bottomPanel.slidePanelText(RIGHT_TO_LEFT, cameraMode,
					ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
		} else if (cameraMode == CAMERA_MODE_SCANWORD) {
			// The flag saved by onCameraOpenFailed while in view mode 0 sends any later scanword
			// entry straight to the manual input page instead of opening the camera.
			if(ObbelixSetting.getSystemCameraStatus()){
	        	openPage("ScanwordInputWordFragment", null, CoreAnim.slide, true, true);
				finishActivity();
	        	return;
	        }
			bottomPanel.slidePanelText(LEFT_TO_RIGHT, cameraMode,
					ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			bottomPanel.setTakeCameraViewBg(getResources().getDrawable(
					R.drawable.camera_scan_btn_selector));
		}
		applyMode(cameraMode);

		// The speakerphone is forced on only without a wired headset; the shutter sound is played
		// from this pool when a frame is captured.
		if (ObbelixSetting.getCameraVoiceStatus()) {
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// Only forces built-in speaker mode if no headset is connected
			if (!audioManager.isWiredHeadsetOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			soundPool.load(getApplicationContext(), R.raw.camera4, 1);
		}
		// Scanword maps to view mode 1 and the other two modes to 0.
		viewMode = cameraMode != CAMERA_MODE_SCANWORD ? 0 : 1;
		updateViewMode(viewMode);
	}

	/**
	 * 闪光灯按钮点击
	 */
	private void toggleFlash(ImageView icon) {
		// The torch is toggled and its state read back, so the icon follows the real torch state;
		// only turning it on is logged.
		Log.d("kkkkkkkk", "onFlashBtnClick");
		cameraView.toggleTorchOpen();
		if (cameraView.isTorchOpen()) {
			UserEventHandler.addEvent(new UserEvent("camera_turnon_flash_click"));
			icon.setBackgroundResource(R.mipmap.camera_search_light_on);
		} else {
			icon.setBackgroundResource(R.mipmap.camera_search_light_off);
		}
	}

	private void requestTranslate(final String word) {
		// Posts the word to the "scan_10001" endpoint. The callbacks keep isRequesting true from
		// onStart to onFinish, and a non-empty result is passed to the main-thread handler.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("word", word);
		ObbelixRequest request = new ObbelixRequest(
				ClientConfig.getFullUrl("scan_10001"), requestParams,
				new ObbelixResponse<ScanWordTranslateBean>() {
					@Override
					public void onExcepetion(String arg0) {

					}

					@Override
					public void onFinish() {
						isRequesting = false;
					}

					@Override
					public void onStart() {
						isRequesting = true;
						// The old "more" button stays visible when the same word is requested
						// again.
						if (!previousWord.equals(word)) {
							translateMoreButton.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onResponse(ScanWordTranslateBean result) {

						// A null result or an empty result list leaves the "more" button as it is.
						if (result != null) {
							StringBuilder builder = new StringBuilder();
							if (result.getResult() != null
									&& result.getResult().size() > 0) {
								for (int i = 0; i < result.getResult().size(); i++) {
									if (i == 0) {
										builder.append(
												result.getResult().get(i)
														.getProperty()).append(
												"\n\n");
									}
									if (i > 0
											&& !result.getResult().get(i)
													.getProperty()
													.equals(result.getResult()
															.get(i - 1)
															.getProperty())) {
										builder.append(
												result.getResult().get(i)
														.getProperty()).append(
												"\n\n");
									}
									builder.append(
											result.getResult().get(i)
													.getExample())
											.append("\n\n");
									builder.append(
											result.getResult().get(i)
													.getTranslation()).append(
											"\n\n");

								}
								// A pending message is dropped, so only the newest translation
								// ends up bound to the button.
								handler.removeMessages(MSG_WHAT_TRANSLATE_MORE);
								Message msg = Message.obtain();
								msg.what = MSG_WHAT_TRANSLATE_MORE;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						}
					}
				});
		ObbelixWebLoader.startHttpLoader(request);
	}

	private static final int MSG_WHAT_TRANSLATE_MORE = 0x0;

	/**
	 * Created on the thread that builds the fragment; each message shows the "more" button and
	 * rebinds its click to open the detail page with that translation and rightNowText.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ScanWordTranslateBean summary = (ScanWordTranslateBean) msg.obj;
			translateMoreButton.setVisibility(View.VISIBLE);
			translateMoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						((CorePageActivity) getActivity()).unregisterPageTouchListener(pageTouchListener);
					}
					// 统计查看更多点击
					UserEventHandler.addEvent(new UserEvent(
							"translate_more_click"));
					MobclickAgent.onEvent(getApplicationContext(),
							"translate_more_click");

					Bundle bundle = new Bundle();
					bundle.putSerializable("data", summary);
					bundle.putString("right_now", rightNowText);
					gotoPage("ScanwordTupuFragment", bundle,
							CoreAnim.slide, true);
					lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
				}
			});
		}
	};

	/**
	 * Registered with the activity so page touches drive gestureDetector; it is unregistered
	 * before leaving for other pages and re-registered on the finish events or after a plugin
	 * load.
	 */
	private CorePageActivity.PageTouchListener pageTouchListener = new CorePageActivity.PageTouchListener() {
		@Override
		public boolean onPageTouch(MotionEvent e) {
			return gestureDetector.onTouchEvent(e);
		}
	};

	/**
	 * Holds the fragment through a SoftReference so a pending decode does not keep it alive;
	 * decoding runs in doInBackground and onDecoded runs in onPostExecute.
	 */
	static class PictureDecodeTask extends MultiThreadAsyncTask {

		private SoftReference<CameraMultiFragment> fragmentRef;

		PictureDecodeTask(CameraMultiFragment context) {
			fragmentRef = new SoftReference<CameraMultiFragment>(context);
		}

		/**
		 * On a null bitmap the camera is reset and cameraReady is set back, so the next tap can
		 * capture again.
		 */
		protected void onDecoded(Bitmap result) {
			// If the fragment is gone nothing happens and its capture lock is never reopened.
			final CameraMultiFragment context = fragmentRef.get();
			if (context != null) {
				Log.d("jason", "图片处理花费时间 PictureCallbackTask onPostExecute --> " + (System.currentTimeMillis() - CommCameraView.timelog));
				CommCameraView.timelog = System.currentTimeMillis();
				Log.d("kkkkkkkk", "onPostExecute System.currentTimeMillis() --> " + System.currentTimeMillis());
				if (result == null) {
					// 拍照失败操作
					APPUtil.showToast(context
							.getString(R.string.take_photo_fail));
					// The camera is reset and the lock reopened, so the user can retry after the
					// failure toast.
					context.cameraView.resetCamera();
					context.cameraReady = true;
					return;
				}

				// 发布图片
				context.openPublish(result, null, 1);
				// 发布后解锁拍照
				context.cameraReady = true;
			}
		}

		/**
		 * Decodes in two passes. The first reads only the bounds. The second picks inSampleSize so
		 * the bitmap roughly fits the screen's pixel count and uses RGB_565, which needs 2 bytes
		 * per pixel instead of 4. The image is then rotated by the camera display orientation.
		 * Null or empty input, or a missing fragment, returns null.
		 */
		protected Bitmap decodeBitmap(byte[]... params) {
			Log.d("kkkkkkkk", "doInBackground System.currentTimeMillis() --> " + System.currentTimeMillis());
			if (params == null || params.length == 0) {
				return null;
			}

			final byte[] cameraDatas = params[0];
			if (cameraDatas == null) {
				return null;
			}
			int orientation = 0;
			final CameraMultiFragment context = fragmentRef.get();
			if (context == null) {
				return null;
			}
			if (context.cameraView != null) {
				orientation = context.getCameraOrientation();
			}
			// 缩放方式装载图像
			Bitmap result = null;
			// 获取图片尺寸
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(cameraDatas, 0, cameraDatas.length,
					opts);

			Log.d("jason", "图片处理花费时间 获取opts--> " + (System.currentTimeMillis() - CommCameraView.timelog));
			CommCameraView.timelog = System.currentTimeMillis();
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			// Pixel budget equal to the screen area, e.g. 1080 x 1920 = 2,073,600 pixels, handed
			// to calculateInSampleSize.
			final int maxPixels = ScreenUtils.getScreenWidth(ObbelixApplication
					.getInstance().getApplicationContext())
					* ScreenUtils
							.getScreenHeight(ObbelixApplication.getInstance()
									.getApplicationContext());
			opts.inSampleSize = CameraUtil.calculateInSampleSize(opts, -1,
					maxPixels);
			BBLog.d("jason", "图片处理花费时间~~~opts.inSampleSize=" + opts.inSampleSize);
			try {
				result = BitmapFactory.decodeByteArray(cameraDatas, 0,
						cameraDatas.length, opts);
				Log.d("jason", "图片处理花费时间!!!! cameraDatas.length=--> " +  cameraDatas.length);
				Log.d("jason", "图片处理花费时间 decodeByteArray--> " + (System.currentTimeMillis() - CommCameraView.timelog));
				CommCameraView.timelog = System.currentTimeMillis();
				// Zero skips the extra bitmap copy; e.g. 90 swaps width and height in the result.
				if (orientation != 0) {
					final Matrix matrix = new Matrix();
					matrix.setRotate(orientation);
					result = Bitmap.createBitmap(result, 0, 0,
							result.getWidth(), result.getHeight(), matrix,
							false);
					Log.d("jason", "图片处理花费时间 createBitmap--> " + (System.currentTimeMillis() - CommCameraView.timelog));
					CommCameraView.timelog = System.currentTimeMillis();
				}
			} catch (OutOfMemoryError e) {
				BBLog.w(LOG_TAG, e);
			} catch (Exception e) {
				BBLog.w(LOG_TAG, e);
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Unwraps the single-element byte array array passed to executeMultiThread.
			return decodeBitmap((byte[][]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDecoded((Bitmap) result);
		}
	}

	/**
	 * 选择相册
	 */
	public void openPhotoSelector() {
		// Limits the selector to one image; the selection comes back through onFragmentResult with
		// REQUEST_OPEN_PHOTO_SELECTOR, and only the torch icon is reset here.
		Bundle myParams = new Bundle();
		myParams.putInt("max_images", 1);
		openPageForResult(true, "PhotoSelectorFragment", myParams,
				CoreAnim.slide, REQUEST_OPEN_PHOTO_SELECTOR);
		lightButton.setBackgroundResource(R.mipmap.camera_search_light_off);
	}

	private void processImagePath(String filePath, int targetMode) {
		// The mode is set before publishing because openPublish sends it as "pic_index".
		cameraMode = targetMode;
		// log sensor
		CameraUtil.logSensorEvent(getApplicationContext(), sensorValues);
		openPublish(null, filePath, 0);
	}

	private boolean focusAt(MotionEvent e) {
		// Focuses only on the initial press; returning false lets the gesture detector keep
		// tracking the gesture for flings.
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN && cameraView != null) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			cameraView.startAutoFocus(x, y);
		}
		return false;
	}

	private void changeMode(int targetMode) {
		// Values outside the three modes are ignored.
		if (targetMode < CAMERA_MODE_PUBLISH || targetMode > CAMERA_MODE_SCANWORD) {
			return;
		}
		// 滑动切换Icon和按钮和文本
		switch (targetMode) {
		case CAMERA_MODE_PUBLISH:
			if (cameraMode == CAMERA_MODE_SEARCH) {
				bottomPanel.slidePanelText(RIGHT_TO_LEFT, CAMERA_MODE_PUBLISH,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			} else if (cameraMode == CAMERA_MODE_SCANWORD) {
				// A jump of two modes plays two slides in sequence through search, e.g. scanword
				// to publish slides to search and then to publish.
				bottomPanel.slidePanelText(RIGHT_TO_LEFT, CAMERA_MODE_SEARCH,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
				bottomPanel.slidePanelText(RIGHT_TO_LEFT, CAMERA_MODE_PUBLISH,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			}
			break;
		case CAMERA_MODE_SEARCH:
			if (cameraMode == CAMERA_MODE_PUBLISH) {
				bottomPanel.slidePanelText(LEFT_TO_RIGHT, CAMERA_MODE_SEARCH,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			} else if (cameraMode == CAMERA_MODE_SCANWORD) {
				bottomPanel.slidePanelText(RIGHT_TO_LEFT, CAMERA_MODE_SEARCH,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			}
			break;
		case CAMERA_MODE_SCANWORD:
			if (cameraMode == CAMERA_MODE_PUBLISH) {
				bottomPanel.slidePanelText(LEFT_TO_RIGHT, CAMERA_MODE_SEARCH,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);

				bottomPanel.slidePanelText(LEFT_TO_RIGHT, CAMERA_MODE_SCANWORD,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			} else if (cameraMode == CAMERA_MODE_SEARCH) {
				bottomPanel.slidePanelText(LEFT_TO_RIGHT, CAMERA_MODE_SCANWORD,
						ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
			}
			break;
		}
		// The field changes only after the slides, because the branches above read the old mode.
		cameraMode = targetMode;
		// reset flag
		flingEnabled = false;
		applyMode(cameraMode);
		if (cameraMode == CAMERA_MODE_SCANWORD) {
			updateViewMode(1);
			bottomPanel.animateTakeButton(cameraMode, BUTTON_TO_LEFT);
		} else {
			updateViewMode(0);
			// 动画
			bottomPanel.animateTakeButton(cameraMode, BUTTON_TO_RIGHT);
		}
		CameraUtil.blinkView(coverView, 500, (float) 0.6);
	}

	private boolean handleScanTouch(View v, MotionEvent event) {
		// 按下时开始聚焦；抬起时，停止聚焦，执行翻译
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isPressing = true;
			getCoverScanView().setHighlight(lastWord);
			translateMoreButton.setVisibility(View.INVISIBLE);
			titleText.setText("请将“+”对准单词");
			UserEventHandler.addEvent(new UserEvent("translate_press"));
			// The center of the last recognized crop is focused when known, otherwise the touched
			// point.
			if (focusRect != null) {
				cameraView.startAutoFocus(focusRect.centerX(),
						focusRect.centerY());
			} else {
				cameraView.startAutoFocus((int) event.getX(),
						(int) event.getY());
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			isPressing = false;
			getCoverScanView().setLocked(lastWord);
			titleText.setText("请将单词放入框内，按住取词");
			if (StringUtil.isNotBlank(lastWord) && !isRequesting) {
				requestTranslate(lastWord);
			}
		}
		return true;
	}

	private void updateViewMode(int viewMode) {
		// The mode is stored even when the camera is released, but the views are then left
		// untouched.
		this.viewMode = viewMode;
		if (cameraView == null) {
			return;
		}
		if (viewMode == 0) {
			// update views
			freelyLineView.setVisibility(View.VISIBLE);
			if (scanwordLayout != null) {
				scanwordLayout.setVisibility(View.GONE);
			}
			if (coverScanView != null) {
				coverScanView.setVisibility(View.GONE);
			}
			sensorValues = OrientationManager.getInstance(getApplicationContext())
					.getSensorValues();
		} else {
			// Scanword mode adjust orientation
			CameraUtil
					.updateOrientation(currentRotation, lightButton,
							bottomPanel, lastOrientation,
							0);
			freelyLineView.setVisibility(View.GONE);

			// 初始化 扫词 View
			initScanwordViews();
			getCoverScanView();

			if (scanwordLayout != null) {
				scanwordLayout.setVisibility(View.VISIBLE);
			}
			if (coverScanView != null) {
				coverScanView.setVisibility(View.VISIBLE);
			}
			// The plugin is loaded only while no handler exists, so repeated entries into scanword
			// do not reload it.
			if (scanwordHandler == null) {
				loadScanwordPlugin();
			}
		}
	}

	private CameraScanWordCoverView getCoverScanView() {
		// A ViewStub inflates only once, so the null check makes this lazy and repeatable.
		if (coverScanView == null) {
			ViewStub coverViewStub = (ViewStub) rootView
					.findViewById(R.id.camera_scanword_cover_viewstub);
			coverViewStub.inflate();
			coverScanView = (CameraScanWordCoverView) rootView
					.findViewById(R.id.camera_scanword_cover_view);
		}
		return coverScanView;
	}

	private void showHighlight() {
		bottomPanel.setTakeCameraViewBg(getResources().getDrawable(
				R.mipmap.camera_scan_btn_selected));
		bottomPanel.setScanCoverViewBgColor(Color.parseColor("#33279cff"));

		// The highlight colour and selected background revert after 2000 ms; onDestroy drops this
		// runnable if it is still pending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bottomPanel.setTakeCameraViewBg(getResources().getDrawable(
						R.mipmap.camera_scan_btn_unselected));
				bottomPanel.setScanCoverViewBgColor(0);
			}
		}, 2000);
	}

	private boolean nextMode() {
		// Steps one mode up and does nothing at scanword. It returns false so the fling is not
		// consumed. The view mode changes only on entering scanword, because publish and search
		// share view mode 0.
		if (cameraMode < CAMERA_MODE_SCANWORD) {
			cameraMode++;
			applyMode(cameraMode);
			// reset flag
			flingEnabled = false;
			if (cameraMode == CAMERA_MODE_SCANWORD) {
				updateViewMode(1);
				bottomPanel.animateTakeButton(cameraMode, BUTTON_TO_LEFT);
			}
			CameraUtil.blinkView(coverView, 500, 0.5F);
			bottomPanel.slidePanelText(LEFT_TO_RIGHT, cameraMode,
					ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
		}
		return false;

	}

	private boolean prevMode() {
		// Mirror of nextMode; view mode 0 is restored only when leaving scanword for search.
		if (cameraMode > CAMERA_MODE_PUBLISH) {
			cameraMode--;
			applyMode(cameraMode);
			// reset flag
			flingEnabled = false;
			if (cameraMode == CAMERA_MODE_SEARCH) {
				updateViewMode(0);
				// 动画
				bottomPanel.animateTakeButton(cameraMode, BUTTON_TO_RIGHT);
			}
			CameraUtil.blinkView(coverView, 500, 0.5F);

			bottomPanel.slidePanelText(RIGHT_TO_LEFT, cameraMode,
					ANIMATION_DURATION, FULL_HORIZONTAL_PERIOD);
		}
		return false;
	}

	private void flashCoverView() {
		// If the cover is already showing, no second hide runnable is queued.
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

	private void initScanwordViews() {
		// Inflates the scanword stub once and caches its child views; the scan touch and preview
		// code use these fields, so they need this to have run.
		if (scanwordLayout == null) {
			ViewStub mainViewStub = (ViewStub) rootView
					.findViewById(R.id.camera_scanword_main_viewstub);
			mainViewStub.inflate();
			scanwordLayout = (RelativeLayout) rootView
					.findViewById(R.id.camera_scanword_layout);
			resultText = (TextView) scanwordLayout
					.findViewById(R.id.camera_scanword_result);
			translateMoreButton = (Button) scanwordLayout
					.findViewById(R.id.camera_scanword_result_btn);
			resultBg = (RelativeLayout) scanwordLayout
					.findViewById(R.id.camera_scanword_result_bg);
			resultWordText = (TextView) scanwordLayout
					.findViewById(R.id.camera_scanword_result_word);
			titleText = (TextView) this.scanwordLayout
					.findViewById(R.id.camera_scanword_title_bar_text);
		}
	}

	private void loadScanwordPlugin() {
		// add plugin
		// 增加插件加载布局
		loadingLayout = (LinearLayout) LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.activity_base_plugin, null);
		loadingLayout.setBackgroundResource(R.color.black_transluent70);
		((ViewGroup) rootView).addView(loadingLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pluginTitleText = (TextView) (loadingLayout
				.findViewById(R.id.plugin_tv));
		pluginReasonText = (TextView) (loadingLayout
				.findViewById(R.id.plugin_reason_tv));
		pluginStatusImage = (ImageView) (loadingLayout
				.findViewById(R.id.plugin_status_iv));
		// 插件加载回调
		pluginObserver = new PluginLoadClassObserver() {

			@Override
			public void onLoadStart() {
				((CorePageActivity) getActivity())
						.unregisterPageTouchListener(pageTouchListener);
				pluginReasonText.setText("");
				pluginStatusImage
						.setImageResource(R.drawable.comm_loading_dialog_b_anim);
				((AnimationDrawable) pluginStatusImage.getDrawable()).start();
			}

			@Override
			public void onLoadProgress(int progress) {
				if (!isPageDestroyed()) {
					pluginTitleText.setText(String.format(
							getString(R.string.plugin_loading), progress));
				}
			}

			@Override
			public void onLoadClassSuccess(Class<?> clazz) {
				if (!isPageDestroyed()) {
					// 注销观察者
					unregisterPluginObserver();
					((ViewGroup) rootView).removeView(loadingLayout);
					((CorePageActivity) getActivity()).registerPageTouchListener(pageTouchListener);
					Log.d("kkkkkkkk", "loadClassSuccess ");
					// The handler is created and initialized only if the page still exists; any
					// construction failure is logged and scanwordHandler stays null, so the next
					// scanword entry tries again.
					try {
						scanwordHandler = (ScanwordCameraHandler) clazz
								.newInstance();
						initScanwordEngine();
					} catch (InstantiationException e) {
						BBLog.w(LOG_TAG, e);
					} catch (IllegalAccessException e) {
						BBLog.w(LOG_TAG, e);
					} catch (Exception e) {
						BBLog.w(LOG_TAG, e);
					}
				}
			}

			@Override
			public void onLoadFailed(String error) {
				if (!isPageDestroyed()) {
					// 注销观察者
					unregisterPluginObserver();
					if (pluginStatusImage.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) pluginStatusImage.getDrawable())
								.stop();
					}
					pluginStatusImage.setImageResource(R.mipmap.comm_plugin_refresh);
					pluginTitleText.setText(getString(R.string.plugin_faile));
					pluginReasonText.setText(String.format(
							getString(R.string.plugin_faile_reason), error));
					// Tapping the failed overlay removes it and starts a new load, which adds a
					// fresh overlay.
					loadingLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((ViewGroup) rootView).removeView(loadingLayout);
							loadScanwordPlugin();
						}
					});
				}
			}
		};
		PluginManager.getPluginClass(getApplicationContext(),
				"p_scanword",
				"com.obbelix.bangbang.scanword.ui.ScanwordCameraEngine", pluginObserver);
	}

	private void unregisterPluginObserver() {
		// Nulling the field lets the success, failure and destroy paths each call this without
		// unregistering twice.
		if (pluginObserver != null) {
			PluginManager.unregisterPluginLoadClassObserve(pluginObserver);
			pluginObserver = null;
		}
	}

	private void initScanwordEngine() {
		// Needs both the plugin handler and a live camera; without the plugin context it returns
		// before switching the camera type.
		if (scanwordHandler == null || cameraView == null) {
			return;
		}

		// Init runs only until the callback reports success; the soft preview type is set on every
		// call that reaches the end.
		if(!pluginReady) {
			PluginContext pluginContext = null;
			try {
				pluginContext = PluginManager.getPluginContext("p_scanword");
			} catch (PluginNotFindException e) {
				BBLog.w(LOG_TAG, e);
			}
			if (pluginContext == null) {
				return;
			}
			scanwordHandler.init(pluginContext, new InitCallback() {
				@Override
				public void initSuccess(Boolean success) {
					pluginReady = success;
				}
			});
		}
		cameraView.setCameraType(CAMERA_TYPE_MODE_SOFT_PREVIEW);
	}

	/**
	 * Nulls the field after release so every cameraView null check treats the camera as gone.
	 */
	private void releaseCamera() {
		if (cameraView != null) {
			cameraView.release();
			cameraView = null;
		}
	}

	/**
	 * Degrees used by decodeBitmap to rotate the captured frame; it needs a live cameraView.
	 */
	public int getCameraOrientation() {
		return cameraView.getCameraDisplayOrientation();
	}

	@Override
	public boolean onPanelTouch(View view, MotionEvent event) {
		// The panel and the view touch listener both route to handleScanTouch.
		return handleScanTouch(view, event);
	}

	@Override
	public void onTakeClick() {
		takePicture(cameraMode, shouldShowIndex);
	}

	@Override
	public void onAlbumClick() {
		UserEventHandler.addEvent(new UserEvent("camera_photo_click"));
		openPhotoSelector();
	}

	@Override
	public void onCancelClick() {
		UserEventHandler.addEvent(new UserEvent("camera_back"));
		finishActivity();
	}

	@Override
	public void onLiveClick() {
		// Tapping the label of the current mode does nothing.
		if (cameraMode != CAMERA_MODE_PUBLISH) {
			changeMode(CAMERA_MODE_PUBLISH);
		}
	}

	@Override
	public void onSearchClick() {
		if (cameraMode != CAMERA_MODE_SEARCH) {
			changeMode(CAMERA_MODE_SEARCH);
		}
	}

	@Override
	public void onTransClick() {
		if (cameraMode != CAMERA_MODE_SCANWORD) {
			changeMode(CAMERA_MODE_SCANWORD);
		}
	}

	@Override
	public void onAnimationDone() {
		// Called by the panel when its slide finishes, re-enabling mode flings.
		flingEnabled = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restoreState relies on the views found in onCreateView; preview data is then enabled so
		// onPreviewChanged receives frames.
		restoreState(getArguments());
		// 清除一下占用大内存的缓存
		ObbelixImageLoader.getInstance(getApplicationContext())
				.clearMemoryCache();
		cameraView.setAttrNeedPreviewData(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_OPEN_PHOTO_SELECTOR:
			if (resultCode == Activity.RESULT_OK) {
				// Here the album path comes from the intent's data string; onFragmentResult
				// handles the same request code for fragment results.
				processImagePath(data.getDataString(), cameraMode);
			}
			break;
		}
	}

	@Override
	public void onCameraMoving() {
		isFocusing = false;
	}

	@Override
	public void onCameraOpenFailed() {
		// In view mode 0 the failure is saved, so restoreState later skips the camera for
		// scanword; in scanword the manual input page opens at once.
		if( viewMode == 0 ){
			ObbelixSetting.saveSystemCameraStatus( true );
		}else{
			openPage("ScanwordInputWordFragment", null, CoreAnim.slide, true, true);
		}
		finishActivity();
	}

	@Override
	public void onClick(View v) {
		// Only the scan input button is handled; opening its page removes the gesture listener
		// until ScanwordInputFinishEvent restores it.
		if( v.getId() == R.id.camera_scan_input ){
			lightButton
					.setBackgroundResource(R.mipmap.camera_search_light_off);
			UserEventHandler.addEvent(new UserEvent(
					"translate_input_word_click"));
			MobclickAgent.onEvent(getApplicationContext(),
					"translate_input_word_click");

			gotoPage("ScanwordInputWordFragment", null, CoreAnim.slide,
					true);
			if (getActivity() != null) {
				((CorePageActivity) getActivity()).unregisterPageTouchListener(pageTouchListener);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Full screen and keep-screen-on are set before inflating; EventBus registration here is
		// matched by unregister in onDestroy.
		if (getActivity() != null) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		EventBus.getDefault().register(this);

		rootView = inflater.inflate(R.layout.camera_multi_camera_layout, null);

		lightButton = (ImageView) rootView
				.findViewById(R.id.camera_control_light);
		scanInputButton = (ImageView) rootView.findViewById(R.id.camera_scan_input);
		coverView = rootView.findViewById(R.id.camera_cover_view);
		bottomPanel = (CameraBottomPanelLayout) rootView
				.findViewById(R.id.camera_bottom_panel_layout);

		// The tip toast appears once, and never when the system camera flag is set.
		if( !ObbelixSetting.getIsShowedCameraTipMsg() && !ObbelixSetting.getSystemCameraStatus() ){
			APPUtil.showToast("水平拍题识别更准确哦",Toast.LENGTH_LONG);
			ObbelixSetting.saveIsShowedCameraTipMsg(true);
		}
		bottomPanel.setOnCameraBottomPanelListener(this);
		lightButton.setOnClickListener(this);
		scanInputButton.setOnClickListener(this);
		MobclickAgent.onEvent(getApplicationContext(), "search_pv");

		cameraView = (CommCameraView) rootView
				.findViewById(R.id.camera_search_preview);
		cameraView.setCameraCallback(this);
		cameraView.setCameraType(CAMERA_TYPE_MODE_SYSTEM_PREVIEW);
		if (getActivity() != null) {
			cameraView.setCameraRotation(getActivity().getWindowManager()
					.getDefaultDisplay().getRotation());
		}
		freelyLineView = (CameraFreelyLineView) rootView
				.findViewById(R.id.camera_search_cover_view);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending delayed runnables and messages are dropped so they cannot touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		if (getActivity() != null) {
			((CorePageActivity) getActivity()).unregisterPageTouchListener(pageTouchListener);
		}
		if (soundPool != null) {
			soundPool.release();
		}
		releaseCamera();
		unregisterPluginObserver();
		// Plugin shutdown errors are printed rather than thrown, so the rest of teardown is not
		// interrupted.
		if( scanwordHandler != null) {
			try {
				scanwordHandler.onScanwordDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A press in the top-left corner toggles the torch; otherwise, outside scanword mode, a
		// press above a screen-height threshold focuses there. focusAt returns false, so the
		// detector goes on to detect flings.
		boolean consumed = false;
		Log.d("kkkkkkkk", "e.getRawX() --> " + e.getRawX() + " e.getRawY() --> " + e.getRawY() + " ScreenUtils.getScreenHeight(getApplicationContext() --> " + ScreenUtils.getScreenHeight(getApplicationContext()));
		if (e.getRawX() < CameraUtil.getScaledSize(getApplicationContext(),0,6,1)
				&& e.getRawY() < CameraUtil.getScaledSize(getApplicationContext(),0,6,1)) {
			toggleFlash(lightButton);
		} else if (e.getAction() == MotionEvent.ACTION_DOWN
				&& cameraMode != CAMERA_MODE_SCANWORD
				&& e.getRawY() < CameraUtil.getScaledSize(getApplicationContext(),1,4,3)) {
			consumed = focusAt(e);
		}
		return consumed;
	}

	/**
	 * 手动输入完成事件
	 *
	 */
	public static class ScanwordInputFinishEvent {

		private boolean finished;

		public boolean isFinish() {
			return finished;
		}

		public void setFinish(boolean finished) {
			this.finished = finished;
		}

	}

	/**
	 * 扫词搜题图谱完成事件
	 *
	 */
	public static class ScanwordTupuFinishEvent {

		private boolean finished;

		public boolean isFinish() {
			return finished;
		}

		public void setFinish(boolean finished) {
			this.finished = finished;
		}

	}
	
	/**
	 * 手动输入页或图谱页结束后，恢复页面手势监听.
	 *
	 */
	@Subscribe
	public void onEventMainThread(ScanwordInputFinishEvent event){
		// Sent when the manual input or detail page finishes; gestures come back only when the
		// index view is not shown.
		if (event != null && event.isFinish() && getActivity() != null) {
			if(!shouldShowIndex) {
				((CorePageActivity) getActivity()).registerPageTouchListener(pageTouchListener);
			}
		}
	}
	
	
	@Subscribe
	public void onEventMainThread(ScanwordTupuFinishEvent event) {
		if (event != null && event.isFinish() && getActivity() != null) {
			if (!shouldShowIndex) {
				((CorePageActivity) getActivity()).registerPageTouchListener(pageTouchListener);
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings never change mode while the index is shown; a leftward swipe (e1.x greater than
		// e2.x by more than 120) moves to the next mode and a rightward one to the previous mode.
		if (!shouldShowIndex && e2 != null && e1 != null) {
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && flingEnabled) {
				nextMode();
			}
			if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE && flingEnabled) {
				prevMode();
			}
		}

		return false;
	}

	@Override
	public void onFocusEnd(boolean success) {
		// Clearing the flag lets recognition and frame capture resume; the result text is shown
		// scrolled back to its top.
		isFocusing = false;
		if (resultText != null) {
			resultText.setVisibility(View.VISIBLE);
			resultText.scrollTo(0, 0);
		}
	}

	@Override
	public void onFocusStarted() {
		isFocusing = true;
	}

	@Override
	public void onFocusStarted(int x, int y) {
		isFocusing = true;
	}

	@Override
	public void onFragmentDataReset(Bundle extraData) {
		super.onFragmentDataReset(extraData);
		// New arguments for a reused fragment are applied the same way as at creation.
		restoreState(extraData);
	}

	@Override
	public void onFragmentResult(int fromCode, int resultCode, Intent extraData) {
		super.onFragmentResult(fromCode, resultCode, extraData);
		if (extraData == null) {
			return;
		}
		switch (fromCode) {
		case REQUEST_OPEN_PHOTO_SELECTOR:
			if (extraData.getExtras() != null) {
				List<PhotoBean> photos = extraData.getExtras()
						.getParcelableArrayList("selected_photos");
				// Only the first selected photo is published.
				if (photos != null && photos.size() > 0) {
					processImagePath(photos.get(0).getOriginalPath(),
							cameraMode);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A destroyed page declines the key; otherwise the back event is logged through popToBack
		// before the default handling.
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
		// The camera stops and orientation updates pause; onResume resets the camera and registers
		// the listener again.
		super.onPause();
		if (cameraView != null) {
			cameraView.stopCamera();
		}

		OrientationManager.getInstance(getApplicationContext())
				.unregisterListener(orientationListener);
	}

	@Override
	public void onPreviewChanged(byte[] data, Camera camera) {
		// In scanword mode, recognition runs while pressing, not focusing and on every sixth frame
		// (frameCounter 1..5, then 6 wraps to 0). The text is split on spaces: the first token
		// becomes lastWord and the rest the result. E.g. "apple n. fruit" gives "apple" and "n.
		// fruit". Newline tokens are joined without a trailing space.
		if (viewMode == 1 && resultText != null) {
			if (pluginReady) {
				frameCounter++;
				if (frameCounter > 5) {
					frameCounter = 0; // 5次预览识别出词才返回一次预览图片
				}
				if( !isFocusing && isPressing
						&& frameCounter == 0) {
					String result = CameraUtil
							.recognizeWordFromPreview(
									data, camera, getCoverScanView(),
									focusRect, scanwordHandler);
					focusRect = CameraUtil.getCropRect();
					if (StringUtil.isBlank(result)) {
						emptyCount++;
						if (emptyCount > 5) {
							resultString = "没识别出来";
						}
					}else{
						emptyCount = 0;
						String[] words = result.split(" ");
						if( words.length <= 0 ){
							return;
						}
						previousWord = lastWord;
						lastWord =  words[0].trim();
						StringBuilder builder = new StringBuilder();
						for( int k = 1; k < words.length; k++ ){
							if( words[k].equals("\n") ){
								builder.append(words[k]);
							}else{
								builder.append(words[k]+" ");
							}
						}
						resultString = builder.toString().trim();
						// The raw text is kept only when no request is in flight, so the detail
						// page gets the text that matches the translation.
						if(!isRequesting && StringUtil.isNotBlank(lastWord) ){
							rightNowText = result;
						}
					}
				}
			}
			// Posted on every frame in view mode 1, redrawing the latest result; an empty result
			// or the not-recognized marker leaves the display as it was.
			resultText.post(new Runnable() {
				@Override
				public void run() {
					if (resultString != null && !resultString.equals("")) {
						if (!resultString.startsWith("没识别出来")) {
							resultWordText.setText(lastWord);
							resultText.setText(resultString);
							if (StringUtil.isNotBlank(resultString) && resultBg.getVisibility() == View.INVISIBLE) {//resultBg现在是隐藏的，所以需要hidden切换
								resultBg.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}else if(viewMode == 0 && isTakingPicture && !pictureTaken && !isFocusing) {
			if(ObbelixSetting.getCameraVoiceStatus() && soundPool != null){
				soundPool.play(1, 1.0f, 1.0f, 1, 0, 1.0f);
			}
			ByteArrayOutputStream stream = CameraUtil.compressPreviewToJpeg(data, camera);
			pictureTaken = true;
			Log.d("kkkkkkkk", "takePictureNoCheck takePicture");
			Log.d("jason", "拍摄完成花费时间 --> " + (System.currentTimeMillis()-CommCameraView.timelog));
			CommCameraView.timelog = System.currentTimeMillis();
			new PictureDecodeTask(CameraMultiFragment.this).executeMultiThread(new byte[][] {stream.toByteArray()});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// resume camera
		if (cameraView != null) {
			// The camera is reset, and the sensor snapshot is sampled 600 ms later; onDestroy
			// drops the runnable if it is still pending.
			cameraView.resetCamera();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sensorValues = OrientationManager.getInstance(getApplicationContext()).getSensorValues();
					BBLog.d("SensorEventValue","startSensorEventValue x="+ sensorValues[0] +" y="+ sensorValues[1] +" z="+ sensorValues[2]);
				}
			} , 300 * 2 );
		}
		OrientationManager.getInstance(getApplicationContext())
				.registerListener(orientationListener);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls, long presses and taps are left to other handlers; only onDown and onFling act.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return handleScanTouch(v, event);
	}

	@Override
	public void popToBack() {
		// The back action is logged whichever way the page is popped.
		UserEventHandler.addEvent(new UserEvent("camera_back"));
		super.popToBack();
	}
}
