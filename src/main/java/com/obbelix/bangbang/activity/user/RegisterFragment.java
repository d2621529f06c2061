/*
 * Runs a two-step phone registration screen. Typing exactly 11 characters slides the phone field
 * left and fades in an arrow. Tapping arrow2 validates the number and either requests a code or,
 * if the number equals lastPhone, reopens the verification page without a new request. On that
 * page four boxes mirror tempEt one character at a time, and submitRegister posts the code, phone,
 * an encrypted generated password and an optional city. Network replies, animation ends and the
 * countdown go to helper classes that each receive this fragment, and most state fields are left
 * package-private, where helpers in this package can reach them.
 */
package com.obbelix.bangbang.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.HashMap;
import java.util.Timer;

@SuppressLint("ValidFragment")
public class RegisterFragment extends UserBaseFragment implements TextWatcher, View.OnClickListener {

	private ImageView xuebajunImage;

	View tempBg;
	/**
	 * Drives CountdownTask; startCountdown cancels any earlier Timer before creating a new one, so
	 * only one countdown ticks at a time.
	 */
	Timer timer;
	/**
	 * Seconds shown in the tip text; showVerifyPage and showInputPage read it only when firstSend
	 * is false.
	 */
	long countdown;
	/**
	 * True while the verification page is up; the back button uses it to choose between returning
	 * to the phone input and asking to exit.
	 */
	boolean verifying = false;
	/**
	 * While true, both pages show their prompt text and the verify page makes the tip tappable for
	 * a resend; when false the countdown text is shown and the tip stays untappable.
	 */
	boolean firstSend = true;
	/**
	 * Compared with the typed number when arrow2 is tapped: a match reopens the verify page
	 * instead of sending another code request.
	 */
	String lastPhone = "";
	EditText usernameEt = null;
	/**
	 * Holds the verification code actually submitted; the four verifyTv boxes only display its
	 * characters, and tapping any of them shows the keyboard for this field.
	 */
	EditText tempEt = null;
	TextView tipView;
	private TextView verifyTv1, verifyTv2, verifyTv3, verifyTv4;
	private View inputLayout, arrowView, loginTv, backView;
	View arrow2View;
	private View verifyLayout;
	Handler handler = new Handler();
	private View rootView;
	String verifyCode = null;

	/**
	 * Retaining the instance keeps fields such as timer, countdown and verifying across activity
	 * recreation, while onCreateView rebuilds every view reference.
	 */
	public RegisterFragment() {
		setRetainInstance(true);
	}

