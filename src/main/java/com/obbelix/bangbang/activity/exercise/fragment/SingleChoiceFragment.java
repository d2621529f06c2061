/*
 * Shows a pass of single-choice questions as a swipeable pager with one page per QuestBean,
 * records the option the user taps, and reports the pass or uploads all answers. onCreate pulls
 * the shared passInfo and its questBeans list, and onCreateView builds the pager on top of them.
 * Each page is inflated by createPageView and filled by bindQuestPage, whose item-click listener
 * leads into onAnswerSelected. passInfo.questIndex and passInfo.beginTime live on passInfo rather
 * than on the view, so the current question and the start time carry over when the view is
 * rebuilt.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.AnswerListAdapter;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.AnswerBean;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.views.AnswerListView;
import com.obbelix.bangbang.views.CommHtmlView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleChoiceFragment extends BaseExerciseFragment {
	ImageView hintPawView;
	ImageView hintToastView;

	private View bottomLayout;

	Animation hintAnimation;
	LinearLayout subjectLayout;
	Runnable pawHideRunnable = new HintRunnable(this, R.id.subject_hint_paw);
	Runnable toastHideRunnable = new HintRunnable(this, R.id.subject_hint_toast);

	/**
	 * Each page object is the inflated View itself, so isViewFromObject is an identity check and
	 * destroyItem can detach it directly.
	 */
	private class ChoicePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// With no question list yet, the pager has no pages instead of failing.
			return questBeans == null ? 0 : questBeans.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built fresh on every instantiation, so styling and answer state always
			// come from the current fields and QuestBean.
			View view = createPageView();
			bindQuestPage(view, position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void bindQuestPage(final View view, final int position) {
		// Positions past the end of the list leave the inflated page empty instead of throwing.
		if (position < questBeans.size()) {
			QuestBean quest = questBeans.get(position);
			CommHtmlView subjectView = (CommHtmlView) view.findViewById(R.id.skin_quest_view);
			subjectView.loadUrl2(quest.getQuestion(), quest.getDomain());
			// The size listener is attached only when the fragment is enabled; otherwise it is
			// cleared so a reused view does not keep a stale one.
			if (enabled) {
				subjectView.setOnViewSizeChangedListener(new QuestSizeListener(this));
			} else {
				subjectView.setOnViewSizeChangedListener(null);
			}
			TextView titleTag = (TextView) view.findViewById(R.id.skin_tag_answer);
			// The label is one-based; the first of five questions reads 第1/5题.
			titleTag.setText("第" + (position + 1) + "/" + questBeans.size() + "题");
			AnswerListView lvAnswers = (AnswerListView) view.findViewById(R.id.answer_list);
			// The adapter receives the stored user answer index, and the skin fields are copied
			// onto it before it is attached so every option row uses the current theme.
			AnswerListAdapter adapter = new AnswerListAdapter(getAppContext(), quest.getAnswerList(), quest.getDomain(),
					quest.getUserAnswerIndex());
			adapter.optionHeadBgDrawable = optionHeadBgDrawable;
			adapter.optionHeadDefaultColor = optionHeadDefaultColor;
			adapter.optionHeadSelectedColor = optionHeadSelectedColor;
			adapter.optionContainerDrawable = optionContainerDrawable;
			adapter.optionHeadLineColor = optionHeadLineColor;
			lvAnswers.setAdapter(adapter);
			lvAnswers.setItemClickListener(new ItemClickListener(this));

		}
	}

	/**
	 * Stores the answer on the question at passInfo.questIndex, or on the current page when no
	 * position is saved (-1).
	 */
	void onAnswerSelected(AnswerBean answerBean) {
		int currentIndex = passInfo.questIndex == -1 ? viewPager.getCurrentItem() : passInfo.questIndex;
		QuestBean bookQuest = questBeans.get(currentIndex);
		bookQuest.setUserAnswerIndex(Integer.valueOf(answerBean.getIdx()));
		// With five questions, answering index 2 moves to page 3 and saves 3 as the resume point,
		// while answering index 4 (the last) stays put and hands passInfo to the listener instead.
		if (currentIndex + 1 < questBeans.size()) {
			passInfo.questIndex = currentIndex + 1;
			viewPager.setCurrentItem(passInfo.questIndex);
		} else {
			isSubmitted();
		}
	}

	private View createPageView() {
		View innerView = View.inflate(getAppContext(), R.layout.exercise_frame_single_choice, null);
		innerView.findViewById(R.id.skin_quest_container).setBackgroundColor(questContainerColor);
		TextView titleTag = (TextView) innerView.findViewById(R.id.skin_tag_answer);
		titleTag.setTextColor(collectAnswerTagColor);
		innerView.findViewById(R.id.skin_divider).setBackgroundColor(dividerColor);
		return innerView;
	}


	@Override
    public void setPage(int index) {
        viewPager.setCurrentItem(index);
    }

	@Override
	public boolean isSubmitted() {
		// Without a listener the pass is not reported, but the method still returns true.
		if (listener != null) {
			listener.onPassInfo(passInfo);
		}
		return true;
	}

	/**
	 * Sends the answers of this pass to the server.
	 */
	@Override
	public void resetState() {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray array = new JSONArray();
		for (int i = 0; i < questBeans.size(); i++) {
			QuestBean bookQuest = questBeans.get(i);
			JSONObject json = new JSONObject();
			try {
				json.put("userAnswerIdx", bookQuest.getUserAnswerIndex());
				json.put("correctAnswerIdx", bookQuest.getCorrectAnswerIdx());
				json.put("type", passInfo.type);
			} catch (Exception e) {
			}

			array.put(json);
		}
		// An empty question list sends nothing.
		if (array.length() == 0) {
			return;
		}
		params.put("subjectId", String.valueOf(passInfo.subjectId));
		params.put("termId", String.valueOf(passInfo.termId));
		params.put("teachMaterialId", passInfo.materialId);
		params.put("sectionId", passInfo.sectionId);
		params.put("passId", String.valueOf(passInfo.passId));
		// costTime is whole seconds since the pass began, so 95,400 ms of elapsed time becomes 95.
		params.put("costTime", String.valueOf((SystemClock.elapsedRealtime() - passInfo.beginTime) / 1000));
		params.put("answerList", array.toString());

		ApiRequest req = new ApiRequest(ApiUrls.getUrl("1000079"), params, BBObject.class, new SubmitListener(this));
		RequestManager.getInstance().addRequest(req);
		return;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// passInfo is looked up by this fragment's class; questBeans is shared with it rather than
		// rebuilt.
		passInfo = findPassInfo(getClass());
		if (passInfo != null) {
			questBeans = passInfo.questBeans;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No pass data means no view is created.
		if (passInfo == null) {
			return null;
		}
		// The start time is set only once (-1 means unset), so recreating the view keeps the
		// original start for costTime.
		if (passInfo.beginTime == -1) {
			passInfo.beginTime = SystemClock.elapsedRealtime();
		}

		View root = inflater.inflate(R.layout.fragment_single_choice, null);

		viewPager = (ViewPager) root.findViewById(R.id.container);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		viewPager.setAdapter(new ChoicePagerAdapter());
		// Restores the saved page; -1 leaves the pager on its first page.
		if (passInfo.questIndex != -1) {
			viewPager.setCurrentItem(passInfo.questIndex);
		}
		subjectLayout = (LinearLayout) root.findViewById(R.id.subject_layout);
		hintPawView = (ImageView) subjectLayout.findViewById(R.id.subject_hint_paw);
		hintToastView = (ImageView) subjectLayout.findViewById(R.id.subject_hint_toast);
		bottomLayout = root.findViewById(R.id.skin_single_choice_buttom_layout);
		return root;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getAnsweredCount() {
		int count = 0;
		if (questBeans != null) {
			for (int i = 0; i < questBeans.size(); i++) {
				QuestBean bookQuest = questBeans.get(i);
				// -1 marks an unanswered question, so only questions with a chosen option are
				// counted; a null list gives 0.
				if (bookQuest.getUserAnswerIndex() != -1) {
					count++;
				}
			}
		}
		return count;
	}


}
