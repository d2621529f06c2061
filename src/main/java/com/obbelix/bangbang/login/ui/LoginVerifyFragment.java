/*
 * Drives the four-digit verification-code step of login. A hidden EditText holds the typed code,
 * and four TextViews mirror it one digit per box. Reaching four digits submits the code, and an
 * SMS content observer can fill the code in automatically. The "source" argument selects the flow:
 * from the phone page the code registers the user with a random password and then logs in; from
 * the password page it checks the code and moves to the set-password page. The remaining resend
 * countdown travels between pages in the "timelimit" argument, and a successful login plays a
 * chain of animations that ends by opening the main page and finishing the activity.
 */
package com.obbelix.bangbang.login.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.UserInfo;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.login.R;
import com.obbelix.bangbang.login.util.ContentChangeObserver;
import com.obbelix.bangbang.login.util.KeyboardUtils;
import com.obbelix.bangbang.login.util.VerifyFailHint;
import com.obbelix.bangbang.login.view.LoadingView;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixCountDownTimer;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the back icon, the no-code tip and the resend text, which
 * onCreateView registers; onClick dispatches by view id.
 */
public class LoginVerifyFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String TAG = LoginVerifyFragment.class.getSimpleName();
	/**
	 * rootLayout carries the page-transition animations, firstLayout is hidden when the success
	 * mark appears, secondLayout fades out just before the main page opens, and verifyLayout stays
	 * invisible until the entry animation starts.
	 */
	private RelativeLayout rootLayout, firstLayout, secondLayout, verifyLayout;
	private RelativeLayout flyInLayout;
	private ImageView backIv, bingoIv;
	private TextView digitTv1, digitTv2, digitTv3, digitTv4, tipTv, hintTv,
			resendTv, bingoTv;
	/**
	 * Resting x positions of the four digit boxes, computed from the screen width in
	 * startEntryAnimation; the spring listeners scale from these values.
	 */
	private float digitX1, digitX2, digitX3, digitX4;

	private EditText codeEditText;
	/**
	 * sourcePage holds the simple class name of the page that opened this one and decides which
	 * server calls run; verifyCode is any code carried in by the arguments.
	 */
	private String verifyCode, userName, sourcePage;
	private LoadingView loadingView;

	private ObbelixCountDownTimer countDownTimer;

	/**
	 * Passed to the SMS content observer; a Handler built this way uses the looper of the thread
	 * that constructs the fragment.
	 */
	public Handler handler = new Handler() {
	};
	/**
	 * Remaining countdown in milliseconds. Each tick updates it, it drops to 0 when the timer
	 * finishes, and hideSoftInput hands it back through "timelimit" so the previous page can
	 * resume the countdown. readArguments overwrites the initial 30000, and a missing key reads as
	 * 0.
	 */
	private int timeLimit = 30000;
	/**
	 * Only SMS rows dated after this value are searched for a code; readArguments sets it, and a
	 * missing key reads as 0.
	 */
	private long sendVerifyTime = 0L;
	/**
	 * Shared debounce stamp for onClick and the back key: input within 500 ms of the last accepted
	 * one is ignored. It starts at construction time, so taps in the first 500 ms are also
	 * dropped.
	 */
	long lastClickTime = System.currentTimeMillis();

	/**
	 * Any running timer is cancelled first so that two timers never write to resendTv. The timer
	 * ticks once a second and shows whole seconds left; for example, 12400 ms remaining displays
	 * 12.
	 */
	private void startCountDown(int time) {

		cancelCountDown();

		countDownTimer = new ObbelixCountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				String tick = String.format(
						getString(R.string.login_send_verify_tv),
						String.valueOf(millisUntilFinished / 1000));
				try {
					// Records the remaining time so that leaving mid-countdown can pass it on; if
					// parsing fails, the previous value is kept.
					timeLimit = Integer
							.parseInt(String.valueOf(millisUntilFinished));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				resendTv.setEnabled(false);
				resendTv.setText(tick);
			}

			@Override
			public void onFinish() {
				// Clearing the reference makes a later cancelCountDown a no-op, and a timeLimit of
				// 0 keeps readArguments from restarting the timer when the page is shown again.
				countDownTimer = null;
				resendTv.setText(getString(R.string.login_resend_verify_tv));
				resendTv.setEnabled(true);
				timeLimit = 0;
			}
		};
		countDownTimer.start();
	}

	private ContentChangeObserver smsObserver;

	/**
	 * Reads from the fragment's own arguments bundle. It runs from onActivityCreated and again
	 * from onFragmentDataReset, so the observer is registered only while smsObserver is null;
	 * onDestroyView clears it.
	 */
	private void readArguments(Bundle args) {
		MobclickAgent.onEvent(getApplicationContext(),
                "login_verification_pv");
		userName = getArguments().getString("username");
		verifyCode = getArguments().getString("verify");
		sourcePage = getArguments().getString("source");
		timeLimit = getArguments().getInt("timelimit");
		sendVerifyTime = getArguments().getLong("sendverifytime");
		KeyboardUtils.showKeyboard(getApplicationContext(), codeEditText);
		if (smsObserver == null) {
			smsObserver = new ContentChangeObserver(handler);
			smsObserver.setListener(smsCodeListener);
			// notifyForDescendants is true, so a change under any child URI of the SMS provider
			// triggers smsCodeListener.
			getActivity()
					.getContentResolver()
					.registerContentObserver(Uri.parse("content://sms/"), true,
							smsObserver);
		}
		String sourceP = getArguments().getString("source");
		// From the phone page, any carried code is pre-filled (which may submit it at once), and
		// the countdown resumes with the remaining time or the resend label is shown when the time
		// is 0. From the password page only a non-zero time restarts the timer.
		if (LoginPhoneFragment.class.getSimpleName().equals(sourceP)) {
			fillVerifyCode(verifyCode);
			if (timeLimit != 0) {
				startCountDown(timeLimit);
			} else {
				resendTv.setText(getString(R.string.login_resend_verify_tv));
			}
		} else if (LoginPwdFragment.class.getSimpleName().equals(sourceP)
				&& timeLimit != 0) {
			startCountDown(timeLimit);
		}
	}

	/**
	 * All input goes into the single EditText; the four digit boxes only display it.
	 */
	private void initInputView(View rootView) {

		codeEditText = (EditText) rootView
				.findViewById(R.id.login_register_temp_et);
		codeEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				BBLog.e("dev", "keyCode=" + keyCode);
				// DPAD_LEFT moves the cursor back to the end so the code is edited only at its
				// tail, matching how the digit boxes are filled and cleared; returning false
				// leaves the event to default handling.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					String str = codeEditText.getText().toString();
					if (str != null) {
						codeEditText.setSelection(str.length());
					} else {
						codeEditText.setSelection(0);
					}
				}
				return false;
			}
		});

		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires each time the text becomes one character long, including after deleting
				// back to one, so the input event can be logged more than once.
				if (s.length() == 1) {
					UserEventHandler.addEvent(new UserEvent("login_verification_input"));
					MobclickAgent.onEvent(getApplicationContext(), "login_verification_input");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String code = s.toString();
				// The tag keeps the previous text so growth can be told from shrinkage. For
				// example, "12" to "123" puts 3 in box three, "123" to "12" clears box three, and
				// an empty text clears every box.
				Object tag = codeEditText.getTag();
				String oldCode = tag != null ? (String) tag : "";
				codeEditText.setTag(code);
				if (code.length() == 0) {
					showDigits(code);
				} else if (oldCode.length() < code.length()) {
					showDigits(code);
					// Submission happens only when the text grows to four characters;
					// fillVerifyCode's setText passes through here too, so an SMS fill submits
					// automatically.
					if (code.length() == 4) {
						submitVerifyCode(userName, code);
					}
				} else {
					hideDigits(code);
				}
			}
		});
	}

	/**
	 * Writes only the last character, into the box whose position equals the length: "123" puts
	 * "3" into digitTv3. Length 0 clears all boxes, and lengths above 4 change nothing, so earlier
	 * boxes must be filled by feeding prefixes in turn.
	 */
	private void showDigits(CharSequence s) {
		int length = s.length();
		switch (length) {
		case 0:
			digitTv1.setText(null);
			digitTv2.setText(null);
			digitTv3.setText(null);
			digitTv4.setText(null);
			break;
		case 1:
			digitTv1.setText(s.subSequence(length - 1, length));
			break;
		case 2:
			digitTv2.setText(s.subSequence(length - 1, length));
			break;
		case 3:
			digitTv3.setText(s.subSequence(length - 1, length));
			break;
		case 4:
			digitTv4.setText(s.subSequence(length - 1, length));
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the box just after the new length: shrinking to "12" empties digitTv3.
	 */
	private void hideDigits(CharSequence s) {
		switch (s.length()) {
		case 0:
			digitTv1.setText(null);
			break;
		case 1:
			digitTv2.setText(null);
			break;
		case 2:
			digitTv3.setText(null);
			break;
		case 3:
			digitTv4.setText(null);
			break;
		default:
			break;
		}
	}

	// Reads the newest matching SMS received after the code was sent and fills in its 4-digit code
	private ContentChangeObserver.OnChangeListener smsCodeListener = new ContentChangeObserver.OnChangeListener() {

		@Override
		public void onChanged() {
			long time = sendVerifyTime;
			// The observer can fire after the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			ContentResolver cr = getActivity().getContentResolver();
			final String[] projection = new String[] { "body", "date" };
			// Matches bodies containing a fixed text and dated after sendVerifyTime; sorting by
			// date descending makes the first row the newest.
			final String selection = " body LIKE '%\u5b66\u9738\u541b%' AND date > " + time;
			try {
				Cursor cursor = cr.query(Uri.parse("content://sms/"),
						projection, selection, null, "date desc");
				if (null == cursor) {
					return;
				}
				if (cursor.moveToNext()) {
					String body = cursor.getString(cursor
							.getColumnIndex("body"));
					long date = cursor.getLong(cursor.getColumnIndex("date"));

					Log.i(TAG, String.valueOf(date));
					// Looks for a space followed by four digits, and substring(1, 5) drops the
					// space: a match " 4821" yields "4821". Only the first match in the newest row
					// is used.
					Pattern p = Pattern.compile(" [0-9]{4}");
					Matcher m = p.matcher(body);
					if (m.find()) {
						String code = m.group().substring(1, 5);
						fillVerifyCode(code);
					}
				}
				cursor.close();
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}
		}
	};

	/**
	 * Resend for the phone flow. The device token is added only when makeToken returns one, and
	 * success restarts a 30-second countdown.
	 */
	private void requestVerifyCode(String phoneNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phoneNo);
        String token = DeviceIdUtil.makeToken(params);
        if(token!=null){
            params.put("token",token);
        }
		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10003"),
				params, new ObbelixResponse<BBObject>() {

					@Override
					public void onStart() {
					}

					public void handleObject(BBObject obj) {
						// The response can arrive after the page is gone, so views are touched
						// only while it still exists.
						if (!isPageDestroyed() && obj != null) {
							if (obj.isSuccess()) {
								startCountDown(30000);
							} else {
								APPUtil.showToast(obj.getMsg());
                            }
                        }
                    }

					@Override
					public void onResponse(BBObject o) {
						handleObject((BBObject) o);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(msg);
						}
                    }
				});
		ObbelixWebLoader.startHttpLoader(request);
	}

	/**
	 * Registers with the code, the phone number, the MD5 of the generated password and, when a
	 * location is known, the city name. On success the same plain password is passed to loginUser,
	 * which saves it after login.
	 */
	private void verifyAndRegister(final String phoneNo, final String pwd,
			String veriCode) {

		BBLocation loc = ObbelixSetting.getLocation();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("veriCode", veriCode);
		params.put("userName", phoneNo);
		params.put("password", StringUtil.md5(pwd));
		if (loc != null) {
			params.put("city", loc.getCityName());
        }
		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10007"),
				params, new ObbelixResponse<UserInfo>() {

					@Override
					public void onStart() {
						loadingView.show();
					}

					public void handleUserInfo(UserInfo info) {

						// The loading view is hidden on both a response and an exception; onFinish
						// does nothing here.
						if (!isPageDestroyed()) {
							loadingView.hide();
							if (info == null) {
								return;
                            }
                            if(info.isSuccess()){
								PrefsMgr.putBoolean("user_prefs",
										"user_login_password_is_obbelix", true);
								loginUser(phoneNo, pwd);
                            }else{
								// A failed verification shows the fail hint over flyInLayout
								// together with the server message.
								VerifyFailHint.show(
										getApplicationContext(), flyInLayout);
								APPUtil.showToast(info.getMsg());
                            }
                        }
                    }

					@Override
					public void onResponse(UserInfo o) {
						handleUserInfo((UserInfo) o);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							loadingView.hide();
							APPUtil.showToast(msg);
                        }
                    }
				});
		ObbelixWebLoader.startHttpLoader(request);
	}

	/**
	 * Logs in with parameters built by UserManager. Only a non-null, successful profile continues:
	 * the countdown stops, the credentials are saved, login info is initialized, the notification
	 * with id 1 is cancelled, the keyboard is hidden and playDigitAnimation starts the path to the
	 * main page. An unsuccessful profile only hides the loading view in onFinish.
	 */
	private void loginUser(final String phoneNo, final String pwd) {
		HashMap<String, String> params = UserManager.getUserLoginParams(
				getApplicationContext(), phoneNo, pwd);

		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10004"),
				params, new ObbelixResponse<UserProfile>() {

					@Override
					public void onStart() {
						if (!isPageDestroyed()) {
							loadingView.show();
                        }
                    }

					public void handleProfile(UserProfile profile) {
						if (!isPageDestroyed() && profile != null
								&& profile.isSuccess()) {
							cancelCountDown();
							// 保存本次登录的用户名和密码
							UserManager.saveUserName(phoneNo);
							UserManager.saveUserPassword(pwd);
							UserManager.asynInitLoginInfo(profile);
							NotificationManager nm = APPUtil
									.getNotificationManager(getApplicationContext());
							nm.cancel(1);
							KeyboardUtils.hideKeyboard(getApplicationContext(),
									codeEditText);

							playDigitAnimation();
						}

					}

					@Override
					public void onResponse(UserProfile o) {
						handleProfile((UserProfile) o);
					}

					@Override
					public void onFinish() {
						if (!isPageDestroyed()) {
							loadingView.hide();
                        }
                    }

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(msg);
                        }
                    }

				});

		ObbelixWebLoader.startHttpLoader(request);

	}

	/**
	 * Checks the code for the password-reset flow. On success it stops the countdown and passes
	 * the source, the user name and the code currently in the EditText to the set-password page.
	 */
	private void verifyForgetCode(String phoneNo, String veriCode) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("veriCode", veriCode);
		params.put("phoneNo", phoneNo);
		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10013"),
				params, new ObbelixResponse<UserInfo>() {

					@Override
					public void onStart() {
					}

					public void handleUserInfo(UserInfo info) {
						if (isPageDestroyed() || info == null) {
							return;
                        }
                        if(info.isSuccess()){
                            String code = codeEditText.getText().toString();
						Bundle bundle = new Bundle();
						bundle.putString("source",
								LoginVerifyFragment.class.getSimpleName());
						bundle.putString("username", userName);
						bundle.putString("verify", code);
						cancelCountDown();
						gotoSetPwdPage(bundle);
                        }else{
							APPUtil.showToast(info.getMsg());
							VerifyFailHint.show(getApplicationContext(),
									flyInLayout);
                        }
                    }

					@Override
					public void onResponse(UserInfo o) {
						handleUserInfo((UserInfo) o);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(msg);
							VerifyFailHint.show(getApplicationContext(),
									flyInLayout);
                        }
                    }
				});
		ObbelixWebLoader.startHttpLoader(request);
	}

	/**
	 * Logs the tap, then shows a dialog whose right button only dismisses it.
	 */
	private void showNoCodeTips() {
        UserEventHandler.addEvent(new UserEvent("login_verification_tips_click"));
        MobclickAgent.onEvent(getApplicationContext(), "login_verification_tips_click");

        String msg = getString(R.string.login_no_verify_code);
		obbelixDialog = new CommObbelixDialog(getActivity(), msg,
				R.layout.login_verify_msg, true);
        obbelixDialog.show();
		obbelixDialog.setRightButtonText(getString(R.string.login_i_know));
		obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		obbelixDialog.setDialogDismiss(null);
	}

	/**
	 * Picks the resend endpoint by source page; any other source sends nothing.
	 */
	private void resendVerifyCode() {

		if (LoginPhoneFragment.class.getSimpleName().equals(sourcePage)) {
			requestVerifyCode(userName);
		} else if (LoginPwdFragment.class.getSimpleName().equals(sourcePage)) {
			resendForgetCode(userName);
		}

	}

	/**
	 * Same shape as requestVerifyCode but calls the endpoint for the password flow; success also
	 * restarts the 30-second countdown.
	 */
	private void resendForgetCode(String phoneNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phoneNo);
        String token = DeviceIdUtil.makeToken(params);
        if(token!=null){
            params.put("token",token);
        }
		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("user_10002"),
				params, new ObbelixResponse<BBObject>() {

					@Override
					public void onStart() {
					}

					public void handleObject(BBObject obj) {
						if (!isPageDestroyed() && obj != null) {
							if (obj.isSuccess()) {
								startCountDown(30000);
							} else {
								APPUtil.showToast(obj.getMsg());
                            }
                        }
                    }

					@Override
					public void onResponse(BBObject o) {
						handleObject((BBObject) o);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(msg);
                        }
                    }
				});
		ObbelixWebLoader.startHttpLoader(request);
	}

	/**
	 * setText alone shows only the last digit through the watcher, so the loop feeds each prefix
	 * to showDigits to fill every box: for "4821" it passes "4", "48", "482" and "4821". A null or
	 * empty code is ignored.
	 */
	private void fillVerifyCode(String code) {
		if (!TextUtils.isEmpty(code)) {
			codeEditText.setText(code);
			int index = 0;
			while (index++ < code.length()) {
				showDigits(code.subSequence(0, index));
            }
        }
    }

	/**
	 * In the phone flow the password sent is a fresh random 12-character string.
	 */
	public void submitVerifyCode(String phoneNo, String veriCode) {
		if (LoginPhoneFragment.class.getSimpleName().equals(sourcePage)) {
			verifyAndRegister(phoneNo, randomSuffix(), veriCode);
		} else if (LoginPwdFragment.class.getSimpleName().equals(sourcePage)) {
			verifyForgetCode(phoneNo, veriCode);
		}
	}

	/**
	 * A UUID without hyphens is 32 hex characters, so the length check always holds and the first
	 * 12 are kept.
	 */
	private String randomSuffix() {
		String suffix = UUID.randomUUID().toString().replace("-", "");
		if (suffix.length() > 12) {
			suffix = suffix.substring(0, 12);
        }
		return suffix;
	}

	/**
	 * Navigation waits for the back animation on rootLayout to end, and the page switch itself
	 * uses no animation.
	 */
	private void backToPhonePage(final Bundle args) {
		Animation backAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.login_back_fragment_anim);

		backAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoPage(LoginPhoneFragment.class.getSimpleName(), args,
						CoreAnim.none, false);
			}
		});
		rootLayout.startAnimation(backAnim);
	}

	private void backToPwdPage(final Bundle args) {
		Animation backAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.login_back_fragment_anim);

		backAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoPage(LoginPwdFragment.class.getSimpleName(), args,
						CoreAnim.none, false);
			}
		});
		rootLayout.startAnimation(backAnim);
	}

	private void cancelCountDown() {
		if (null != countDownTimer) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Same pattern as the back transitions but with the forward animation, leading to the
	 * set-password page.
	 */
	private void gotoSetPwdPage(final Bundle args) {
		Animation backAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.login_forward_fragment_anim);

		backAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoPage(LoginSetPwdFragment.class.getSimpleName(), args,
						CoreAnim.none, false);
			}
		});
		rootLayout.startAnimation(backAnim);
	}

	/**
	 * Inflates with a null parent, keeps verifyLayout invisible until the entry animation, and
	 * wires the click listeners and the input watcher.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflatr, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		rootView = inflatr.inflate(R.layout.login_verify_fragment,
				null);
		rootLayout = (RelativeLayout) rootView
				.findViewById(R.id.login_verify_root_layout);
		firstLayout = (RelativeLayout) rootView
				.findViewById(R.id.login_verify_first_layout);
		secondLayout = (RelativeLayout) rootView
				.findViewById(R.id.login_verify_second_layout);
		verifyLayout = (RelativeLayout) rootView
				.findViewById(R.id.login_verify_layout);
		verifyLayout.setVisibility(View.INVISIBLE);
		flyInLayout = (RelativeLayout) rootView
				.findViewById(R.id.login_verify_flewin_layout);
		bingoIv = (ImageView) rootView.findViewById(R.id.login_verify_bingo_iv);
		bingoTv = (TextView) rootView
				.findViewById(R.id.login_verify_bingo_tv);
		backIv = (ImageView) rootView.findViewById(R.id.login_back_iv);
		backIv.setOnClickListener(this);
		digitTv1 = (TextView) rootView.findViewById(R.id.login_vefiry_tv1);
		digitTv2 = (TextView) rootView.findViewById(R.id.login_vefiry_tv2);
		digitTv3 = (TextView) rootView.findViewById(R.id.login_vefiry_tv3);
		digitTv4 = (TextView) rootView.findViewById(R.id.login_vefiry_tv4);
		tipTv = (TextView) rootView.findViewById(R.id.login_tip_txt);
		tipTv.setOnClickListener(this);
		hintTv = (TextView) rootView.findViewById(R.id.login_hint_tv);
		resendTv = (TextView) rootView.findViewById(R.id.login_resend_verify);
		resendTv.setOnClickListener(this);
		initInputView(rootView);

		loadingView = (LoadingView) rootView
				.findViewById(R.id.login_loading_view);

		return rootView;
	}

	/**
	 * Opens the main page with "resgister" set to 2, then finishes the hosting activity.
	 */
	private void gotoMainPage() {
		Log.i("login", "LoginVerifyFragment toObbelixMainFragment");
		Bundle pageArgs = new Bundle();
		pageArgs.putInt("resgister", 2);
		gotoPage("ObbelixMainFragment", pageArgs, CoreAnim.none, true);
		finishActivity(false);
	}

	@Override
	public void onFragmentDataReset(Bundle args) {
		super.onFragmentDataReset(args);
		readArguments(args);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();
			if (curTime - lastClickTime < 500) {
                return true;
            }
            lastClickTime = curTime;
			return hideSoftInput();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the countdown and packs the user name, remaining time, send time and typed code so the
	 * previous page can restore them, then plays the back transition that matches the source. It
	 * returns true in every case.
	 */
	public boolean hideSoftInput() {
		cancelCountDown();
		Bundle pageArgs = new Bundle();
		pageArgs.putString("source", LoginVerifyFragment.class.getSimpleName());
		pageArgs.putString("username", userName);
		pageArgs.putInt("timelimit", timeLimit);
		pageArgs.putLong("sendverifytime", sendVerifyTime);
		pageArgs.putString("verify", codeEditText.getText().toString());
		if (LoginPhoneFragment.class.getSimpleName().equals(sourcePage)) {
			backToPhonePage(pageArgs);
		} else if (LoginPwdFragment.class.getSimpleName().equals(sourcePage)) {
			backToPwdPage(pageArgs);
		}

		return true;
	}

	/**
	 * Places the boxes at fixed fractions of the screen width; on a 1080-pixel-wide screen that
	 * gives 114, 342, 570 and 798.
	 */
	private void startEntryAnimation() {
		WindowManager wm = getActivity().getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		digitX1 = (int) (screenWidth * 0.106);
		digitX2 = (int) (screenWidth * 0.317);
		digitX3 = (int) (screenWidth * 0.528);
		digitX4 = (int) (screenWidth * 0.739);
		ViewHelper.setX(digitTv1, digitX1);
		ViewHelper.setX(digitTv2, digitX2);
		ViewHelper.setX(digitTv3, digitX3);
		ViewHelper.setX(digitTv4, digitX4);
		startSpringAnimation();

		verifyLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.login_fragment_normal_in));
		backIv.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.login_back_ic_fragment_in));
		verifyLayout.setVisibility(View.VISIBLE);
		backIv.setVisibility(View.VISIBLE);

	}

	/**
	 * Each box's x is (spring value + 1) times its resting x, and its upward shift is the value
	 * times a factor that grows from left to right. Starting every spring at 7 puts each box at 8
	 * times its rest x and lifts the fourth box by 560 px. Driving the first spring to 0 lets the
	 * chain settle each box in turn at rest, and each box becomes visible on its first update.
	 */
	private void startSpringAnimation() {
		SpringChain chain = SpringChain.create(30, 6, 48, 9);
		chain.addSpring(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float mappedValue = (float) spring.getCurrentValue() + 1.0f;
				digitTv1.setVisibility(View.VISIBLE);
				ViewHelper.setX(digitTv1, mappedValue * digitX1);
				ViewHelper.setTranslationY(digitTv1,
						-Math.abs((float) spring.getCurrentValue() * 10));
			}
		});

		chain.addSpring(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float mappedValue = (float) spring.getCurrentValue() + 1.0f;
				digitTv2.setVisibility(View.VISIBLE);
				ViewHelper.setX(digitTv2, mappedValue * digitX2);
				ViewHelper.setTranslationY(digitTv2,
						-Math.abs((float) spring.getCurrentValue() * 40));
			}
		});

		chain.addSpring(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float mappedValue = (float) spring.getCurrentValue() + 1.0f;
				digitTv3.setVisibility(View.VISIBLE);
				ViewHelper.setX(digitTv3, mappedValue * digitX3);
				ViewHelper.setTranslationY(digitTv3,
						-Math.abs((float) spring.getCurrentValue() * 60));
			}
		});

		chain.addSpring(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float mappedValue = (float) spring.getCurrentValue() + 1.0f;
				digitTv4.setVisibility(View.VISIBLE);
				ViewHelper.setX(digitTv4, mappedValue * digitX4);
				ViewHelper.setTranslationY(digitTv4,
						-Math.abs((float) spring.getCurrentValue() * 80));
			}
		});

		List<Spring> mAllSprings = chain.getAllSprings();
		for (int i = 0; i < mAllSprings.size(); i++) {
			mAllSprings.get(i).setCurrentValue(7);
		}
		chain.setControlSpringIndex(0).getControlSpring().setEndValue(0);
	}

	@Override
	public void onClick(View v) {
		// Clicks closer than 500 ms to the last accepted click or back key are ignored.
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return;
		}
		lastClickTime = time;
		int id = v.getId();
		if (id == R.id.login_resend_verify) {
			// 重新发送验证码
			resendVerifyCode();

		} else if (id == R.id.login_back_iv) {
			hideSoftInput();
		} else if (id == R.id.login_tip_txt) {
			// 获取不到验证码
			showNoCodeTips();
		}
	}

	/**
	 * Each update shifts the boxes by the current animated value instead of setting a position, so
	 * the movement adds up frame by frame; the outer boxes move twice as far as the inner ones.
	 * The second animator then pulls them back in while fading them out, and when it ends the
	 * success mark appears.
	 */
	private void playDigitAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 2.0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = Float.parseFloat(animation.getAnimatedValue()
						.toString());
				ViewHelper.setX(digitTv1, ViewHelper.getX(digitTv1) - v);
				ViewHelper.setX(digitTv2, ViewHelper.getX(digitTv2) - v / 2);
				ViewHelper.setX(digitTv3, ViewHelper.getX(digitTv3) + v / 2);
				ViewHelper.setX(digitTv4, ViewHelper.getX(digitTv4) + v);
			}
		});
		animator.setDuration(500);

		ValueAnimator animator2 = ValueAnimator.ofFloat(1.0f, 0.0f);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = Float.parseFloat(animation.getAnimatedValue()
						.toString());
				ViewHelper.setX(digitTv1,
						ViewHelper.getX(digitTv1) + (1 - v) * 15);
				ViewHelper.setX(digitTv2,
						ViewHelper.getX(digitTv2) + (1 - v) * 8);
				ViewHelper.setX(digitTv3,
						ViewHelper.getX(digitTv3) - (1 - v) * 8);
				ViewHelper.setX(digitTv4,
						ViewHelper.getX(digitTv4) - (1 - v) * 15);
				ViewHelper.setAlpha(digitTv1, v);
				ViewHelper.setAlpha(digitTv2, v);
				ViewHelper.setAlpha(digitTv3, v);
				ViewHelper.setAlpha(digitTv4, v);
			}
		});
		animator2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				showBingoAnimation();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator2.setDuration(100);
		AnimatorSet set = new AnimatorSet();
		// The 100 ms fade-out starts only after the 500 ms spread has finished.
		set.play(animator).before(animator2);
		set.start();
	}

	private void showBingoAnimation() {
		firstLayout.setVisibility(View.INVISIBLE);
		bingoIv.setVisibility(View.VISIBLE);
		bingoTv.setVisibility(View.VISIBLE);

		// Scale is (value + 1) * 0.7, so the mark grows from 0.7 at rest to 1.4 when the spring
		// reaches 1.
		SpringConfig bingoConfig = new SpringConfig(300.0, 10.0);
		Spring bingoSpring = SpringSystem.create().createSpring();
		bingoSpring.setSpringConfig(bingoConfig);
		bingoSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {

				float scaleValue = ((float) spring.getCurrentValue() + 1) * 0.7f;
				ViewHelper.setScaleX(bingoIv, scaleValue);
				ViewHelper.setScaleY(bingoIv, scaleValue);
			}
		});
		bingoSpring.setEndValue(1);

		// The text fades in over 600 ms, and its end starts the final fade of secondLayout.
		AlphaAnimation aAnimation = new AlphaAnimation(0, 1);
		aAnimation.setDuration(600);
		aAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fadeOutSecondLayout();
			}
		});
		bingoTv.startAnimation(aAnimation);
	}

	/**
	 * The main page opens only after this fade ends, so the success animations are seen in full.
	 */
	private void fadeOutSecondLayout() {
		Animation aAnimation = AnimationUtils
				.loadAnimation(getApplicationContext(),
						R.anim.login_verify_expand_alpha_anim);
		aAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoMainPage();
			}
		});
		secondLayout.startAnimation(aAnimation);
	}

	@Override
	protected int getRootViewBackgroundResource() {
		return R.drawable.login_bg;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("login", "LoginVerifyFragment onDetach");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("login", "LoginVerifyFragment onDestroy");
	}

	/**
	 * Unregisters the SMS observer and clears it so the next readArguments registers a fresh one,
	 * and stops the countdown so no tick touches the destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("login", "LoginVerifyFragment onDestroyView");
		getActivity().getContentResolver().unregisterContentObserver(smsObserver);
		smsObserver = null;
		cancelCountDown();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hint text includes the user name and uses the reset wording when the source is the
		// password page.
		if (getArguments() != null&&getArguments().containsKey("username")) {
			String sourcePager = getArguments().getString("source");
			if (LoginPwdFragment.class.getSimpleName().equals(sourcePager)) {
				hintTv.setText(String.format(
						getString(R.string.login_hint_verify_forget_tv),
						getArguments().getString("username")));
			} else {
				hintTv.setText(String.format(
						getString(R.string.login_hint_verify_tv),
						getArguments().getString("username")));
			}
		}
		readArguments(getArguments());
		// Posting to digitTv1 delays the entry animation until the view is attached, after
		// readArguments has run.
		digitTv1.post(new Runnable() {

			@Override
			public void run() {
				startEntryAnimation();
			}
		});
	}

	@Override
	protected String getPageCode() {
		return "login_verification_pv";
	}
}
