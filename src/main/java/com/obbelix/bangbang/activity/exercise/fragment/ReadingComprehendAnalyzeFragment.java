/*
 * Shows a finished reading-comprehension pass for review: the article in an HTML view above a
 * ViewPager with one page per question. Each page shows the question, the options marked against
 * the correct answer, and the analysis when one exists. The fragment is read-only: isSubmitted
 * reports false and resetState does nothing. pageViews follows the pager's live pages, filled in
 * instantiateItem and cleared in destroyItem. drawerLayout, taken from the root view in
 * onCreateView, decides the expand or collapse label each page shows.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.ChoiceAnswerAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.model.ArticleBean;
import com.obbelix.bangbang.model.ArticleQuestBean;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.views.AnswerListView;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.SplitDrawerLayout;
import com.obbelix.bangbang.views.StarView;

import java.util.HashMap;
import java.util.List;

/**
 * 阅读解析.
 */
@SuppressLint({ "UseSparseArrays", "ValidFragment" })
public class ReadingComprehendAnalyzeFragment extends BaseExerciseFragment {

	private ArticleBean article;
	QuestBean quest;
	// One question per pager page; a list index equals its page position.
	private List<ArticleQuestBean> questList;

	// Stays null unless the inflated root view is a SplitDrawerLayout.
	SplitDrawerLayout drawerLayout;

	/**
	 * key is page index, value is page view.
	 */
	public HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
	// Page to open first; the no-argument constructor leaves it at 0, and -1 keeps the pager's
	// default item.
	private int initialPage;

	public ReadingComprehendAnalyzeFragment() {

	}

	public ReadingComprehendAnalyzeFragment(int initialPage) {
		this.initialPage = initialPage;
	}