	/**
	 * Does nothing for a null view. Otherwise it asks the input method to show with SHOW_FORCED
	 * and then moves focus to the view. It calls getActivity(), so it must only run while the
	 * fragment is attached.
	 */
	void showKeyboard(View view) {

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
			view.requestFocus();
		}
	}

	/**
	 * View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
	 * setBackgroundDrawable; the version check is why the NewApi lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	private void setBackgroundCompat(final View v, Drawable drawable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(drawable);
		} else {
			v.setBackground(drawable);
		}
	}

	/**
	 * Clears the box whose index equals the new length, which is the box just vacated by one
	 * deletion: going from "123" to "12" gives length 2 and clears verifyTv3. Lengths of 4 or more
	 * change nothing.
	 */
	void resetVerifyBoxes(CharSequence s) {

		switch (s.length()) {
			case 0:
				verifyTv1.setText(null);
				setBackgroundCompat(verifyTv1, getResources().getDrawable(R.drawable.register_btn_bg));
				break;
			case 1:
				verifyTv2.setText(null);
				setBackgroundCompat(verifyTv2, getResources().getDrawable(R.drawable.register_btn_bg));
				break;
			case 2:
				verifyTv3.setText(null);
				setBackgroundCompat(verifyTv3, getResources().getDrawable(R.drawable.register_btn_bg));
				break;
			case 3:
				verifyTv4.setText(null);
				setBackgroundCompat(verifyTv4, getResources().getDrawable(R.drawable.register_btn_bg));
				break;
		}
	}

	/**
	 * Posts phoneNo plus a token derived from the same phone to endpoint "1000009", expecting a
	 * BBObject reply. The request is queued asynchronously, and SendCodeCallback receives isVoice
	 * and the phone. The tip tap passes true for isVoice and arrow2 passes false.
	 */
	private void sendCode(String phone, boolean isVoice) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phoneNo", phone);
		String token = ApiUrls.getToken(phone);
		map.put("token", token);
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000009"), map, BBObject.class, new SendCodeCallback(this, isVoice,
				phone));
		RequestManager.getInstance(getAppContext()).add(request);
	}

	/**
	 * The empty check runs first so that a blank field gets its own message instead of the generic
	 * invalid-number toast; it returns true only when both checks pass.
	 */
	private boolean checkPhone(String phone) {

		if (StringUtils.isEmpty(phone)) {
			ToastUtil.show(getActivity(), R.string.error_invalid_phone_null);
			return false;
		}
		if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtil.show(getActivity(), R.string.error_invalid_phone);
			return false;
		}
		return true;
	}

	/**
	 * Hides the keyboard through the view's window token with no flags; a null view does nothing.
	 */
	private void hideKeyboard(View view) {

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		}
	}

	/**
	 * Fills the box at position length with the newest character and marks it finished: for "123",
	 * verifyTv3 gets "3". Only that box changes, so the boxes track the field as characters are
	 * typed one at a time. Length 0 resets all four, and lengths above 4 change nothing.
	 */
	final void updateVerifyBoxes(CharSequence s) {

		switch (s.length()) {
			case 0:
				verifyTv1.setText(null);
				verifyTv2.setText(null);
				verifyTv3.setText(null);
				verifyTv4.setText(null);
				setBackgroundCompat(verifyTv1, getResources().getDrawable(R.drawable.register_btn_bg));
				setBackgroundCompat(verifyTv2, getResources().getDrawable(R.drawable.register_btn_bg));
				setBackgroundCompat(verifyTv3, getResources().getDrawable(R.drawable.register_btn_bg));
				setBackgroundCompat(verifyTv4, getResources().getDrawable(R.drawable.register_btn_bg));
				break;
			case 1:
				verifyTv1.setText(s.subSequence(s.length() - 1, s.length()));
				setBackgroundCompat(verifyTv1, getResources().getDrawable(R.drawable.input_finished));
				break;
			case 2:
				verifyTv2.setText(s.subSequence(s.length() - 1, s.length()));
				setBackgroundCompat(verifyTv2, getResources().getDrawable(R.drawable.input_finished));
				break;
			case 3:
				verifyTv3.setText(s.subSequence(s.length() - 1, s.length()));
				setBackgroundCompat(verifyTv3, getResources().getDrawable(R.drawable.input_finished));
				break;
			case 4:
				verifyTv4.setText(s.subSequence(s.length() - 1, s.length()));
				setBackgroundCompat(verifyTv4, getResources().getDrawable(R.drawable.input_finished));
				break;
		}
	}

	/**
	 * Swaps the input layout for the verify layout, picks the tip by firstSend, clears the code,
	 * then slides the four boxes in from the right. Starts and durations are 0+300, 100+400,
	 * 200+400 and 300+400 ms, so box 4 ends last at 700 ms. That is why only its animation carries
	 * VerifyAnimationEndListener.
	 */
	final void showVerifyPage() {
		verifying = true;
		verifyLayout.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		xuebajunImage.setImageResource(R.drawable.video2);
		backView.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.GONE);

		if (firstSend) {
			tipView.setText(Html.fromHtml("嘤嘤嘤，没有收到验证码咩？<br>赶紧<font color=\"#006699\">点击这里</font>重新发送！"));
			tipView.setClickable(true);
		} else {
			tipView.setText(Html.fromHtml("验证码短信马上就来<br>" + countdown + "秒后可重新发送"));
			tipView.setClickable(false);
		}
		// The code is cleared before the watcher below is added, so this reset is not reported to
		// the newly added VerifyTextWatcher.
		verifyCode = null;
		tempEt.setText(verifyCode);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.verify_btn1_toleft);
		// Starts six of the view's own widths to the right and ends at its laid-out position, with
		// no vertical movement.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		verifyTv1.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.verify_btn1_toleft);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setStartOffset(100);
		verifyTv2.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.verify_btn1_toleft);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setStartOffset(200);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		verifyTv3.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.verify_btn1_toleft);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setStartOffset(300);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new VerifyAnimationEndListener(this));
		verifyTv4.startAnimation(animation);
		tempEt.addTextChangedListener(new VerifyTextWatcher(this));
	}

	/**
	 * Skipped once the fragment is destroyed. The dialog cannot be cancelled, so the user must
	 * pick a button; the negative one is preselected, and both listeners receive this fragment.
	 */
	private void showExitDialog() {

		if (!isDestroyed()) {
			obbelixDialog = new ObbelixDialog(getActivity(), null, getString(R.string.tips_exit_hit), false);
			obbelixDialog.show();
			obbelixDialog.setCancelable(false);
			obbelixDialog.setNegativeSelected(true);
			obbelixDialog.setPositiveSelected(false);
			obbelixDialog.setPositiveListener(new DialogConfirmListener(this));
			obbelixDialog.setNegativeListener(new DialogCancelListener(this));
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	public boolean isVerifying() {
		return verifying;
	}

	/**
	 * Reverses showVerifyPage: it shows the phone input again, makes the tip untappable and
	 * refocuses the phone field with the keyboard. When firstSend is false it shows the countdown
	 * message instead of the welcome text. verifying is reset last.
	 */
	public void showInputPage() {
		xuebajunImage.setImageResource(R.drawable.video1);
		backView.setVisibility(View.GONE);
		inputLayout.setVisibility(View.VISIBLE);
		verifyLayout.setVisibility(View.GONE);
		tipView.setClickable(false);
		if (firstSend) {
			tipView.setText(Html.fromHtml("欢迎新同学（*^_^*）<br>注册学霸君立即提问！"));
		} else {
			tipView.setText(Html.fromHtml(countdown + "秒后才能重新填写手机号"));
		}
		usernameEt.requestFocus();
		showKeyboard(usernameEt);
		verifying = false;
	}

	/**
	 * Re-validates the phone and requires a non-empty code, stopping with a toast otherwise. A
	 * password is generated locally and only its encrypted form is sent to endpoint "1000013". The
	 * plain password and the name go to RegisterCallback, and city is added only when a location
	 * is known.
	 */
	public void submitRegister() {
		String name = usernameEt.getText().toString();
		if (!checkPhone(name)) {
			return;
		}
		// This local shadows the verifyCode field; the value submitted is read from tempEt.
		String verifyCode = tempEt.getText().toString();
		if (StringUtils.isEmpty(verifyCode)) {
			ToastUtil.show(getActivity(), R.string.error_verify_null);
			return;
		}
		String pwd = ToastUtil.createPassword(getAppContext());
		BBLocation location = AccountUtil.getLocation(getAppContext());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("veriCode", verifyCode);
		map.put("userName", name);
		map.put("password", StringUtils.encrypt(pwd));
		if (location != null) {
			map.put("city", location.getCityName());
		}
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000013"), map, UserInfo.class, new RegisterCallback(this, name, pwd));
		RequestManager.getInstance(getAppContext()).add(request);
	}

	/**
	 * Dispatches taps by view id. The tip requests a voice code, and it is tappable only on the
	 * verify page while firstSend is true. Tapping any verify box opens the keyboard for tempEt.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.register_back:
				if (verifying) {
					showInputPage();
				} else {
					showExitDialog();
				}
				break;
			case R.id.register_loginTv:
				// Clears the cached phone before switching pages; the switch happens only when a
				// dataSource is set.
				LoginRegisterActivity.setCachedPhone(null);
				if (dataSource != null) {
					dataSource.switchPage();
				}
				break;
			case R.id.register_tip: {
				String phone = usernameEt.getText().toString();
				if (checkPhone(phone)) {
					sendCode(phone, true);
				}
			}
				break;
			case R.id.register_arrow2: {
				String phone = usernameEt.getText().toString();
				if (checkPhone(phone)) {
					if (phone.equals(lastPhone)) {
						showVerifyPage();
					} else {
						sendCode(phone, false);
					}
				}
			}
				break;
			case R.id.register_verify_tv1:
				showKeyboard(tempEt);
				break;
			case R.id.register_verify_tv2:
				showKeyboard(tempEt);
				break;
			case R.id.register_verify_tv3:
				showKeyboard(tempEt);
				break;
			case R.id.register_verify_tv4:
				showKeyboard(tempEt);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_register, null);
		tempBg = rootView.findViewById(R.id.register_temp_bg);
		usernameEt = (EditText) rootView.findViewById(R.id.register_username_et);
		tempEt = (EditText) rootView.findViewById(R.id.register_tempEt);
		tipView = (TextView) rootView.findViewById(R.id.register_tip);
		verifyTv1 = (TextView) rootView.findViewById(R.id.register_verify_tv1);
		verifyTv2 = (TextView) rootView.findViewById(R.id.register_verify_tv2);
		verifyTv3 = (TextView) rootView.findViewById(R.id.register_verify_tv3);
		verifyTv4 = (TextView) rootView.findViewById(R.id.register_verify_tv4);
		inputLayout = rootView.findViewById(R.id.register_input_layout);
		arrowView = rootView.findViewById(R.id.register_arrow);
		arrow2View = rootView.findViewById(R.id.register_arrow2);
		loginTv = rootView.findViewById(R.id.register_loginTv);
		backView = rootView.findViewById(R.id.register_back);
		verifyLayout = (RelativeLayout) rootView.findViewById(R.id.register_verify_layout);
		xuebajunImage = (ImageView) rootView.findViewById(R.id.register_xuebajun_first);
		// Both this welcome text and the untappable tip set below match what showInputPage shows
		// while firstSend is true.
		tipView.setText(Html.fromHtml("欢迎新同学（*^_^*）<br>注册学霸君立即提问！"));
		showKeyboard(usernameEt);
		arrow2View.setOnClickListener(this);
		tipView.setOnClickListener(this);
		verifyTv1.setOnClickListener(this);
		verifyTv2.setOnClickListener(this);
		verifyTv3.setOnClickListener(this);
		verifyTv4.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		backView.setOnClickListener(this);
		// The fragment itself watches the phone field, so onTextChanged drives the arrow
		// animation.
		usernameEt.addTextChangedListener(this);
		tipView.setClickable(false);
		return rootView;
	}

	/**
	 * Showing the fragment again refocuses the phone field and raises the keyboard; hiding it does
	 * nothing here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			usernameEt.requestFocus();
			showKeyboard(usernameEt);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// onPause hides the keyboard that onResume raises again.
		hideKeyboard(usernameEt);
	}

	@Override
	public void onResume() {

		super.onResume();
		showKeyboard(usernameEt);
	}

	/**
	 * At exactly 11 characters the layout gets the finished background, and the arrow becomes
	 * visible and fades in over 400 ms. At the same time the field slides left by half the arrow's
	 * width: an 80 px arrow shifts it -40 px. Any other length reverses this, but only if the
	 * arrow is currently visible, so shorter edits do not replay the hide animation.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (s.length() == 11) {
			setBackgroundCompat(inputLayout, getResources().getDrawable(R.drawable.input_finished));
			arrowView.setVisibility(View.VISIBLE);
			int width = arrowView.getWidth() / 2;

			// 输入框左移
			ObjectAnimator usernameEtAnimator = ObjectAnimator.ofFloat(usernameEt, "translationX", 0, -width);
			usernameEtAnimator.setDuration(400).start();

			// 显示按钮
			ObjectAnimator arrowViewAnimator = ObjectAnimator.ofFloat(arrowView, "alpha", 0.0f, 1.0f);
			arrowViewAnimator.addListener(new ArrowShowAnimatorListener(this));
			arrowViewAnimator.setDuration(400).start();

		} else {
			if (arrowView.getVisibility() == View.VISIBLE) {
				setBackgroundCompat(inputLayout, getResources().getDrawable(R.drawable.register_btn_bg));
				arrowView.setVisibility(View.INVISIBLE);
				int width = arrowView.getWidth() / 2;

				// 将输入框左移动恢复，即右移动
				ObjectAnimator usernameEtAnimator = ObjectAnimator.ofFloat(usernameEt, "translationX", -width, 0);
				usernameEtAnimator.setDuration(400).start();

				// 隐藏按钮
				ObjectAnimator arrowViewAnimator = ObjectAnimator.ofFloat(arrowView, "alpha", 1.0f, 0.0f);
				arrowViewAnimator.addListener(new ArrowHideAnimatorListener(this));
				arrowViewAnimator.setDuration(400).start();
			}
		}
	}

	/**
	 * The task gets the start time and runs at once, then every 1000 ms at a fixed rate. It runs
	 * on the Timer's own background thread, not the UI thread.
	 */
	public void startCountdown() {

		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		long now = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new CountdownTask(this, now), 0, 1000);
	}
}
