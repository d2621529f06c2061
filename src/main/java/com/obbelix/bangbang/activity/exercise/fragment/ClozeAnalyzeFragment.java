/*
 * Shows the analysis view of a cloze question. The article passage sits in an HTML view on top,
 * and a ViewPager below has one page per sub-question with the user's choice, the correct choice
 * and that item's analysis. onCreate takes the first question from the PassInfo, so the pass info
 * must be there before onCreateView, which otherwise returns null. When the HTML page reports
 * ready, onReady2 fills every blank with the user's answer and a right/wrong flag. After that,
 * page changes call the page's slide script and onScroll keeps the scroll view near the blank the
 * page reports. currentPosition and scrollDown are shared by notifyPageSelected and onScroll to
 * pick the scroll direction.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.ChoiceAnswerAdapter;
import com.obbelix.bangbang.model.AnswerBean;
import com.obbelix.bangbang.model.ArticleBean;
import com.obbelix.bangbang.model.ArticleQuestBean;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.views.AnimationScrollView;
import com.obbelix.bangbang.views.AnswerListView;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.StarView;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;

import java.util.List;

/**
 * The lint check is silenced because of the int constructor; initialPage lives only in a field, so
 * a fragment built through the no-arg constructor starts with initialPage 0.
 */
@SuppressLint("ValidFragment")
public class ClozeAnalyzeFragment extends BaseExerciseFragment implements CommHtmlView.ScrollListener {
    private List<ArticleQuestBean> subQuests;

    /** ************************************* UI 元素 ************************************ */
    private AnimationScrollView scrollView;
    CommHtmlView contentView;

    QuestBean quest;
    private ArticleBean article;


    /** ********************* 皮肤信息 ****************************** */
    private int textColor = Color.WHITE;// 文本颜色 如答案

    /**
     * Last sub-question index seen; each new index is compared with it to set scrollDown.
     */
    private int currentPosition = 0;// 当前位置

    private boolean scrollDown = true;// 滚动方向

    /**
     * Set in onReady2; until then onScroll ignores every call.
     */
    private boolean jsReady = false;// js已经回调
    /**
     * Registered in onCreate and unregistered in onDestroy, both only when pass info was found.
     */
    private BroadcastReceiver receiver = new ObbelixReceiver(this);

    int pageIndex = 0;
    /**
     * -1 means no page to preselect; onScroll also treats -1 as a signal to swallow its first
     * call, then sets it to 0.
     */
    int initialPage;

    public ClozeAnalyzeFragment(int initialPage) {
        super();
        this.initialPage = initialPage;
    }

    public ClozeAnalyzeFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without pass info there is no question or article to show.
        if (passInfo == null) {
            return null;
        }
        // -1 marks a timer not yet started; it is set only once, so rebuilding the view does not
        // restart the timing.
        if (passInfo.beginTime == -1) {
            passInfo.beginTime = SystemClock.elapsedRealtime();
        }

        View view = inflater.inflate(R.layout.fragment_cloze, null);
        scrollView = (AnimationScrollView) view.findViewById(R.id.cloze_question_scrollview);
        contentView = (CommHtmlView) view.findViewById(R.id.skin_content_view);
        contentView.loadUrl2(article.getContent(), quest.getDomain());
        contentView.setOnCommHtmlViewListener(this);

        // The analysis block appears only when the article has analysis text; both the collapsed
        // and expanded text views get the same HTML, and ExpandToggleListener on the icon switches
        // between them.
        if (StringUtils.isNotEmpty(article.getAnalysis())) {
            // 解析初始化
            TextView expandCollapseAnalyze = (TextView) view.findViewById(R.id.skin_cloze_analyze_expand);
            TextView collapseCollapseAnalyze = (TextView) view.findViewById(R.id.skin_cloze_analyze_collapse);
            View collapseAnalyzeLayout = view.findViewById(R.id.skin_cloze_analyze_layout);

            View collapseAnalyzeExpandLayout = view.findViewById(R.id.skin_btn_expand_collapse_icon);
            view.findViewById(R.id.skin_tag_analyze).setVisibility(View.VISIBLE);
            collapseAnalyzeLayout.setVisibility(View.VISIBLE);
            collapseCollapseAnalyze.setVisibility(View.VISIBLE);
            collapseAnalyzeExpandLayout.setVisibility(View.VISIBLE);
            expandCollapseAnalyze.setText(Html.fromHtml(article.getAnalysis()));
            collapseCollapseAnalyze.setText(Html.fromHtml(article.getAnalysis()));
            collapseAnalyzeExpandLayout.setOnClickListener(new ExpandToggleListener(this, collapseCollapseAnalyze, expandCollapseAnalyze));
        }

