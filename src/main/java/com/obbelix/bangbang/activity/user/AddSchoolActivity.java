/*
 * Collects a school name typed by the user and submits it as a new school under the province, city
 * and district handed in by the launching intent. onCreate reads the region extras and makes this
 * activity the submit button's listener. onClick trims the field text and passes it to
 * submitSchool, which checks the name and queues an ApiRequest whose result goes to
 * AddSchoolCallback.
 */
package com.obbelix.bangbang.activity.user;

import android.os.Bundle;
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

import java.util.HashMap;

/**
 * 增加新的学校
 * 
 */
public class AddSchoolActivity extends BaseActivity3 implements View.OnClickListener {

	private String province = "";
	private String city = "";
	private String district = "";

	private EditText schoolEdit;
	private Button submitButton;

	/**
	 * 提交新增学校信息
	 */
	private void submitSchool(String schoolName) {
		// Rejects empty names and one-character names: "一" shows the toast, while "一中" goes
		// through.
		if (StringUtils.isEmpty(schoolName) || schoolName.length() < 2) {
			ToastUtil.showText(getApplicationContext(), "请认真填写校名");
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("province", province);
		params.put("city", city);
		params.put("dist", district);
		params.put("schoolName", schoolName);

		ApiRequest apiRequest = new ApiRequest(ApiUrls
				.getUrl("1000024"), params, BBObject.class,
				new AddSchoolCallback(this));
		RequestManager.getInstance(getApplicationContext()).addRequest(
				apiRequest);
	}

	@Override
	public void onClick(View v) {
		submitSchool(schoolEdit.getText().toString().trim());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_school);
		// A missing extra yields null, which replaces the empty default, and that null is what
		// goes into the request parameters.
		province = this.getIntent().getStringExtra("province");
		city = this.getIntent().getStringExtra("city");
		district = this.getIntent().getStringExtra("area");
		schoolEdit = (EditText) this.findViewById(R.id.skin_school_newschool_et);
		submitButton = (Button) this
				.findViewById(R.id.skin_school_newschool_submit);
		submitButton.setOnClickListener(this);
	}

}
