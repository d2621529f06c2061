/*
 * Binds a phone number to the user's account through a password check, a verification code request
 * and a final binding request. The verify button runs verifyPassword while counting is false and
 * sendVerifyCode while it is true; the submit button runs submitBinding. Each method reads the
 * fields, shows a toast and stops at the first failed check, and otherwise queues an ApiRequest
 * whose response type and callback differ per step. Fields such as counting, verifyButton and
 * progressDialog are not private, so classes in this package can reach them.
 */
package com.obbelix.bangbang.activity.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.CheckPassword;
import com.obbelix.bangbang.model.UserInfo;

import java.util.HashMap;
import java.util.Timer;

public class BindPhoneActivity extends BaseActivity3 implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText verifyEdit;
	private EditText passwordEdit;
	private Button submitButton;
	Button verifyButton;
	ProgressDialog progressDialog;
	/**
	 * Chooses what the verify button does: false runs the password check, true sends a code.
	 */
	boolean counting = false;
	/**
	 * 倒计时timer
	 */
	Timer countdownTimer;
	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity, which
	 * is the main thread.
	 */
	Handler handler = new Handler();

	private void setVerifyButtonEnabled(boolean enabled) {
		verifyButton.setEnabled(enabled);
	}

	/**
	 * 验证用户密码
	 */
	public void verifyPassword() {
		// The password is checked before the phone, so a bad password is reported even when the
		// phone is also invalid.
		String str = passwordEdit.getText().toString();
		if (!StringUtils.isValidPassword(str)) {
			ToastUtil.showToast(getApplicationContext(), R.string.error_password);
			return;
		}
		String phoneNum = phoneEdit.getText().toString();
		if (StringUtils.isEmpty(phoneNum)
				|| !StringUtils.isPhoneNumber(phoneNum)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.error_invalid_phone);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the encoded password is sent; the phone number is validated above but not included
		// in this request.
		params.put("pass", StringUtils.encodePassword(str));

		ApiRequest apiRequest = new ApiRequest(ApiUrls
				.getUrl("1000015"), params, CheckPassword.class,
				new CheckPasswordCallback(this));
		RequestManager.getInstance(getApplicationContext()).addRequest(
				apiRequest);
	}

	/**
	 * 发送验证码
	 */
	public void sendVerifyCode() {
		String phone = phoneEdit.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.error_invalid_phone);
			return;
		}
		if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.error_invalid_phone);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phone);
		// The token is derived from the same phone string that is sent as phoneNo.
		String token = ApiUrls.makeToken(phone);
		params.put("token", token);

		ApiRequest apiRequest = new ApiRequest(ApiUrls
				.getUrl("1000009"), params, BBObject.class,
				new VerifyCodeCallback(this));
		RequestManager.getInstance(getApplicationContext()).addRequest(
				apiRequest);
	}

	/**
	 * 1. 验证手机号 2. 验证码是否为空
	 */
	public void submitBinding() {

		String phoneNum = phoneEdit.getText().toString();
		if (StringUtils.isEmpty(phoneNum)
				|| !StringUtils.isPhoneNumber(phoneNum)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.error_invalid_phone);
			return;
		}

		String verifyNum = verifyEdit.getText().toString();

		// The phone must pass the same format check as in the other steps, but the code is only
		// checked for emptiness.
		if (StringUtils.isEmpty(verifyNum)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.error_verify_null);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("veriCode", verifyNum);
		params.put("phoneNo", phoneNum);

		ApiRequest apiRequest = new ApiRequest(ApiUrls
				.getUrl("1000016"), params, UserInfo.class,
				new BindPhoneCallback(this, phoneNum));
		RequestManager.getInstance(getApplicationContext()).addRequest(
				apiRequest);

	}

	/**
	 * 倒计时
	 */
	public void startCountdown() {
		// Cancelling the old timer first keeps at most one countdown ticking when this is called
		// again.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		countdownTimer = new Timer();
		// 发送时间
		final long sendTime = System.currentTimeMillis();
		// Delay 0 and period 1000 ms: the task runs at once and then once a second, and it is
		// given the start time rather than a tick count.
		countdownTimer.scheduleAtFixedRate(new CountdownTask(this, sendTime), 0, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_bindphone_verify_btn:
			if (counting) {
				sendVerifyCode();
			} else {
				verifyPassword();
			}

			break;
		case R.id.skin_bindphone_submit_btn:
			submitBinding();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);

		phoneEdit = (EditText) this.findViewById(R.id.skin_bindphone_phone_et);
		verifyEdit = (EditText) this
				.findViewById(R.id.skin_bindphone_verify_et);
		passwordEdit = (EditText) this
				.findViewById(R.id.skin_bindphone_password_et);
		submitButton = (Button) this
				.findViewById(R.id.skin_bindphone_submit_btn);
		verifyButton = (Button) this
				.findViewById(R.id.skin_bindphone_verify_btn);

		submitButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

	}

}
