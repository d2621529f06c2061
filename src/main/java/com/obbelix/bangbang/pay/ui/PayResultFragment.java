/*
 * Shows a class purchase result: the paid price, the class name and a remaining-time row. It hands
 * RESULT_OK back to the caller when the user leaves through the done button, the title bar back
 * action or any key. onActivityCreated reads the arguments and starts loadCountdown. That response
 * formats seconds through showCountdown into the third bar's hint text and stores the latest
 * seconds and free days in ObbelixSetting. The stored seconds are what it shows when the request
 * fails.
 */
package com.obbelix.bangbang.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.ScoreAndSecBean;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommFuctionEntryBar;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;

/**
 * 支付结果
 */
public class PayResultFragment extends BaseTitleBarFragment implements View.OnClickListener {

	private CommFuctionEntryBar payCountBar;
	private CommFuctionEntryBar buyCountBar;
	private CommFuctionEntryBar haveCountBar;

	/**
	 * Read from the arguments. 1 lets a successful response show the countdown, and 2 switches to
	 * the monthly layout.
	 */
	private int classStatus;

	@Override
	protected String getPageCode() {
		return "pay_result_pv";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(PayResources.PayLayout.pay_result_fragment, container, false);
		payCountBar = (CommFuctionEntryBar) rootView.findViewById(PayResources.PayId.pay_buy_class_pay_count_bar);
		buyCountBar= (CommFuctionEntryBar) rootView.findViewById(PayResources.PayId.pay_buy_class_buy_count_bar);
		haveCountBar= (CommFuctionEntryBar) rootView.findViewById(PayResources.PayId.pay_buy_class_have_count_bar);

		initTitleBar();
		rootView.findViewById(PayResources.PayId.pay_buy_class_done_btn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key event leaves the page with RESULT_OK, and false is returned.
		hideSoftInput();
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments bundle is dereferenced directly, so this fragment must be opened with
		// arguments.
		Bundle bundle = getArguments();
		String className = bundle.getString("current_class_name");
		float classPrice= bundle.getFloat("current_class_price", 0);
		classStatus=bundle.getInt("current_class_status", 0);

		// The price is divided by 100 for display. For example, 1990 becomes "19.9元" and 1000
		// becomes "10.0元".
		payCountBar.setTvHintMessage(classPrice / 100f + "元");
		buyCountBar.setTvHintMessage(className);
		loadCountdown(haveCountBar.getTvHintMessage());
		haveCountBar.getArrowImg().setVisibility(View.GONE);
		// Status 2 hides the class-name bar and reuses the third bar for the monthly term, putting
		// the class name in its hint.
		if (classStatus==2){
			buyCountBar.setVisibility(View.GONE);

			haveCountBar.setTitle("包月期限");
			haveCountBar.getTvHintMessage().setText(className);

		}
	}

	@Override
	public void backListener(View v) {
		hideSoftInput();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == PayResources.PayId.pay_buy_class_done_btn) {
			hideSoftInput();
		}
	}

	private void hideSoftInput() {
		// This guard covers all three exit paths, so one quick double action cannot pop the page
		// twice.
		if (ViewUtil.isFastDoubleClick()) {
			return;
		}
		setFragmentResult(Activity.RESULT_OK, null);
		popToBack();
	}

	/**
	 * 显示剩余时间,将秒数格式化
	 * @param sec
	 * @param countTxt
	 */
	private void showCountdown(int sec, TextView countTxt) {
		int theSec;
		// The sign is dropped, so negative and positive counts are formatted alike.
		if (sec < 0) {
			theSec = -sec;
		} else {
			theSec = sec;
		}
		// Example: 125 seconds gives min 2 and second 5, so "2分5秒". 120 gives "2分钟", and 0 gives
		// "0秒".
		int min = theSec / 60;
		int second = theSec % 3600 % 60;

		String minText = "";
		if (min > 0) {
			if (second == 0) {
				minText = minText + min + "分钟";
			} else {
				minText = minText + min + "分";
			}
		}
		if (second > 0 || min == 0) {
			minText = minText + second + "秒";
		}
		countTxt.setText(minText);
	}


    private void loadCountdown(final TextView countdownView){
		HashMap<String, String> params = new HashMap<String, String>();
		ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("pay_10005"), params,
				new ObbelixResponse<ScoreAndSecBean>(){
			public void handleResponse(ScoreAndSecBean scoreBean) {
				if (!isPageDestroyed() && scoreBean != null) {
					if (scoreBean.isSuccess()) {
						// On success the countdown is written only for status 1, but the seconds
						// and free days are stored whatever the status.
						if(classStatus==1){
							showCountdown(scoreBean.getSecNum(), countdownView);
						}
						ObbelixSetting.setUserLastSecCount(scoreBean.getSecNum());
						ObbelixSetting.setUserFreeDays(scoreBean.getFreeDays());
					} else {
						APPUtil.showToast(scoreBean.getMsg());
						// A non-success answer shows the message and falls back to the last stored
						// seconds.
						showCountdown(ObbelixSetting.getUserLastSecCount(), countdownView);
					}
				}
			}

			@Override
			public void onExcepetion(String expMsg) {
				// An exception shows the last stored seconds whatever the class status.
				APPUtil.showToast(expMsg);
				showCountdown(ObbelixSetting.getUserLastSecCount(), countdownView);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onResponse(ScoreAndSecBean response) {
				handleResponse(response);
			}

			@Override
			public void onStart() {
			}

		}));
	}
}
