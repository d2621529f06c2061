/*
 * Shows the review of an answered single-choice set: one pager page per QuestBean with the
 * question, a collect button, a progress tag coloured by correctness, assembled analysis HTML and
 * an answer list styled for right and wrong options. Nothing is submitted from here: isSubmitted
 * returns false and resetState does nothing. When passInfo.livable is set, a bottom live button is
 * shown; request "1000112" fetches a LiveConfigBean that handleLiveConfig turns into a dialog, the
 * LiveFragment page or the class purchase screen. A result for request code 1005 with RESULT_OK
 * replays handleLiveConfig on the stored liveConfig.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.adapter.ChoiceAnswerAdapter;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.LiveConfigBean;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.model.ResolveBean;
import com.obbelix.bangbang.views.AnswerListView;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.StarView;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.live.ui.LiveFragment;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析界面
 */
@SuppressLint("ValidFragment")
public class SingleChoiceAnalyzeFragment extends BaseExerciseFragment {
  /**
   * Page to open first; -1 skips the explicit jump in onCreateView.
   */
  private int initialIndex;

  /**
   * Android recreates fragments through a public no-argument constructor; in that case
   * initialIndex is 0.
   */
  public SingleChoiceAnalyzeFragment() {}


  public SingleChoiceAnalyzeFragment(int initialIndex) {
    super();
    this.initialIndex = initialIndex;
  }

