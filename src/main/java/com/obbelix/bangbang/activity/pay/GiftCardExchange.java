/*
 * Lets the user redeem a gift card, either by typing its number or by taking it from a camera scan
 * screen. A scan result comes back through onActivityResult and is written into the input in
 * groups of four separated by spaces. When the exchange button is pressed, all spaces are removed
 * and the number is sent as "cardPassword", with a fixed "source" of "9". The request is queued
 * asynchronously, and its response goes to an ExchangeResultCallback bound to this activity. The
 * input also gets a CardNumberWatcher that receives this activity.
 */
package com.obbelix.bangbang.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.user.TransCamActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;

import java.util.HashMap;

public class GiftCardExchange extends BaseActivity3 implements View.OnClickListener {

	TextView hintText;
	EditText cardNumberInput;
	/**
	 * 19 characters: 16 card characters plus the 3 spaces placed at every fourth position, as
	 * onActivityResult formats them.
	 */
	int maxCardLength = 16 + 3;// 3是空格
	Button exchangeButton;
	private ImageView scanIcon;
	private TextView scanText;
	private ImageView scanBackground;

	private void initViews() {
		scanIcon = (ImageView) findViewById(R.id.skin_giftcard_exchange_scan_icon);
		scanText = (TextView) findViewById(R.id.skin_giftcard_exchange_scan_text);
		exchangeButton = (Button) findViewById(R.id.skin_giftcard_exchange_btn);
		exchangeButton.setOnClickListener(this);
		// The button starts disabled, and no method shown here enables it; the watcher attached
		// below is given this activity.
		exchangeButton.setEnabled(false);
		scanBackground = (ImageView) findViewById(R.id.skin_giftcard_exchange_scan_bg);
		scanBackground.setOnClickListener(this);
		cardNumberInput = (EditText) findViewById(R.id.skin_giftcard_exchange_et);
		hintText = (TextView) findViewById(R.id.skin_giftcard_exchange_tv2);
		cardNumberInput.addTextChangedListener(new CardNumberWatcher(this));

		// The scan background, icon and text are shown only when ToastUtil.isScanSupported()
		// returns true; otherwise they are set to GONE, so they take up no layout space.
		if (ToastUtil.isScanSupported())
			setScanViewsVisible(true);
		else
			setScanViewsVisible(false);
	}

	private void setScanViewsVisible(boolean visible) {
		if (visible) {
			scanBackground.setVisibility(View.VISIBLE);
			scanIcon.setVisibility(View.VISIBLE);
			scanText.setVisibility(View.VISIBLE);
		} else {
			scanBackground.setVisibility(View.GONE);
			scanIcon.setVisibility(View.GONE);
			scanText.setVisibility(View.GONE);
		}
	}

	/**
	 * The endpoint comes from ApiUrls key "1000118" and the response is parsed as BBObject. The
	 * request runs through the application-context RequestManager, so this method returns before
	 * any result arrives.
	 */
	private void submitCard(String cardNumber) {
		HashMap<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("cardPassword", cardNumber);
		queryMap.put("source", "9");
		ApiRequest exchangeRequest = new ApiRequest(
				ApiUrls.getUrl("1000118"), queryMap, BBObject.class,
				new ExchangeResultCallback(this));
		RequestManager.getInstance(getApplicationContext()).addRequest(exchangeRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the scan launch in onClick; a null result Intent is ignored.
		if (requestCode == 0 && data != null) {

			cardNumberInput.clearComposingText();
			String cardNumberText = data.getStringExtra("cardInfo");
			StringBuilder sb = new StringBuilder();
			// A space goes before each nonzero index divisible by 4, for example
			// "1234567890123456" becomes "1234 5678 9012 3456".
			for (int i = 0; i < cardNumberText.length(); ++i) {
				if (i % 4 == 0 && i != 0) {
					sb.append(" ");
				}
				sb.append(cardNumberText.charAt(i));
			}
			cardNumberInput.setText(sb.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_giftcard_exchange_scan_bg:
			Intent intent = new Intent(GiftCardExchange.this,
					TransCamActivity.class);
			// Request code 0 must stay in step with the check in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.skin_giftcard_exchange_btn:
			// This removes the spaces added by the formatting, so "1234 5678" is submitted as
			// "12345678".
			String cardNumberText = cardNumberInput.getText().toString()
					.replaceAll(" ", "");
			submitCard(cardNumberText);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftcard_exchange);
		// initViews must run after setContentView, because it looks up views in this layout.
		initViews();
	}
}
