/*
 * Runs the screen of one live answering session. onCreate checks the launch extras for the
 * question source, binds the views, registers the upload and headset receivers, and queues message
 * 108 on the shared handler. sendQuestion builds an OrderInfo and hands it, the handler and the
 * audio helper to LiveManager.create. From then on the LiveManager singleton holds the session
 * status, and exitLive and confirmExit use that status to choose how to end the session. The
 * images list is shared with the gallery adapter and updated by upload progress and result
 * callbacks. A Rebound spring animates the bottom panel between collapsed (0) and expanded (1),
 * and onDestroy undoes the registrations and destroys the manager.
 */
package com.obbelix.bangbang.activity.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.camera.CameraActivity;
import com.obbelix.bangbang.activity.camera.ImagePublishActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UploadTaskUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.live.LiveAudioHelper;
import com.obbelix.bangbang.live.LiveManager;
import com.obbelix.bangbang.live.LiveManager.LiveStatus;
import com.obbelix.bangbang.live.LiveTools;
import com.obbelix.bangbang.live.model.EndLiveModel;
import com.obbelix.bangbang.model.LiveImage;
import com.obbelix.bangbang.model.OrderInfo;
import com.obbelix.bangbang.model.PromptInfo;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.model.StemBean;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.views.CircleFlowIndicator;
import com.obbelix.bangbang.views.LiveMessageView;
import com.obbelix.bangbang.views.ScreenDrawView;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.views.ObbelixWebViewDialog;
import com.obbelix.live.AudioChecker;
import com.obbelix.live.AudioSoundListener;
import com.obbelix.live.LiveLog;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the click, channel-type and audio-state listener. Every other callback is
 * a separate class built with this activity, and the handler field is why the HandlerLeak lint
 * check is suppressed.
 */
