/*
 * Shows a reading passage and, in a ViewPager, one page per question with the user's answer, the
 * correct answer and any analysis text. onCreate loads the pass data and takes the first question
 * bean's article and question list. onCreateView inflates the layout and finds its views.
 * onActivityCreated wires the collect button, loads the article, sets the pager adapter and jumps
 * to initialIndex unless it is -1. Each page is built by instantiateItem through bindViews and
 * then bindQuestion, so questView, progressTag, answerList and currentQuestion always refer to the
 * page built last. submit does nothing and returns false.
 */
package com.obbelix.bangbang.exercise.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.comm.views.CommStarView;
import com.obbelix.bangbang.exercise.adapter.AnalyzeAnswerAdapter;
import com.obbelix.bangbang.exercise.model.ArticleBean;
import com.obbelix.bangbang.exercise.model.ArticleQuestBean;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.views.AnswerListView;
import com.obbelix.bangbang.exercise.views.SplitDrawerLayout;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 分析阅读理解.
 */
@SuppressLint({
        "UseSparseArrays", "ValidFragment"
})
public class ExerciseReadingComprehendAnalyzeFragment extends ExerciseBaseFragment {
    /** 题型 */
    QuestBean quest;

    /** 读文. **/
    private ArticleBean article;

    /** 题目集合. **/
    private List<ArticleQuestBean> questionList;

    /** 读文容器视图. */
    private CommHtmlView contentView;

    /** 收藏容器. */
    View collectContainer;

    /** 收藏图标. */
    private CommStarView collectIcon;

    /** 当前题目. */
    private ArticleQuestBean currentQuestion;

    /** 题目视图. */
    private CommHtmlView questView;

    /** 题目进度标签. */
    private TextView progressTag;

    /** 答案列表. */
    private AnswerListView answerList;

    /** 题目容器. */
    SplitDrawerLayout drawerLayout;

    /** 用于显示题目的各种视图. */
    HashMap<Integer, View> itemViews = new HashMap<Integer, View>();

    // Set only by the index constructor. The no-arg constructor leaves it at 0, so a recreated
    // fragment opens the first question.
    private int initialIndex;

    // A public no-arg constructor is needed for the framework to recreate the fragment, and it
    // leaves initialIndex at 0.
    public ExerciseReadingComprehendAnalyzeFragment() {
        super();
    }

