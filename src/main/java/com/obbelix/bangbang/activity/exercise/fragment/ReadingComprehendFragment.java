/*
 * Runs a reading-comprehension exercise: one article in an HTML view above a ViewPager with one
 * page per sub-question, each page holding that sub-question and its answer list. onCreate gets
 * the pass info for this class and keeps the first QuestBean, its article and its sub-question
 * list. onCreateView loads the article, sets up the pager and reopens the page stored in
 * passInfo.questIndex. Picking an answer records it on the current sub-question and moves to the
 * next page; on the last page it hands passInfo to the listener through isSubmitted. resetState
 * turns every sub-question's user and correct index into JSON and sends it with timing data as
 * request "1000079".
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
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.AnswerListAdapter;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.AnswerBean;
import com.obbelix.bangbang.model.ArticleBean;
import com.obbelix.bangbang.model.ArticleQuestBean;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.views.AnswerListView;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.SplitDrawerLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读
 */
@SuppressLint("UseSparseArrays")
public class ReadingComprehendFragment extends BaseExerciseFragment {
  /**
   * Only the first entry of passInfo.questBeans; its domain is used when loading both the article
   * and every sub-question's HTML.
   */
  private QuestBean quest;
  private ArticleBean article;
  /**
   * Sub-questions of quest; the pager has one page per entry, and a userAnswerIndex of -1 means
   * the sub-question is still unanswered.
   */
  List<ArticleQuestBean> articleQuests;
  Animation animation;
  LinearLayout subjectLayout;
  SplitDrawerLayout drawerLayout;
  ImageView pawIcon;
  ImageView toastIcon;
  Runnable hintRunnable = new HintRunnable(this, R.id.subject_hint_paw);
  Runnable toastRunnable = new HintRunnable(this, R.id.subject_hint_toast);
  // 当前已创建的页面视图
  public HashMap<Integer, View> pageViews = new HashMap<Integer, View>();

  private class QuestPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
      // Zero pages when articleQuests is null, which happens when onCreate found no pass info.
      return articleQuests != null ? articleQuests.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
      // Keeps pageViews limited to the pages the pager currently has attached.
      pageViews.remove(Integer.valueOf(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPageView(position);
        bindPage(view, position);

      container.addView(view);
      pageViews.put(position, view);
      return view;
    }

  }

  /**
   * 填充单页数据
   */
  private void bindPage(View view, int position) {
    // A position outside the list leaves the inflated page unbound.
    if (position < articleQuests.size()) {
      View transBarLayout = view.findViewById(R.id.skin_exercise_switch_container);
      transBarLayout.setBackgroundColor(commContainerBgColor);
      View answerContainer = view.findViewById(R.id.skin_answer_container);
      answerContainer.setBackgroundColor(commContainerBgColor);
      ArticleQuestBean quest = articleQuests.get(position);
      CommHtmlView questView = (CommHtmlView) view.findViewById(R.id.skin_quest_view);
      // The local quest hides the field here, so this.quest is the outer article question that
      // supplies the domain.
      questView.loadUrl2(quest.getQuestion(), this.quest.getDomain());
      // When enabled is false, any earlier size listener is cleared rather than left in place.
      if (enabled) {
        questView.setOnViewSizeChangedListener(new QuestSizeListener(this));
      } else {
        questView.setOnViewSizeChangedListener(null);
      }

      TextView questTagText = (TextView) view.findViewById(R.id.skin_tag_progress);
      // Position 0 of 5 sub-questions reads "第1/5题".
      questTagText.setText("第" + (position + 1) + "/" + articleQuests.size() + "题");

      // trans layout
      TextView expandCollapseText = (TextView) view.findViewById(R.id.skin_btn_expand_collapse);
      ImageView expandCollapseIcon =
          (ImageView) view.findViewById(R.id.skin_btn_expand_collapse_icon);
      // An expanded drawer shows "收起" with a down arrow; a collapsed one shows "展开" with an up
      // arrow, so the label matches the drawer state when the page is built.
      expandCollapseText.setText((drawerLayout.isExpanded() ? "收起" : "展开"));
      expandCollapseIcon
          .setImageResource((drawerLayout.isExpanded() ? R.drawable.skin_exer_arrow_down
              : R.drawable.skin_exer_arrow_up));
      // Stops any animation still running on the icon so the arrow image just set is shown as it
      // is.
      expandCollapseIcon.clearAnimation();
      View switchView = view.findViewById(R.id.skin_switch_view);
      switchView.setOnClickListener(new ExpandClickListener(this, expandCollapseText,
          expandCollapseIcon));

      // load answer list view
      AnswerListView listView = (AnswerListView) view.findViewById(R.id.answer_list);
      // The adapter receives the sub-question's stored answer index along with its answers and the
      // outer domain.
      AnswerListAdapter adapter =
          new AnswerListAdapter(getAppContext(), quest.getAnswerList(), this.quest.getDomain(),
              quest.getUserAnswerIndex());
      // Skin values are copied onto the adapter before setAdapter so the first draw already uses
      // them.
      adapter.optionHeadBgDrawable = optionHeadBgDrawable;
      adapter.optionHeadDefaultColor = optionHeadDefaultColor;
      adapter.optionHeadSelectedColor = optionHeadSelectedColor;
      adapter.optionHeadLineColor = optionHeadLineColor;
      adapter.optionContainerDrawable = optionContainerDrawable;
      listView.setAdapter(adapter);
      listView.setItemClickListener(new AnswerItemClickListener(this));
    }
  }