@SuppressLint("HandlerLeak")
public class LiveActivity extends BaseActivity3 implements View.OnClickListener,
								LiveManager.ChannelTypeListener, LiveAudioHelper.AudioStateListener {
	
	public static final String TAG = LiveActivity.class.getSimpleName();
	
	private ViewPager viewPager;
	private TextView promptView;
	View galleryLayout;
	private LiveImagePagerAdapter galleryAdapter;		// 底部图片鸟瞰
	LiveMessageView messageView;
	/**
	 * This list is shared with galleryAdapter, so list order is page order. The camera button
	 * refuses to add more once it holds 10 entries.
	 */
	List<LiveImage> images = new ArrayList<LiveImage>();
	LiveAudioHelper audioHelper;
	
	Button bottomButton;
	View bottomLayout;
	
	View panelCameraView;	 // 相机按钮View
	View panelCallView;
	TextView timeCountView;
	
	private View panelBgView;			// 底部背景View
	private ImageView panelArrowView;	
	private View panelFolderView;
	private ImageView panelArrowBgView;
	
	private ObbelixWebViewDialog audioGuideDialog;
	
	TextView connectionStatusView;
	
	/**
	 * Used only by resetQuestion for src 2. The cached image is reused only when both fields are
	 * non-null; otherwise the stem is requested again.
	 */
	String cachedPicUrl = null;
	String cachedImagePath = null;
	
	ScreenDrawView drawView = null;
	
	View bottomPanel = null;
	private CircleFlowIndicator flowIndicator;
	
	/**
	 * A value of -1 means unset. showPopup stores the current time in ms here, and onCreate and
	 * resetQuestion set it back to -1.
	 */
	public long popupTime = -1;
	public long questionStartTime = -1;
	public boolean waitingForAnswer = false;
	public boolean audioDetecting = true;
	boolean firstOrder;
	
	// Local
	private String fid;
	/**
	 * Chooses the order source. 0 or 1 uses fid and picUrl, 2 uses subjectId and question, and the
	 * default 3 makes onCreate finish at once.
	 */
	private int src;
	QuestBean question;
	private int subjectId;
	String liveOrderId;
	private int balance;
	private String picUrl;
	int pendingIndex;
	private SpringSystem springSystem;
	private Spring panelSpring;
	/**
	 * Set by setPanelSpring before the animation starts. setPanelProgress reads it so views are
	 * hidden only at the end of a collapse.
	 */
	private boolean panelExpanded;
	/**
	 * Set only from the skin_digits attribute in applySkin, and used as the span color in
	 * highlightDigits.
	 */
	private int digitColor;
	
	/**
	 * Set by exitLive for a linked teacher when the live type is 1. finishLive then opens
	 * LiveSTCancelActivity before finishing.
	 */
	public boolean cancelPageRequired = false;
	
	private PhoneStateListener phoneListener = new PhoneCallListener(this);

	AudioSoundListener audioListener = new AudioSoundCallback(this);
	
	Handler handler = new MessageHandler(this);
	
	private BroadcastReceiver uploadReceiver = new UploadResultReceiver(this);
	
	private BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);
	
	/**
	 * Measures with UNSPECIFIED specs, so the result is the view's natural height even while it is
	 * invisible. It runs on every spring update.
	 */
	private int measureHeight(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}
	
	/****************************************** UI ***************************************************/
	
	final void showAudioErrorGuide() {
		// The guide is shown only when isSkinSupportedOrDone returns false. The dialog is built
		// once and reused on later calls, until onDestroy clears it.
		if (!isSkinSupportedOrDone()) {
			if (audioGuideDialog == null) {
				String url = ApiUrls.getBaseUrl() + "h5/audioAuth.html?brand=%s&model=%s";
				String manu = Build.MANUFACTURER;
				String model = Build.MODEL;
				try {
					// Fills the brand and model into the query. If formatting throws, the
					// unformatted template is kept and still loaded.
					url = String.format(url, manu, model);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LiveLog.e("AudioErrorGuideActivity url:" + url);
				audioGuideDialog = new ObbelixWebViewDialog(this, null, url, false);
				audioGuideDialog.setOnDismissListener(new DialogDismissListener(this));
			}
			audioGuideDialog.show();
		}
	}
	
	private void setPanelProgress(float value) {
		// Progress 0 puts the camera view two heights down, the call view one height down and the
		// arrow at 0°. Progress 1 puts both views at 0, the arrow at -180° and alpha at 1. For
		// example, at 0.5 with a camera height of 100 the camera view's translation is 100.
		ViewHelper.setTranslationY(panelCameraView, interpolate(value, measureHeight(panelCameraView) * 2, 0f));
		ViewHelper.setTranslationY(panelCallView, interpolate(value, measureHeight(panelCallView), 0f));
		ViewHelper.setRotation(panelArrowView, interpolate(value, 0f, -180f));
		ViewHelper.setAlpha(panelBgView, value);

		ViewHelper.setAlpha(panelCameraView, value);
		ViewHelper.setAlpha(panelCallView, value);
		// Hides the views only when collapsing and the value has reached 0. An expand also starts
		// at 0, so checking the value alone would hide the views it is about to show.
		if (!panelExpanded && value <= 0) {
			panelCameraView.setVisibility(View.INVISIBLE);
			panelCallView.setVisibility(View.INVISIBLE);
			panelBgView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showPanel(long duration) {
		// Drops any message 103 still pending from an earlier call, so only the newest delay
		// applies.
		handler.removeMessages(103);
		
		// Works as a toggle: if either panel view is visible, the panel collapses instead of
		// expanding.
		if (panelCallView.getVisibility() == View.VISIBLE
				|| panelCameraView.getVisibility() == View.VISIBLE) {
			hidePanel();
		} else {
			LiveManager lm = LiveManager.getInstance();
			// The panel expands only after the LiveManager singleton exists; before that the call
			// does nothing.
			if (lm != null) {
				panelCameraView.setVisibility(View.VISIBLE);
				panelCallView.setVisibility(View.VISIBLE);
				panelBgView.setVisibility(View.VISIBLE);
				setPanelSpring(panelSpring, true);

				// Schedules message 103 after the given duration, counted from when the panel
				// opens.
				handler.sendEmptyMessageDelayed(103, duration);
			}
		}
	}
	
	private void showPopup(Message message) {
		// The time is recorded even when the message or its bundle is null and no dialog is shown.
		popupTime = new Date().getTime();
		
		if (message != null) {
			Bundle bundle = message.getData();

			if (bundle != null) {
				String popupTitle = bundle.getString("popupTitle");

				String popupContent = bundle.getString("popupContent");
				String buttonText = bundle.getString("popupButton");
				
				// Any existing popup is dismissed before popupDialog is replaced, so the old
				// dialog is not left showing.
				dismissPopupDialog(false);
				popupDialog = new ObbelixDialog(this, popupTitle, popupContent, true);
				popupDialog.show();
				popupDialog.setPositiveSelected(true);
				popupDialog.setPositiveText(buttonText);
				
				popupDialog.setMessageIcon(R.drawable.alert_view_ticket);
				popupDialog.setPositiveListener(new PopupButtonListener(this));
			}
		}
	}
	
	/**
	 * A null callback makes this do nothing. When getDrawBitmaps returns null the callback fires
	 * at once; otherwise the paths are uploaded under liveOrderId and the callback runs when the
	 * upload completes.
	 */
	private void uploadDrawings(LiveTools.ObjectsCallback cb) {
		if (cb != null) {
			List<String> paths = drawView.getDrawBitmaps();

			if (paths == null) {
				cb.onResult();
			} else {
				LiveTools.uploadFilesWithCallback(getApplicationContext(),
						liveOrderId, paths, cb);
			}
		}
	}
	
	private void finishLive(EndLiveModel model) { // 退出
		LiveLog.e("finshLive 被调用：" + (model == null ? "null" : "not null"));
		
		LiveManager lm = LiveManager.getInstance();
		// With a linked teacher, the drawings are uploaded first and EndLiveTask continues with
		// the model. Without one, the screen finishes at once, opening the cancel page first if it
		// is required.
		if (lm != null && lm.isTeacherLinked()) {
			uploadDrawings(new EndLiveTask(this, model));
		} else {
			hideMessage();
			
			// exit to cancel page
			if (cancelPageRequired) {
				Intent intent = new Intent(this, LiveSTCancelActivity.class);
		        intent.putExtra("live_uid", UserSession.getUid());
		        intent.putExtra("live_teacherid", lm.getTeacherId());
		        intent.putExtra("live_orderid", lm.getOrderId());
		        startActivity(intent);
			}
			
			finish();
		}
	}
	
	private void addImage(LiveImage image) {
		// After adding, the pager and indicator jump to the new last item. For example, adding a
		// third image selects index 2.
		images.add(image);
		galleryAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(images.size() - 1);
		flowIndicator.setCount(viewPager, images.size());
		setFlowPosition(images.size() - 1);
	}
	
	private void startLive(OrderInfo order) {
		// create makes the singleton that every getInstance call in this activity later returns.
		// The channel listener is attached right after, before the order callback is posted.
		LiveManager lm = LiveManager.create(getApplicationContext(),
				order, handler, audioHelper);
		lm.setChannelListener(this);
		lm.postUiMessage(new OrderCallback(this));
		
        LiveLog.e("可答疑时长为：" + balance + "s");
	}
	
	private void handleUploadTask(UploadImageTask uploadBean) {
		if (uploadBean != null) {
			// Resets the gallery progress for this task to 0 of 0 before passing the task to
			// UploadTaskUtil.complete.
			updateUploadProgress(uploadBean.getTaskId(), 0, 0);
			UploadTaskUtil.complete(uploadBean);
		}
	}
	
	private void showPrompt(PromptInfo info) {
		if (info != null) {
			messageView.setTopTitleText(info.getTopTitle());
			messageView.setCenterImageDrawable(info.getCenterImage());
			messageView.setBottomTitleText(info.getBottomTitle());
		}
	}
	
	/**
	 * Uses the first image whose id equals taskId, so taskId must not be null. If nothing matches,
	 * no progress is updated.
	 */
	private void updateUploadProgress(String taskId, int progress, int total) {
		int position = -1;
		for (int i = 0; i < images.size(); ++i) {
			LiveImage image = images.get(i);
			if (image != null && taskId.equals(image.getId())) {
				position = i;
				break;
			}
		}

		if (position != -1) {
			galleryAdapter.updateProgress(position, progress, total);
		}
	}
	
	/**
	 * Only images of type 11 are matched, by id. notifyDataSetChanged runs even when nothing
	 * matched; refreshItem runs only for the found position.
	 */
	private void updateUploadStatus(String taskId, String picUrl, int status) {
		if (taskId == null || images == null) {
			return;
		}

		int position = -1;
		for (int i = 0; i < images.size(); ++i) {
			LiveImage image = images.get(i);
			if (image != null && image.getType() == 11) {
				if (taskId.equals(image.getId())) {
					if (image.getStatus() != status) {
						image.setStatus(status);
					}
					image.setPicUrl(picUrl);
					position = i;
					break;
				}
			}
		}

		galleryAdapter.notifyDataSetChanged();
		if (position != -1) {
			galleryAdapter.refreshItem(position);
		}
	}
	
	/**
	 * Matches type 10 images by source id rather than id, then stores the stem and teacher id on
	 * the match.
	 */
	final void updateUploadResult(String id, String stem, String teacherId, int status) {
		if (id == null || images == null) {
			return;
		}

		int position = -1;
		for (int i = 0; i < images.size(); ++i) {
			LiveImage image = images.get(i);
			if (image != null && image.getType() == 10) {
				if (id.equals(image.getSourceId())) {
					if (image.getStatus() != status) {
						image.setStatus(status);
					}
					image.setStem(stem);
					image.setTeacherId(teacherId);
					position = i;
					break;
				}
			}
		}

		galleryAdapter.notifyDataSetChanged();
		if (position != -1) {
			galleryAdapter.refreshItem(position);
		}
	}
	
	/**
	 * isExit preselects the positive button; otherwise the negative one is preselected. The dialog
	 * cannot be cancelled, so the user must press one of its buttons.
	 */
	final void showConfirmDialog(String title, String content, String negativeText,
			String positiveText, boolean isExit) {
		if (!isSkinSupportedOrDone()) {
		    dismissPopupDialog(false);
		    
		    popupDialog = new ObbelixDialog(this, title, content, isExit);
		    popupDialog.show();
		    if (isExit) { 
		        popupDialog.setPositiveSelected(true);
		    } else {
		        popupDialog.setNegativeSelected(true);
		        popupDialog.setPositiveSelected(false);
		    }
		    popupDialog.setNegativeText(negativeText);
		    popupDialog.setPositiveText(positiveText);
		    popupDialog.setCancelable(false);

		    popupDialog.setPositiveListener(new ConfirmListener(this));
		    popupDialog.setNegativeListener(new CancelListener(this));
		}
	}
	
	private void setPanelArrowBackground(boolean expanded) {
		if (expanded) {
			panelArrowBgView.setBackgroundResource(R.drawable.zhibo_panel_circle);
		} else {
			panelArrowBgView.setBackgroundResource(R.drawable.zhibo_panel_circle2);
		}
	}
	
	/**
	 * 高亮显示文字中的数字
	 * 
	 * @param content	文本
	 * @return 高亮后的文本
	 */
	private SpannableString highlightDigits(String content) {
		// Colors one span from the first digit to the last digit, so any non-digits between them
		// are colored too. For "ab12c3d", lower is 2 and higher is 5, so the span covers "12c3".
		// With no digits, or an empty string, lower ends above higher and the text is returned
		// plain.
		if (content == null)
			return null;

		SpannableString spannable = new SpannableString(content);

		int lower = 0;
		int higher = content.length() - 1;

		// 去掉前头的非数字
		while (lower < content.length()) {
			if ('0' <= content.charAt(lower) && content.charAt(lower) <= '9') {
				break;
			}
			lower++;
		}

		// 去掉尾巴的非数字
		while (higher > 0) {
			if ('0' <= content.charAt(higher) && content.charAt(higher) <= '9') {
				break;
			}
			higher--;
		}

		if (lower > higher) {
			return spannable;
		} else {
			ForegroundColorSpan span = new ForegroundColorSpan(digitColor);
			spannable.setSpan(span, lower, higher + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return spannable;
	}
	
	final void hideBottomPanel() {
		bottomPanel.setVisibility(View.GONE);
	}
	
	private void setFlowPosition(int position) {
		flowIndicator.setCurrentPosition(viewPager, position);
	}
	
	/**
	 * Collapses only when both panel views are visible, while showPanel treats either one being
	 * visible as open.
	 */
	final void hidePanel() {
		if (panelCallView.getVisibility() == View.VISIBLE
				&& panelCameraView.getVisibility() == View.VISIBLE) {
			setPanelSpring(panelSpring, false);
		}
	}
	
	private void showPromptHtml(String message) {
		promptView.setVisibility(View.VISIBLE);
		promptView.setText(Html.fromHtml(message));
	}
	
	/**
	 * The photo path is saved before the camera starts, so onActivityResult can fall back to it
	 * when the result carries no data. Request code 1 is the one onActivityResult checks.
	 */
	private void openSystemCamera(boolean showTip) {
		String path = CacheUtils.getCameraPath(getApplicationContext());
		Intent camera = ToastUtil.createCameraIntent(getApplicationContext(), path);
		try {
			AccountUtil.setPendingImagePath(getApplicationContext(), path);
			startActivityForResult(camera, 1);
			
			if (showTip) {
				// With the tip, message 105 follows after 2000 ms. If starting the camera throws,
				// 105 is sent at once instead.
				handler.sendEmptyMessageDelayed(105, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(105);
		}
	}
	
	final void exitLive(String exitTrigger) {
		LiveManager lm = LiveManager.getInstance();

		// With no manager there is no session to end, so the screen just closes.
		if (lm == null) {
			finish();
			return;
		}
		
		// compareTo equal to 0 means the enum values are equal. Cancelled, ended, reconnecting and
		// disconnected sessions skip the server call and finish directly.
		if (LiveStatus.CANCEL.compareTo(lm.getStatus()) == 0
				|| LiveStatus.END.compareTo(lm.getStatus()) == 0
				|| LiveStatus.RECONNECTING.compareTo(lm.getStatus()) == 0
				|| LiveStatus.DISCONNECT.compareTo(lm.getStatus()) == 0) {
			finishLive(null);
		} else {
			switch (lm.getStatus()) {
			// Before the session is live the order is cancelled with code 2001. A live or paused
			// session is ended with code 2002. Any other status just finishes.
			case TC_WAIT:
			case TC_FILTER:
				showMessage("正在处理数据...");
				lm.cancelOrder(2001, exitTrigger);
				break;
			case TC_LINKED:
				showMessage("正在处理数据...");
				lm.cancelOrder(2001, exitTrigger);
				// Only for live type 1 does a cancel after a teacher has linked lead to the cancel
				// page.
				if(AccountUtil.getLiveType()==1) {
					cancelPageRequired=true;
				}
				break;
			case PAUSE:
			case LIVEING:
				showMessage("正在处理数据...");
				lm.endLive(true, 2002, exitTrigger);
				break;
			default:
				finish();
				break;
			}
		}
	}
	
	private void initSpring() {
		springSystem = SpringSystem.create();
		panelSpring = springSystem.createSpring();
		// Bounciness and speed are both 10. The listener drives the panel animation through
		// setPanelProgress.
		SpringConfig config = SpringConfig.fromBouncinessAndSpeed(10, 10);
		panelSpring.setSpringConfig(config).addListener(new SpringStateListener(this));
	}
	
	/**
	 * Maps progress from 0..1 to from..to in a straight line. For example, 0.25 from 0 to -180
	 * gives -45.
	 */
	public float interpolate(float progress, float from, float to) {
		return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1,
				from, to);
	}
	
	@Override
	public void onChannelType(int type) {
		// 音频处于免提或听筒模式
		if (type == 0) {
			// Type 0 makes the volume keys control music and type 1 the voice-call stream. Any
			// other type leaves the current stream unchanged.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} else if (type == 1) {
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}
	}
	
	public void setPanelSpring(Spring spring, boolean expanded) {
		panelExpanded = expanded;
		// Setting the current value first makes each call run the full range, 0 to 1 or 1 to 0,
		// instead of starting from wherever the spring stopped.
		spring.setCurrentValue(expanded ? 0 : 1);
		spring.setEndValue(expanded ? 1 : 0);
	}
	
	@Override
	public void onAudioStateChanged(LiveAudioHelper.AudioStateEvent event) {
		// AudioChangeTask is run on the UI thread whatever thread reports the event.
		runOnUiThread(new AudioChangeTask(this, event));
	}
	
	@Override
	public void backListener(View v) {
		StatisticsUtil.recordEvent(getApplicationContext(),
				"100202", null);
		
		confirmExit();
	}
	
	@Override
	public void finish() {
		super.finish();
		LiveLog.e("==================== LiveActivity finish =============================");
	}
	
	@Override
	public boolean applySkin() {
		// When the base skin fails to apply, this returns false and digitColor keeps its previous
		// value.
		if (!super.applySkin()) {
			return false;
		}

		List<SkinAttr> attrs = getSkinAttrs();

		if (attrs != null) {
			SkinManager manager = SkinManager.getInstance(getApplicationContext());

			for (SkinAttr attr : attrs) {
				String resName = attr.name;
				if ("skin_digits".equals(resName)) {
					digitColor = manager.getColorValue(attr.value);
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean isSkinReady() {
		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from openSystemCamera. The result's data URI is used first, then
		// the saved pending path, which is cleared so a later result cannot reuse it.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String imgUrl = null;
        	if (data != null) {
        		imgUrl = data.getDataString();
        	}
        	if (imgUrl == null) {
        		imgUrl = AccountUtil.getPendingImagePath(getApplicationContext());
        		AccountUtil.setPendingImagePath(getApplicationContext(), null);
        	}
        	if (StringUtils.isNotEmpty(imgUrl)) {
        		Intent publishIntent = new Intent(this, ImagePublishActivity.class);
		    	publishIntent.putExtra("pic_url", imgUrl);
		    	publishIntent.putExtra("live_order_id", liveOrderId);
		    	// The picture is published with type 2 under the current live order id.
		    	publishIntent.putExtra("pic_type", 2);
		        startActivity(publishIntent);
        	} else {
        		ToastUtil.showToast(getApplicationContext(),
        				R.string.tips_user_system_camera);
        	}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.skin_live_buttom_btn:
			String button = bottomButton.getText().toString();
			// The button text chooses the action. "重新提问" or "更换老师" resets the screen to the
			// sending state and calls resetQuestion, and only "重新提问" is recorded as an event. Any
			// other text exits the session.
			if ("重新提问".equals(button) || "更换老师".equals(button)) {
				if ("重新提问".equals(button)) {
					StatisticsUtil.recordEvent(getApplicationContext(), "100203", null);
				}
				questionSendingView.setVisibility(View.VISIBLE);
				galleryLayout.setVisibility(View.GONE);
				hideBottomPanel();
				messageView.setCenterImageDrawable(getResources().getDrawable(R.drawable.speaking_default));
				messageView.setBottomTitleText("");
				messageView.setTopTitleText("问题发送中，一大波老师正在赶来");
				promptView.setVisibility(View.GONE);
				drawView.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.GONE);
				resetQuestion();
			} else {
				LiveLog.e("click cancel btn exitLive");
				exitLive("点击返回按钮");
			}
			break;
		case R.id.live_buttom_cancel:
			// getInstance may be null before the manager is created, as in confirmExit.
			if(LiveManager.getInstance() != null && LiveManager.getInstance().isTeacherLinked()){
				StatisticsUtil.recordEvent(getApplicationContext(), "100208", null);
			}else{
				StatisticsUtil.recordEvent(getApplicationContext(), "100204", null);
			}
			confirmExit();
			break;
		case R.id.live_buttom_camera:
			// The recorded event depends on whether a teacher is linked; getInstance is checked
			// for null first.
			if(LiveManager.getInstance() != null && LiveManager.getInstance().isTeacherLinked()){
				StatisticsUtil.recordEvent(getApplicationContext(), "100209", null);
			}else{
				StatisticsUtil.recordEvent(getApplicationContext(), "100205", null);
			}
			
			// At most 10 images per session; at the limit a message is shown and no camera opens.
			if (images.size() >= 10) {
	            ToastUtil.showMessage(getApplicationContext(), "本次答疑的问题已达上限");
	            return;
	        }

	        // When the camera tip is required, the system camera opens with the tip. Otherwise the
	        // in-app CameraActivity opens with the order id.
	        if (AccountUtil.isCameraTipRequired(getApplicationContext())) {
	            openSystemCamera(true);
	        } else {
	            Intent goCamera = new Intent(this, CameraActivity.class);
	            goCamera.putExtra("live_order_id", liveOrderId);
	            startActivity(goCamera);
	        }
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obbelix.bangbang.broadcast.live_upload_progress");
		intentFilter.addAction("com.obbelix.bangbang.broadcast.live_upload_success");
		intentFilter.addAction("com.obbelix.bangbang.broadcast.live_upload_faile");
		// The upload receiver is registered directly and the headset receiver through the safe
		// helper; onDestroy unregisters each in the same way.
		registerReceiver(uploadReceiver, intentFilter);
		
		IntentFilter headsetIntentFilter = new IntentFilter();
		headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		headsetIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiverSafely(headsetReceiver, headsetIntentFilter, true);

		audioHelper = new LiveAudioHelper();
		audioHelper.setAudioStateListener(this);
		
		questionStartTime = -1;
		popupTime = -1;
		// A missing src counts as 3, which finishes. Sources 0 and 1 need both fid and img_url,
		// and source 2 needs a subject other than -1 and a question.
		src = getIntent().getIntExtra("src", 3);
		if (src == 0 || src == 1) {
			fid = getIntent().getStringExtra("fid");
			picUrl = getIntent().getStringExtra("img_url");
			
			if (fid == null || picUrl == null) {
				finish();
				return;
			}
		} else if (src == 2) {
			subjectId = getIntent().getIntExtra("subject", -1);
			question = (QuestBean) getIntent().getSerializableExtra("question");

			if(subjectId==-1||question==null){
				finish();
				return;
			}

		} else if (src == 3) {
			finish();
			return;
		}
		
		// balance is the answering time in seconds, as the log in startLive shows.
		balance = getIntent().getIntExtra("balance", 0);	//答疑时长
		firstOrder = getIntent().getBooleanExtra("is_first_order", false);
		
		galleryLayout = findViewById(R.id.live_gallery_layout);
		viewPager = (ViewPager) findViewById(R.id.live_viewpager);
		galleryAdapter = new LiveImagePagerAdapter(getSupportFragmentManager(), images, handler);
		viewPager.setAdapter(galleryAdapter);
		viewPager.setOnPageChangeListener(new GalleryPageListener(this));
		promptView = (TextView) findViewById(R.id.live_prompt_message);
		messageView = (LiveMessageView) findViewById(R.id.live_message_view);
		drawView = (ScreenDrawView) findViewById(R.id.live_screenView);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.live_gallery_flow_indicator);
		flowIndicator.setActiveColor(Color.parseColor("#7ED4FF"));
		flowIndicator.setInactiveColor(Color.parseColor("#FFFFFF"));
		connectionStatusView = (TextView) findViewById(R.id.live_connection_status);
		bottomLayout = (View) findViewById(R.id.skin_live_buttom_layout);
		bottomButton = (Button) findViewById(R.id.skin_live_buttom_btn);
		bottomPanel = findViewById(R.id.live_buttom_panel);
		panelBgView = findViewById(R.id.live_panel_bg);
		panelCallView = findViewById(R.id.live_panel_call);
		timeCountView = (TextView) findViewById(R.id.live_buttom_timecount);
		findViewById(R.id.live_buttom_cancel).setOnClickListener(this);
		panelCameraView = findViewById(R.id.live_panel_camera);
		findViewById(R.id.live_buttom_camera).setOnClickListener(this);
		panelArrowView = (ImageView) findViewById(R.id.live_panel_arrow);
		panelFolderView = findViewById(R.id.live_panel_folder);
		panelFolderView.setOnClickListener(new FolderClickListener(this));
		panelArrowBgView = (ImageView) findViewById(R.id.live_panel_arrow_bg);
		bottomButton.setOnClickListener(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Message 108 is queued on the main looper, so it is handled only after onCreate returns
		// and the spring below exists.
		handler.sendEmptyMessage(108);
		
		initSpring();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The guide dialog is dismissed while it is still showing, then cleared so it is not
		// reused.
		if (audioGuideDialog != null && audioGuideDialog.isShowing()) {
			audioGuideDialog.dismissDialog(false);
		}
		audioGuideDialog = null;
		LiveLog.e("==================== LiveActivity onDestroy =============================");
		
		// Removes every pending message and runnable, including message 103 and DelayedEnableTask,
		// so none run after destroy.
		handler.removeCallbacksAndMessages(null);
		if (drawView != null) {
			drawView.quitWorkers();
		}
		
		unregisterReceiver(uploadReceiver);
		unregisterReceiverSafely(headsetReceiver, true);
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Stops the phone-state listening that sendQuestion started.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		
		// The audio check is stopped and the audio helper released before the manager singleton is
		// destroyed.
		AudioChecker.getInstance().stopCheck();
		audioHelper.release();
		LiveManager lm = LiveManager.getInstance();
		if (lm != null) {
			lm.destroy();
		}
	}
	
	private void confirmExit() {
		LiveManager lm = LiveManager.getInstance();
		// A linked teacher gets an end-session confirmation. A visible bottom layout exits
		// directly, as the log text for the timeout or error case shows. Otherwise a cancel
		// confirmation is shown.
		if (lm != null && lm.isTeacherLinked()) {
			showConfirmDialog("真的要结束答疑吗？", "结束后会断开与老师的连接", "取消", "结束", false);
		} else if (bottomLayout.getVisibility() == View.VISIBLE) {
			LiveLog.e("buttomBtn text is " + bottomButton.getText().toString());
			exitLive("超时或异常时点击返回按钮");
		} else {
			showConfirmDialog("取消答疑？", "完成答疑可以送积分兑Q币哦", "再等等", "退出", false);
		}

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and always consumed, so the default finish never runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatisticsUtil.recordEvent(getApplicationContext(),
					"100202", null);
			
			confirmExit();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		
		// An intent carrying upload_bean adds a type 2 image for that task to the gallery and
		// resets its progress to 0.
		UploadImageTask bean = (UploadImageTask) intent
				.getSerializableExtra("upload_bean");
		if (bean != null) {
			LiveImage image = new LiveImage(bean.getTaskId(),
					bean.getImagePath(), 2);
			image.setUploadTask(bean);
			addImage(image);
			handleUploadTask(bean);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LiveLog.e("==================== LiveActivity onPause =============================");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LiveLog.e("==================== LiveActivity onResume =============================");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LiveLog.e("==================== LiveActivity onStart =============================");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LiveLog.e("==================== LiveActivity onStop =============================");
	}
	
	/****************************************** Methods ***************************************************/
	
	final void startAudioCheck() {
		LiveLog.e("===============startCheckAudioDevice");
		LiveLog.e("耳机是否插入：" + ((AudioManager)getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn());
		messageView.setCenterImageDrawable(getResources().getDrawable(R.drawable.speaking_default));
    	messageView.setTopTitleText("正在检测音频设备，请稍后...");
    	messageView.setBottomTitleText("");
    	
    	// Any running check is stopped before a new one starts. audioDetecting stays true until
    	// audioListener reports.
    	AudioChecker.getInstance().stopCheck();
    	audioDetecting = true;
    	AudioChecker.getInstance().startCheck(audioListener);
	}
	
	final void showBalanceLow() {
		// Replaces any popup with the low-balance notice, which has only a positive button.
		dismissPopupDialog(false);

		popupDialog = new ObbelixDialog(this, "余额不足", "本次答疑将在2分钟后自动断开，同学请把握好时间哦", true);
		popupDialog.show();
		popupDialog.setPositiveSelected(true);
		popupDialog.setPositiveText("好，我知道了");
		popupDialog.setPositiveListener(new LowBalanceListener(this));
	}
	
	final void hidePrompt() {
		promptView.setVisibility(View.GONE);
	}
	
	final void sendQuestion() {
		
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Listens for call state and signal strength from here on; onDestroy removes the listener.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		messageView.setCenterImageDrawable(getResources().getDrawable(
				R.drawable.speaking_default));
		messageView.setTopTitleText(getString(R.string.live_question_sending));
		messageView.setBottomTitleText("");
		OrderInfo order = null;
		// Sources 0 and 1 send the picture with a type 0 image. Any other source sends the
		// question's aid with a type 4 placeholder and fetches its stem.
		if (src == 0 || src == 1) {
			order = new OrderInfo(src, fid, picUrl, firstOrder, balance);
			addImage(new LiveImage(fid, picUrl, 0));
		} else {
			order = new OrderInfo(src, question.getAid(), firstOrder, balance);

			addImage(new LiveImage(question.getAid(), null, null, 4));

			requestStem();
		}
		startLive(order);
	}
	
	final void requestStem() {
		// Sends subjectId and the question's aid to live/getStem; the result goes to StemCallback.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("subjectId", String.valueOf(subjectId));
		param.put("aid", question.getAid());
		ApiRequest<StemBean> request = new ApiRequest<StemBean>(ApiUrls.getBaseUrl()
				+ "live/getStem", param, StemBean.class,
				new StemCallback(this));

		RequestManager.getInstance(this).addRequest(request);
	}
	
	final void resetQuestion() {
		// The timing fields go back to -1 and the waiting flag is cleared even when no manager
		// exists.
		questionStartTime = -1;
		popupTime = -1;
		waitingForAnswer = false;

		LiveManager lm = LiveManager.getInstance();
		if (lm != null) {
			// The list is cleared and one image added back. addImage then notifies the adapter and
			// moves the pager to index 0.
			images.clear();
			if (src == 0 || src == 1) {
				addImage(new LiveImage(fid, lm.getImageUrl(), 0));
			} else if (src == 2) {

				// For src 2 the cached picture is reused as a type 6 image only when both cached
				// values are set. Otherwise a type 4 placeholder is added and the stem is
				// requested again.
				if (cachedPicUrl != null && cachedImagePath != null) {
					addImage(new LiveImage(question.getAid(), cachedPicUrl,cachedImagePath, 6));
				} else {
					addImage(new LiveImage(question.getAid(), null, null, 4));
					requestStem();
				}
			}
			
			// The audio check is stopped now, and DelayedEnableTask is posted to run 1000 ms
			// later.
			AudioChecker.getInstance().stopCheck();
			handler.postDelayed(new DelayedEnableTask(this), 1000);
		}
	}
}
