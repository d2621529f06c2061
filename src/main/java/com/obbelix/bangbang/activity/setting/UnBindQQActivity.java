/*
 * Shows the QQ number bound to the signed-in user and lets them unbind it after confirming. The
 * button is guarded against double clicks and opens a confirmation dialog. The dialog's button
 * listeners are separate objects holding this activity, and requestUnbind is package-private for
 * them. The unbind request posts to API "1000085"; its result goes to UnbindCallback.
 */
package com.obbelix.bangbang.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ解绑页面
 */
public class UnBindQQActivity extends BaseActivity3 implements View.OnClickListener {

	/**
	 * 解绑按钮
	 */
	private Button unbindButton;

	/**
	 * qq文字
	 */
	private TextView qqText;

	/**
	 * 需解绑的qq 号码
	 */
	private String qqNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_qq);
		bindViews();
		showQqNumber();
	}

	/**
	 * 展示qq 号码
	 */
	private void showQqNumber() {
		// The number comes from the session profile, not the intent; the intent check only decides
		// whether the text is set at all.
		if (getIntent() != null) {

			UserProfile userProfile = UserSession.getUserProfile();
			if (userProfile != null) {
				// Without a profile qqNumber stays "", so only the tip text is shown.
				qqNumber = userProfile.getQq();
			}
			// A null from getQq() is joined into the text as "null" by Java string concatenation.
			qqText.setText(getResources().getString(R.string.convert_unbind_qq_tip) + qqNumber);
		}

	}

	private void bindViews() {
		unbindButton = (Button) findViewById(R.id.unbindqq_btn);
		unbindButton.setOnClickListener(this);
		qqText = (TextView) findViewById(R.id.skin_unbind_qq_text);
	}

	/**
	 * 解绑提示
	 * 
	 * @param qqNumber
	 *            qq 号码
	 */
	private void showUnbindDialog(final String qqNumber) {
		// Second guard on top of the double-click check in onClick. The dialog is kept in the
		// inherited dialog field.
		if (!isRepeatClick()) {
			dialog = new ObbelixDialog(this, getResources().getString(R.string.convert_unbind_qq_title),
					getResources().getString(R.string.convert_unbind_qq_message) + qqNumber + "\n30天内只能解绑1次", false);

			dialog.show();
			// Labels are set after show(). The negative button gets the string
			// R.string.exercise_home_class_confirm_ok and the positive one
			// R.string.exercise_home_class_to_cancel, so NegativeClickListener runs for the button
			// with the first label.
			dialog.setNegativeText(getResources().getString(R.string.exercise_home_class_confirm_ok));
			dialog.setPositiveText(getResources().getString(R.string.exercise_home_class_to_cancel));
			dialog.setCancelable(false);

			dialog.setPositiveListener(new PositiveClickListener(this));

			dialog.setNegativeListener(new NegativeClickListener(this));

		}
	}

	/**
	 * Sends "qq" with an empty value; the number shown on screen is not part of the request.
	 */
	final void requestUnbind() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("qq", "");
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000085"), params,
				BBObject.class, new UnbindCallback(this));
		RequestManager.getInstance(getApplicationContext()).addRequest(request);
	}

	@Override
	public void onClick(View v) {
		// The double-click check runs before the button id is checked.
		if (!ToastUtil.isDoubleClick()) {
			switch (v.getId()) {
			case R.id.unbindqq_btn:

				showUnbindDialog(qqNumber);
				break;
			}
		}

	}
}
