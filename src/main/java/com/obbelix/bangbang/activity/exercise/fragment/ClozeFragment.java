/*
 * Runs a cloze exercise, with an HTML passage in a scroll view above a ViewPager that holds one
 * page of answer options per blank. Choosing an option stores its index on that blank's
 * ArticleQuestBean and tells the passage script which blank was filled. It then moves to the next
 * page, or after the last blank passes passInfo to the listener. Pager changes reach the script as
 * 1-based `window.obbelix.slide` calls, and scroll callbacks from the script move the scroll view;
 * both paths share lastPage and scrollDown. onCreate must fill quest, article and questList before
 * onCreateView, and resetState posts every answer to the server.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.android.volley.Response;
import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.AnswerListAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.AnswerBean;
import com.obbelix.bangbang.model.ArticleBean;
import com.obbelix.bangbang.model.ArticleQuestBean;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.views.AnimationScrollView;
import com.obbelix.bangbang.views.AnswerListView;
import com.obbelix.bangbang.views.CommHtmlView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完形填空答题页面.
 */
public class ClozeFragment extends BaseExerciseFragment implements
		CommHtmlView.ScrollListener {
	private ArticleBean article;
	private QuestBean quest;
	/**
	 * One entry per blank, and a blank's list index is also its pager page position; this stays
	 * null when no passInfo was found.
	 */
	List<ArticleQuestBean> questList;

	private CommHtmlView contentView;
	private AnimationScrollView scrollView;
	
	
	/**
	 * Starts as white and is replaced by refreshItems when the skin has a content_text_color
	 * entry; it reaches only answer adapters built after that.
	 */
	private int contentTextColor = Color.WHITE;

	/**
	 * Index of the last page seen from either the pager or the script; it is compared with the
	 * next page to tell the direction of travel.
	 */
	private int lastPage = 0;
	/**
	 * True when the last move went to a higher page index; onScroll uses it to choose the bottom
	 * or top edge as the scroll target.
	 */
	private boolean scrollDown = true;
	/**
	 * Set by onReady2; until then onScroll ignores every callback from the passage.
	 */
	private boolean pageReady = false;
	
	// 引导提示视图
	ImageView pawHint;
	ImageView toastHint;
	LinearLayout subjectLayout;
	Animation hintAnimation;

	/**
	 * Builds a new page view for each position with no reuse; getCount is 0 while questList is
	 * null, so the pager stays empty without data.
	 */
	private class ClozePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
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
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * The bounds check skips positions past the list. The adapter starts from the stored user
	 * answer index, so a revisited page shows its earlier choice. Inside the click listener,
	 * position is the option's index, not the page's.
	 */
	private void bindQuestView(View view, int position) {
		if (position < questList.size()) {
			viewPager.setBackgroundColor(commContainerBgColor);
			view.findViewById(R.id.skin_exercise_switch_container)
					.setBackgroundColor(commContainerBgColor);
			view.findViewById(R.id.skin_answer_container).setBackgroundColor(
					commContainerBgColor);
			ArticleQuestBean qBean = questList.get(position);

			TextView progress_tv = (TextView) view
					.findViewById(R.id.skin_tag_progress);
			progress_tv.setText("第" + (position + 1) + "/" + questList.size()
					+ "题");
			AnswerListView answerList = (AnswerListView) view
					.findViewById(R.id.answer_list);
			AnswerListAdapter answerListAdapter = new AnswerListAdapter(
					getAppContext(), qBean.getAnswerList(), quest.getDomain(),
					qBean.getUserAnswerIndex(), false);
			
			answerListAdapter.optionHeadBgDrawable = optionHeadBgDrawable;
			answerListAdapter.optionHeadDefaultColor = optionHeadDefaultColor;
			answerListAdapter.optionHeadSelectedColor = optionHeadSelectedColor;
			answerListAdapter.optionContainerDrawable = optionContainerDrawable;
			answerListAdapter.contentTextColor = contentTextColor;
			answerListAdapter.optionHeadLineColor = optionHeadLineColor;
			answerList.setAdapter(answerListAdapter);
			answerList.setItemClickListener(new AnswerListView.OnItemClickListener() {
					public void onItemClick(AnswerListView parent, View view, int position) {
						onAnswerChosen((AnswerBean) parent.getAdapter().getItem(position));
					}
			});
		}

	}

	/**
	 * The target blank is passInfo.questIndex, clamped so the not-started value -1 becomes blank
	 * 0. Example with 3 blanks: questIndex -1, an option is picked, blank 0 gets the answer, the
	 * script gets choice(1), and questIndex becomes 1 with page 1 shown. On blank 2, isSubmitted
	 * runs instead.
	 */
	private void onAnswerChosen(AnswerBean answer) {
		int currentPosition = Math.max(passInfo.questIndex, 0);
		ArticleQuestBean articleQuestBean = questList.get(currentPosition);
		articleQuestBean.setUserAnswerIndex(Integer.valueOf(answer.getIdx()));
 		contentView.runJavascript(String.format("window.obbelix.choice(%d)", currentPosition+1));
		if (currentPosition + 1 < questList.size()) {
			passInfo.questIndex = currentPosition + 1;
			setPage(passInfo.questIndex);
		} else {
			// 作答完成
			isSubmitted();
		}

	}

	/**
	 * The layout is inflated without a parent, so the pager adapter adds it. Each page gets a new
	 * drawable from the shared constant state so pages do not share one drawable instance.
	 */
	private View createPageView() {
		View view = View.inflate(getAppContext(),
				R.layout.exercise_frame_cloze, null);
		TextView questTagView = (TextView) view
				.findViewById(R.id.skin_tag_progress);
		questTagView.setTextColor(collectQuestTagColor);
		ImageView downShadow = (ImageView) view.findViewById(R.id.skin_transparent_bar_down);
		downShadow.setImageDrawable(fadingDownDrawable.newDrawable());

		return view;
	}

	/**
	 * Records the direction before lastPage is overwritten; reselecting the same index counts as
	 * moving up.
	 */
	@Override
	public void notifyPageSelected(int position) {
		super.notifyPageSelected(position);
		contentView.runJavascript(String.format(
				"window.obbelix.slide(%d)", position + 1));
		if (position > lastPage) {
			scrollDown = true;
		} else {
			scrollDown = false;
		}
		lastPage = position;
	}

	/**
	 * dx and dy come from the passage and are multiplied by screen density; page -1 means the
	 * callback carries no page change. Moving down, the target is placed 100 density-pixels above
	 * the bottom edge: density 2, dy 300, analyze height 0 and view height 500 give stop 300. The
	 * view scrolls only if scrollY is at most 300. Moving up, stop is y - 100, and the view
	 * scrolls only when scrollY is at least that.
	 */
	@Override
	public void onScroll(int dx, int dy, int page) {
		if (getActivity() == null || !pageReady) {
			return;
		}
		if (page != -1) {
			if (page > lastPage) {
				scrollDown = true;
			} else {
				scrollDown = false;
			}
			lastPage = page;
		}
		float density = ScreenUtil.getDensity(getActivity());
		int x = (int) (dx * density);
		int y = (int) (dy * density);
		// The analyze layout's height is added so the target offset includes that layout's height.
		View analyzeLayout = getView().findViewById(R.id.cloze_analyze_layout);
		y = y + analyzeLayout.getHeight();
		if (scrollDown) {
			int stop = (int) (100 * density - scrollView.getHeight() + y);
			if (stop < scrollView.getScrollY()) {
				return;
			} else {
				y = stop;
			}
		
		} else {
			int stop = y - 100;
			if (stop > scrollView.getScrollY()) {
				return;
			} else {
				y = stop;
			}
		}
		scrollView.scrollToSmooth(x, y);
	}

	/**
	 * When the index changes, setCurrentItem also triggers onPageSelected, which sends its own
	 * slide call. The explicit call still tells the script when the pager was already on that
	 * page.
	 */
	@Override
	public void setPage(int page) {
		viewPager.setCurrentItem(page);
		// 切换页面之后，跳转到相应页面
		contentView.runJavascript(String.format("window.obbelix.slide(%d)", page + 1));
	}

	public void setPageIfChanged(int page) {
		if (viewPager.getCurrentItem() != page) {
			setPage(page);
		}
	}

	/**
	 * Returns false and applies nothing when the base skin refresh fails. content_text_color is
	 * only stored here and does not recolour pages that already exist.
	 */
	@Override
	public boolean refreshItems() {
		if (!super.refreshItems()) {
			return false;
		}

		final View rootView = getView();
		final View questDigest = rootView.findViewById(R.id.skin_quest_container);
		questDigest.setBackgroundColor(questContainerColor);

		TextView questPosTagText = (TextView) rootView.findViewById(R.id.skin_tag_quest);
		questPosTagText.setTextColor(collectQuestTagColor);

		// 上阴影
		ImageView upTpView = (ImageView) rootView.findViewById(R.id.skin_transparent_bar_up);
		upTpView.setImageDrawable(fadingUpDrawable.newDrawable());
		
		View dividerView = rootView.findViewById(R.id.skin_divider);
		dividerView.setBackgroundColor(dividerColor);

		List<ConfigStore.SkinAttr> items = getCachedItems();
		SkinManager skinManager = getSkinManager();
		for (ConfigStore.SkinAttr skinAttr : items) {
			if ("answer_container_color".equals(skinAttr.key)) {
				int answerContainerBgColor = skinManager
						.getColor(skinAttr.value);
				rootView.findViewById(R.id.container).setBackgroundColor(
						answerContainerBgColor);
			} else if ("content_text_color"
					.equals(skinAttr.key)) {
				contentTextColor = skinManager.getColor(skinAttr.value);
			}

		}
		return true;
	}

	@Override
	public boolean isSubmitted() {
		if (listener != null) {
			listener.onPassInfo(passInfo);
		}
		return true;
	}

	@Override
	public void resetState() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subjectId", String.valueOf(passInfo.subjectId));
		params.put("termId", String.valueOf(passInfo.termId));
		params.put("teachMaterialId", passInfo.materialId);
		params.put("sectionId", passInfo.sectionId);
		params.put("passId", String.valueOf(passInfo.passId));
		params.put("costTime",
				String.valueOf((SystemClock.elapsedRealtime() - passInfo.beginTime) / 1000));

		JSONArray answerList = new JSONArray();
		JSONArray answerListArray = new JSONArray();
		for (int i = 0; i < questList.size(); i++) {
			ArticleQuestBean qbean = questList.get(i);
			JSONObject answer = new JSONObject();
			try {
				answer.put("userAnswerIdx", qbean.getUserAnswerIndex());
				answer.put("correctAnswerIdx", qbean.getCorrectAnswerIdx());
			} catch (Exception e) {

			}
			answerList.put(answer);
		}
		JSONObject articleAnswer = new JSONObject();
		try {
			articleAnswer.put("type", passInfo.type);
			articleAnswer.put("answerList", answerList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answerListArray.put(articleAnswer);

		params.put("answerList", answerListArray.toString());
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000079"), params,
				BBObject.class, new Response.Listener<BBObject>() {
					public void onResponse(BBObject bbObject) {
					}
				});
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		passInfo = findPassInfo(getClass());
		if (passInfo != null) {
			quest = passInfo.questBeans.get(0);
			article = quest.getArticle();
			questList = quest.getQuestionList();
			registerSlideReceiver();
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
		View rootView = inflater.inflate(R.layout.fragment_cloze, null);
		scrollView = (AnimationScrollView) rootView
				.findViewById(R.id.cloze_question_scrollview);
		contentView = (CommHtmlView) rootView.findViewById(R.id.skin_content_view);
		contentView.loadUrl2(article.getContent(), quest.getDomain());
		contentView.setOnCommHtmlViewListener(this);

		viewPager = (ViewPager) rootView.findViewById(R.id.container);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

		viewPager.setAdapter(new ClozePagerAdapter());

		if (passInfo.questIndex != -1) {
			viewPager.setCurrentItem(passInfo.questIndex);
		}
		// 初始化引导提示
		subjectLayout = (LinearLayout) rootView.findViewById(R.id.subject_layout);
		pawHint = (ImageView) subjectLayout.findViewById(R.id.subject_hint_paw);
		toastHint = (ImageView) subjectLayout.findViewById(R.id.subject_hint_toast);
		return rootView;
	}

	/**
	 * Acts only on "scroll" broadcasts whose extras carry pos and y as numeric strings. When y is
	 * negative and pos is above 0, it smoothly scrolls to an offset equal to the scroll view's
	 * height.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent paramIntent) {
			Bundle bundle = paramIntent.getExtras();
			if (null != bundle) {
				final String slideType = bundle.getString("type");
				if ("scroll".equals(slideType)) {
					int pos = Integer.valueOf(bundle.getString("pos"));
					int yPos = Integer.valueOf(bundle.getString("y"));
					if (yPos < 0 && pos > 0) {
						scrollView.scrollToSmooth(0,scrollView.getHeight());
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only when it was registered and the fragment is still
		// attached to an activity.
		if (getActivity() != null && passInfo != null) {
			getActivity().unregisterReceiver(receiver);
		}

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

	/**
	 * 监听广播
	 */
	public void registerSlideReceiver() {
		// The filter matches action "OBBELIX" with a data URI of scheme obbelix and host cloze on any
		// port, so intents without matching data are not delivered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("OBBELIX");
		filter.addDataScheme("obbelix");
		filter.addDataAuthority("cloze", null);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onReady2() {
		pageReady = true;
		notifyFinished();
		// 当前页面做跳转到相应页面
		contentView.runJavascript(String.format(
				"window.obbelix.slide(%d)", viewPager.getCurrentItem() + 1));
	}
	
	/**
	 * Hides the paw hint when run.
	 */
	Runnable pawRunnable = new Runnable() {
		
		@Override
		public void run() {
			pawHint.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Hides the toast hint when run.
	 */
	Runnable toastRunnable = new Runnable() {

		@Override
		public void run() {
			toastHint.setVisibility(View.GONE);
		}
	};
}
