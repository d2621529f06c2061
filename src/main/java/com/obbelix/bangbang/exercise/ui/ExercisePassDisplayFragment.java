/*
 * Runs one exercise pass. It restores the pass data, loads its questions from the server when none
 * are attached yet, and hosts a child answering fragment chosen by the first question's type. As
 * the child's Callback, onSubmit opens a submit-confirm page for a result with request code 10001,
 * and an OK result makes the child show passInfo.questIndex. The back key and the title-bar back
 * button both go through confirmExit, which leaves at once when nothing is answered and otherwise
 * asks in a dialog. onFragmentDataReset removes the current child and reloads everything from
 * ExtraMap.
 */
package com.obbelix.bangbang.exercise.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.model.QuestListBean;
import com.obbelix.comm.ClickUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关卡展示
 */
public class ExercisePassDisplayFragment extends BaseTitleBarFragment implements
		ExerciseBaseFragment.Callback {
	/** 关卡信息 */
	private PassInfo passInfo;

	/** 当前fragment */
	ExerciseBaseFragment currentFragment;

	/**
	 * Any callbacks or messages on this handler are dropped in onDestroy, so none run after the
	 * fragment is gone.
	 */
	Handler handler = new Handler();

	/** 关卡加载指示图. */
	CommBeatLoadingView loadingView;

	/** 是否提交按钮提交的. */
	private boolean commitBySubmitButton = false;

	/**
	 * livable is stored into passInfo so it is serialized with it on save and reused by
	 * loadQuestBeans without a new request.
	 */
	void showQuestBeans(List<QuestBean> questBeans, boolean livable) {
		if (questBeans == null || questBeans.size() == 0) {
			return;
		}

		passInfo.questBeans = questBeans;
		passInfo.livable = livable;

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Reset first so that an unknown question type leaves no child, and confirmExit and
		// menuListener then behave as if there were none.
		currentFragment = null;
		int questType = questBeans.get(0).getType();
		passInfo.type = questType;

		if (PassInfo.TYPE_CHOICE == questType) {
			currentFragment = new ExerciseSingleChoiceFragment();
			Map extraMap = ExtraMap.forWrite(ExerciseSingleChoiceFragment.class);
			extraMap.put("pass_info", passInfo);
		} else if (PassInfo.TYPE_READ_COMPREHENSION == questType) {
			currentFragment = new ExerciseReadingComprehendFragment();
			Map extraMap = ExtraMap.forWrite(ExerciseReadingComprehendFragment.class);
			extraMap.put("pass_info", passInfo);
		} else if (PassInfo.TYPE_CLOZE == questType) {
			currentFragment = new ExerciseClozeFragment();
			Map extraMap = ExtraMap.forWrite(ExerciseClozeFragment.class);
			extraMap.put("pass_info", passInfo);
		}

		if (currentFragment != null) {
			// The callback is attached before the commit, so the child can report back as soon as
			// it runs.
			currentFragment.setCallback(this);
			transaction.replace(R.id.exercise_pass_display_frame_container, currentFragment);
		}

		transaction.commitAllowingStateLoss();
		loadingView.setLoaded(true);
	}

	/**
	 * Questions already on passInfo, for example after a restore, are shown directly. Otherwise
	 * the section and pass ids are sent to the "exer_10003" endpoint as strings, with a listener
	 * that receives this fragment.
	 */
	private void loadQuestBeans() {
		if (passInfo.questBeans != null) {
			showQuestBeans(passInfo.questBeans, passInfo.livable);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subjectId", String.valueOf(passInfo.subjectId));
		params.put("termId", String.valueOf(passInfo.termId));
		params.put("teachMaterialId", passInfo.materialId);
		params.put("sectionId", passInfo.sectionId);
		params.put("passId", String.valueOf(passInfo.passId));

		ApiRequest request = new ApiRequest(UrlConfig.getUrl("exer_10003"), params,
		        QuestListBean.class, new PassDisplayQuestListListener(this));

		RequestManager.getInstance().addRequest(request);
	}

	private void setPassTitle(int passId) {
		setBarTitle("第" + passId + "关");
	}

	private void loadPassInfo(Bundle savedInstanceState) {
		// The indicator spins from here until showQuestBeans or onFinished marks it loaded.
		loadingView.startLoading();
		passInfo = restorePassInfo(savedInstanceState);

		if (passInfo == null) {
			finishPage();
		} else {
			setPassTitle(passInfo.passId);
			loadQuestBeans();
		}
	}

	/**
	 * A saved bundle wins over ExtraMap. A null map, a missing entry or an object that is not a
	 * PassInfo all give null, which makes loadPassInfo close the page.
	 */
	private PassInfo restorePassInfo(Bundle savedInstanceState) {
		PassInfo passInfo = null;

		if (savedInstanceState != null) {
			passInfo = (PassInfo) savedInstanceState.getSerializable("pass_info");
		} else {
			Map extraMap = ExtraMap.forRead(ExercisePassDisplayFragment.class);
			if (extraMap == null) {
				return null;
			}
			Object obj = extraMap.get("pass_info");
			if (obj != null && obj instanceof PassInfo) {
				passInfo = (PassInfo) obj;
			}
		}

		return passInfo;
	}

	private void confirmExit() {
		// With no child, or zero answered questions, the page goes straight back to
		// ExercisePassFragment by its simple name and no dialog is shown.
		if (currentFragment == null || currentFragment.getAnsweredCount() == 0) {
			backTo(ExercisePassFragment.class.getSimpleName(), null, CoreAnim.slide);
			return;
		}

		if (isBusy()) {
			return;
		}

		// Gestures are switched off before the dialog appears, and nothing in this method turns
		// them back on.
		setGestureEnabled(false);

		if (getActivity() != null) {
			obbelixDialog = new CommObbelixDialog(getActivity(), "确认要退出吗?", "中途退出视为挑战失败哟~", false);
			obbelixDialog.show();
			// The dialog can be dismissed with the back key but not by touching outside it.
			obbelixDialog.setCancelable(true);
			obbelixDialog.setCanceledOnTouchOutside(false);

			obbelixDialog.setLeftButtonText("取消");
			obbelixDialog.setLeftListener(new PassDisplayExitCancelListener(this));
			obbelixDialog.setRightButtonText("退出");
			obbelixDialog.setRightListener(new PassDisplayExitConfirmListener(this));
		}
	}

	@Override
	public void onFinished() {
		loadingView.setLoaded(true);
	}

	@Override
	public void onQuestionChanged(int index) {
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// 根据请求码和结果码判断并执行相关操作
		if (10001 == requestCode && Activity.RESULT_OK == resultCode) {
			if (currentFragment != null) {
				currentFragment.showQuestion(passInfo.questIndex);
			}
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onFragmentDataReset(Bundle savedState) {
		super.onFragmentDataReset(savedState);

		// The old child is removed first so that loadPassInfo, which may add a new one, does not
		// stack fragments in the container.
		if (currentFragment != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(currentFragment);
			transaction.commitAllowingStateLoss();
		}

		// Passing null forces restorePassInfo to read from ExtraMap rather than a bundle.
		loadPassInfo(null);
	}

	@Override
	public void onSubmit(PassInfo passInfo) {
		if (!isBusy()) {
			Map extraMap = ExtraMap.forWrite(ExerciseSubmitConfirmFragment.class);
			// The confirm page receives this fragment's own passInfo field, not the method
			// parameter, along with whether the title-bar button started the submit.
			extraMap.put("params_pass_info", this.passInfo);
			extraMap.put("commit_by_submit_button", commitBySubmitButton);
			navigateForResult(ExerciseSubmitConfirmFragment.class.getSimpleName(), null, CoreAnim.slide,
			        10001);
			// Cleared after navigating, so a later onSubmit that menuListener did not start
			// reports false.
			commitBySubmitButton = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// 捕获返回键的点击事件.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void backListener(View view) {
		if (!ClickUtils.isFastClick()) {
			confirmExit();
		}
	}

	@Override
	protected String getPageCode() {
		return null;
	}

	@Override
	public void menuListener(View view) {
		if (view.getId() == R.id.comm_collect_titlebar_menu_tv) {
			if (!ClickUtils.isFastClick()) {
				if (currentFragment != null) {
					// The flag is set before submit() so that the onSubmit callback this may
					// trigger sees it as true.
					commitBySubmitButton = true;
					currentFragment.submit();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPassInfo(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.exercise_pass_display_fragment, null);
		initTitleBar();

		titleBar.setMenuTextColor(getResources().getColor(R.color.button_text_normal_3));

		loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.exercise_pass_display_loading);

		return rootView;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved even when null, in which case a restore yields null and the page closes.
		outState.putSerializable("pass_info", passInfo);
	}
}
