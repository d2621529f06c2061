/*
 * Runs the home tab: a camera button (tap opens a camera, long press opens text search), a history
 * entry, a notice container and a daily sign-in button with its short result popup. onCreate
 * builds a per-account preferences name and loads the cached sign config, so the sign button can
 * be drawn before any network reply. onStart asks the server for the notice entry and a fresh sign
 * config; the config reply is cached again and redrawn. Tapping sign sends a sign request, and
 * handleSignResult records the day in preferences and then shows either the popup or the entry
 * page. The handler, signConfig, signPopup and prefsName are shared by all these paths.
 */
package com.obbelix.bangbang.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obbelix.util.ScreenUtil;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.act.ActivityEntryActivity;
import com.obbelix.bangbang.activity.camera.CameraActivity;
import com.obbelix.bangbang.activity.feed.FeedListActivity;
import com.obbelix.bangbang.activity.feed.TextSearchActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.http.ObbelixRequestListener;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.model.SignConfig;
import com.obbelix.bangbang.model.SignInResult;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.ActivityEntryLayout;
import com.obbelix.bangbang.home.views.HomeButtonView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 首页,包括拉题入口、签到有礼
 * 
 */
@SuppressLint("SimpleDateFormat")
public class HomeFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Wraps the camera view; when the "isShowButtonAnim" argument is true it starts invisible and
	 * is animated in after one second.
	 */
	HomeButtonView homeButton;
	private ImageView cameraView;
	private View historyButton;
	private View signButton; // 签到
	private ImageView signIcon; // 签到图标
	private TextView signTitle; // 签到标题
	/**
	 * Non-null only while the short sign popup is on screen; dismissSignPopup sets it back to
	 * null.
	 */
	private PopupWindow signPopup;
	/**
	 * Built as "account" plus the account id, so the last sign time, sign code and sign config are
	 * kept apart per account.
	 */
	private String prefsName; // SharedPreferences名称
	private boolean showButtonAnim;
	/**
	 * Formats times as day strings, so two times on the same local day give equal strings whatever
	 * their hour.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * onDestroy removes every task posted here, so the delayed popup dismissal and the button
	 * animation never run after the fragment is destroyed.
	 */
	private Handler handler = new Handler();
	// 拉题公告栏
	ActivityEntryLayout activityContainer;
	SignConfig signConfig;

	/** 初始化拉题公告栏 */
	private void showActivityEntry(ActivityEntry activity) {
		// Keeps the container so that onActivityResult with request code 3 can collapse it.
		activityContainer = (ActivityEntryLayout) rootView.findViewById(R.id.skin_activity_container);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 200);
	}

	/**
	 * The icon's selected state carries signed or unsigned, and the title comes from signConfig,
	 * so signConfig must be non-null here. renderIcon only decides whether the icon image is
	 * reloaded: the signed or the unsigned icon, as the state is.
	 */
	private void updateSignState(boolean signed, boolean renderIcon) {
		if (signed) {
			signIcon.setSelected(true);
			if (renderIcon) {
				RequestManager.getInstance().loadImage(signIcon, signConfig.getSignedIcon());
			}
			signTitle.setText(signConfig.getSignedText());
		} else {
			signIcon.setSelected(false);
			if (renderIcon) {
				RequestManager.getInstance().loadImage(signIcon, signConfig.getUnsignedIcon());
			}
			signTitle.setText(signConfig.getUnsignedText());
		}
	}

	/**
	 * Malformed cached JSON is swallowed and leaves signConfig as it was, so the default below
	 * applies. After this call signConfig is non-null, which updateSignState and the equals call
	 * in requestSignConfig rely on.
	 */
	final void loadSignConfig() {
		String signConfigStore = PrefsUtil.getString(prefsName, "last_sign_config", "");
		if (!TextUtils.isEmpty(signConfigStore)) {
			try {
				Gson gson = new Gson();
				signConfig = gson.fromJson(signConfigStore, SignConfig.class);
			} catch (JsonSyntaxException e) {
				// ignore
			}
		}
		if (signConfig == null) {
			// 默认是普通签到
			signConfig = new SignConfig();
		}
	}

	/**
	 * 今天是否已签到过
	 * 
	 * @return true=今天已签到过,false=今天未签到过
	 */
	private boolean isSignedToday() {
		// The stored time defaults to 0 when the user has never signed, which formats to the epoch
		// day and so does not match today.
		long time = PrefsUtil.getLong(prefsName, "last_sign_time", 0l);
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		String signDay = dayFormat.format(calendar.getTime());
		calendar.setTimeInMillis(currentTime);
		String curDay = dayFormat.format(calendar.getTime());
		// 判断日期
		return signDay.equalsIgnoreCase(curDay);
	}

	/** 验证保存的签到码是否与当前一致 */
	private boolean isSignCodeMatched() {
		// The stored code defaults to 0; it matches only when a code saved by an earlier first
		// sign equals the device code read now.
		int signCode = PrefsUtil.getInt(prefsName, "last_sign_code", 0);
		int swing = ToastUtil.getDeviceCode(getActivity());
		return signCode == swing;
	}

	private void showSignEntry(int source, SignInResult result) {
		ActivityEntry activityEntry = new ActivityEntry();
		// Concatenating with "" turns a null title or URL into the text "null" rather than a null
		// extra.
		activityEntry.setTitle(result.h5Title + "");
		activityEntry.setUrl(result.h5Url + "");
		Intent intent = new Intent(getActivity(), ActivityEntryActivity.class);
		intent.putExtra("share_model", (Serializable) result.shareInfo);
		intent.putExtra("ActivityEntry", activityEntry);
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	private void showSecondSignPopup(View anchor, SignInResult result) {
		// A tap while the popup is showing only closes it.
		if (dismissSignPopup()) {
			return;
		}
		View view = LayoutInflater.from(getAppContext()).inflate(R.layout.second_sign_in, null);
		TextView gotCountView = (TextView) view.findViewById(R.id.count_get);
		TextView signDaysView = (TextView) view.findViewById(R.id.count_days);
		gotCountView.setText("+ " + result.score + "积分");
		signDaysView.setText("已连续签到" + result.keepCount + "天");
		// 签到后弹出窗口
		int windowWidth = (int) (213 * ScreenUtil.getDensity(getAppContext()));
		int windowHeight = (int) (85 * ScreenUtil.getDensity(getAppContext()));
		int widthSpec = View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(windowHeight, View.MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);
		signPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
		signPopup.setAnimationStyle(R.style.AnimationPopup); // 设置过渡动画
		// 水平居中显示
		int x = (ScreenUtil.getScreenWidth(getAppContext()) - windowWidth) / 2;
		int y = windowHeight * 125 / 85;
		signPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y);
		// 自动消失
		handler.postDelayed(dismissPopupTask, 1500);
	}

	private Runnable dismissPopupTask = new Runnable() {
		@Override
		public void run() {
			dismissSignPopup();
		}
	};

	/**
	 * 消失签到后的弹窗
	 * 
	 * @return true=消失了,false=没消失
	 */
	public boolean dismissSignPopup() {
		// Returns true only when it closed a visible popup, which lets a back press or a sign tap
		// be used up by closing it.
		if (signPopup != null && signPopup.isShowing()) {
			signPopup.dismiss();
			signPopup = null;
			return true;
		}
		return false;
	}

	@Override
	public boolean handleBackPressed() {
		return dismissSignPopup();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the CameraActivity launch in openCamera. A result code of -10 sends
		// the same system camera broadcast that openCamera sends.
		if (requestCode == 1) {
			if (resultCode == -10) {
				// 弹出系统照相机
				getActivity().sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.open_system_camera"));
			}
		} else if (requestCode == 3) {
			if (activityContainer != null) {
				activityContainer.showCollapsedIcon();
			}
		}
	}

	/**
	 * The parameter only gates on null; updateSignState reads the field. animate is passed as
	 * renderIcon, so icon images are reloaded only when animate is true.
	 */
	protected void refreshSignState(SignConfig signConfig, boolean animate) {
		if (signConfig != null) {
			updateSignState(isSignedToday(), animate);
		}
	}

	/** 处理签到结果 */
	protected void handleSignResult(SignInResult signIn) {
		// The reply can arrive after the fragment is detached, when getActivity and startActivity
		// can't be used.
		if (!isAdded()) {
			return;
		}
		// With power enabled, the first sign of the day is recorded and the entry page opens every
		// time. Otherwise a repeat sign on the same day opens the entry page. A first sign today
		// records the time and then shows the popup if the saved device code matches. If it does
		// not match, it saves the code and opens the entry page, so on a given device the entry
		// page comes on the first sign and the popup on later days.
		if (signConfig != null && signConfig.isPowerEnabled()) {
			if (!isSignedToday()) {
				PrefsUtil.putLong(prefsName, "last_sign_time", System.currentTimeMillis());
				updateSignState(true, true);
			}
			showSignEntry(0, signIn);
		} else if (isSignedToday()) {
			showSignEntry(0, signIn);
		} else {
			PrefsUtil.putLong(prefsName, "last_sign_time", System.currentTimeMillis());
			updateSignState(true, true);
			if (isSignCodeMatched()) {
				showSecondSignPopup(signTitle, signIn);
			} else {
				PrefsUtil.putInt(prefsName, "last_sign_code", ToastUtil.getDeviceCode(getActivity()));
				showSignEntry(1, signIn);
			}
		}
	}

	/** 执行签到 */
	private void requestSign() {
		HashMap<String, String> params = new HashMap<String, String>();
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000122"), params, SignInResult.class, new ObbelixRequestListener() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(Object result) {
				// On failure nothing happens, and the button keeps its current state.
				handleSignResult((SignInResult) result);
			}

			@Override
			public void onFailure(String failureCase) {

			}
		});
		RequestManager.with(getAppContext()).add(request);
	}

	/** 获取签到内容更新 */
	private void requestSignConfig() {
		ApiRequest pullRequest = new ApiRequest(ApiUrls.getUrl("1000125"), SignConfig.class, new ObbelixRequestListener() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(Object result) {
				// animate becomes true only when the server config differs from the current one by
				// equals, so icons are reloaded only on a real change. A null reply keeps the old
				// config and redraws without reloading icons.
				boolean animate = false;
				if (result != null) {
					animate = !signConfig.equals(result);
					signConfig = (SignConfig) result;
					// The cached copy is what loadSignConfig reads on the next onCreate.
					saveSignConfig(signConfig);
				}
				refreshSignState(signConfig, animate);
			}

			@Override
			public void onFailure(String failureCase) {

			}
		});
		RequestManager.getInstance().add(pullRequest);
	}

	/** 公告栏 */
	private void requestActivityEntry() {
		ApiRequest pullRequest = new ApiRequest(ApiUrls.getUrl("1000083"), ActivityEntry.class, new ObbelixRequestListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onSuccess(Object result) {
				// With a null reply the container stays GONE, as onCreateView set it.
				if (result != null) {
					ActivityEntry ae = (ActivityEntry) result;
					showActivityEntry(ae);
				}
			}

			@Override
			public void onFailure(String failureCase) {

			}
		});
		RequestManager.getInstance().add(pullRequest);
	}

	protected void saveSignConfig(SignConfig result) {
		Gson gson = new Gson();
		// Written under the same key that loadSignConfig reads back.
		String gsonStr = gson.toJson(result);
		PrefsUtil.putString(prefsName, "last_sign_config", gsonStr);
	}

	@Override
	public boolean refreshItems() {
		if (super.refreshItems()) {
			if (getCachedItems() != null) {
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	/** 开启拉题相机 */
	private void openCamera() {
		// Picks between the system camera, reached through a broadcast, and the in-app
		// CameraActivity, started with request code 1 so that onActivityResult can see its result.
		boolean isExcellent = AccountUtil.useSystemCamera(getAppContext());
		if (isExcellent) {
			getActivity().sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.open_system_camera"));
			// 调用系统照相机
		} else {
			startActivityForResult(new Intent(getActivity(), CameraActivity.class), 1);
		}
	}

	/** 开启文本搜索 */
	private void openTextSearch() {
		HashMap<String, String> oParams = new HashMap<String, String>();
		StatisticsUtil.logEvent(getAppContext(), "100126", oParams);
		Intent i = new Intent(getActivity(), TextSearchActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Every branch needs getActivity or the context, so clicks are ignored while the fragment
		// is not attached.
		if (!isAdded()) {
			return;
		}
		switch (v.getId()) {
		case R.id.home_fragment_btn_camera:
			// isFastClick filters out rapid repeat taps, so the camera is not opened twice.
			if (!ToastUtil.isFastClick()) {
				openCamera();
			}
			break;
		case R.id.home_history:
			startActivity(new Intent(getActivity(), FeedListActivity.class));
			StatisticsUtil.logEvent(getAppContext(), "100145", null);
			break;
		case R.id.home_sign:
			StatisticsUtil.logEvent(getAppContext(), "100260", null);
			// Sign is requested only when no popup was closed and the network is available;
			// without a network only a toast is shown.
			if (!dismissSignPopup()) {
				if (!NetworkUtils.isNetworkAvailable(getAppContext())) {
					ToastUtil.showToast(getAppContext(), R.string.convert_centre_no_network_toast);
				} else {
					requestSign();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.home_fragment_btn_camera:
			if (!ToastUtil.isFastClick()) {
				openTextSearch();
			}
			// Returning true uses up the long press, so the camera's click handler does not fire
			// as well.
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefsName must be set before loadSignConfig, which reads preferences under it.
		prefsName = "account" + UserSession.getAccountId();
		loadSignConfig();// 先加载本地的，快速显示。同时，发起请求后台服务最新的
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		rootView = layoutInflater.inflate(R.layout.activity_home, null);
		homeButton = (HomeButtonView) rootView.findViewById(R.id.skin_home_camera_fra);
		historyButton = rootView.findViewById(R.id.home_history);
		// The notice container starts hidden.
		rootView.findViewById(R.id.skin_activity_container).setVisibility(View.GONE);
		signButton = rootView.findViewById(R.id.home_sign);
		signButton.setOnClickListener(this);
		cameraView = homeButton.getCameraView();
		cameraView.setOnClickListener(this);
		cameraView.setOnLongClickListener(this);
		Bundle extras = getArguments();
		if (extras == null) {
			showButtonAnim = false;
		} else {
			// A missing key reads as false.
			showButtonAnim = extras.getBoolean("isShowButtonAnim");
		}
		if (showButtonAnim) {
			homeButton.setVisibility(View.INVISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feed_camera_in);
					homeButton.setVisibility(View.VISIBLE);
					homeButton.getCameraView().startAnimation(animation);
				}
			}, 1000);
		}
		historyButton.setOnClickListener(this);
		// These are assigned in onCreateView, before onResume calls refreshSignState, which writes
		// to them.
		signIcon = (ImageView) rootView.findViewById(R.id.skin_sign_icon);
		signTitle = (TextView) rootView.findViewById(R.id.skin_sign_title);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every pending runnable, including dismissPopupTask and the button animation.
		handler.removeCallbacksAndMessages(null);
		dismissSignPopup();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the saved sign time without reloading icons, so a change of day or a sign
		// made while paused shows up on return.
		refreshSignState(signConfig, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both requests are sent on every start, not only on the first one.
		requestActivityEntry();
		requestSignConfig();
	}

}
