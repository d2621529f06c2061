/*
 * Confirms the answers of a pass before they are sent. It shows a five-column grid of the chosen
 * letters, and "空" for each unanswered item, along with a message that counts the missed items.
 * Tapping a cell stores that index in the shared PassInfo and returns RESULT_OK, so that
 * PassDisplayActivity jumps to that question. The submit button serializes the answers to JSON and
 * posts them to API "1000079" with SubmitResponseListener. The clickState field keeps a jump and a
 * submit from overlapping. openResult starts ExerciseResultActivity, finishes the parent screen
 * and finishes this one after a delay.
 */
package com.obbelix.bangbang.activity.exercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ArticleQuestBean;
import com.obbelix.bangbang.model.ExerciseResultBean;
import com.obbelix.bangbang.model.PassInfo;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.GridViewInScrollView;
import com.obbelix.util.ScreenUtil;
import com.obbelix.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 卡片完成提示页面
 * 
 */
public class SubmitConfirmActivity extends BaseActivity3 implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String PARAMS_PASS_INFO = "params_pass_info";

	/**
	 * Holds a direct reference to the PassDisplayActivity instance, so that openResult can finish
	 * it.
	 */
	public static final String PARAMS_PARENT_ACTIVITY = "params_parent_activity";

	public static final String COMMIT_BY_SUBMIT_BUTTON = "commit_by_submit_button";

	PassInfo passInfo;

	private List<QuestBean> questBeans;

	/**
	 * Used for every pass type except single choice. It is the question list of the first
	 * QuestBean, which holds the whole article.
	 */
	private List<ArticleQuestBean> articleQuestBeans;

	private HashMap<String, Object> params;

	private PassDisplayActivity parentActivity;

	private boolean commitBySubmitButton = false;

	private GridViewInScrollView answersGrid;

	private TextView confirmMsgView;

	private View submitButton;

	private AnswerGridAdapter adapter;

	/**
	 * Width and height in pixels of one grid cell, computed in onCreate.
	 */
	private int itemSize = 0;

	private int answerTextColor = 0;

	private int missedCountColor = 0;

	/**
	 * Skin drawable states. When one is null, getView leaves the cell's background unchanged.
	 * newDrawable gives each cell its own drawable instance.
	 */
	private Drawable.ConstantState blankItemState = null;

	private Drawable.ConstantState answerItemState = null;

	// 0: 空闲, 1: 正在跳转到题目, 2: 正在提交
	int clickState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_exercise_submit_confirm);

		answersGrid = (GridViewInScrollView) findViewById(R.id.skin_answers_grid);

		confirmMsgView = (TextView) findViewById(R.id.skin_confirm_msg);

		submitButton = findViewById(R.id.skin_btn_submit);

		loadParams(savedInstanceState);

		// Finishing here guarantees that the adapter and updateConfirmMessage always have the list
		// they need for the pass type.
		if (questBeans == null || (passInfo.type != PassInfo.TYPE_CHOICE && articleQuestBeans == null)) {
			finish();
			return;
		}

		int itemPadding = ToastUtil.dip2px(getApplicationContext(), 6.0F);
		final int screenWidth = ScreenUtil.getScreenWidth(this);
		// Five columns with six padding gaps. For example, an 18 px padding on a 1080 px screen
		// gives (1080 - 108) / 5 = 194 px per cell.
		final int itemWidth = (screenWidth - itemPadding * 6) / 5;
		itemSize = itemWidth;

		adapter = new AnswerGridAdapter();

		answersGrid.setAdapter(adapter);

		submitButton.setOnClickListener(this);

		answersGrid.setOnItemClickListener(this);

		updateConfirmMessage();
	}

	@Override
	public boolean applySkin() {
		// Skin colours and selectors are read only when the base skin was applied.
		if (!super.applySkin()) {
			return false;
		}
		SkinManager skinManager = SkinManager.getInstance(this.getApplicationContext());
		for (ConfigStore.SkinAttr attr : getSkinAttrs()) {
			if ("answerTextColor".equals(attr.name)) {
				answerTextColor = skinManager.getColor(attr.value);
			} else if ("missedQuestCountColor".equals(attr.name)) {
				missedCountColor = skinManager.getColor(attr.value);
			} else if ("blankItemSelector".equals(attr.name)) {
				blankItemState = skinManager.getConstantState(attr.value);
			} else if ("answerItemSelector".equals(attr.name)) {
				answerItemState = skinManager.getConstantState(attr.value);
			}
		}
		return true;
	}

	@Override
	public void backListener(View v) {
		// RESULT_CANCELED makes PassDisplayActivity keep its current page.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_btn_submit:
			// Fast repeated taps are dropped, so the answers are not posted twice.
			if (!ToastUtil.isFastDoubleClick()) {
				submitAnswers();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a submit is running. State 1 in turn blocks submitAnswers until
		// this tap is either rejected (back to 0) or finishes the screen.
		if (clickState == 2) {
			return;
		}
		clickState = 1;

		if (ToastUtil.isFastDoubleClick()) {
			clickState = 0;
			return;
		}

		// Rejects positions past the list that matches the pass type, such as padding cells the
		// grid might report.
		if (passInfo.type == PassInfo.TYPE_CHOICE && position >= questBeans.size()) {
			clickState = 0;
			return;
		} else if (passInfo.type != PassInfo.TYPE_CHOICE && position >= articleQuestBeans.size()) {
			clickState = 0;
			return;
		}

		// Writes into the PassInfo object that PassDisplayActivity also holds, which then reads it
		// in onActivityResult.
		passInfo.questIndex = position;
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Behaves the same as backListener: it cancels and slides back.
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadParams(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A recreated activity reads the map from the "params_map" entry. Otherwise it uses
			// the map that PassDisplayActivity filled before starting it.
			params = (HashMap<String, Object>) savedInstanceState
					.getSerializable("params_map");
		} else {
			params = IntentExtras.getParams(this.getClass());
		}

		if (params != null) {
			parentActivity = (PassDisplayActivity) params
					.get(PARAMS_PARENT_ACTIVITY);
			commitBySubmitButton = (Boolean) params.get(COMMIT_BY_SUBMIT_BUTTON);
		}

		if (params != null) {

			passInfo = (PassInfo) params.get(PARAMS_PASS_INFO);

			if (passInfo != null) {

				questBeans = passInfo.questBeans;

				// Non-choice passes hold a single article, so the graded sub-questions come from
				// the first QuestBean.
				if (passInfo.type != PassInfo.TYPE_CHOICE && questBeans != null) {
					QuestBean questBean = questBeans.get(0);
					if (questBean != null) {
						articleQuestBeans = questBeans.get(0).getQuestionList();
					}
				}
			}
		}
	}

	private void submitAnswers() {
		// State 1 means a grid tap is already leaving the screen. A visible dialog means a submit
		// is already in progress.
		if (clickState == 1 || this.isDialogShowing()) {
			return;
		}

		clickState = 2;

		showProgressDialog("正在提交答案");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subjectId", String.valueOf(passInfo.subjectId));
		params.put("termId", String.valueOf(passInfo.termId));
		params.put("teachMaterialId", passInfo.materialId);
		params.put("sectionId", passInfo.sectionId);
		// 关卡编号
		params.put("passId", String.valueOf(passInfo.passId));

		// Whole seconds since passInfo.beginTime, both from elapsedRealtime. For example, 95,400
		// ms gives 95.
		long costTime = (SystemClock.elapsedRealtime() - passInfo.beginTime) / 1000;
		params.put("costTime", String.valueOf(costTime));

		String answerList = "";
		// Single choice sends an array of {userAnswerIdx, correctAnswerIdx, type}, one object per
		// question.
		if (passInfo.type == PassInfo.TYPE_CHOICE) {
			JSONArray answerArr = new JSONArray();
			for (int i = 0; i < questBeans.size(); ++i) {
				QuestBean bean = questBeans.get(i);

				JSONObject answerObj = new JSONObject();
				try {
					answerObj.put("userAnswerIdx", bean.getUserAnswerIndex());
					answerObj.put("correctAnswerIdx",
							bean.getCorrectAnswerIdx());
					answerObj.put("type", passInfo.type);
				} catch (Exception e) {
				}
				answerArr.put(answerObj);
			}
			answerList = answerArr.toString();
		} else {
			JSONArray articleAnswerList = new JSONArray();
			JSONArray answerArr = new JSONArray();

			for (int i = 0; i < articleQuestBeans.size(); ++i) {
				ArticleQuestBean bean = articleQuestBeans.get(i);

				JSONObject answerObj = new JSONObject();
				try {
					answerObj.put("userAnswerIdx", bean.getUserAnswerIndex());
					answerObj.put("correctAnswerIdx",
							bean.getCorrectAnswerIdx());
				} catch (Exception e) {
				}
				answerArr.put(answerObj);
			}
			JSONObject obj = new JSONObject();

			try {
				obj.put("type", passInfo.type);
				obj.put("answerList", answerArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			articleAnswerList.put(obj);
			answerList = articleAnswerList.toString();
		}
		params.put("answerList", answerList);

		ApiRequest apiRequest = new ApiRequest(ApiUrls.getUrl("1000079"),
				params, ExerciseResultBean.class, new SubmitResponseListener(
						this));
		RequestManager.getInstance().add(apiRequest);
	}

	private void updateConfirmMessage() {

		int missedCount = 0;

		if (passInfo.type == PassInfo.TYPE_CHOICE) {
			for (QuestBean bean : questBeans) {
				// A user answer index of -1 marks an unanswered item, the same marker getView
				// shows as "空".
				if (bean.getUserAnswerIndex() == -1) {
					++missedCount;
				}
			}
		} else {
			for (ArticleQuestBean bean : articleQuestBeans) {
				if (bean.getUserAnswerIndex() == -1) {
					++missedCount;
				}
			}
		}

		if (missedCount > 0) {
			String formatMsg = getString(R.string.exercise_submit_confirm_uncomplete);
			String missedCountText = String.valueOf(missedCount);

			// The '#' in the string resource is replaced by the count. The span starts at index 3
			// and covers the digits, so 12 missed items colours and enlarges indices 3 and 4. This
			// assumes the placeholder sits at that position.
			String message = formatMsg.replace("#", missedCountText);
			SpannableString ss = new SpannableString(message);
			ss.setSpan(new ForegroundColorSpan(missedCountColor), 3, 3
					+ missedCountText.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			ss.setSpan(new AbsoluteSizeSpan(30, true), 3,
					3 + missedCountText.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			confirmMsgView.setText(ss);
		} else {
			// Everything is answered: a submit started from the button shows the check tip, and
			// any other submit shows the completion message.
			if (commitBySubmitButton) {
				String checkTip = getString(R.string.exercise_submit_confirm_check);
				confirmMsgView.setText(checkTip);
			} else {
				String completeMsg = getString(R.string.exercise_submit_confirm_complete);
				confirmMsgView.setText(completeMsg);
			}
		}
	}

	final void openResult() {
		Intent intent = new Intent(this, ExerciseResultActivity.class);
		Map<String, Object> params = IntentExtras
				.obtainParams(ExerciseResultActivity.class);

		params.put("params_pass_info", passInfo);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);

		// The parent screen is finished here, so that backing out of the result screen does not
		// return to the exercise.
		if (parentActivity != null) {
			parentActivity.finish();
		}

		scheduleFinish();
	}

	private void scheduleFinish() {
		Handler handler = new Handler(getMainLooper());
		// Posts a ReturnDelayTask on the main looper one second later rather than finishing this
		// activity at once.
		handler.postDelayed(new ReturnDelayTask(this), 1000);
	}

	private class AnswerGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the pass type: one cell per question, or one per article
			// sub-question.
			if (passInfo.type == PassInfo.TYPE_CHOICE) {
				return questBeans.size();
			}
			return articleQuestBeans.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < questBeans.size()) {
				return questBeans.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			if (convertView == null) {
				view = new TextView(SubmitConfirmActivity.this);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(17f);
				// Square cells use the size computed in onCreate.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);
				view.setLayoutParams(lp);
				// The check guards setLayerType, which needs API 11. That is why the method
				// carries SuppressLint("NewApi").
				if (ToastUtil.hasHoneycomb()) {
					view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} else {
				view = (TextView) convertView;
			}

			int answer = -1;
			if (passInfo.type == PassInfo.TYPE_CHOICE) {
				QuestBean bean = questBeans.get(position);
				answer = bean.getUserAnswerIndex();
			} else {
				ArticleQuestBean bean = articleQuestBeans.get(position);
				answer = bean.getUserAnswerIndex();
			}

			if (answer == -1) {
				view.setText("空");

				if (blankItemState != null) {
					view.setBackgroundDrawable(blankItemState.newDrawable());
				}
			} else {
				// Index 0 shows 'A' and index 2 shows 'C', because 65 is 'A' in ASCII.
				final char answerChar = (char) (65 + answer);
				view.setText(String.valueOf(answerChar));

				if (answerItemState != null) {
					view.setBackgroundDrawable(answerItemState
							.newDrawable());
				}
			}
			view.setTextColor(answerTextColor);
			return view;
		}

	}
}