	// Keeps pageViews in step with the pager, so it maps only positions whose views are currently
	// attached.
	private class AnalyzePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			pageViews.remove(position);
		}

		@Override
		public int getCount() {
			return questList != null ? questList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPageView();
			bindQuestView(view, position);
			container.addView(view);
			pageViews.put(position, view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// The question HTML gets a transparent background so the skinned container shows through. A
	// size listener is attached only when enabled is set. The progress tag uses the correct colour
	// only when the user index equals the correct index.
	private void bindQuestView(View view, int position) {
		if (position < questList.size()) {
			view.findViewById(R.id.skin_exercise_switch_container)
					.setBackgroundColor(commContainerBgColor);
			view.findViewById(R.id.skin_answer_container).setBackgroundColor(
					commContainerBgColor);
			ArticleQuestBean qBean = questList.get(position);
			CommHtmlView quest_content = (CommHtmlView) view.findViewById(R.id.skin_quest_view);
			quest_content.loadUrl2(qBean.getQuestion(), quest.getDomain());
			quest_content.setBackgroundColor(0);
			if (quest_content.getBackground() != null) {
				quest_content.getBackground().setAlpha(0);
			}

			if (enabled) {
				quest_content.setOnViewSizeChangedListener(new QuestSizeListener(this));
			} else {
				quest_content.setOnViewSizeChangedListener(null);
			}

			TextView progress_tv = (TextView) view.findViewById(R.id.skin_tag_progress);
			progress_tv.setText("第" + (position + 1) + "/" + questList.size()
					+ "题");
			if (qBean.getUserAnswerIndex() == qBean.getCorrectAnswerIdx()) {
				progress_tv.setTextColor(collectQuestTagColor);
			} else {
				progress_tv.setTextColor(wrongQuestTagColor);
			}

			final TextView expand_collapse_btn_tv = (TextView) view.findViewById(
					R.id.skin_btn_expand_collapse);
			final ImageView expand_collapse_btn_icon = (ImageView) view.findViewById(
					R.id.skin_btn_expand_collapse_icon);
			// Label and arrow show the drawer state at bind time; ExpandClickListener gets both
			// views to update them.
			expand_collapse_btn_tv.setText(drawerLayout.isExpanded() ? "收起" : "展开");
			expand_collapse_btn_icon.setImageResource(drawerLayout.isExpanded() ? R.drawable.skin_exer_arrow_down : R.drawable.skin_exer_arrow_up);
			expand_collapse_btn_icon.clearAnimation();

			view.findViewById(R.id.skin_switch_view).setOnClickListener(
					new ExpandClickListener(this, expand_collapse_btn_tv, expand_collapse_btn_icon));

			// The analysis view is shown only for a non-empty analysis. Its HTML is the quest's
			// style, then a "解析" section header, then the analysis text.
			if (StringUtils.isNotEmpty(qBean.getAnalysis())) {
				String style = quest.getStyle() ;
				String tagStr = String.format("<h4 class=\"section-header\">%s</h4>\n", "解析");
				String analysisStr = qBean.getAnalysis();
				String content = style+tagStr + analysisStr;
				CommHtmlView analyzeView = (CommHtmlView) view.findViewById(R.id.skin_analyze);
				analyzeView.setVisibility(View.VISIBLE);
				analyzeView.loadUrl2(content, quest.getDomain());
			}

			AnswerListView answerList = (AnswerListView) view.findViewById(R.id.answer_list);
			// Both the user and correct indices go to the adapter, with the right and wrong skin
			// drawables, so it can mark each option.
			ChoiceAnswerAdapter selectAnswerAdapter = new ChoiceAnswerAdapter(
					getAppContext(), qBean.getAnswerList(), quest.getDomain(),
					qBean.getUserAnswerIndex(), qBean.getCorrectAnswerIdx());
			selectAnswerAdapter.optionHeadBgDrawable = optionHeadBgDrawable;

			selectAnswerAdapter.optionHeadDefaultColor = optionHeadDefaultColor;
			selectAnswerAdapter.optionHeadSelectedColor = optionHeadSelectedColor;
			selectAnswerAdapter.optionHeadLineColor = optionHeadLineColor;
			selectAnswerAdapter.optionContainerDrawable = optionContainerDrawable;
			
			selectAnswerAdapter.rightContainerBgDrawable = rightContainerBgDrawable;
			selectAnswerAdapter.rightIconBgDrawable = rightIconBgDrawable;
			selectAnswerAdapter.wrongContainerBgDrawable = wrongContainerBgDrawable;
			selectAnswerAdapter.wrongIconBgDrawable = wrongIconBgDrawable;

			answerList.setAdapter(selectAnswerAdapter);

		}

	}

	// The negative 16dp top padding draws the answer container upward over the area above it.
	private View createPageView() {
		View view = View.inflate(getAppContext(),
				R.layout.exercise_frame_read_comprehend, null);
		View answerContainer = view.findViewById(R.id.skin_answer_container);
		answerContainer.setPadding(answerContainer.getPaddingLeft(),
				ToastUtil.dipToPx(getAppContext(), -16.0F),
				answerContainer.getPaddingRight(),
				answerContainer.getPaddingBottom());
		ImageView downShadow = (ImageView) view.findViewById(R.id.skin_transparent_bar_down);
		downShadow.setImageDrawable(fadingDownDrawable.newDrawable());

		return view;
	}

	@Override
	public void setPage(int pageIndex) {
		// This moves only to an index below the adapter's page count.
		if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > pageIndex) {
			viewPager.setCurrentItem(pageIndex);
		}
	}

	@Override
	public boolean refreshItems() {
		if (!super.refreshItems()) {
			return false;
		}

		final View rootView = getView();

		final View questDigest = rootView.findViewById(R.id.skin_quest_container);
		questDigest.setBackgroundColor(questContainerColor);

		TextView questPosTagText = (TextView) rootView
				.findViewById(R.id.skin_tag_quest);
		questPosTagText.setTextColor(collectQuestTagColor);

		View dividerView = rootView.findViewById(R.id.skin_divider);
		dividerView.setBackgroundColor(dividerColor);

		// 上阴影皮肤
		ImageView upTpView = (ImageView) rootView.findViewById(R.id.skin_transparent_bar_up);
		upTpView.setImageDrawable(fadingUpDrawable.newDrawable());
		
		List<ConfigStore.SkinAttr> items = getCachedItems();
		SkinManager skinManager = getSkinManager();
		for (ConfigStore.SkinAttr skinAttr : items) {
			if ("answer_container_color".equals(skinAttr.key)) {
				int answerContainerBgColor = skinManager
						.getColor(skinAttr.key);
				rootView.findViewById(R.id.container).setBackgroundColor(
						answerContainerBgColor);
			
			} 

		}
		return true;
	}

	@Override
	public boolean isSubmitted() {
		return false;
	}

	@Override
	public void resetState() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		passInfo = findPassInfo(getClass());
		if (passInfo != null) {
			quest = passInfo.questBeans.get(0);
			article = quest.getArticle();
			questList = quest.getQuestionList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (passInfo == null) {
			return null;
		}

		if (passInfo.beginTime == -1) {
			passInfo.beginTime = SystemClock.elapsedRealtime();
		}
		View rootView = inflater.inflate(R.layout.fragment_read_comprehend, null);
		CommHtmlView contentView = (CommHtmlView) rootView.findViewById(R.id.skin_content_view);
		contentView.loadUrl2(article.getContent(), quest.getDomain());
		if (enabled) {
			contentView.setOnViewSizeChangedListener(new QuestSizeListener(this));
		} else {
			contentView.setOnViewSizeChangedListener(null);
		}

		final View collectView = rootView.findViewById(R.id.skin_collect_container);
		final StarView collectImageView = (StarView) rootView
				.findViewById(R.id.collect_status_icon);

			// The collect control is always shown and enabled; only the star's state depends on
			// whether the article id is already collected.
			collectView.setVisibility(View.VISIBLE);
			collectView.setOnClickListener(new CollectClickListener(this, quest, collectView));

		if (isCollected(quest.getAid())) {
			collectView.setEnabled(true);
			collectImageView.setStarred(false);
		} else {
			collectView.setEnabled(true);
			collectImageView.reset();
		}
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.container);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				notifyPageSelected(i);
			}

			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		AnalyzePagerAdapter adapter = new AnalyzePagerAdapter();
		pager.setAdapter(adapter);

		if (initialPage != -1) {
			pager.setCurrentItem(initialPage);
		}
		// Stored in the shared viewPager field so base-class page handling and setPage act on this
		// pager.
		viewPager = pager;

		// drawerLayout stays null unless the root view is a SplitDrawerLayout.
		if (rootView instanceof SplitDrawerLayout) {
			drawerLayout = (SplitDrawerLayout) rootView;
		}

		return rootView;
	}

	@Override
	public int getAnsweredCount() {
		int count = 0;
		if (questList != null) {
			for (int i = 0; i < questList.size(); i++) {
				if (questList.get(i).getUserAnswerIndex() != -1) {
					count++;
				}
			}
		}
		return count;
	}
}
