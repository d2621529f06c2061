/*
 * Lists the classes of one school grade for selection. onCreateView reads the school, grade and
 * current class name from the arguments. onActivityCreated builds the adapter over classList with
 * add and update listeners, hides the list and requests the classes from the "user_10022"
 * endpoint, whose reply goes to ClassListResponseListener. A result that comes back with request
 * code 10 and RESULT_OK is passed on to this page's caller, and the page then pops itself.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.user.model.ClassBean;
import com.obbelix.bangbang.user.model.ClassListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示班级列表的fragment
 * 
 */
public class UserClassFragment extends BaseTitleBarFragment {

	/**
	 * The adapter is built over this same list object.
	 */
	List<ClassBean> classList = new ArrayList<ClassBean>();
	ListView classListView;
	com.obbelix.bangbang.user.adapter.ClassAdapter classAdapter;
	private String className = "";

	private String schoolId;
	private String gradeId = "";

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			// Forwards the result unchanged, so the page that opened this one receives it
			// directly.
			setFragmentResult(resultCode, data);
			popToBack();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_class, null);

		Bundle args = getArguments();
		// Arguments must be present; className goes to the adapter.
		schoolId = args.getString("school_id");
		gradeId = args.getString("grade_id");
		className = args.getString("class_name");
		initTitleBar();
		classListView = (ListView) rootView.findViewById(R.id.user_class_list);
		return rootView;
	}

	@Override
	protected String getPageCode() {
		// Each call logs a Umeng event as well as returning the page code.
		MobclickAgent.onEvent(getBaseActivity(), "select_class_pv");
		return "select_class_pv";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		AddClassListener addClassListener = new AddClassListener(this);
		UpdateClassListener updateClassListener = new UpdateClassListener(this);
		classAdapter = new com.obbelix.bangbang.user.adapter.ClassAdapter(getBaseActivity(), classList, className);
		classAdapter.setAddClassListener(addClassListener);
		classAdapter.setUpdateClassListener(updateClassListener);
		classListView.setAdapter(classAdapter);
		// The list starts hidden; nothing in this class makes it visible again.
		classListView.setVisibility(View.GONE);
		requestClasses(schoolId, gradeId);
	}

	private void requestClasses(String schoolId, String gradeId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolId", schoolId);
		params.put("grade", gradeId);
		ApiRequest r = new ApiRequest(
				UrlConfig.getUrl("user_10022"),
				params, ClassListBean.class,
				new ClassListResponseListener(this));
		RequestManager.getInstance(getBaseActivity()).add(r);
	}

}
