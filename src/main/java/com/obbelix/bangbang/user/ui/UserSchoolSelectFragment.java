/*
 * Lets the user pick a school, either by typing keywords that are sent to the server as a school
 * search, or by locating the device and listing nearby schools. Both paths refill the one
 * schoolItems list that backs the adapter. Mode 0 shows plain search results; mode 1 shows two
 * header rows ("my position" and "nearby schools") followed by any nearby schools. Tapping a
 * school opens the grade page under request 10001, and its answer is passed back to the caller
 * together with the chosen school. Location runs requestLocation, then locationCallback, then
 * applyLocation, then requestNearbySchools, and needs the permission handled at the bottom.
 */
package com.obbelix.bangbang.user.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.School;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.comm.utils.ObbelixLocationClient;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.user.adapter.SchoolAdapter;
import com.obbelix.bangbang.user.model.SchoolList;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息 学校选择 fragment
 */
public class UserSchoolSelectFragment extends BaseFragment implements
		OnClickListener, ObbelixLocationClient.ObbelixLocationCallback {
	/**
	 * Every edit fires a server search through searchTextWatcher, so typing sends one request per
	 * change.
	 */
	EditText searchEdit;
	SchoolList schoolList;
	/**
	 * Set on every school tap and saved across recreation in onSaveInstanceState.
	 * returnSelectedClass sends it back to the caller with the grade and class.
	 */
	School selectedSchool;
	private ListView resultList; // 结果列表
	private ImageView clearButton; // 清除按钮
	private View searchButton; // 搜索按钮

	private SchoolAdapter adapter;
	/**
	 * Created lazily on the first location request and reused afterwards; onDestroy unregisters
	 * this fragment from it.
	 */
	private ObbelixLocationClient locationHelper;
	/**
	 * True from requestLocation until locationCallback; a second request in between does not register the
	 * listener again.
	 */
	private boolean locating;

	/**
	 * Start empty and are filled only by applyLocation, and only when all three are known. Every
	 * keyword search and the add-school page get these values, so a search before any location
	 * sends empty region strings.
	 */
	String province = "";
	String city = "";
	String district = "";
	private String gradeId = "";
	private String className = "";

	/**
	 * Shared with the adapter by reference: each show* method clears and refills this list, then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<School> schoolItems = new ArrayList<School>();

	/**
	 * 学校点击事件
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Debounces repeated taps so the grade page is not opened twice.
			if (ClickUtils.isFastClick()) {
				return;
			}
			School school = (School) v.getTag();
			// Assigned before the null check, so a row without a tag also clears any earlier
			// selection.
			selectedSchool = school;
			if (school == null) {
				return;
			}

			Bundle args = new Bundle();
			args.putString("school_id", school.getSchoolId());
			args.putString("grade_type", school.getType());
			// The result comes back in onFragmentResult under 10001 and ends in
			// returnSelectedClass.
			openPageForResult(UserGradeFragment.class.getSimpleName(), args, CoreAnim.slide, 10001);
		}
	};

	/**
	 * 定位按钮点击事件
	 */
	private OnClickListener locateClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passing true makes requestLocation check the permission first.
			requestLocation(true);
		}
	};

	/**
	 * 搜索按钮点击事件
	 */
	private OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			args.putString("province", province);
			args.putString("city", city);
			args.putString("area", district);
			// On OK, onFragmentResult under 10002 closes this page with a null result intent.
			openPageForResult(UserAddSchoolFragment.class.getSimpleName(), args, CoreAnim.slide, 10002);
		}
	};

	/**
	 * 搜索框内容监听
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button and the search button are shown or enabled together, only while
			// there is text.
			setClearButtonVisible(s.length() > 0);
		}

		@Override
		public void afterTextChanged(Editable s) {
			String schoolName = s.toString();
			// An empty string sends no request, so clearing the box leaves the last list on
			// screen.
			searchSchools(schoolName);
		}
	};

	@Override
	protected String getPageCode() {
		return "select_school_pv";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here rather than in onCreateView because resultList is bound there first; the
		// adapter writes straight into schoolItems.
		adapter = new SchoolAdapter(getActivity(), 0, schoolItems);
		adapter.setLocateClickListener(locateClickListener);
		adapter.setSearchClickListener(searchClickListener);
		adapter.setItemClickListener(itemClickListener);
		resultList.setAdapter(adapter);

		String cacheSearchKey = UserPrefs.getSavedSearch(getAppContext());
		// Re-runs the last saved keyword; if none is saved, nothing is requested and the list
		// starts empty.
		searchSchools(cacheSearchKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_btn_back:
			hideKeyboard(searchEdit);
			popToBack();
			break;
		case R.id.user_btn_clear:
			// Setting empty text also fires the watcher, which hides the clear button and skips
			// the search because the key is empty.
			searchEdit.setText("");
			setClearButtonVisible(false);
			break;
		case R.id.user_search_btn:
			searchSchools(searchEdit.getText().toString());
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_select_school, null);

		if (savedInstanceState != null) {
			selectedSchool = (School) savedInstanceState
					.getSerializable("selected_school");
		}

		searchEdit = (EditText) rootView.findViewById(R.id.user_auto_text);
		clearButton = (ImageView) rootView.findViewById(R.id.user_btn_clear);
		rootView.findViewById(R.id.user_btn_back).setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton = rootView.findViewById(R.id.user_search_btn);
		searchButton.setOnClickListener(this);
		// Must come after searchButton is bound, because setClearButtonVisible uses both
		// clearButton and searchButton.
		setClearButtonVisible(false);

		resultList = (ListView) rootView.findViewById(R.id.user_search_list);
		searchEdit.addTextChangedListener(searchTextWatcher);

		return rootView;
	}

	/**
	 * 清除按钮显示/隐藏处理
	 * 
	 * @param visiable
	 */
	private void setClearButtonVisible(boolean visiable) {
		clearButton.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		searchButton.setEnabled(visiable);
	}

	/**
	 * 设置显示正在定位
	 */
	private void showLocating() {
		// Mode 1 layout: header row "my position" shows the locating text, and header row "nearby
		// schools" shows the searching text.
		adapter.setMode(1);

		School locateTipSchool = new School();
		locateTipSchool.setTipHead("我的位置");
		locateTipSchool.setSchoolName("定位中");
		schoolItems.clear();
		schoolItems.add(locateTipSchool);

		locateTipSchool = new School();
		locateTipSchool.setTipHead("附近学校");
		locateTipSchool.setSchoolName("搜索中");
		schoolItems.add(locateTipSchool);

		adapter.notifyDataSetChanged();
	}

	/**
	 * 定位
	 * 
	 * @param should
	 *            是否需要再判断权限
	 */
	synchronized private void requestLocation(boolean should) {
		//需要提权
		if (should && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			requestPermissionOrExplain(Manifest.permission.ACCESS_FINE_LOCATION, 1);
		} else {
			// Guards against double registration while a fix is pending; locationCallback clears
			// the flag. Both methods are synchronized on this fragment.
			if (!locating) {
				locating = true;
				showLocating();
				if (locationHelper == null) {
					locationHelper = new ObbelixLocationClient(getAppContext());
				}
				// The fix arrives in locationCallback on this fragment.
				locationHelper.requestLocation(this);
			}
		}
	}

	/**
	 * 请求附近学校
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void requestNearbySchools(double latitude, double longitude) {
		// Coordinates are sent as decimal strings from String.valueOf, for example 31.2 becomes
		// "31.2".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		ApiRequest schoolListRequest = new ApiRequest(
				UrlConfig.getUrl("user_10024"),
				params, SchoolList.class, new ApiRequest.ResponseListener<SchoolList>() {
					@Override
					public void onResponse(SchoolList response, boolean isFromCache) {
						// A null response or a non-zero error code counts as failure and shows the
						// location-failed view rather than an empty list.
						if (response == null
								|| response.getError() != BBObject.ERROR_NO) {
							schoolList = null;
						} else {
							schoolList = response;
						}
						if (schoolList != null) {
							showSchools(schoolList.getSchool());
						} else {
							showLocationFailed();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						showLocationFailed();
					}
				});
		RequestManager.getInstance(getAppContext()).addRequest(schoolListRequest);
	}

	/**
	 * 获取当前省市区
	 * 
	 * @return String
	 */
	private String getFullAddress() {
		// For example, province "A", city "B" and district "C" give "A B C"; before any location
		// it is just two spaces.
		StringBuffer locationInfo = new StringBuffer();
		locationInfo.append(province).append(" ");
		locationInfo.append(city).append(" ");
		locationInfo.append(district);
		return locationInfo.toString();
	}

	/**
	 * 设置定位失败显示
	 */
	private void showLocationFailed() {
		adapter.setMode(1);

		School locateTipSchool = new School();
		locateTipSchool.setTipHead("我的位置");
		locateTipSchool.setSchoolName("定位失败");
		schoolItems.clear();
		schoolItems.add(locateTipSchool);

		locateTipSchool = new School();
		locateTipSchool.setTipHead("附近学校");
		// The second header has no school name in the failed state, unlike the "searching" text
		// used while locating.
		schoolItems.add(locateTipSchool);

		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示定位到的学校
	 * 
	 * @param schools
	 */
	private void showSchools(List<School> schools) {
		adapter.setMode(1);

		School locateTipSchool = new School();
		locateTipSchool.setTipHead("我的位置");
		locateTipSchool.setSchoolName(getFullAddress());
		schoolItems.clear();
		schoolItems.add(locateTipSchool);

		locateTipSchool = new School();
		locateTipSchool.setTipHead("附近学校");
		schoolItems.add(locateTipSchool);

		// Nearby schools are appended after the two header rows; an empty or null list leaves only
		// the headers.
		if (schools != null && schools.size() > 0) {
			schoolItems.addAll(schools);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回选择的班级
	 * 
	 * @param intent
	 */
	private void returnSelectedClass(Intent intent) {
		Intent data = new Intent();
		// Reads the extras the grade page returned and copies them into a new intent for this
		// page's caller.
		gradeId = intent.getStringExtra("grade_id");
		className = intent.getStringExtra("class_name");
		String classmateNum = intent
				.getStringExtra("class_mate_num");
		data.putExtra("grade_id", gradeId);
		data.putExtra("class_mate_num", classmateNum);
		data.putExtra("class_name", className);
		data.putExtra("extra_school", selectedSchool);
		setResult(Activity.RESULT_OK, data);
		popToBack();
	}

	/**
	 * searchSchools:根据搜索关键字进行service请求
	 * 
	 * @param searchKey
	 */
	private void searchSchools(String searchKey) {
		// Example: "a  b c d" collapses to "a b c d", splits into four words, is capped at three
		// and is sent as "a,b,c". A leading space yields an empty first word, so " a" is sent as
		// ",a".
		int maxWords = 3;
		// A null or empty key sends nothing and leaves the list unchanged.
		if (!StringUtils.isEmpty(searchKey)) {
			// 合并连续空格，最多取前三个关键词并以逗号连接
			while (searchKey.contains("  ")) {
				searchKey = searchKey.replaceAll("  ", " ");
			}
			String[] words = searchKey.split(" ");
			// With three words or fewer, all of them are used; otherwise the default of 3 caps the
			// count.
			if (words.length <= 3) {
				maxWords = words.length;
			}
			for (int index = 0; index < maxWords; index++) {
				// Rebuilds searchKey from the words only; the original string is no longer needed
				// once split.
				searchKey = index == 0 ? words[index] : searchKey + "," + words[index];
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("province", province);
			params.put("city", city);
			params.put("area", district);
			params.put("kw", searchKey);
			ApiRequest schoolSearchRequest = new ApiRequest(
					UrlConfig.getUrl("user_10020"),
					params, SchoolList.class,
					new ApiRequest.ResponseListener<SchoolList>() {
						@Override
						public void onResponse(SchoolList response,
								boolean isFromCache) {
							if (response == null
									|| response.getError() != BBObject.ERROR_NO) {
								// Errors show the same no-result row as an empty answer.
								showSearchResults(null);
							} else {
								showSearchResults(response.getSchool());
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							showSearchResults(null);
						}
					});
			RequestManager.getInstance(getAppContext()).addRequest(schoolSearchRequest);
		}
	}

	/**
	 * 显示学校搜索结果
	 */
	private void showSearchResults(List<School> schools) {
		// Mode 0 drops the location header rows.
		adapter.setMode(0);
		schoolItems.clear();
		if (schools != null) {
			schoolItems.addAll(schools);
		}
		// 没有搜索结果
		if (schoolItems.size() == 0) {
			// A blank School is the no-result placeholder, so in mode 0 the list always holds at
			// least one row.
			School location = new School();
			schoolItems.add(location);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// 10001 is the grade page and 10002 is the add-school page; results that are not OK are
		// ignored.
		switch (requestCode) {
		case 10001:
			if (resultCode == Activity.RESULT_OK) {
				returnSelectedClass(data);
			}
			break;
		case 10002:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, null);
				popToBack();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationHelper != null) {
			// Unregisters this callback so a late fix does not reach a destroyed view.
			locationHelper.stopLoc(this);
		}
	}

	@Override
	public synchronized void locationCallback(BBLocation locationResult) {
		// Cleared before the result is applied, so a later tap can start a new request.
		locating = false;
		applyLocation(locationResult);
	}

	/**
	 * 将定位结果应用于界面
	 * 
	 * @param locationResult
	 */
	private void applyLocation(BBLocation locationResult) {
		// Needs all three region names; otherwise the failed view is shown and the earlier region
		// values stay as they were.
		if (locationResult != null
				&& StringUtils.isNotEmpty(locationResult.getProvince())
				&& StringUtils.isNotEmpty(locationResult.getCityName())
				&& StringUtils.isNotEmpty(locationResult.getDistrict())) {
			province = locationResult.getProvince();
			city = locationResult.getCityName();
			district = locationResult.getDistrict();

			showSearchingNearby();
			requestNearbySchools(locationResult.getLatitude(),
					locationResult.getLongitude());
		} else {
			showLocationFailed();
		}
	}

	/**
	 * 显示正在搜索附近
	 */
	private void showSearchingNearby() {
		adapter.setMode(1);

		School locateTipSchool = new School();
		locateTipSchool.setTipHead("我的位置");
		locateTipSchool.setSchoolName(getFullAddress());
		schoolItems.clear();
		schoolItems.add(locateTipSchool);

		locateTipSchool = new School();
		locateTipSchool.setTipHead("附近学校");
		locateTipSchool.setSchoolName("搜索中");
		schoolItems.add(locateTipSchool);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreateView under the same key.
		outState.putSerializable("selected_school", selectedSchool);
	}

	/**
	 * 显示软键盘
	 * 
	 * @param view
	 */
	protected void showKeyboard(final View view) {
		// The keyboard opens only if the view actually takes focus.
		if (view != null && view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the keyboard reopens when returning from the grade or
		// add-school page.
		showKeyboard(searchEdit);
		super.onResume();
	}

	// ----------------------------- 权限检测 ----------------------------
	/**
	 * 请求权限，用户拒绝后给出提示，提示用户授权
	 *
	 * @param permission
	 */
	void requestPermissionOrExplain(String permission, final int requestCode) {
		// This returns false both before the first request and after the user asked not to be
		// asked again; in both cases the system prompt is requested. After an earlier denial the
		// dialog below is shown instead.
		boolean show_rationale = ActivityCompat
				.shouldShowRequestPermissionRationale(getActivity(), permission);
		if (show_rationale) {
			// The dialog's right button opens this app's system settings page, where the user can
			// grant location.
			obbelixDialog = new CommObbelixDialog(getActivity(), null, "学霸君需要定位权限", false);
			obbelixDialog.show();
			obbelixDialog.setRightButtonText("去设置");
			obbelixDialog.showTitle();
			obbelixDialog.setCancelable(false);
			obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", getAppContext().getPackageName(), null));
					startActivity(in);
				}
			});
			obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			});
		} else {
			String[] permission_list = new String[1];
			permission_list[0] = permission;

			ActivityCompat.requestPermissions(getActivity(), permission_list,
					requestCode);
		}
	}

	boolean hasPermission(String permission) {
		// Before API 23, permissions are granted at install, so this returns true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// Code 1 matches the code used by requestLocation; an empty result array is treated as
			// a denial.
			if (grantResults != null && grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// False skips the permission check, since it has just been granted.
					requestLocation(false);
				} else {
					ToastUtils.show(getAppContext(), "权限拒绝");
				}
			} else {
				ToastUtils.show(getAppContext(), "权限拒绝");
			}
			break;
		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