        // 错题收藏
        View collectContainer = view.findViewById(R.id.skin_collect_container);
        collectContainer.setVisibility(View.VISIBLE);
        StarView starView = (StarView) view.findViewById(R.id.collect_status_icon);
        collectContainer.setOnClickListener( new CollectClickListener(this, quest, collectContainer));

        // Both branches leave the container enabled; only the star state differs.
        if (isCollected(quest.getAid())) {
            collectContainer.setEnabled(true);
            starView.setStarred(false);
        } else {
            collectContainer.setEnabled(true);
            starView.reset();
        }

        viewPager = (ViewPager) view.findViewById(R.id.container);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setAdapter(new ClozePagerAdapter());
        // With -1 no page is forced; the no-arg constructor leaves 0, which selects the first
        // page.
        if (initialPage != -1) {
            viewPager.setCurrentItem(initialPage);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passInfo = findPassInfo(getClass());
        if (passInfo != null) {
            // A cloze uses only the first QuestBean; its article and sub-question list drive the
            // rest, and a null list is handled by getCount and getAnsweredCount.
            quest = passInfo.questBeans.get(0);
            article = quest.getArticle();
            subQuests = quest.getQuestionList();
            registerObbelixReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the condition used for registration in onCreate, so unregisterReceiver runs only
        // for a receiver that was registered.
        if (getActivity() != null && passInfo != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public int getAnsweredCount() {
        if (subQuests == null) {
            return 0;
        }

        int answers = 0;
        for (int i = 0; i < subQuests.size(); i++) {
            // -1 marks an unanswered item; user indexes [2, -1, 0] give a count of 2.
            if (subQuests.get(i).getUserAnswerIndex() != -1) {
                answers++;
            }
        }
        return answers;
    }

    /**
     * display quest info on every page.
     *
     * @param view
     * @param pageIndex
     */
    private void bindSubQuest(View view, final int pageIndex) {
        // Pages beyond the sub-question list are left unbound.
        if (pageIndex >= subQuests.size()) {
            return;
        }
        view.findViewById(R.id.skin_exercise_switch_container).setBackgroundColor(commContainerBgColor);
        view.findViewById(R.id.skin_answer_container).setBackgroundColor(commContainerBgColor);

        ArticleQuestBean subQuest = subQuests.get(pageIndex);
        TextView tagProgressView = (TextView) view.findViewById(R.id.skin_tag_progress);
        // For pageIndex 0 of 5 sub-questions the tag reads "第1/5题".
        tagProgressView.setText("第" + (pageIndex + 1) + "/" + subQuests.size() + "题");
        // An unanswered item has index -1, so it gets the wrong colour unless its correct index is
        // also -1.
        if (subQuest.getUserAnswerIndex() == subQuest.getCorrectAnswerIdx()) {
            tagProgressView.setTextColor(collectQuestTagColor);
        } else {
            tagProgressView.setTextColor(wrongQuestTagColor);
        }

        if (StringUtils.isNotEmpty(subQuest.getAnalysis())) {
            // The question's style is put in front of a "解析" header and the item's analysis HTML,
            // so the analysis renders with the same styles as the passage.
            String itemStyle = quest.getStyle();
            String headerTitle = String.format("<h4 class=\"section-header\">%s</h4>\n", "解析");
            String html = subQuest.getAnalysis();
            CommHtmlView analyzeView = (CommHtmlView) view.findViewById(R.id.skin_analyze);
            analyzeView.setVisibility(View.VISIBLE);
            analyzeView.loadUrl2(itemStyle + headerTitle + html, quest.getDomain());
        }

        // 答案
        AnswerListView lvAnswer = (AnswerListView) view.findViewById(R.id.answer_list);
        // Skin values are copied into the adapter at bind time, so a later skin refresh does not
        // reach pages that are already built.
        ChoiceAnswerAdapter answerAdapter = new ChoiceAnswerAdapter(getAppContext(), subQuest.getAnswerList(),
                quest.getDomain(), subQuest.getUserAnswerIndex(), subQuest.getCorrectAnswerIdx(), false);
        answerAdapter.optionHeadBgDrawable = optionHeadBgDrawable;
        answerAdapter.optionHeadDefaultColor = optionHeadDefaultColor;
        answerAdapter.optionHeadSelectedColor = optionHeadSelectedColor;
        answerAdapter.optionContainerDrawable = optionContainerDrawable;
        answerAdapter.textColor = textColor;
        answerAdapter.optionHeadLineColor = optionHeadLineColor;
        answerAdapter.rightContainerBgDrawable = rightContainerBgDrawable;
        answerAdapter.rightIconBgDrawable = rightIconBgDrawable;
        answerAdapter.wrongContainerBgDrawable = wrongContainerBgDrawable;
        answerAdapter.wrongIconBgDrawable = wrongIconBgDrawable;

        lvAnswer.setAdapter(answerAdapter);
    }

    private View inflateItemView() {
        View layout = View.inflate(getAppContext(), R.layout.exercise_frame_cloze, null);

        // 底部渐变
        ImageView transparentBarDown = (ImageView) layout.findViewById(R.id.skin_transparent_bar_down);
        // fadingDownDrawable must already be set by the base refreshItems when a page is inflated;
        // newDrawable gives each page its own instance.
        transparentBarDown.setImageDrawable(fadingDownDrawable.newDrawable());
        return layout;
    }

    /**
     * 题号改变
     *
     * @param index
     */
    @Override
    public void notifyPageSelected(int index) {
        super.notifyPageSelected(index);
        // The script's slide numbers start at 1, so pager position 2 calls slide(3).
        contentView.runJavascript(String.format("window.obbelix.slide(%d)", index + 1));
        // Moving to a higher index means scrolling down; the same or a lower index means up.
        if (index > currentPosition) {
            scrollDown = true;
        } else {
            scrollDown = false;
        }
        currentPosition = index;
    }

    /**
     * 计算滚动位置 滚动
     *
     * @param x
     * @param y
     */
    @Override
    public void onScroll(int x, int y, int currentPage) {
        // Scroll reports from the page are ignored once the fragment is detached or before the
        // page has reported ready.
        if (getActivity() == null || !jsReady) {
            return;
        }

        // With no initial page, the first report after loading is swallowed and initialPage
        // becomes 0; a later currentPage of -1 keeps the previous direction and position.
        if (this.initialPage == -1) {
            initialPage = 0;
            return;
        } else if (currentPage != -1) {
            if (currentPage > currentPosition) {
                scrollDown = true;
            } else {
                scrollDown = false;
            }
            currentPosition = currentPage;
        }

        // The reported coordinates are scaled by screen density, and y is shifted by the height of
        // the cloze_analyze_layout view.
        float density = ScreenUtil.getDensity(getActivity());
        x = (int) (x * density);
        y = (int) (y * density);
        y += getView().findViewById(R.id.cloze_analyze_layout).getHeight();

        // Example: density 2, reported y 300 → 600, plus a layout height of 100 gives 700;
        // scrolling down with a scroll view 800 high, the target is 200 − 800 + 700 = 100, and if
        // scrollY is already 150 the method returns so the view never moves back up. Going up, the
        // target is y − 100 and the view scrolls only when that is above the current scrollY.
        if (scrollDown) {
            y = (int) (density * 100 - scrollView.getHeight() + y);
            // 当计算值小于当前值时 不滚动
            if (y < scrollView.getScrollY()) {
                return;
            }
        } else {
            y -= 100;
            if (y > scrollView.getScrollY()) {
                return;
            }
        }
        scrollView.scrollToSmooth(x, y);
    }

    @Override
    public void setPage(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Calls setPage only when the pager is on a different item.
     */
    public void goToPage(int pageIndex) {
        if (viewPager.getCurrentItem() != pageIndex) {
            setPage(pageIndex);
        }
    }

    @Override
    public boolean refreshItems() {
        // Runs after the base fields are filled and applies them to this fragment's views, so
        // getView must be non-null here; two extra attributes are then read from the same list:
        // answer_container_color goes straight to the pager background, and content_text_color is
        // stored for answer adapters built later.
        if (super.refreshItems()) {
            View view = getView();
            // 初始化皮肤
            view.findViewById(R.id.skin_quest_container).setBackgroundColor(questContainerColor);
            TextView tagTextView = (TextView) view.findViewById(R.id.skin_tag_quest);
            tagTextView.setTextColor(collectQuestTagColor);
            ImageView transparentBarUp = (ImageView) view.findViewById(R.id.skin_transparent_bar_up);
            transparentBarUp.setImageDrawable(fadingUpDrawable.newDrawable());
            // 分割线
            view.findViewById(R.id.skin_divider).setBackgroundColor(dividerColor);

            // 答案容器
            List<SkinAttr> datas = getCachedItems();
            SkinManager skinManager = getSkinManager();
            for (SkinAttr attr : datas) {
                if ("answer_container_color".equals(attr.name)) {
                    int color = skinManager.getColor(attr.value);
                    view.findViewById(R.id.container).setBackgroundColor(color);
                } else if ("content_text_color".equals(attr.name)) {
                    textColor = skinManager.getColor(attr.value);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSubmitted() {
        // The analysis view has no submit step, so this always reports false.
        return false;
    }

    @Override
    public void resetState() {
        // do nothing
    }

    /** ********************** js 回调 ****************************************** */
    /**
     * 注册广播
     */
    public void registerObbelixReceiver() {
        // Matches only "OBBELIX" broadcasts whose data uses scheme obbelix and host cloze.
        IntentFilter filter = new IntentFilter();
        filter.addAction("OBBELIX");
        filter.addDataScheme("obbelix");
        filter.addDataAuthority("cloze", null);
        // Registered on the activity, so getActivity must be non-null when onCreate runs.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onReady2() {
        // jsReady is set first so scroll reports caused by the fill call below are handled;
        // notifyFinished then tells the listener the page has loaded.
        jsReady = true;
        notifyFinished();

        // 填充答案值
        String answerJson = buildAnswerJson();
        contentView.runJavascript(String.format("window.obbelix.fill(%s)", answerJson));
        // DelayedScrollRunnable is posted on the content view to run 200 ms after the fill script
        // is sent.
        contentView.postDelayed(new DelayedScrollRunnable(this), 200);
    }

    /**
     * Builds an array with one pair per sub-question: the answer text, or the item number if
     * unanswered, and 1 for correct or 0 otherwise. Two items with the first answered "went"
     * correctly and the second unanswered give [["went",1],["2",0]].
     */
    private String buildAnswerJson() {
        int size = subQuests.size();
        StringBuffer answerJson = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            answerJson.append("[");
            ArticleQuestBean subQuest = subQuests.get(i);
            List<AnswerBean> answerList = subQuest.getAnswerList();
            // Answer text is looked up only when the list has more entries than the user's index.
            if (answerList != null && answerList.size() > subQuest.getUserAnswerIndex()) {
                AnswerBean userAnswer = null;
                if (subQuest.getUserAnswerIndex() != -1) {
                    userAnswer = answerList.get(subQuest.getUserAnswerIndex());
                }

                if (userAnswer != null) {
                    answerJson.append("\"").append(userAnswer.getContent()).append("\"");
                } else {
                    // An unanswered blank is filled with its 1-based item number as placeholder
                    // text.
                    answerJson.append("\"").append(i + 1).append("\"");
                }
            }

            answerJson.append(",");
            if (subQuest.getUserAnswerIndex() == subQuest.getCorrectAnswerIdx()) {
                answerJson.append("1");
            } else {
                answerJson.append("0");
            }
            answerJson.append("]");

            if (i < size - 1) {
                answerJson.append(",");
            }
        }
        answerJson.append("]");
        return answerJson.toString();
    }

    /**
     * Builds one page per sub-question when it is instantiated and removes it in destroyItem; the
     * page view itself serves as the key object.
     */
    private class ClozePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null sub-question list gives an empty pager.
            return subQuests != null ? subQuests.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflateItemView();
            bindSubQuest(view, position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

}