  /**
   * questIndex -1 is treated as page 0. With 3 sub-questions and questIndex 1, the choice is
   * stored on item 1; since 2 < 3, questIndex becomes 2 and the pager moves. At questIndex 2, 3 <
   * 3 fails, so isSubmitted runs instead. The choice's idx string is parsed with Integer.valueOf,
   * so a non-numeric idx throws NumberFormatException.
   */
  void onAnswerSelected(AnswerBean choice) {
    if (passInfo.questIndex == -1) {
      passInfo.questIndex = 0;
    }
    int index = passInfo.questIndex;
    int id = Integer.valueOf(choice.getIdx());
    articleQuests.get(index).setUserAnswerIndex(id);

    if (index + 1 < articleQuests.size()) {
      int newIndex = ++passInfo.questIndex;
      viewPager.setCurrentItem(newIndex);
    } else {
      isSubmitted();
    }
  }

  /**
   * 创建子视图
   */
  private View createPageView(int position) {
    // The page is inflated without a parent; the answer container's top padding is then set to -16
    // dp, pulling its content upward.
    View view = View.inflate(getAppContext(), R.layout.exercise_frame_read_comprehend, null);
      TextView progressText = ((TextView) view.findViewById(R.id.skin_tag_progress));
      progressText.setTextColor(collectQuestTagColor);

      View answerContainer = view.findViewById(R.id.skin_answer_container);
      answerContainer.setPadding(answerContainer.getPaddingLeft(), ToastUtil.dpToPx(getAppContext(), -16.0F), answerContainer.getPaddingRight(), answerContainer.getPaddingBottom());

    // transparent
    ImageView transDownView = (ImageView) view.findViewById(R.id.skin_transparent_bar_down);
    // newDrawable gives this page its own drawable instance rather than one object shared by every
    // page.
    transDownView.setImageDrawable(fadingDownDrawable.newDrawable());
    return view;
  }

  @Override
  public void setPage(int page) {
    viewPager.setCurrentItem(page);
  }

  @Override
  public boolean refreshItems() {
    // When the base class reports no refresh, none of the skin changes below are applied.
    if (!super.refreshItems()) {
      return false;
    }

    // 更新皮肤
    View parent = getView();

    View questContainer = parent.findViewById(R.id.skin_quest_container);
    questContainer.setBackgroundColor(questContainerColor);

    // 更新 题目类型文字
    TextView tv = (TextView) parent.findViewById(R.id.skin_tag_quest);
    tv.setTextColor(collectQuestTagColor);

    // divider
    View divider = parent.findViewById(R.id.skin_divider);
    divider.setBackgroundColor(dividerColor);

    View transUpView = parent.findViewById(R.id.skin_transparent_bar_up);
    ImageView transUp = (ImageView) transUpView;
    transUp.setImageDrawable(fadingUpDrawable.newDrawable());

    // Of the cached skin attributes only "answer_container_color" is acted on, and it colours the
    // view with id container, the question pager.
    List<SkinAttr> list = getCachedItems();
    SkinManager skinManager = getSkinManager();
    for (SkinAttr skinAttr : list) {
      if ("answer_container_color".equals(skinAttr.key)) {
        int containerColor = skinManager.getColor(skinAttr.key);
        View container = parent.findViewById(R.id.container);
        container.setBackgroundColor(containerColor);
      }
    }
    return true;
  }