    // The index comes from the parent analysis page, where -1 means no starting question.
    public ExerciseReadingComprehendAnalyzeFragment(int index) {
        initialIndex = index;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public boolean submit() {
        return false;
    }

    private void bindQuestion(View placeholder, int position) {
        // Loads from currentQuestion, which showQuestion has just set for this position.
        questView.loadContent(currentQuestion.getQuestion(), quest.getDomain());
        questView.setBackgroundColor(Color.TRANSPARENT);
        // Alpha is set to 0 as well as the color so that any background drawable stays fully
        // transparent.
        if (questView.getBackground() != null) {
            questView.getBackground().setAlpha(0);
        }
        // The size listener is attached only while shouldRefresh is set, and is explicitly cleared
        // otherwise so an earlier listener does not stay on.
        if (shouldRefresh) {
            questView.setOnViewSizeChangedListener(new AnalyzeQuestSizeListener(this));
        } else {
            questView.setOnViewSizeChangedListener(null);
        }

        // Position is zero-based, so position 2 of five questions reads "第3/5题". The tag uses
        // exer_text when the user's index equals the correct index and view_bg_8 otherwise, so an
        // unanswered -1 gets the second color unless the correct index is also -1.
        progressTag.setText("第" + (position + 1) + "/" + questionList.size() + "题");
        if (currentQuestion.getUserAnswerIndex() == currentQuestion.getCorrectAnswerIdx()) {
            progressTag.setTextColor(getResources().getColor(R.color.exer_text));
        } else {
            progressTag.setTextColor(getResources().getColor(R.color.view_bg_8));
        }

        // 绑定解析.
        if (StringUtils.isNotEmpty(currentQuestion.getAnalysis())) {
            // Analysis is shown only when non-empty, as the quest's style followed by a "解析"
            // header and the analysis HTML. Otherwise the analysis view keeps the visibility the
            // layout gives it.
            String style = quest.getStyle();
            String sectionHeader = String.format("<h4 class=\"section-header\">%s</h4>\n", "解析");
            String content = currentQuestion.getAnalysis();
            CommHtmlView analyzeHtmlView = (CommHtmlView) placeholder.findViewById(R.id.exercise_read_comprehend_analyze);
            analyzeHtmlView.setVisibility(View.VISIBLE);
            analyzeHtmlView.loadContent(style + sectionHeader + content, quest.getDomain());
        }

        // 绑定答案.
        AnalyzeAnswerAdapter answerAdapter =
                new AnalyzeAnswerAdapter(getHostActivity(), currentQuestion.getAnswerList(), quest.getDomain(),
                        currentQuestion.getUserAnswerIndex(), currentQuestion.getCorrectAnswerIdx());
        // The adapter gets both the user's and the correct answer index so it can mark each
        // option.
        answerList.setAdapter(answerAdapter);
    }

    private void bindViews(View placeholder, int position) {
        // These assignments replace the shared fields with the views of the page being built.
        questView = (CommHtmlView) placeholder.findViewById(R.id.exercise_read_comprehend_quest_view);
        progressTag = (TextView) placeholder.findViewById(R.id.exercise_read_comprehend_tag_progress);
        TextView collapseTag = (TextView) placeholder.findViewById(R.id.exercise_read_comprehend_btn_expand_collapse);
        ImageView collapseTagIcon =
                (ImageView) placeholder.findViewById(R.id.exercise_read_comprehend_btn_expand_collapse_icon);
        answerList = (AnswerListView) placeholder.findViewById(R.id.exercise_read_comprehend_answer_list);

        TextView collapseButton = collapseTag;
        // The label and arrow follow the drawer's state at bind time: open gives "收起" with a down
        // arrow, closed gives "展开" with an up arrow.
        collapseButton.setText(drawerLayout.isOpen() ? "收起" : "展开");

        ImageView collapseIcon = collapseTagIcon;
        collapseIcon.setImageResource(drawerLayout.isOpen() ? R.drawable.exercise_arrow_down
                : R.drawable.exercise_arrow_up);

        collapseIcon.clearAnimation();

        // 展开收起按钮.
        placeholder.findViewById(R.id.exercise_read_comprehend_switch_view).setOnClickListener(
                new ReadingAnalyzeSwitchClickListener(this, collapseButton, collapseIcon));
    }

    @Override
    public void showQuestion(int position) {
        // The jump only happens when position is below the adapter's count.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public int getAnsweredCount() {
        // Counts questions whose user answer index is not -1. A null list gives 0, which lets the
        // display page's exit check skip its dialog.
        int count = 0;
        if (questionList != null) {
            for (int i = 0; i < questionList.size(); i++) {
                if (questionList.get(i).getUserAnswerIndex() != -1) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void checkLiveResult(LiveConfigBean configBean) {
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without pass data nothing is wired, matching onCreateView, which then returned no view.
        if (passInfo == null) {
            return;
        }

        collectContainer.setOnClickListener(new CollectClickListener(this, quest, collectContainer));

        // Both branches keep the container enabled; the cached state only decides whether the star
        // is shown selected or unselected.
        if (isCached(quest.getAid())) {
            collectContainer.setEnabled(true);
            collectIcon.selectedAnim(false);
        } else {
            collectContainer.setEnabled(true);
            collectIcon.unSelected();
        }

        contentView.loadContent(article.getContent(), quest.getDomain());
        if (shouldRefresh) {
            contentView.setOnViewSizeChangedListener(new AnalyzeQuestSizeListener(this));
        } else {
            contentView.setOnViewSizeChangedListener(null);
        }

        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setAdapter(new QuestionPagerAdapter());

        // A -1 index leaves the pager on its default first page.
        if (initialIndex != -1) {
            viewPager.setCurrentItem(initialIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 只加载数据, 界面初始化在onCreateView
        passInfo = loadPassInfo(getClass());
        if (passInfo == null) {
            return;
        }

        // Only the first question bean is used. Its list is non-empty here because the parent
        // pages return early on an empty list before creating this fragment.
        quest = passInfo.questBeans.get(0);
        article = quest.getArticle();
        questionList = quest.getQuestionList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (passInfo == null) {
            return null;
        }
        // A beginTime of -1 means not yet started; the first view creation stamps it with
        // elapsedRealtime, which counts from boot and is unaffected by wall-clock changes.
        if (passInfo.beginTime == -1) {
            passInfo.beginTime = SystemClock.elapsedRealtime();
        }

        rootView = inflater.inflate(R.layout.exercise_read_comprehend_fragment, null);
        contentView = (CommHtmlView) rootView.findViewById(R.id.exercise_read_comprehend_content_view);
        collectContainer = rootView.findViewById(R.id.exercise_read_comprehend_collect_container);
        collectIcon = (CommStarView) rootView.findViewById(R.id.exercise_collect_status_icon);
        collectContainer.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) rootView.findViewById(R.id.exercise_read_comprehend_container);
        if (rootView instanceof SplitDrawerLayout) {
            // bindViews reads the open state of this layout for every page it builds.
            drawerLayout = (SplitDrawerLayout) rootView;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (questView != null) {
            ((ViewGroup) questView.getParent()).removeView(questView);
            questView.destroy();
            questView = null;
        }
        if (null != contentView) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            contentView.destroy();
            contentView = null;
        }

        super.onDestroy();
    }

    /** 题目容器. */
    private class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps itemViews limited to the pages the pager currently holds, keyed by position.
            itemViews.remove(position);
        }

        @Override
        public int getCount() {
            return questionList != null ? questionList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Calls the private two-argument showQuestion, not the overridden single-argument one
            // that moves the pager.
            View questionView = createQuestionView();
            showQuestion(questionView, position);

            container.addView(questionView);
            itemViews.put(position, questionView);
            return questionView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void showQuestion(View placeholder, int position) {
        // Positions at or past the list size leave the page unbound and empty.
        if (position < questionList.size()) {
            currentQuestion = questionList.get(position);

            bindViews(placeholder, position);
            bindQuestion(placeholder, position);
        }
    }

    private View createQuestionView() {
        View view = View.inflate(getHostActivity(), R.layout.exercise_frame_read_comprehend, null);
        View itemView = view.findViewById(R.id.exercise_read_comprehend_answer_container);
        // Gives the answer container a negative top padding of 16dp converted to pixels, keeping
        // its other paddings as inflated.
        itemView.setPadding(
                itemView.getPaddingLeft(),
                ToastUtils.dipToPx(getHostActivity(), -16.0F),
                itemView.getPaddingRight(),
                itemView.getPaddingBottom());

        return view;
    }

    @Override
    public void refresh() {
    }
}
