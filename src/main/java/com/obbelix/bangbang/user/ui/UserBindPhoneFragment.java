/*
 * Screen for binding a phone number to the account, holding three forms in one layout whose use
 * depends on the "bind_route" argument read in onActivityCreated. Route 1 hides the first form,
 * shows the current number masked, lets the user request and check a code for that number, and
 * takes submit input from the new-number form. Any other route shows the phone, verify and
 * password form and hides the pay form. Text watchers re-evaluate which buttons are enabled on
 * every keystroke, and onClick turns each button into a request built from the fields and queued
 * on RequestManager, with replies handled by separate listener classes. Two countdowns run side by
 * side: startCountdown drives the route's verify button through the counting flag, while the
 * shared CountdownController drives the pay verify button through onTick and onFinish.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.UserInfo;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.user.controller.CountdownController;
import com.obbelix.bangbang.user.model.CheckPassword;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UserBindPhoneFragment extends BaseTitleBarFragment implements
		View.OnClickListener, CountdownController.CountdownListener {

	/**
	 * Button label shown while a countdown runs; %d receives the remaining whole seconds, e.g. 74
	 * when 74,500 ms are left.
	 */
	private static final String VERIFY_INFO_PATTERN = "获取中(%d)";
	/**
	 * Label restored on a verify button when its countdown ends.
	 */
	private static final String VERIFY_INFO = "获得验证码";
	/**
	 * Line color for the borders of a focused field; listLineColor is the resting color. Both are
	 * read in onCreateView before any focus listener can fire.
	 */
	int linkColor;

	private LinearLayout notPayLayout;
	View notPayTopSpan;
	View notPayBottomSpan;
	View notPayBottom01Span;
	View notPayBottom02Span;
	EditText phoneInput;
	EditText verifyInput;
	EditText passwordInput;
	private Button submitButton;
	Button verifyButton;

	LinearLayout payLayout;
	View payTopSpan;
	View payBottomSpan;
	private EditText payVerifyInput;
	private Button payVerifyButton;

	LinearLayout newPayLayout;
	View newTopModifySpan;
	View newBottomModifySpan;
	View newBottomModify02Span;
	EditText newPhoneInput;
	EditText newVerifyInput;
	private Button newSubmitButton;
	Button newVerifyButton;

	Button paySelfVerifyButton;

	private TextView verifyTipText;
	private TextView notGetVerifyText;
	/**
	 * Number already bound to the current user, set only on route 1 by updateViewsForRoute; it is
	 * the target of the pay form's code request and check.
	 */
	private String phoneNo;
	boolean bindingInProgress = false;
	/**
	 * True while the countdown of startCountdown is showing. The text watchers leave the verify
	 * buttons alone while it is set, so typing cannot re-enable a button mid-countdown.
	 */
	boolean counting;

	/**
	 * Kept so that starting a new countdown cancels the running one instead of leaving two timers
	 * writing the same button.
	 */
	Timer countdownTimer;

	/**
	 * Chooses the first form's verify action: when true the code is requested straight away, when
	 * false the password is checked first.
	 */
	boolean verifyMode = false;

	int listLineColor;

	/**
	 * Set only on route 1; while non-null this fragment is registered as the controller's
	 * listener.
	 */
	CountdownController countdownController = null;

	ProgressDialog loadingDialog;

	/**
	 * Form selector from the "bind_route" argument: 1 picks the pay and new-number views, any
	 * other value the phone, verify and password form.
	 */
	int route;
	/**
	 * Created along with the fragment, so posted runnables run on the looper of the thread that
	 * constructed it; startCountdown uses it to move Timer ticks off the Timer's own thread.
	 */
	Handler handler = new Handler();

	@Override
	public void backListener(View view) {
		// Dismisses the soft keyboard before leaving; the field is used only for its window token.
		hideKeyboard(phoneInput);
		super.backListener(view);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_bind_phone, null);
		initTitleBar();
		// The colors must be loaded before the init methods run, because their focus listeners
		// paint with them.
		Resources r = getResources();
		listLineColor = r.getColor(R.color.listview_line_1);
		linkColor = r.getColor(R.color.te_text_link_light);
		initNotPayViews(rootView);
		initPayViews(rootView);
		initNewPayViews(rootView);

		return rootView;
	}

	/**
	 * Both new-form buttons start disabled and change state only through updateNewPhoneButtons,
	 * which both text watchers call with the current contents of both fields.
	 */
	private void initNewPayViews(View rootView) {
		newTopModifySpan = rootView.findViewById(R.id.user_span_top_modify);
		newBottomModifySpan = rootView
				.findViewById(R.id.user_span_bottom_modify);
		newBottomModify02Span = rootView
				.findViewById(R.id.user_span_bottom_modify_02);
		newPhoneInput = (EditText) rootView
				.findViewById(R.id.user_bindphone_new_phone_et);
		newVerifyInput = (EditText) rootView
				.findViewById(R.id.user_bindphone_new_verify_et);
		newSubmitButton = (Button) rootView
				.findViewById(R.id.user_bindphone_new_submit_btn);
		newVerifyButton = (Button) rootView
				.findViewById(R.id.user_bindphone_new_verify_btn);
		newPayLayout = (LinearLayout) rootView
				.findViewById(R.id.user_new_pay_ll);
		newSubmitButton.setOnClickListener(this);
		newVerifyButton.setOnClickListener(this);
		newVerifyButton.setEnabled(false);
		newSubmitButton.setEnabled(false);

		// Focus on the phone field paints the top line and the extra bottom line in the link
		// color. The code field's listener below hides that extra line and colors the second
		// bottom line instead.
		newPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newTopModifySpan
							.setBackgroundColor(linkColor);
					newBottomModifySpan.setVisibility(View.VISIBLE);
					newBottomModifySpan.setBackgroundColor(linkColor);
					newBottomModify02Span
							.setBackgroundColor(listLineColor);
				} else {
					newTopModifySpan
							.setBackgroundColor(listLineColor);
					newBottomModifySpan.setVisibility(View.GONE);
					newBottomModify02Span.setBackgroundColor(listLineColor);
				}
			}
		});
		newPhoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads both fields rather than s, because the button state depends on the pair.
				updateNewPhoneButtons(newPhoneInput.getText().toString(),
						newVerifyInput.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		newVerifyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newTopModifySpan
							.setBackgroundColor(linkColor);
					newBottomModifySpan.setVisibility(View.GONE);
					newBottomModify02Span
							.setBackgroundColor(linkColor);
				} else {
					newTopModifySpan
							.setBackgroundColor(listLineColor);
					newBottomModifySpan.setVisibility(View.GONE);
					newBottomModify02Span
							.setBackgroundColor(listLineColor);
				}
			}
		});

		newVerifyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateNewPhoneButtons(newPhoneInput.getText().toString(),
						newVerifyInput.getText().toString());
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

	/**
	 * Dispatches by view id; both submit buttons share submitBind, which picks its fields by
	 * route.
	 */
	@Override
	public void onClick(View v) {
		String temp = null;
		switch (v.getId()) {
		case R.id.user_bindphone_submit_btn:
			submitBind();
			break;
		case R.id.user_bindphone_verify_btn:
			temp = phoneInput.getText().toString();
			if (verifyMode) {
				sendVerifyCode(temp, "user_10003");
			} else {
				this.checkPasswordThenSend();
			}
			break;
		case R.id.user_bindphone_pay_verify_btn:
			// The pay form's code goes to the bound number, not to anything typed.
			sendVerifyCode(phoneNo, "user_10002");
			break;
		case R.id.user_bindphone_pay_verify_self_btn:
			// Checks the typed code against the bound number. The button is enabled only while the
			// code has exactly four characters.
			checkPayVerifyCode(phoneNo,payVerifyInput.getText().toString());
			break;
		case R.id.user_bindphone_new_verify_btn:
			temp = newPhoneInput.getText().toString();
			sendVerifyCode(temp, "user_10003");
			break;
		case R.id.user_bindphone_new_submit_btn:
			submitBind();
			break;
		case R.id.user_pay_not_get_verify_tv:
			Bundle args = new Bundle();
			// Opens the help page for a code that did not arrive, with empty arguments and a slide
			// animation.
			openPage(UserUnReceiveVerifyCodeFragment.class.getSimpleName(), args,
					CoreAnim.slide, true);
			break;
		}
	}

	/**
	 * Posts the bound number and the typed code to the "user_10013" endpoint; the reply is parsed
	 * as UserInfo and handed to CheckPayVerifyCodeListener.
	 */
	private void checkPayVerifyCode(String phoneNo,String verifyCode){

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("veriCode", verifyCode);
		map.put("phoneNo", phoneNo);
		ApiRequest r = new ApiRequest(UrlConfig.getUrl("user_10013"), map, UserInfo.class,
				new CheckPayVerifyCodeListener(this));
		RequestManager.getInstance(getBaseActivity()).add(r);
	}

	/**
	 * Route 1 keeps characters 0 to 2 and 7 onward of the bound number, so 12345678901 is shown as
	 * 123****8901. The number needs at least 7 characters for substring(7, ...).
	 */
	private void updateViewsForRoute(int route) {
		if (route == 1) {
			notPayLayout.setVisibility(View.GONE);
			phoneNo = UserInfo2.getCurrentUser().getPhoneNo();
			String phone = phoneNo.substring(0, 3);
			String lastPhone = phoneNo.substring(7, phoneNo.length());
			String prefix = phone + "****" + lastPhone;
			String text = getString(R.string.bind_phone_tip);
			text = text.replace("${PHONE}", prefix);
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			int color = getResources().getColor(R.color.te_text_link_light);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
			// The range 19 to 30 is fixed, so it only matches the masked number while the tip text
			// and the mask length stay as they are; editing the string resource moves the target.
			builder.setSpan(colorSpan, 19, 30,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			verifyTipText.setText(builder);
		} else {
			// Other routes show only the first form; the pay layout and its code-not-received link
			// are hidden.
			notPayLayout.setVisibility(View.VISIBLE);
			payLayout.setVisibility(View.GONE);
			notGetVerifyText.setVisibility(View.GONE);
		}
	}

	/**
	 * The check button starts disabled, and the watcher enables it only for a code of exactly four
	 * characters, so "123" or "12345" keep it off.
	 */
	private void initPayViews(View rootView) {
		payTopSpan = rootView.findViewById(R.id.user_span_top);
		payBottomSpan = rootView.findViewById(R.id.user_span_bottom);
		payLayout = (LinearLayout) rootView.findViewById(R.id.user_pay_ll);
		verifyTipText = (TextView) rootView.findViewById(R.id.user_verify_tip_tv);
		notGetVerifyText = (TextView) rootView
				.findViewById(R.id.user_pay_not_get_verify_tv);
		paySelfVerifyButton=(Button) rootView.findViewById(R.id.user_bindphone_pay_verify_self_btn);
		payVerifyInput = (EditText) rootView
				.findViewById(R.id.user_bindphone_pay_verify_et);
		payVerifyButton = (Button) rootView
				.findViewById(R.id.user_bindphone_pay_verify_btn);

		notGetVerifyText.setOnClickListener(this);
		paySelfVerifyButton.setOnClickListener(this);
		payVerifyButton.setOnClickListener(this);
		paySelfVerifyButton.setEnabled(false);
		payVerifyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String verifyCode = s.toString();
				if (!TextUtils.isEmpty(verifyCode)) {
					boolean valid = verifyCode.length() == 4;
					paySelfVerifyButton.setEnabled(valid);
				} else {
					paySelfVerifyButton.setEnabled(false);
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
		payVerifyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					payTopSpan.setBackgroundColor(linkColor);
					payBottomSpan.setBackgroundColor(linkColor);
				} else {
					payTopSpan.setBackgroundColor(listLineColor);
					payBottomSpan.setBackgroundColor(listLineColor);
				}
			}
		});
	}

	/**
	 * The submit and verify buttons start disabled and are enabled only through
	 * updateNotPayButtons.
	 */
	private void initNotPayViews(View rootView) {
		notPayLayout = (LinearLayout) rootView
				.findViewById(R.id.user_not_pay_ll);
		notPayTopSpan = rootView.findViewById(R.id.user_span_notpay_top);
		notPayBottomSpan = rootView.findViewById(R.id.user_span_notpay_bottom);
		notPayBottom01Span = rootView
				.findViewById(R.id.user_span_notpay_bottom_01);
		notPayBottom02Span = rootView
				.findViewById(R.id.user_span_notpay_bottom_02);

		phoneInput = (EditText) rootView.findViewById(R.id.user_bindphone_phone_et);
		verifyInput = (EditText) rootView
				.findViewById(R.id.user_bindphone_verify_et);
		passwordInput = (EditText) rootView
				.findViewById(R.id.user_bindphone_password_et);
		submitButton = (Button) rootView.findViewById(R.id.user_bindphone_submit_btn);
		verifyButton = (Button) rootView
				.findViewById(R.id.user_bindphone_verify_btn);

		submitButton.setEnabled(false);
		verifyButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

		// One watcher serves all three fields and re-reads all of them, because both buttons
		// depend on the full set.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = phoneInput.getText().toString();
				String verify = verifyInput.getText().toString();
				String pwd = passwordInput.getText().toString();
				updateNotPayButtons(phone, pwd, verify);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		phoneInput.addTextChangedListener(watcher);
		verifyInput.addTextChangedListener(watcher);
		passwordInput.addTextChangedListener(watcher);

		// The three focus listeners share four lines: each focused field colors the lines that
		// frame it, and losing focus returns every line to the resting color.
		phoneInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							notPayTopSpan.setBackgroundColor(linkColor);
							notPayBottomSpan.setVisibility(View.VISIBLE);
							notPayBottomSpan.setBackgroundColor(linkColor);
							notPayBottom02Span
									.setBackgroundColor(listLineColor);
							notPayBottom01Span
									.setBackgroundColor(listLineColor);
						} else {
							notPayTopSpan.setBackgroundColor(listLineColor);
							notPayBottomSpan.setVisibility(View.INVISIBLE);
							notPayBottomSpan.setBackgroundColor(listLineColor);
							notPayBottom02Span
									.setBackgroundColor(listLineColor);
							notPayBottom01Span
									.setBackgroundColor(listLineColor);
						}
					}
				});

		verifyInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							notPayTopSpan.setBackgroundColor(linkColor);
							notPayBottomSpan.setVisibility(View.VISIBLE);
							notPayBottomSpan.setBackgroundColor(linkColor);
							notPayBottom02Span
									.setBackgroundColor(listLineColor);
							notPayBottom01Span
									.setBackgroundColor(linkColor);
						} else {
							notPayTopSpan.setBackgroundColor(listLineColor);
							notPayBottomSpan.setVisibility(View.VISIBLE);
							notPayBottomSpan.setBackgroundColor(listLineColor);
							notPayBottom02Span
									.setBackgroundColor(listLineColor);
							notPayBottom01Span
									.setBackgroundColor(listLineColor);
						}
					}
				});

		passwordInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							notPayTopSpan.setBackgroundColor(linkColor);
							notPayBottomSpan.setVisibility(View.VISIBLE);
							notPayBottomSpan.setBackgroundColor(linkColor);
							notPayBottom02Span
									.setBackgroundColor(linkColor);
							notPayBottom01Span
									.setBackgroundColor(listLineColor);
							// Overrides the VISIBLE set above, so the extra bottom line ends up
							// hidden while the password field has focus.
							notPayBottomSpan.setVisibility(View.GONE);
						} else {
							notPayTopSpan.setBackgroundColor(listLineColor);
							notPayBottomSpan.setVisibility(View.VISIBLE);
							notPayBottomSpan.setBackgroundColor(listLineColor);
							notPayBottom02Span
									.setBackgroundColor(listLineColor);
							notPayBottom01Span
									.setBackgroundColor(listLineColor);
						}
					}
				});
	}

	@Override
	protected String getPageCode() {
		return "bind_phone_pv";
	}

	/**
	 * Submit needs a phone of at least 11 characters, a password of at least 6 and a code of at
	 * least 4; e.g. phone 11, password 6 and code 3 leave it disabled. The verify button checks
	 * only the first two.
	 */
	private void updateNotPayButtons(String phoneNum, String pwd,
			String verifyCode) {
		// Bind button
		if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pwd)) {
			if (phoneNum.length() >= 11 && pwd.length() >= 6) {
				if (TextUtils.isEmpty(verifyCode)) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(verifyCode.length() >= 4);
				}
			} else {
				submitButton.setEnabled(false);
			}
		} else {
			submitButton.setEnabled(false);
		}

		// Verify Button
		if (!counting) {
			if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pwd)) {
				if (phoneNum.length() >= 11 && pwd.length() >= 6) {
					verifyButton.setEnabled(true);
				} else {
					verifyButton.setEnabled(false);
				}

			} else {
				verifyButton.setEnabled(false);
			}
		}
	}

	/**
	 * Stricter than the first form: the phone must be exactly 11 characters and the code exactly
	 * 4, so a 12-character phone disables both buttons.
	 */
	protected void updateNewPhoneButtons(String phoneNum, String verifyCode) {

		// Bind button
		if (!TextUtils.isEmpty(phoneNum)) {
			if (phoneNum.length() == 11) {
				newSubmitButton.setEnabled(verifyCode.length() == 4);
			} else {
				newSubmitButton.setEnabled(false);
			}
		} else {
			newSubmitButton.setEnabled(false);
		}

		// Verify Button
		if (!counting) {
			if (TextUtils.isEmpty(phoneNum)) {
				newVerifyButton.setEnabled(false);
			} else if (phoneNum.length() == 11) {
				newVerifyButton.setEnabled(true);
			} else {
				newVerifyButton.setEnabled(false);
			}
		}
	}

	/**
	 * Uses the view only for its window token; a null view skips the call.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) this.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Empty and malformed numbers get the same toast. A valid number is posted with a token that
	 * UrlConfig.getToken derives from it, to the endpoint keyed by url, and SendVerifyCodeListener
	 * handles the BBObject reply.
	 */
	private void sendVerifyCode(final String phoneNum, final String url) {
		if (StringUtils.isEmpty(phoneNum)) {
			ToastUtils.show(getBaseActivity(),
					getString(R.string.comm_error_invalid_phone));
		} else if (!StringUtils.isPhoneNumber(phoneNum)) {
			ToastUtils.show(getBaseActivity(),
					getString(R.string.comm_error_invalid_phone));
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phoneNo", phoneNum);
			map.put("token",
					UrlConfig.getToken(phoneNum));
			ApiRequest r = new ApiRequest(UrlConfig.getUrl(url), map,
					BBObject.class, new SendVerifyCodeListener(this));
			RequestManager.getInstance(getBaseActivity()).add(r);
		}
	}

	/**
	 * Re-evaluates the active route's buttons from the current field contents, using the same
	 * rules as the text watchers.
	 */
	private void refreshButtons(boolean isSuccess) {
		if (route == 1) {
			String phone = newPhoneInput.getText().toString();
			String verify = newVerifyInput.getText().toString();
			updateNewPhoneButtons(phone, verify);
		} else {
			String phone = phoneInput.getText().toString();
			String pwd = passwordInput.getText().toString();
			String verify = verifyInput.getText().toString();
			updateNotPayButtons(phone, pwd, verify);
		}
	}

	/**
	 * Validates the password and then the phone locally, each failure ending in a toast. Only when
	 * both pass is the encoded password posted to "user_10009". The phone is checked but not sent,
	 * and CheckPasswordListener receives the CheckPassword reply.
	 */
	private void checkPasswordThenSend() {
		String pwd = passwordInput.getText().toString();
		String phoneNum = null;
		if (!StringUtils.isValidPassword(pwd)) {
			ToastUtils.show(getBaseActivity(), getString(R.string.comm_error_password));
		} else {
			phoneNum = phoneInput.getText().toString();
			if (StringUtils.isEmpty(phoneNum)) {
				ToastUtils.show(getBaseActivity(),
						getString(R.string.comm_error_invalid_phone));
			} else if (!StringUtils.isPhoneNumber(phoneNum)) {
				ToastUtils.show(getBaseActivity(),
						getString(R.string.comm_error_invalid_phone));
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pass", StringUtils.encodePassword(pwd));
				ApiRequest request = new ApiRequest(UrlConfig.getUrl("user_10009"),
						params, CheckPassword.class,
						new CheckPasswordListener(this));
				RequestManager.getInstance(getBaseActivity()).add(request);			}
		}
	}

	/**
	 * Route 1 reads the new-number fields and any other route the first form's fields. The phone
	 * is validated first, then the code may not be empty.
	 */
	private void submitBind() {
		String phone = null;
		if (route == 1) {
			phone = newPhoneInput.getText().toString();
		}else{
			phone = phoneInput.getText().toString();	
		}

		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(getBaseActivity(),
					getString(R.string.comm_error_invalid_phone));
		} else if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtils.show(getBaseActivity(),
					getString(R.string.comm_error_invalid_phone));
		} else {
			// phoneInput serves only for its window token, which fits either route because both
			// forms sit in the same inflated layout.
			hideKeyboard(phoneInput);
			String verify = null;
			if (route==1) {
				verify=newVerifyInput.getText().toString();
			}else{
				verify = verifyInput.getText().toString();
			}
			if (StringUtils.isEmpty(verify)) {
				ToastUtils.show(getBaseActivity(),
						getString(R.string.login_error_verify_null));
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("veriCode", verify);
				params.put("phoneNo", phone);
				ApiRequest r = new ApiRequest(
						UrlConfig.getUrl("user_10010"),
						params, UserInfo.class,
						new BindPhoneSubmitListener(this, phone));
				RequestManager.getInstance(getBaseActivity()).add(r);
			}
		}
	}

	/**
	 * Runs a 120-second countdown on a Timer that fires every second from time zero. It measures
	 * elapsed wall time rather than counting ticks, so a late tick still shows the right value.
	 * E.g. 45,500 ms elapsed leaves 74,500 ms and shows 74. The first tick with negative time
	 * cancels the timer, restores the label, re-enables the route's verify button and clears
	 * counting.
	 */
	public void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		final long beginTime = System.currentTimeMillis();
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long passedTime = System.currentTimeMillis() - beginTime;
				final long leftTime = 120000 - passedTime;
				if (leftTime >= 0) {
					// Views are changed only inside runnables posted to handler, never directly on
					// the Timer thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (route == 1) {
								newVerifyButton
										.setText(String.format(VERIFY_INFO_PATTERN,
												leftTime / 1000));
								newVerifyButton.setEnabled(false);
							} else {
								verifyButton
										.setText(String.format(VERIFY_INFO_PATTERN,
												leftTime / 1000));
								verifyButton.setEnabled(false);
							}
							// Set on every tick, so from the first posted tick on the text
							// watchers stop changing the verify button.
							counting = true;
						}
					});
				} else {
					countdownTimer.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (route == 1) {
								newVerifyButton.setText(VERIFY_INFO);
								newVerifyButton.setEnabled(true);
							} else {
								verifyButton.setText(VERIFY_INFO);
								verifyButton.setEnabled(true);
							}
							counting = false;
						}
					});
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be present here; when "bind_route" is missing the route defaults to 0.
		route = getArguments().getInt("bind_route", 0);
		updateViewsForRoute(route);

		// A countdown for the pay button may already be running in the shared controller. Its
		// remaining time is shown at once, and registering this fragment routes later ticks to
		// onTick and onFinish.
		if (route==1) {
			countdownController = CountdownController.getInstance();
			if (countdownController != null) {
				countdownController.setListener(this);
				long remaining=countdownController.getRemainingTime();
				// Zero remaining means no countdown, so the button keeps its initial state.
				if (remaining!=0) {
					payVerifyButton.setText(String.format(VERIFY_INFO_PATTERN,
							remaining / 1000));
					payVerifyButton.setEnabled(false);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the shared controller stops calling into this fragment once it is
		// destroyed.
		if (countdownController != null) {
			countdownController.setListener(null);
		}
	}

	/**
	 * Ticks from the shared controller drive only the pay button, not the counting flag, which
	 * stands for the countdown of the other verify buttons.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		payVerifyButton.setText(String.format(VERIFY_INFO_PATTERN,
				millisUntilFinished / 1000));
		payVerifyButton.setEnabled(false);
	}

	@Override
	public void onFinish() {
		payVerifyButton.setText(VERIFY_INFO);
		payVerifyButton.setEnabled(true);
		// Because the reference is dropped here, onDestroy has nothing to unregister once the
		// countdown is over.
		countdownController.setListener(null);
		countdownController = null;
	}

}
