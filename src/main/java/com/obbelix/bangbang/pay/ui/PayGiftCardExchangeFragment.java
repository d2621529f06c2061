/*
 * Redeems a recharge card whose number is typed or scanned. While the user types, the input is
 * split into blocks of four characters separated by spaces. Pressing the button strips the spaces,
 * stores the number in cardNumber and checks it at "pay_10016". Depending on the reply, the card
 * is then redeemed at "pay_10012" at once or only after the user confirms a dialog. The scan area
 * opens PayTransCamFragment for a result, and the returned card info is spaced the same way and
 * put into the input.
 */
package com.obbelix.bangbang.pay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.PayResources.PayId;
import com.obbelix.bangbang.pay.PayResources.PayLayout;
import com.obbelix.bangbang.pay.model.PayPreparePurchase;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;
import java.util.Map;

/**
 * 点卡充值.
 * 
 */
public class PayGiftCardExchangeFragment extends BaseTitleBarFragment
		implements View.OnClickListener {

	private EditText cardInput;
	private TextView errorText;
	private ImageView scanIcon;
	private TextView scanTextView;
	private ImageView scanBackground;
	private Button exchangeButton;
	/**
	 * Spaceless number from the last button press; the check reply and the dialog's left button
	 * both redeem this value.
	 */
	private String cardNumber;
	/**
	 * Upper bound for inserting a space; with blocks of four and one space between blocks, 19
	 * characters hold four full blocks.
	 */
	private int cardNumberLength = 19;

	@Override
	protected String getPageCode() {
		return "pay_result_pv";
	}

	private void showConflictDialog(final String msg) {
		// The dialog is not cancelable, so the user must pick a button; only the left (positive)
		// button goes on to redeem, and both buttons ignore rapid repeat taps.
		obbelixDialog = new CommObbelixDialog(getActivity(),
				"\u53ef\u7528\u65f6\u95f4\u51b2\u7a81", msg, false);
		obbelixDialog.show();
		obbelixDialog.setLeftButtonText("\u662f");
		obbelixDialog.setRightButtonText("\u5426");
        obbelixDialog.setLeftButtonPositive(true);
        obbelixDialog.setRightButtonPositive(false);
        obbelixDialog.setCancelable(false);
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ViewUtil.isFastDoubleClick()) {
                    obbelixDialog.dismiss(false);
                }
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ViewUtil.isFastDoubleClick()) {
                    dialog.dismiss();
                    if (cardNumber != null) {
                        redeemCard(cardNumber);
                    }
                }
            }
        });
	}

	@Override
	public void backListener(View v) {
		super.backListener(v);
	}

	private void setScanVisible(boolean isVisible) {
		if (isVisible) {
			scanBackground.setVisibility(View.VISIBLE);
			scanIcon.setVisibility(View.VISIBLE);
			scanTextView.setVisibility(View.VISIBLE);
		} else {
			scanBackground.setVisibility(View.GONE);
			scanIcon.setVisibility(View.GONE);
			scanTextView.setVisibility(View.GONE);
		}
	}

	private void checkCard(String number) {
		Map<String, String> paramMap = new HashMap<>();
		// goodsNo is always sent as "0"; a loading dialog covers the request from onStart to
		// onFinish.
		paramMap.put("goodsNo", "0");
		paramMap.put("cardNo", number);
		String reqUrl = ClientConfig.getFullUrl("pay_10016");
		ObbelixRequest obbelixRequest = new ObbelixRequest(reqUrl,paramMap, new ObbelixResponse<PayPreparePurchase>() {
					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						cancelLoadingDialog();
					}

					@Override
					public void onResponse(PayPreparePurchase response) {
						handlePurchase(response);
					}

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(msg);
						}
					}

					public void handlePurchase(
							PayPreparePurchase payPreparePurchase) {
						if (!isPageDestroyed()) {
							if (payPreparePurchase.isSuccess()) {
								// When isHint is 1 the server message goes into the confirmation
								// dialog and redeeming waits for its left button; any other value
								// redeems at once.
								if (payPreparePurchase.isHint == 1) {
									if (!isDetached()
											&& !isPageDestroyed()) {
										showConflictDialog(payPreparePurchase.getMsg());
									}
								} else {
									if (cardNumber != null) {
										redeemCard(cardNumber);
									}
								}
							} else {
								APPUtil.showToast(payPreparePurchase.getMsg());
							}
						}
					}
				});
		ObbelixWebLoader.startHttpLoader(obbelixRequest);
	}

	private void redeemCard(String number) {
		Map<String, String> paramMap = new HashMap<>();
		// The number is sent as cardPassword with source "9".
		paramMap.put("cardPassword", number);
		paramMap.put("source", "9");
		String url = ClientConfig.getFullUrl("pay_10012");
		ObbelixRequest obbelixRequest = new ObbelixRequest(url, paramMap,
				new ObbelixResponse<BBObject>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onResponse(BBObject response) {
						handleRedeem(response);
					}

					@Override
					public void onExcepetion(String msg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(msg);
						}
					}

					public void handleRedeem(BBObject resObj) {
						if (!isPageDestroyed() && resObj != null) {
							// Success toasts the server message and closes the page; a failed
							// result shows the message in the error text under the input and keeps
							// the page open.
							if (resObj.isSuccess()) {
								APPUtil.showToast(resObj.getMsg());
								popToBack();
							} else {
								errorText.setVisibility(View.VISIBLE);
								errorText.setText(resObj.getMsg());
							}
						}
					}
				});
		ObbelixWebLoader.startHttpLoader(obbelixRequest);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BBLog.d("devlog", "onAttach");
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Fast repeat taps are dropped, so one press sends one check request.
		if (ViewUtil.isFastDoubleClick()) {
            return;
        }
		int id = v.getId();
		if (id == PayId.pay_giftcard_exchange_btn) {
			// Spaces added by the formatter are removed, e.g. "1234 5678" becomes "12345678".
			cardNumber = cardInput.getText().toString().replaceAll(" ", "");
			checkCard(cardNumber);
		} else if (id == PayId.pay_giftcard_exchange_scan_bg_iv) {
			openPageForResult(PayTransCamFragment.class.getSimpleName(),
					null, CoreAnim.slide, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BBLog.d("devlog", "onCreateView");
		// The page view is logged both to MobclickAgent and to the app's own event handler.
		MobclickAgent.onEvent(getApplicationContext(), "pay_recharge_cards_pv");
		UserEventHandler.addEvent(new UserEvent("pay_recharge_cards_pv"));
		rootView = inflater.inflate(PayLayout.pay_gift_card_exchange_fragment, container, false);
        cardInput = (EditText) rootView.findViewById(PayId.pay_giftcard_exchange_et);
        scanBackground = (ImageView) rootView.findViewById(PayId.pay_giftcard_exchange_scan_bg_iv);
        scanIcon = (ImageView) rootView.findViewById(PayId.pay_giftcard_exchange_scan_iv);
        scanTextView = (TextView) rootView.findViewById(PayId.pay_giftcard_exchange_scan_tv);
        errorText = (TextView) rootView.findViewById(PayId.pay_giftcard_exchange_tv);
		exchangeButton = (Button) rootView .findViewById(PayId.pay_giftcard_exchange_btn);
		initTitleBar();
		scanBackground.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		// The button starts disabled, and the text watcher enables it only while the input is
		// non-empty.
		exchangeButton.setEnabled(false);
        cardInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                exchangeButton.setEnabled(s.length() != 0);
                // count 1 means one character was typed at start. When that makes the length a
                // multiple of 5 below 19, a space is put before it, e.g. typing "5" after "1234"
                // gives "1234 5" with the cursor at the end. The setText call re-enters this
                // method with the whole text replaced, a count other than 0 or 1, so it changes
                // nothing further.
                if (count == 1) {
                    if (s.length() % 5 == 0 && s.length() < cardNumberLength) {
                        CharSequence head = s.subSequence(0, start);
                        CharSequence spaced = String.format("%s %c", head, s.charAt(start));
                        cardInput.setText(spaced);
                        cardInput.setSelection(spaced.length());
                    }
                } else if (count == 0 && s.length() > 0) {
                    if (s.length() % 5 == 0) {
                        cardInput.setText(s.subSequence(0, s.length() - 1));
                        cardInput.setSelection(s.length() - 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		// set the scan icon visible in sdk 11 or more.
		setScanVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

		return rootView;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Request code 0 is the scan page opened from onClick. A space is put before every fourth
		// character after the first, e.g. "12345678" becomes "1234 5678".
		if (requestCode == 0 && data != null) {
			cardInput.clearComposingText();
			String cardInfo = data.getStringExtra("cardInfo");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cardInfo.length(); i++) {
				if (i % 4 == 0 && i != 0) {
					sb.append(" ");
				}
				sb.append(cardInfo.charAt(i));
			}
			cardInput.setText(sb.toString());
		}
	}
}
