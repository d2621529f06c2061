/*
 * Screen for entering a QQ number to bind, whose title, hint and button texts are chosen by the
 * "bind_status" argument. onCreateView limits the field to 13 characters, wires a text watcher and
 * a focus listener, and schedules BindQqDelayedTask on a Timer after 100 ms; onActivityCreated
 * then applies the texts. A tap on the button checks the length and opens a confirmation dialog
 * whose confirm listener receives the number. requestBindQq posts the number to the "user_10014"
 * endpoint.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;
import java.util.Timer;

public class UserBindQQFragment extends BaseTitleBarFragment implements
		View.OnClickListener {

	String qqNumber;

	int linkColor;
	EditText qqInput;
	TextView bindButton;

	View topSpan;
	View bottomSpan;
	/**
	 * Texts set in onActivityCreated from "bind_status"; they stay null when there are no
	 * arguments or the value is neither "bind_qq" nor "bind_qq_convert".
	 */
	private String titleText;
	private String hintText;
	private String ensureTitle;
	private String ensureHintText;
	private String okText;

	@Override
	public void backListener(View view) {
		hideKeyboard(qqInput);
		super.backListener(view);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_convert_bind_qq, null);
		initTitleBar();
		linkColor = getResources().getColor(R.color.te_text_link_light);
		topSpan = rootView.findViewById(R.id.user_span_top);
		bottomSpan = rootView.findViewById(R.id.user_span_bottom);
		bindButton = (TextView) rootView.findViewById(R.id.user_bindqq_btn);
		bindButton.setOnClickListener(this);
		bindButton.setEnabled(false);
		qqInput = (EditText) rootView.findViewById(R.id.user_bindqq_et);
		// The 13-character cap matches the upper bound checked in onClick.
		qqInput.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(13)});
		Timer timer = new Timer();
		BindQqDelayedTask delayedTask = new BindQqDelayedTask(this);
		// The task runs on the Timer's own thread, 100 ms after the view is created.
		timer.schedule(delayedTask, 100L);

		TextWatcher watcher = new BindQqTextWatcher(this);
		qqInput.addTextChangedListener(watcher);
		qqInput.setOnFocusChangeListener(new BindQqFocusListener(this));
		return rootView;
	}

	@Override
	protected String getPageCode() {
		return "bind_qq_pv";
	}

	private void hideKeyboard(View v) {
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			String bindQq=args.getString("bind_status");
			if ("bind_qq".equals(bindQq)) {
				titleText =getResources().getString(R.string.convert_bind_qq_title2);
				ensureTitle = getResources().getString(R.string.convert_bind_qq_ensure2);
				ensureHintText = getResources().getString(R.string.convert_bind_qq_ensure_hint2);
				hintText = getResources().getString(R.string.convert_bind_qq_hint2);
				okText = getResources().getString(R.string.convert_bind_qq_ok2);
			}else if ("bind_qq_convert".equals(bindQq)) {
				titleText =getResources().getString(R.string.convert_bind_qq_title);
				ensureTitle = getResources().getString(R.string.convert_bind_qq_ensure);
				ensureHintText = getResources().getString(R.string.convert_bind_qq_ensure_hint);
				hintText = getResources().getString(R.string.convert_bind_qq_hint);
				okText = getResources().getString(R.string.convert_bind_qq_ok);
			}
		}
		// Applied even when no case matched, in which case the null fields are passed on.
		titleBar.setTitleBarText(titleText);
		qqInput.setHint(hintText);
		bindButton.setText(okText);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_bindqq_btn:
			qqNumber = qqInput.getText().toString();
			// Accepts 5 to 13 characters, so "1234" shows the error toast and "12345" opens the
			// dialog. The length filter already keeps the input at 13 characters or fewer.
			if (qqNumber.equals("")||qqNumber.length()<5||qqNumber.length()>13) {
				ToastUtils
						.show(getBaseActivity(),
								getResources().getString(
										R.string.convert_dialog_bind_error_toast));
			} else {
				showConfirmDialog(qqNumber);
			}
			break;

		default:
			break;
		}
	}

	private void showConfirmDialog(final String qq) {

		// The message is the confirm hint with the number appended. The dialog is not cancelable,
		// so it closes only through one of its two button listeners.
		obbelixDialog = new CommObbelixDialog(getActivity(), ensureTitle, ensureHintText+ qq,
				false);
		obbelixDialog.show();
		obbelixDialog.showSingleButton(false);
		obbelixDialog.setLeftButtonText("取消");
		obbelixDialog.setRightButtonText("确定");
		obbelixDialog.setCancelable(false);
		BindQqCancelListener lst = new BindQqCancelListener(this);
		obbelixDialog.setRightListener(new BindQqConfirmListener(this,qq));
		obbelixDialog.setLeftListener(lst);
	}

	/**
	 * Posts the number under "qq"; BindQqResponseListener handles the BBObject reply.
	 */
	void requestBindQq(String qq) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qq", qq);
		ApiRequest request = new ApiRequest(
				UrlConfig.getUrl("user_10014"),
				params, BBObject.class,
				new BindQqResponseListener(this));
		RequestManager.getInstance(getBaseActivity()).add(request);
	}
}