  private class ChoicePagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
      return questBeans != null ? questBeans.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Only detaches the view; this adapter keeps no record of created pages.
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = createPageView();
      bindPage(view, position);
      container.addView(view);
      return view;
    }
  }

  /**
   * Replayed through handleLiveConfig after request 1005 returns RESULT_OK; if it is null that
   * call does nothing.
   */
  LiveConfigBean liveConfig;
  /**
   * 解析html格式
   */
  private String buildAnalysisHtml(QuestBean quest) {
    // 解析
    if (quest == null || quest.getResolve() == null) {
      // With no question or no resolve data the result is null, and bindPage then skips loading
      // the analysis view.
      return null;
    }
    ResolveBean analysis = quest.getResolve();
    StringBuilder analysisHtml = new StringBuilder();
    // The style comes first, then up to four sections in fixed order (解答, 分析, 点评, 考点), each only
    // if non-empty, with a divider after each of the first three. If only the analysis and check
    // point are set, the result is style + 分析 header + analysis + divider + 考点 header + check
    // point; if all four are empty it is just the style string.
    analysisHtml.append(quest.getStyle());

    if (StringUtils.isNotEmpty(analysis.getResolution())) {
      analysisHtml.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "解答"));
      analysisHtml.append(analysis.getResolution());
      analysisHtml.append("<hr class=\"divider divider-solid\">");
    }

    if (StringUtils.isNotEmpty(analysis.getAnalysis())) {
      analysisHtml.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "分析"));
      analysisHtml.append(analysis.getAnalysis());
      analysisHtml.append("<hr class=\"divider divider-solid\">");
    }

    if (StringUtils.isNotEmpty(analysis.getComment())) {
      analysisHtml.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "点评"));
      analysisHtml.append(analysis.getComment());
      analysisHtml.append("<hr class=\"divider divider-solid\">");
    }

    if (StringUtils.isNotEmpty(analysis.getCheckPoint())) {
      analysisHtml.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "考点"));
      analysisHtml.append(analysis.getCheckPoint());
    }
    return analysisHtml.toString();
  }

  /**
   * 填充单页数据
   */
  private void bindPage(View view, int position) {
    // A position outside the list leaves the page unbound.
    if (position < questBeans.size()) {
      QuestBean quest = questBeans.get(position);
      // quest view
      CommHtmlView questView = (CommHtmlView) view.findViewById(R.id.skin_quest_view);
      questView.loadUrl2(quest.getQuestion(), quest.getDomain());
      if (enabled) {
        questView.setOnViewSizeChangedListener(new QuestSizeListener(this));
      } else {
        questView.setOnViewSizeChangedListener(null);
      }

      // collect
      final View collectContainer = view.findViewById(R.id.skin_collect_container);
      StarView collectStatusIcon = (StarView) view.findViewById(R.id.collect_status_icon);
      collectContainer.setVisibility(View.VISIBLE);
      // The listener gets the question and its container so it can act on that question's collect
      // state.
      collectContainer.setOnClickListener(new CollectClickListener(this, quest, collectContainer));
      // Collected questions show the highlighted star, others a cleared one; the container is
      // enabled either way.
      if (isCollected(quest.getAid())) {
        collectContainer.setEnabled(true);
        collectStatusIcon.setStarred(false);
      } else {
        collectContainer.setEnabled(true);
        collectStatusIcon.reset();
      }
      TextView answerTagTextView = (TextView) view.findViewById(R.id.skin_tag_answer);
      answerTagTextView.setText("第"
          + (position + 1) + "/" + questBeans.size() + "题");
      // The tag uses collectAnswerTagColor only when the stored user index equals the correct
      // index, otherwise wrongAnswerTagColor.
      if (quest.getUserAnswerIndex() == quest.getCorrectAnswerIdx()) {
        answerTagTextView.setTextColor(this.collectAnswerTagColor);
      } else {
        answerTagTextView.setTextColor(this.wrongAnswerTagColor);
      }
      // analysis view
      String html = buildAnalysisHtml(quest);
      // The analysis view is made visible and loaded only for non-empty HTML; otherwise it stays
      // as the layout defines it.
      if (StringUtils.isNotEmpty(html)) {
        CommHtmlView analysisView = (CommHtmlView) view.findViewById(R.id.skin_analyze);
        analysisView.setVisibility(View.VISIBLE);
        analysisView.loadUrl2(html, quest.getDomain());
      }
      AnswerListView listView = (AnswerListView) view.findViewById(R.id.answer_list);
      // Unlike the answering screen, this adapter gets both the user and the correct index plus
      // the right and wrong drawables below.
      ChoiceAnswerAdapter adapter =
          new ChoiceAnswerAdapter(getAppContext(), quest.getAnswerList(), quest.getDomain(),
              quest.getUserAnswerIndex(), quest.getCorrectAnswerIdx());
      adapter.optionHeadBgDrawable = optionHeadBgDrawable;
      adapter.optionHeadDefaultColor = optionHeadDefaultColor;
      adapter.optionHeadSelectedColor = optionHeadSelectedColor;
      adapter.optionHeadLineColor = optionHeadLineColor;
      adapter.optionContainerDrawable = optionContainerDrawable;
      adapter.rightContainerBgDrawable = this.rightContainerBgDrawable;
      adapter.rightIconBgDrawable = this.rightIconBgDrawable;
      adapter.wrongContainerBgDrawable = this.wrongContainerBgDrawable;
      adapter.wrongIconBgDrawable = this.wrongIconBgDrawable;
      listView.setAdapter(adapter);
    }
  }

  /**
   * Not open and banned both show the dialog with offLivePull true; open with a hint shows it with
   * false; open, not banned and no hint goes straight to openLive. A null config is ignored.
   */
  void handleLiveConfig(LiveConfigBean config) {
    if (config != null) {
      if (!config.isOpen()) {
        // 未开放直播
        showLiveDialog(config.getDialogInfo(), true);
      } else {
        boolean ban = config.isBanned();
        if (ban) {
          // 开通了但被封禁
          showLiveDialog(config.getDialogInfo(), true);
        } else {
          if (config.isHint()) {
            // 提示但能点击
            showLiveDialog(config.getDialogInfo(), false);
          } else {
            // 直接进入
            openLive(config);
          }
        }
      }
    }
  }

  /**
   * Any current dialog is dismissed first. The info string is split on "|": fewer than 3 cells
   * shows nothing; exactly 3 gives a single-button dialog, cells[0] and cells[1] to the
   * constructor and cells[2] as the positive text; 4 or more add cells[2] as the negative text and
   * cells[3] as the positive text. For example "A|B|OK" gives one button "OK", "A|B|No|Yes" gives
   * "No" and "Yes".
   */
  private void showLiveDialog(String info, boolean offLivePull) {
    this.dismissObbelixDialog(false);
    String cells[] = info.split("\\|");
    if (cells.length >= 3) {
      boolean singleBtn = cells.length == 3 ? true : false;
      obbelixDialog =
          new ObbelixDialog(getActivity(), cells[0], cells[1], singleBtn);
      obbelixDialog.show();
      if (singleBtn) {
        obbelixDialog.setPositiveText(cells[2]);
      } else {
        obbelixDialog.setSingleButtonMode(false);
        obbelixDialog.setNegativeText(cells[2]);
        obbelixDialog.setNegativeListener(new LiveNegativeListener(this));
        obbelixDialog.setPositiveText(cells[3]);
      }
      obbelixDialog.setPositiveSelected(true);
      obbelixDialog.setPositiveListener(new LivePositiveListener(this, offLivePull));
    }
  }

  /**
   * When the config allows a direct order, CorePageActivity opens the LiveFragment page with src
   * 2, the subject and the answer id of the question at passInfo.questIndex; otherwise
   * BuyClassActivity opens with activity_from 1.
   */
  void openLive(LiveConfigBean config) {
    if (config.isOpenNextOrder()) {
      // 可以直接下单
      // The live session is the LiveFragment page.
      Bundle live = new Bundle();
      live.putInt("src", 2);
      live.putInt("subject", passInfo.subjectId);
      live.putString("answer_id", questBeans.get(passInfo.questIndex).getAid());
      Map<String, Object> extra = ExtraMap.create(LiveFragment.class);
      extra.put("available_balance", config.getAvailableBalance());
      extra.put("is_first_order", config.isFirstOrder());
      Intent intent = new Intent(getActivity(), CorePageActivity.class);
      intent.putExtra("switch_page", new CoreSwitchBean("LiveFragment", live, CoreAnim.none));
      startActivity(intent);
    } else {
      // 购课
      Intent intent = new Intent(getActivity(), BuyClassActivity.class);
      intent.putExtra("activity_from", 1);
      this.startActivity(intent);
    }

  }

  /**
   * 创建子视图
   */
  private View createPageView() {
    // Skin colours are applied when the page is built, and newDrawable gives each page its own
    // collect background.
    View view = View.inflate(getAppContext(), R.layout.exercise_frame_single_choice, null);
    // skin_quest_container
    View questContainer = view.findViewById(R.id.skin_quest_container);
    questContainer.setBackgroundColor(questContainerColor);

    // 更新 题目类型文字
    TextView tv = ((TextView) view.findViewById(R.id.skin_tag_answer));
    tv.setTextColor(collectAnswerTagColor);

    // divider
    View divider = view.findViewById(R.id.skin_divider);
    divider.setBackgroundColor(dividerColor);

    View layout = view.findViewById(R.id.skin_collect_container);
    layout.setBackgroundDrawable(collectLayoutBg.newDrawable());
    TextView textview = (TextView) view.findViewById(R.id.skin_tag_collect);
    textview.setTextColor(collectTvColor);
    return view;
  }

  @Override
  public boolean isSubmitted() {
    // 查看解析, 不做提交
    return false;
  }

  /**
   * Sends no parameters; the result goes to LiveConfigListener.
   */
  final void requestLiveConfig() {
    String url = ApiUrls.getUrl("1000112");
    HashMap<String, String> params = new HashMap<String, String>();
    ApiRequest request = new ApiRequest(url, params, LiveConfigBean.class, new LiveConfigListener(this));
    RequestManager.getInstance(this.getAppContext()).add(request);
  }

  @Override
  public void setPage(int page) {
    // The page is changed only when page is less than the adapter's page count.
    if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > page) {
      viewPager.setCurrentItem(page);
    }
  }

  @Override
  public void resetState() {

  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1005 with RESULT_OK replays the stored live config.
    if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
      handleLiveConfig(liveConfig);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    passInfo = findPassInfo(getClass());
    if (passInfo != null) {
      // The fragment works on the pass's own list object, since assignment does not copy it.
      questBeans = passInfo.questBeans;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    if (passInfo == null) {
      return view;
    }
    // -1 marks an unstarted pass; an existing start time is kept.
    if (passInfo.beginTime == -1) {
      passInfo.beginTime = SystemClock.elapsedRealtime();
    }
    view = inflater.inflate(R.layout.fragment_single_choice, null);
    ViewPager viewPager = (ViewPager) view.findViewById(R.id.container);
    viewPager.setOnPageChangeListener(new PageChangeListener(this));
    viewPager.setAdapter(new ChoicePagerAdapter());
    // With the no-argument constructor, initialIndex is 0, so the jump to page 0 still runs.
    if (initialIndex != -1) {
      viewPager.setCurrentItem(initialIndex);
    }
    this.viewPager = viewPager;

    // A livable pass logs event "100229", shows the bottom bar and wires its live button;
    // otherwise event "100228" is logged and the bar is left as the layout defines it.
    if (passInfo.livable) {
      StatisticsUtil.onEvent(this.getAppContext(), "100229", null);
      View bottomLayout = view.findViewById(R.id.skin_single_choice_buttom_layout);
      bottomLayout.setVisibility(View.VISIBLE);
      view.findViewById(R.id.skin_single_choice_buttom_live_layout).setOnClickListener(new LiveClickListener(this));
    } else {
      StatisticsUtil.onEvent(this.getAppContext(), "100228", null);
    }
    return view;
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
        QuestBean questBean = questBeans.get(i);
        if (questBean.getUserAnswerIndex() != -1) {
          count++;
        }
      }
    }
    return count;
  }
}