  @Override
  public boolean isSubmitted() {
    // Always returns true; without a listener nothing else happens.
    if (listener != null) {
      listener.onPassInfo(passInfo);
    }
    // 提交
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
    long beginTime = passInfo.beginTime;
    // Seconds since the exercise began, truncated: a start of 120500 ms and a current 245900 ms
    // give 125400 / 1000 = 125.
    long costTime = (SystemClock.elapsedRealtime() - beginTime) / 1000;
    params.put("costTime", String.valueOf(costTime));
    JSONArray answerList = new JSONArray();
    JSONArray answerGroup = new JSONArray();
    // One JSON object per sub-question, in pager order; an exception while filling it is
    // swallowed, so that entry may be partial but is still added.
    for (int i = 0; i < articleQuests.size(); i++) {
      ArticleQuestBean questBean = articleQuests.get(i);
      JSONObject subAnswerListObj = new JSONObject();
      try {
        subAnswerListObj.put("userAnswerIdx", questBean.getUserAnswerIndex());
        subAnswerListObj.put("correctAnswerIdx", questBean.getCorrectAnswerIdx());
      } catch (Exception e) {}
      answerList.put(subAnswerListObj);
    }
    JSONObject answerObj = new JSONObject();
    try {
      answerObj.put("type", passInfo.type);
      answerObj.put("answerList", answerList);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The answerList parameter is an array holding a single object of the pass type plus the
    // per-question list.
    answerGroup.put(answerObj);
    params.put("answerList", answerGroup.toString());

    // The response is handled by SubmitListener.
    ApiRequest request =
        new ApiRequest(ApiUrls.getUrl("1000079"), params, BBObject.class,
            new SubmitListener(this));
    RequestManager.getInstance().add(request);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no pass info the fields stay null and onCreateView returns no view.
    passInfo = findPassInfo(getClass());
    if (passInfo != null) {
      quest = passInfo.questBeans.get(0);
      article = quest.getArticle();
      articleQuests = quest.getQuestionList();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    if (passInfo == null) {
      return view;
    }

    // -1 marks an unstarted pass; the start time is set only once, so recreating the view keeps
    // the original start.
    if (passInfo.beginTime == -1) {
      passInfo.beginTime = SystemClock.elapsedRealtime();
    }

    view = inflater.inflate(R.layout.fragment_read_comprehend, null);

    CommHtmlView articleView = (CommHtmlView) view.findViewById(R.id.skin_content_view);
    articleView.loadUrl2(article.getContent(), quest.getDomain());
    if (enabled) {
      articleView.setOnViewSizeChangedListener(new QuestSizeListener(this));
    } else {
      articleView.setOnViewSizeChangedListener(null);
    }

    ViewPager viewPager = (ViewPager) view.findViewById(R.id.container);
    viewPager.setOnPageChangeListener(new PageChangeListener(this));
    viewPager.setAdapter(new QuestPagerAdapter());
    // Reopens the sub-question the pass was on.
    if (passInfo.questIndex != -1) {
      viewPager.setCurrentItem(passInfo.questIndex);
    }
    // setPage and onAnswerSelected drive the pager through this field.
    this.viewPager = viewPager;

    // drawerLayout is set only when the root view is a SplitDrawerLayout; bindPage reads its
    // expanded state for every page.
    if (view instanceof SplitDrawerLayout) {
      this.drawerLayout = (SplitDrawerLayout) view;
    }
    this.subjectLayout = (LinearLayout) view.findViewById(R.id.subject_layout);
    this.pawIcon = (ImageView) this.subjectLayout.findViewById(R.id.subject_hint_paw);
    this.toastIcon = (ImageView) this.subjectLayout.findViewById(R.id.subject_hint_toast);
    return view;
  }

  @Override
  public int getAnsweredCount() {
    // Counts sub-questions whose answer index is not -1; a null list gives 0.
    int count = 0;
    if (articleQuests != null) {
      for (int i = 0; i < articleQuests.size(); i++) {
        ArticleQuestBean articleQuestBean = articleQuests.get(i);
        if (articleQuestBean.getUserAnswerIndex() != -1) {
          count++;
        }
      }
    }
    return count;
  }
}
