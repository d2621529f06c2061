/*
 * Shows the outcome of a finished exercise pass: a grid with one numbered cell per question marked
 * right or wrong, up to three stars, a result message, and a list of knowledge points tied to the
 * wrong answers. onCreate reads the PassInfo (questions plus result bean), and initResult drives
 * the rest: it builds the grid, sets the stars, result text and error points. When stars are
 * earned, the new count is broadcast and written into the stored pass list and chapter totals. The
 * analyze and next buttons, and grid taps, hand a PassInfo to the next screen through IntentExtras
 * parameter maps.
 */
package com.obbelix.bangbang.activity.exercise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.ExercisePass;
import com.obbelix.bangbang.model.ExerciseResultBean;
import com.obbelix.bangbang.model.ExerciseSubject;
import com.obbelix.bangbang.model.KnowledgePointBean;
import com.obbelix.bangbang.model.PassInfo;
import com.obbelix.bangbang.model.PassList;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.model.Section;
import com.obbelix.bangbang.model.SectionList;
import com.obbelix.bangbang.model.Term;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseResultActivity extends BaseActivity3 implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	private LinearLayout errorContainer;
	
	private GridView resultGrid;
	private TextView analyzeButton;
	private TextView nextButton;

	private TextView resultText;
	private TextView errorPointText;
	private ImageView starLeft;
	private ImageView starMiddle;
	private ImageView starRight;
	private ImageView emojiTop;
	private ImageView emojiBottom;

	private PassInfo passInfo;
	private List<QuestBean> questBeans;

	/**
	 * Knowledge points for display, rebuilt by buildErrorPoints only when at least one answer is
	 * wrong.
	 */
	private List<ErrorPoint> errorPoints;

	private ExerciseResultBean resultBean;

	private HashMap<String, Object> paramsMap;

	/**
	 * One entry per question parsed from the score list; "0" marks a wrong answer and "1" a right
	 * one, and the grid shows one cell per entry.
	 */
	private String[] answerStates;

	/**
	 * Set by showResult and read by onClick to decide whether the next button moves to the
	 * following pass.
	 */
	private boolean correct;

	/**
	 * A next-button click that arrived while updatingChapter was true; updateChapterStars replays
	 * it once the chapter totals are written.
	 */
	private View pendingView;

	private ResultAdapter adapter;

	private boolean updatingChapter = false;

	/**
	 * Side length in pixels of each grid cell, set in initResult before the adapter is attached.
	 */
	private int itemSize = 0;
	private int blankBgColor = 0;
	private int correctTextColor = 0;
	private int wrongTextColor = 0;
	private int wrongKnowledgeTextColor = 0;
	private int wrongKnowledgeNumColor = 0;
	/**
	 * Kept as constant states so each grid cell can get its own drawable instance via newDrawable,
	 * since one Drawable cannot back several views.
	 */
	private Drawable.ConstantState wrongItemBg = null;
	private Drawable.ConstantState correctItemBg = null;

	private Comparator<ErrorPoint> errorComparator = new ErrorComparator(this);

	/**
	 * Rebuilds the error list from scratch, so repeated calls do not stack rows; an empty or null
	 * list hides the heading instead.
	 */
	private void showErrorPoints() {
		errorContainer.removeAllViews();

		if (errorPoints == null || errorPoints.size() == 0) {
			errorPointText.setVisibility(View.GONE);
		} else {
			for (ErrorPoint point : errorPoints) {
				View view = LayoutInflater.from(ExerciseResultActivity.this).inflate(R.layout.view_error_knowledge_point_item,
						null);
				TextView pointText = (TextView) view.findViewById(R.id.knowledge_point);
				TextView numText = (TextView) view.findViewById(R.id.count);

				pointText.setTextColor(wrongKnowledgeTextColor);
				numText.setTextColor(wrongKnowledgeNumColor);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				errorContainer.addView(view, params);
				pointText.setText(point.point.getName());
				// Count 0 is used for the hot-word list, which has no count to show.
				if (point.count == 0) {
					numText.setVisibility(View.GONE);
				} else {
					numText.setText(String.valueOf(point.count));
				}
			}
		}
	}

	/**
	 * The switch falls through on purpose: 3 selects right, middle and left; 2 selects middle and
	 * left; 1 selects only left; 0 or any other value leaves all three cleared.
	 */
	private void updateStarDisplay(int starNum) {
		starLeft.setSelected(false);
		starMiddle.setSelected(false);
		starRight.setSelected(false);

		switch (starNum) {
		case 3:
			starRight.setSelected(true);
		case 2:
			starMiddle.setSelected(true);
		case 1:
			starLeft.setSelected(true);
			break;
		}

		// onCreate calls this with 0 first just to clear the stars, and that call sends no
		// broadcast and writes nothing.
		if (starNum > 0) {
			Intent intent = new Intent("com.obbelix.bangbang.broadcast.checkpoints_updated");
			intent.putExtra("updated_checkpoint_index", passInfo.passId);
			intent.putExtra("updated_checkpoint_star_count", starNum);

			sendBroadcast(intent);
			updatePassStars(passInfo.passId, starNum);
		}
	}

	/**
	 * Raises the stored star count of the matching pass only; a lower or equal result leaves
	 * storage untouched. Example: stored 1, new 3 gives a delta of 2 added to the section total.
	 * Any parse or storage failure is caught and only printed.
	 */
	private void updatePassStars(int passId, int starNum) {
		try {
			// read pass list from storage
			String listJson = AccountUtil.getPassListJson();
			PassList passList = JsonParser.getInstance().fromJson(listJson, PassList.class);

			// update star num
			boolean updated = false;
			List<ExercisePass> passes = passList.getPassList();
			for (ExercisePass pass : passes) {
				if (pass != null && pass.getPassId() == passId
						&& starNum > pass.getStarNum()) {
					// update chapters
					int delta = starNum - pass.getStarNum();
					updateChapterStars(delta);

					pass.setStarNum(starNum);
					updated = true;
					break;
				}
			}

			// update info
			if (updated) {
				// put into storage
				AccountUtil.savePassListJson(JsonParser.getInstance().toJson(passList));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A restored bundle wins over IntentExtras so the screen survives recreation;
	 * onSaveInstanceState writes the same "params_map" key.
	 */
	private void readParams(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			paramsMap = (HashMap<String, Object>) savedInstanceState.getSerializable("params_map");
		} else {
			paramsMap = IntentExtras.getParams(getClass());
		}

		if (paramsMap != null) {
			passInfo = (PassInfo) paramsMap.get("params_pass_info");
			if (passInfo != null) {
				questBeans = passInfo.questBeans;
				resultBean = passInfo.resultBean;
			}
		}
	}

	/**
	 * When the pass is the last one (passId not below passCount), a correct result gets the retry
	 * label rather than the next label, matching onClick, which then reopens the same pass.
	 */
	private void showResult(boolean isCorrect) {
		if (isCorrect) {
			resultText.setText(R.string.exercise_result_success);

			if (passInfo.passId < passInfo.passCount) {
				nextButton.setText(R.string.exercise_result_success_next);
			} else {
				nextButton.setText(R.string.exercise_result_failed_again);
			}

			emojiTop.setSelected(true);
			emojiBottom.setSelected(true);
		} else {
			resultText.setText(R.string.exercise_result_failed);
			emojiTop.setSelected(false);
			emojiBottom.setSelected(false);
			nextButton.setText(R.string.exercise_result_failed_again);
		}

		correct = isCorrect;
	}

	/**
	 * Does nothing if there is no result bean. Example: score list "[1,0,1]" loses its brackets,
	 * splits into "1","0","1", and counts one error; only exact "0" entries count. An empty score
	 * list gives no grid and zero errors, which shows the all-correct text.
	 */
	void initResult() {
		if (resultBean != null) {
			int errorCount = 0;

			if (!StringUtils.isNotEmpty(resultBean.getScoreList())) {
				// no info
			} else {
				// The screen width is split into five cells and six gaps. Example: a width of 1080
				// and a margin of 18 give (1080 - 108) / 5 = 194.
				int margin = ToastUtil.dipToPx(getApplicationContext(), 6.0F);
				itemSize = (ScreenUtil.getScreenWidth(ExerciseResultActivity.this) - margin * 6) / 5;
				String scoreText = resultBean.getScoreList();
				scoreText = scoreText.replace("[", "");
				scoreText = scoreText.replace("]", "");

				answerStates = scoreText.split(",");
				adapter = new ResultAdapter();
				resultGrid.setAdapter(adapter);

				// error num
				for (String state : answerStates) {
					if ("0".equals(state)) {
						errorCount++;
					}
				}
			}

			// update star
			updateStarDisplay(resultBean.getStarNum());

			// whether correct
			boolean isCorrect = resultBean.getStarNum() > 0;
			// show result
			showResult(isCorrect);

			// show error point
			if (errorCount == 0) {
				errorPointText.setText(R.string.exercise_result_all_correct);
			} else {
				errorPointText.setText(R.string.exercise_result_error_point);

				// set error content
				errorPoints = buildErrorPoints();
				showErrorPoints();
			}
		}
	}

	/**
	 * Index -1 comes from the analyze button and any other value from a grid tap.
	 * PassAnalyzeActivity reads "pass_info" and "param_analyze_index" back from the map registered
	 * for its class, so the map must be filled before startActivity.
	 */
	private void openAnalyze(int index) {
		Intent intent = new Intent(this, PassAnalyzeActivity.class);
		Map<String, Object> paramsMap = IntentExtras.createParams(PassAnalyzeActivity.class);
		paramsMap.put("pass_info", passInfo);
		paramsMap.put("param_analyze_index", index);
		startActivity(intent);
	}

	/**
	 * Three cases by subject and type. For subject 2 cloze, the heading is hidden and the list
	 * stays empty. For subject 2 reading, every question's knowledge points are listed with count
	 * 0, unmerged and unsorted. Otherwise only wrongly answered questions add points, merged by
	 * name (two empty names count as the same), then sorted with errorComparator.
	 */
	private List<ErrorPoint> buildErrorPoints() {
		List<ErrorPoint> errorPoints = new ArrayList<ErrorPoint>();
		if (passInfo.subjectId == 2
				&& passInfo.type == PassInfo.TYPE_CLOZE) {
			// hide error point text view
			errorPointText.setVisibility(View.GONE);
		} else if (passInfo.subjectId == 2
				&& passInfo.type == PassInfo.TYPE_READ_COMPREHENSION) {
			errorPointText.setText(R.string.exercise_result_hot_words);

			for (QuestBean bean : questBeans) {
				List<KnowledgePointBean> points = bean.getKnowledgeList();

				for (KnowledgePointBean point : points) {
					errorPoints.add(new ErrorPoint(point, 0));
				}
			}
		} else {
			errorPointText.setText(R.string.exercise_result_error_point);

			for (QuestBean bean : questBeans) {
				if (bean.getCorrectAnswerIdx() != bean.getUserAnswerIndex()) {
					List<KnowledgePointBean> points = bean.getKnowledgeList();

					// add into error point list
					for (KnowledgePointBean point : points) {
						boolean newPoint = true;
						for (ErrorPoint errorPoint : errorPoints) {
							if ((StringUtils.isEmpty(point.getName()) && StringUtils.isEmpty(errorPoint.point.getName()))
									|| (point.getName() != null && point.getName().equals(errorPoint.point.getName()))) {
								errorPoint.count += 1;

								newPoint = false;
							}
						}

						if (newPoint) {
							// The one-argument constructor starts the count at 1 for this first
							// wrong occurrence.
							errorPoints.add(new ErrorPoint(point));
						}
					}
				}
			}

			Collections.sort(errorPoints, errorComparator);
		}

		return errorPoints;
	}

	/**
	 * The new PassInfo carries only the subject, term, section, material and pass ids and the pass
	 * count, so no questions or results reach the next screen. This activity finishes so going
	 * back skips the old result.
	 */
	private void openNextPass(int passId) {
		Map<String, Object> paramsMap = IntentExtras.createParams(PassDisplayActivity.class);
		PassInfo passInfo = new PassInfo();
		passInfo.subjectId = this.passInfo.subjectId;
		passInfo.termId = this.passInfo.termId;
		passInfo.sectionId = this.passInfo.sectionId;
		passInfo.materialId = this.passInfo.materialId;
		passInfo.passId = passId;
		passInfo.passCount = this.passInfo.passCount;

		paramsMap.put("pass_info", passInfo);

		Intent intent = new Intent(this, PassDisplayActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Adds the star delta to the matching section of the chapter list cached in preferences. The
	 * updated flag stops the subject and term loops after the first match. The busy flag is
	 * cleared before a pending click is replayed, so the replay does not get queued again; a
	 * missing or unparsable cache leaves totals unchanged.
	 */
	private void updateChapterStars(int starDelta) {
		updatingChapter = true;
		boolean updated = false;

		// get chapter json from local
		final String cKey = "exercise_chapter_list";
		String localChapter = PrefsUtil.getString("common_prefs",
				cKey, null);
		if (localChapter != null) {
			try {
				SectionList sectionList = JsonParser.getInstance().parse(localChapter,
						SectionList.class);

				if (sectionList != null) {
					List<ExerciseSubject> subjects = sectionList.getSubjectList();
					for (ExerciseSubject subject : subjects) {
						if (updated) {
							break;
						}

						if (passInfo.subjectId == subject.getSubjectId()) {
							List<Term> terms = subject.getTermList();

							for (Term term : terms) {
								if (updated) {
									break;
								}

								if (passInfo.termId == term.getTermId()) {
									List<Section> sections = term.getSectionList();

									for (Section section : sections) {
										if (passInfo.sectionId.equals(section.getSectionId())) {
											// get the section
											int num = section.getTotalStarNum();
											num += starDelta;
											section.setTotalStarNum(num);

											updated = true;
											break;
										}
									}
								}
							}
						}
					}
				}

				// put into storage
				if (updated) {
					PrefsUtil.putString("common_prefs",
							cKey, JsonParser.getInstance().serialize(sectionList));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		updatingChapter = false;

		if (pendingView != null) {
			onClick(pendingView);
			pendingView = null;
		}
	}

	/**
	 * Loads skin colors and item backgrounds used by the grid and error list; attributes with
	 * other names are ignored, and nothing is loaded when the base skin step fails.
	 */
	@Override
	public boolean applySkin() {
		if (!super.applySkin()) {
			return false;
		}

		SkinManager manager = SkinManager.getInstance(getApplicationContext());
		List<ConfigStore.SkinAttr> attrs = getSkinAttrs();
		for (ConfigStore.SkinAttr attr : attrs) {
			if ("blankItemBg".equals(attr.name)) {
				blankBgColor = manager.getColor(attr.value);
			} else if ("correctTextColor".equals(attr.name)) {
				correctTextColor = manager.getColor(attr.value);
			} else if ("wrongTextColor".equals(attr.name)) {
				wrongTextColor = manager.getColor(attr.value);
			} else if ("wrongKnowledgePointTextColor".equals(attr.name)) {
				wrongKnowledgeTextColor = manager.getColor(attr.value);
			} else if ("wrongKnowledgePointNumColor".equals(attr.name)) {
				wrongKnowledgeNumColor = manager.getColor(attr.value);
			} else if ("wrongItemSelector".equals(attr.name)) {
				wrongItemBg = manager.getDrawableState(attr.value);
			} else if ("correctItemSelector".equals(attr.name)) {
				correctItemBg = manager.getDrawableState(attr.value);
			}
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exercise_result);

		errorContainer = (LinearLayout) findViewById(R.id.error_container);
		resultGrid = (GridView) findViewById(R.id.skin_result_grid);
		analyzeButton = (TextView) findViewById(R.id.skin_btn_analyze);
		nextButton = (TextView) findViewById(R.id.skin_btn_next);
		errorPointText = (TextView) findViewById(R.id.skin_tv_error_point);
		starLeft = (ImageView) findViewById(R.id.skin_star_left);
		starMiddle = (ImageView) findViewById(R.id.skin_star_middle);
		starRight = (ImageView) findViewById(R.id.skin_star_right);
		resultText = (TextView) findViewById(R.id.skin_result);
		emojiTop = (ImageView) findViewById(R.id.emoji_top);
		emojiBottom = (ImageView) findViewById(R.id.emoji_bottom);

		analyzeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Without question data there is nothing to show, so the activity closes right away.
		readParams(savedInstanceState);

		// init instance or show result
		if (questBeans == null) {
			finish();
		} else {
			updateStarDisplay(0);

			initResult();
			resultGrid.setOnItemClickListener(this);

			// run the delayed follow-up task
			new Handler(getMainLooper()).postDelayed(new ShowResultTask(this), 300);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("params_map", paramsMap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_btn_analyze:
			StatisticsUtil.onEvent(
					getApplicationContext(), "100173", null);

			openAnalyze(-1);
			break;
		case R.id.skin_btn_next:
			// A click during a chapter update is parked in pendingView instead of being lost.
			if (updatingChapter) {
				pendingView = v;
			} else {
				if (!ToastUtil.isFastDoubleClick()) {
					int newPassId = passInfo.passId;
					// Example: pass 3 of 5 answered correctly opens pass 4; pass 5 of 5, or any
					// failed pass, reopens the same pass id.
					if (correct && newPassId < passInfo.passCount) {
						++newPassId;
					}

					openNextPass(newPassId);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (!ToastUtil.isFastDoubleClick()) {
			// The guard keeps taps from reaching openAnalyze with a position that has no score
			// entry; the reported event uses the 1-based question number.
			if (position < answerStates.length) {
				// open analyze
				Map<String, String> params = new HashMap<String, String>();
				params.put("v1", String.valueOf(position + 1));
				StatisticsUtil.onEvent(getApplicationContext(),
						"100177", params);

				openAnalyze(position);
			}
		}
	}

	private class ResultAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return answerStates.length;
		}

		@Override
		public Object getItem(int position) {
			return position < answerStates.length ? answerStates[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				textView = new TextView(ExerciseResultActivity.this);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(17);
				textView.setLayoutParams(new AbsListView.LayoutParams(
						itemSize, itemSize));

				if (ToastUtil.hasHoneycomb()) {
					textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} else {
				textView = (TextView) convertView;
			}

			textView.setText(String.valueOf(position + 1));
			if (position < answerStates.length) {
				if ("0".equals(answerStates[position])) {
					textView.setTextColor(wrongTextColor);
					if (wrongItemBg != null) {
						textView.setBackgroundDrawable(wrongItemBg.newDrawable());
					} else {
						textView.setBackgroundColor(blankBgColor);
					}
				} else if ("1".equals(answerStates[position])) {
					textView.setTextColor(correctTextColor);
					if (correctItemBg != null) {
						textView.setBackgroundDrawable(correctItemBg.newDrawable());
					} else {
						textView.setBackgroundColor(blankBgColor);
					}
				}
			} else {
				textView.setText("");
				textView.setBackgroundColor(blankBgColor);
			}

			return textView;
		}
	}

	/**
	 * A knowledge point with the number of wrong answers that hit it.
	 */
	static class ErrorPoint
	{
		private KnowledgePointBean point;
		int count;

		public ErrorPoint(KnowledgePointBean point) {
			this.point = point;
			this.count = 1;
		}

		public ErrorPoint(KnowledgePointBean point, int count) {
			this.point = point;
			this.count = count;
		}
	}
}
