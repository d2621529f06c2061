/*
 * Runs a three-step password reset screen: the user types a phone number, then a new password,
 * then a four-digit SMS code, and one request carrying all three resets the password. The phone,
 * password and code panels live in one activity and are swapped by visibility, with currentStep
 * recording which is shown so back navigation can walk the steps in reverse. Confirming the
 * password asks the server for a code only when the phone differs from lastPhone. A successful
 * request starts a 60-second timer thread that drives the tip text and the resend permission. Code
 * digits go into a hidden EditText whose watcher mirrors them into four boxes and submits once
 * four are present.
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
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Step being shown: 1 phone, 2 password, 3 code. Static, so shared by every instance of this
	 * class; onCreate sets it back to 1.
	 */
	private static int currentStep = 1;

	View tempBackground;
	private TextView codeDigit1;
	private TextView codeDigit2;
	private TextView codeDigit3;
	private TextView codeDigit4;
	private View verifyLayout;// 输入验证码布局
	private View setPasswordLayout;// 重置密码布局
	private EditText passwordEdit;// 重置密码框
	View inputLayout;// 输入手机号布局
	View arrowButton;//手机号布局要跳转到密码布局的箭头
	View arrowButton2;
	TextView tipText;//屏幕上方的小字
	Timer countdownTimer;// 点击发送验证码后需要等待60s才能重发
	/**
	 * Written by the timer thread each second and read on the UI thread to build the tip text;
	 * counts from 60 down to 0 or below.
	 */
	long countdownSeconds;// 显示还需倒计数的秒数

	boolean codeSent = false;// 验证码是否已经发送
	/**
	 * Cleared when a code request succeeds and set again by the timer thread once the 60 seconds
	 * run out; decides whether the tip offers a resend link.
	 */
	boolean canResendNow = true;// 是否能重新获取验证码
	/**
	 * Phone of the last successful code request, cleared after a successful reset. Confirming with
	 * the same phone skips asking for a new code, and leaving the phone step with a different
	 * number blanks the password field.
	 */
	String lastPhone = "";// 上次修改密码使用的手机号

	EditText phoneEdit = null;// 手机号输入框
	/**
	 * Holds the real code text; the four digit boxes only display it.
	 */
	EditText codeEdit = null;// 虚拟的验证码输入框
	private TextWatcher codeWatcher;
	Handler handler = new Handler();
	String codeText = null;

	private View confirmButton;// 确认按钮

	private ImageView videoImage;// 屏幕上方的图片
	private View backButton;// 返回按钮

	/**
	 * Walks one step backwards: from the phone step the screen closes, from the code step it
	 * returns to the password step, and from the password step to the phone step. Any other value
	 * does nothing.
	 */
	private void handleBack(int nStep) {
		switch (nStep) {
		case 1:
			finish();
			break;
		case 2:
			showPhoneStep();
			break;
		case 3:
			showPasswordStep();
			break;
		}
	}

	private void focusInput(View vFocus) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the soft keyboard even though the user did not tap the field, which
		// matters because the code field is hidden and never tapped.
		inputManager.showSoftInput(vFocus, InputMethodManager.SHOW_FORCED);
		vFocus.requestFocus();
	}

	/**
	 * View.setBackground exists only from API 16 (Jelly Bean); older releases get the deprecated
	 * setBackgroundDrawable, and the lint suppression covers the branch the version check already
	 * guards.
	 */
	@SuppressLint("NewApi")
	private void setBackgroundCompat(View target, Drawable d) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			target.setBackgroundDrawable(d);
		} else {
			target.setBackground(d);
		}
	}

	/**
	 * Given the text before the first changed position, empties the box at that position and
	 * restores its plain background; a prefix of length 4 or more clears nothing. Example:
	 * deleting the third digit of 123 gives start 2, prefix 12, so box 3 is cleared.
	 */
	private void resetDigitBoxes(CharSequence str) {
		// 重置当前验证码框状态
		switch (str.length()) {
		case 0:
			codeDigit1.setText(null);
			setBackgroundCompat(codeDigit1, getResources().getDrawable(R.drawable.register_btn_bg));

			break;
		case 1:
			codeDigit2.setText(null);
			setBackgroundCompat(codeDigit2, getResources().getDrawable(R.drawable.register_btn_bg));
			break;
		case 2:
			codeDigit3.setText(null);
			setBackgroundCompat(codeDigit3, getResources().getDrawable(R.drawable.register_btn_bg));
			break;
		case 3:
			codeDigit4.setText(null);
			setBackgroundCompat(codeDigit4, getResources().getDrawable(R.drawable.register_btn_bg));
			break;
		}
	}

	/**
	 * The tip is a tappable resend link only when canResendNow is true; otherwise it shows the
	 * seconds left from the running countdown.
	 */
	final void showVerifyStep() {
		// 屏幕上方显示验证码输入的界面，并启动相应动画
		codeSent = true;
		videoImage.setImageResource(R.drawable.video2);
		videoImage.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		verifyLayout.setVisibility(View.VISIBLE);

		inputLayout.setVisibility(View.GONE);
		setPasswordLayout.setVisibility(View.GONE);
		if (canResendNow) {
			tipText.setText(Html.fromHtml("嘤嘤嘤，没有收到验证码咩？<br>赶紧<font color=\"#006699\">点击这里</font>重新发送！"));
			tipText.setClickable(true);
		} else {
			tipText.setText(Html.fromHtml("验证码短信马上就来<br>" + countdownSeconds
					+ "秒后可重新发送"));
			tipText.setClickable(false);
		}

		// Clearing the code happens before the old watcher is removed, so a watcher left from an
		// earlier visit sees the empty text and blanks all four boxes.
		codeText = null;
		codeEdit.setText(codeText);

		// 显示验证码输入框动画
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.verify_btn1_toleft);
		// Each box slides in from six of its own widths to the right; boxes 2 to 4 start 100, 200
		// and 300 ms late, so they arrive one after another and the last ends at 700 ms.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		codeDigit1.startAnimation(animation);

		animation1 = AnimationUtils.loadAnimation(this, R.anim.verify_btn1_toleft);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation2.setDuration(400);
		animation2.setInterpolator(new AccelerateDecelerateInterpolator());
		animation2.setStartOffset(100);
		codeDigit2.startAnimation(animation2);

		animation1 = AnimationUtils.loadAnimation(this, R.anim.verify_btn1_toleft);
		Animation animation3 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				6.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF,
				0f);
		animation3.setDuration(400);
		animation3.setStartOffset(200);
		animation3.setInterpolator(new AccelerateDecelerateInterpolator());
		codeDigit3.startAnimation(animation3);

		animation1 = AnimationUtils.loadAnimation(this, R.anim.verify_btn1_toleft);
		Animation animation4 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				6.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF,
				0f);
		animation4.setDuration(400);
		animation4.setStartOffset(300);
		animation4.setInterpolator(new AccelerateDecelerateInterpolator());
		// Only the last box, which finishes last, raises the keyboard, so focus moves after all
		// four have landed.
		animation4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 验证码框动画结束后弹出键盘
				focusInput(codeEdit);
			}
		});

		codeDigit4.startAnimation(animation4);

		// 重置虚拟验证码输入框，并监听变化
		if (codeWatcher != null) {
			// Dropping the previous watcher keeps repeated visits to this step from stacking
			// watchers that would each call submitReset.
			codeEdit.removeTextChangedListener(codeWatcher);
		}
		codeWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clears the box at the first changed position, then fills the box for the new
				// last character. Typing 3 after 12: start 2 clears box 3, then the text 123 puts
				// 3 into box 3. Deleting back to 12 clears box 3 and rewrites box 2 with 2.
				resetDigitBoxes(s.subSequence(0, start));
				updateDigitBoxes(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 四位验证码输入完成后提交
				if (s.length() == 4) {
					// Any later edit that again leaves exactly four characters submits again.
					submitReset();
				}
			}
		};
		codeEdit.addTextChangedListener(codeWatcher);
		// Set after the watcher is in place, so back from here returns to the password step.
		currentStep = 3;
	}

	/**
	 * Only the box matching the new length is filled, with the last character; length 0 blanks
	 * every box and lengths above 4 change nothing.
	 */
	private final void updateDigitBoxes(CharSequence str) {
		// 更新验证码输入框内容
		switch (str.length()) {
		case 0:
			codeDigit1.setText(null);
			codeDigit2.setText(null);
			codeDigit3.setText(null);
			codeDigit4.setText(null);
			setBackgroundCompat(codeDigit1, getResources().getDrawable(R.drawable.register_btn_bg));
			setBackgroundCompat(codeDigit2, getResources().getDrawable(R.drawable.register_btn_bg));
			setBackgroundCompat(codeDigit3, getResources().getDrawable(R.drawable.register_btn_bg));
			setBackgroundCompat(codeDigit4, getResources().getDrawable(R.drawable.register_btn_bg));
			break;
		case 1:
			codeDigit1.setText(str.subSequence(str.length() - 1, str.length()));
			setBackgroundCompat(codeDigit1,
					getResources().getDrawable(R.drawable.input_finished));
			break;
		case 2:
			codeDigit2.setText(str.subSequence(str.length() - 1, str.length()));
			setBackgroundCompat(codeDigit2,
					getResources().getDrawable(R.drawable.input_finished));
			break;
		case 3:
			codeDigit3.setText(str.subSequence(str.length() - 1, str.length()));
			setBackgroundCompat(codeDigit3,
					getResources().getDrawable(R.drawable.input_finished));
			break;
		case 4:
			codeDigit4.setText(str.subSequence(str.length() - 1, str.length()));
			setBackgroundCompat(codeDigit4,
					getResources().getDrawable(R.drawable.input_finished));
			break;
		}
	}

	/**
	 * Shows a toast naming the problem, empty or not a phone number, and returns true only when
	 * neither applies.
	 */
	private boolean checkPhone(String phone) {
		boolean flag = false;
		if (StringUtils.isEmpty(phone)) {

			ToastUtil.show(this, R.string.error_invalid_phone_null);
		} else if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtil.show(this, R.string.error_invalid_phone);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Reads all three inputs at once, so the phone and password still held in the hidden panels go
	 * along with the code. The password passes through StringUtils.encodePassword before sending.
	 * On success the stored phone is cleared and the screen closes; a null or failed response only
	 * shows a toast and leaves the user on the code step.
	 */
	final void submitReset() {
		// 提交验证码和密码给服务器，并处理返回
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String passWord = passwordEdit.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("veriCode", code);
		params.put("phoneNo", phone);
		params.put("pass", StringUtils.encodePassword(passWord));
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000007"), params,
				BBObject.class, new Listener<BBObject>() {
					@Override
					public void onResponse(BBObject bbObject) {
						if (bbObject != null && bbObject.isSuccess()) {
							ToastUtil.show(getApplicationContext(),
									R.string.reset_success);
							lastPhone = "";
							finish();
						} else {
							ToastUtil.show(getApplicationContext(),
									R.string.error_reset_fail);
						}
					}
				});
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Same pattern as checkPhone: a toast for an empty or rule-breaking password, true otherwise.
	 */
	private boolean checkPassword(String passWord) {
		boolean flag = false;
		if (StringUtils.isPasswordEmpty(passWord)) {
			ToastUtil.show(getApplicationContext(), R.string.error_password_null);
		} else if (!StringUtils.isValidPassword(passWord)) {
			ToastUtil.show(getApplicationContext(),
					R.string.error_register_password);
		} else {
			flag = true;
		}
		return flag;
	}

	private void showPhoneStep() {
		videoImage.setImageResource(R.drawable.video1);
		videoImage.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		setPasswordLayout.setVisibility(View.GONE);
		inputLayout.setVisibility(View.VISIBLE);
		verifyLayout.setVisibility(View.GONE);
		// The tip is never a resend link on this step, whatever the countdown state.
		tipText.setClickable(false);
		if (canResendNow) {
			tipText.setText(Html.fromHtml("据说忘记密码的学生运气不会太差<br>输入手机号，重新设置密码哟"));
		} else {
			tipText.setText(Html.fromHtml(countdownSeconds
					+ "秒后才能重新填写手机号"));
		}
		focusInput(phoneEdit);
		// Leaving the code step clears codeSent, so the timer thread switches to the phone-step
		// wording.
		codeSent = false;
		currentStep = 1;
	}

	/**
	 * Hides the image and tip and shows only the password panel.
	 */
	private void showPasswordStep() {
		videoImage.setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		inputLayout.setVisibility(View.GONE);
		setPasswordLayout.setVisibility(View.VISIBLE);
		focusInput(passwordEdit);
		currentStep = 2;
	}

	public void startCountdown() {
		// 开启计时器，并且通知UI更新剩余秒数
		if (countdownTimer != null) {
			// Cancelling any earlier timer keeps two threads from writing countdownSeconds at once
			// when a code is requested again.
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		final long time = System.currentTimeMillis();
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Seconds left come from wall-clock time since start, not a tick count, so late
				// ticks cannot make the count drift. Example: at 12.4 s elapsed, 12400 / 1000 =
				// 12, giving 48; the first tick, run with no delay, gives 60.
				countdownSeconds = 60 - (long) ((System.currentTimeMillis() - time) / 1000L);
				// At zero the timer stops itself and resending is allowed again. The tip is
				// updated for this final tick.
				if (countdownSeconds <= 0) {
					countdownTimer.cancel();
					countdownTimer = null;
					canResendNow = true;
					// The closing tip depends on codeSent: on the code step it becomes the
					// tappable resend link again.
					runOnUiThread(new Runnable() {
						public void run() {
							if (codeSent) {
								tipText.setText(Html.fromHtml("嘤嘤嘤，没有收到验证码咩？<br>赶紧<font color=\"#006699\">点击这里</font>重新发送！"));
								tipText.setClickable(true);
							} else {
								tipText.setText(Html.fromHtml("据说忘记密码的学生运气不会太差<br>输入手机号，重新设置密码哟"));
							}
						}
					});
				} else {
					// 计时器是在UI线程以外运行着，要更新UI就要放在runOnUiThread的Runnable里
					runOnUiThread(new Runnable() {
						public void run() {
							if (codeSent) {
								tipText.setText(Html
										.fromHtml("验证码短信马上就来<br>"
												+ countdownSeconds
												+ "秒后可重新发送"));
							} else {
								tipText.setText(Html
										.fromHtml(countdownSeconds
												+ "秒后才能重新填写手机号"));
							}
						}
					});
				}
			}
		}, 0, 1000);
	}

	/**
	 * Sends the phone and a token from ApiUrls.getToken to the code endpoint. On success it
	 * records the phone, blocks resending, starts the timer and opens the code step, in that order
	 * so the tip shows the countdown wording instead of the link. On failure it reopens the code
	 * step only for a resend; a first request from the password step leaves the user there.
	 */
	public void requestVerifyCode(final String phone, final boolean isResending) {
		// 请求服务器，发送验证码
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phone);
		params.put("token", ApiUrls.getToken(phone));
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000008"), params,
				BBObject.class, new Listener<BBObject>() {
					@Override
					public void onResponse(BBObject bbObject) {
						if (bbObject != null && bbObject.isSuccess()) {
							ToastUtil.show(getApplicationContext(),
									R.string.getvcode_success);
							lastPhone = phone;//存下手机号。验证是否相同可以减少服务器请求
							canResendNow = false;
							startCountdown();
							showVerifyStep();
						} else {
							ToastUtil.show(getApplicationContext(),
									R.string.error_getvcode_fail);
							if (isResending) {
								showVerifyStep();
							}
						}
					}
				});
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same step-by-step path as the on-screen back button.
		handleBack(currentStep);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.resetpwd_back:
			handleBack(currentStep);
			break;
		// The tip is only clickable as a resend link, so this re-checks the phone and requests a
		// code again with isResending true.
		case R.id.resetpwd_tip:// 重新获取验证码
			String phone2 = phoneEdit.getText().toString();
			if (checkPhone(phone2)) {
				requestVerifyCode(phone2, true);
			}
			break;
		// Reached through the arrow shown for a valid phone; the number is checked again before
		// moving on.
		case R.id.resetpwd_arrow2:
			String phone = phoneEdit.getText().toString();
			if (!checkPhone(phone))
				return;
			if (!lastPhone.equals(phone)) {// 如果不同的话，清除密码重新输入
				passwordEdit.setText(null);
			}
			showPasswordStep();
			break;
		case R.id.resetpwd_verify_tv1: // 点击验证码框时弹出键盘
			focusInput(codeEdit);
			break;
		case R.id.resetpwd_verify_tv2:
			focusInput(codeEdit);
			break;
		case R.id.resetpwd_verify_tv3:
			focusInput(codeEdit);
			break;
		case R.id.resetpwd_verify_tv4:
			focusInput(codeEdit);
			break;
		// Both inputs must pass before any request; a phone already used for a successful code
		// request goes straight to code entry without asking the server again.
		case R.id.resetpwd_confirm_btn:
			String phone1 = phoneEdit.getText().toString();
			String pwd = passwordEdit.getText().toString();
			if (!checkPhone(phone1) || !checkPassword(pwd))
				return;
			if (!lastPhone.equals(phone1)) {
				requestVerifyCode(phone1, false);
			} else {
				showVerifyStep();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		// Reset here because the static step may still hold a value from an earlier instance.
		currentStep = 1;
		tempBackground = findViewById(R.id.resetpwd_temp_bg);
		phoneEdit = (EditText) findViewById(R.id.resetpwd_username_et);
		codeEdit = (EditText) findViewById(R.id.resetpwd_tempEt); // 隐藏的验证码输入框
		passwordEdit = (EditText) findViewById(R.id.resetpwd_passwd_et);
		tipText = (TextView) findViewById(R.id.resetpwd_tip);// 屏幕上方的提示文字
		codeDigit1 = (TextView) findViewById(R.id.resetpwd_verify_tv1);
		codeDigit2 = (TextView) findViewById(R.id.resetpwd_verify_tv2);
		codeDigit3 = (TextView) findViewById(R.id.resetpwd_verify_tv3);
		codeDigit4 = (TextView) findViewById(R.id.resetpwd_verify_tv4);
		inputLayout = findViewById(R.id.resetpwd_input_layout);
		verifyLayout = (RelativeLayout) findViewById(R.id.resetpwd_verify_layout);
		setPasswordLayout = findViewById(R.id.resetpwd_setpwd_layout);
		arrowButton = findViewById(R.id.resetpwd_arrow);
		arrowButton2 = findViewById(R.id.resetpwd_arrow2);
		confirmButton = findViewById(R.id.resetpwd_confirm_btn);
		backButton = findViewById(R.id.resetpwd_back);
		videoImage = (ImageView) findViewById(R.id.resetpwd_xuebajun_first);

		tipText.setText(Html.fromHtml("据说忘记密码的学生运气不会太差<br>输入手机号，重新设置密码哟"));
		focusInput(phoneEdit);
		arrowButton.setOnClickListener(this);
		arrowButton2.setOnClickListener(this);
		tipText.setOnClickListener(this);
		codeDigit1.setOnClickListener(this);
		codeDigit2.setOnClickListener(this);
		codeDigit3.setOnClickListener(this);
		codeDigit4.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The tip starts as plain text; it becomes a link only on the code step.
		tipText.setClickable(false);
		// Swaps the two arrows on every edit: the advancing arrow appears only while the text
		// passes StringUtils.isPhoneNumber.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 手机号有效时显示可跳转到密码布局的箭头
				if (StringUtils.isPhoneNumber(s.toString())) {
					arrowButton.setVisibility(View.GONE);
					arrowButton2.setVisibility(View.VISIBLE);
				} else {
					arrowButton.setVisibility(View.VISIBLE);
					arrowButton2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any messages or callbacks still queued on handler so none run after the activity
		// is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
