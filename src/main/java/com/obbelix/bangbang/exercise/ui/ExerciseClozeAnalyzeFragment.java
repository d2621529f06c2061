package com.obbelix.bangbang.exercise.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.comm.views.CommStarView;
import com.obbelix.bangbang.exercise.adapter.AnalyzeAnswerAdapter;
import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.model.ArticleBean;
import com.obbelix.bangbang.exercise.model.ArticleQuestBean;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.views.AnimationScrollView;
import com.obbelix.bangbang.exercise.views.AnswerListView;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtils;

import java.util.List;

/**
 * Android recreates fragments through the no-argument constructor, so after recreation
 * initialIndex is 0 rather than the value passed in.
 */
@SuppressLint("ValidFragment")
public class ExerciseClozeAnalyzeFragment extends ExerciseBaseFragment implements CommHtmlView.OnCommHtmlViewPageChangedListener, CommHtmlView.OnOverrideUrlLoadingListener {

    QuestBean quest;
    CommHtmlView htmlView;
    View collectContainer;
    private ArticleBean article;
    private List<ArticleQuestBean> questions;
    private CommStarView starView;
    private TextView progressTag;
    private ArticleQuestBean currentQuestion;
    private AnswerListView answerList;
    private CommHtmlView analyzeView;
    private AnimationScrollView scrollView;
    /**
     * lastIndex and scrollDown hold the last blank index seen and whether it moved forward; scroll
     * uses that direction to pick where to stop.
     */
    private int lastIndex = 0;
    private boolean scrollDown = true;
    /**
     * Set in pageFinished; scroll does nothing before it.
     */
    private boolean ready = false;
    private Handler handler = new Handler();
    int pendingIndex = 0;
    /**
     * Pager page to open; -1 keeps the pager at its first page and also makes scroll drop its
     * first call.
     */
    int initialIndex;

    public ExerciseClozeAnalyzeFragment() {
    }

    public ExerciseClozeAnalyzeFragment(int index) {

        initialIndex = index;
    }


    private void bindViews(View layout) {
        progressTag = (TextView) layout.findViewById(R.id.exercise_cloze_tag_progress);
        answerList = (AnswerListView) layout.findViewById(R.id.exercise_cloze_answer_list);
        analyzeView = (CommHtmlView) layout.findViewById(R.id.exercise_cloze_analyze);
    }

    /**
     * A position past the list leaves the page empty. currentQuestion is set before updateQuestion
     * reads it, and it holds whichever page was built last, not necessarily the one on screen.
     */
    private void bindQuestion(View layout, int position) {
        if (position < questions.size()) {
            currentQuestion = questions.get(position);
            bindViews(layout);
            updateQuestion(position);
        }
    }

    /**
     * Example: position 2 of 5 shows 第3/5题. The tag gets the normal text color only when the
     * user's index equals the correct one, so an unanswered blank with index -1 gets the other
     * color.
     */
    private void updateQuestion(int position) {
        progressTag.setText("第" + (position + 1) + "/" + questions.size() + "题");
        if (currentQuestion.getUserAnswerIndex() == currentQuestion.getCorrectAnswerIdx()) {
            progressTag.setTextColor(getResources().getColor(R.color.exer_text));
        } else {
            progressTag.setTextColor(getResources().getColor(R.color.view_bg_8));
        }
        // The analysis view keeps its layout visibility unless the blank has analysis text; the
        // HTML is the quest's style, then a 解析 header, then the analysis.
        if (StringUtils.isNotEmpty(currentQuestion.getAnalysis())) {
            String styles = quest.getStyle();
            String title = String.format("<h4 class=\"section-header\">%s</h4>\n", "解析");
            String analysis = currentQuestion.getAnalysis();
            analyzeView.setVisibility(View.VISIBLE);
            analyzeView.loadContent(styles + title + analysis, quest.getDomain());
        }
        // Both indices go to the adapter so it can mark the chosen and the correct choice.
        AnalyzeAnswerAdapter adapter = new AnalyzeAnswerAdapter(getAppContext(), currentQuestion.getAnswerList(),
                quest.getDomain(), currentQuestion.getUserAnswerIndex(), currentQuestion.getCorrectAnswerIdx(), false);
        answerList.setAdapter(adapter);

    }

    @Override
    protected void checkLiveResult(LiveConfigBean liveConfig) {

    }

    private View createPageView() {
        return View.inflate(getAppContext(), R.layout.exercise_frame_cloze, null);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    /**
     * Builds the array for window.obbelix.fill, with one [text, flag] pair per blank and flag 1 when
     * the choice matches the correct index. Example with the first blank answered "is" correctly
     * and the second unanswered: [["is",1],["2",0]].
     */
    private String buildAnswerData() {
        int size = questions.size();
        StringBuffer data = new StringBuffer("[");

        for (int idx = 0; idx < size; idx++) {
            data.append("[");
            ArticleQuestBean question = questions.get(idx);
            List<AnswerBean> answerList = question.getAnswerList();
            if (answerList != null && answerList.size() > question.getUserAnswerIndex()) {
                AnswerBean choice = null;
                // An index of -1 means unanswered, so the blank gets its one-based number instead,
                // for example "2" for idx 1.
                if (question.getUserAnswerIndex() != -1) {
                    choice = answerList.get(question.getUserAnswerIndex());
                }
                if (choice != null) {
                    data.append("\"").append(choice.getContent()).append("\"");
                } else {
                    data.append("\"").append(idx + 1).append("\"");
                }
            }
            data.append(",");

            // The flag compares indices only, so an unanswered blank gets 1 only if its correct
            // index is also -1.
            if (question.getUserAnswerIndex() == question.getCorrectAnswerIdx()) {
                data.append("1");
            } else {
                data.append("0");
            }
            data.append("]");
            // Commas go between pairs, none after the last.
            if (idx < size - 1) {
                data.append(",");
            }
        }

        data.append("]");
        return data.toString();
    }


    @Override
    public void scroll(int x, int y, int idx) {
        // Ignored while detached or before the page has loaded.
        if (getActivity() == null || !ready) return;
        // With initialIndex -1, the first call only resets it to 0 and scrolls nothing.
        if (initialIndex == -1) {
            initialIndex = 0;
            return;
        }
        // An idx of -1 keeps the previous direction.
        if (idx != -1) {
            if (idx > lastIndex) {
                scrollDown = true;
            } else {
                scrollDown = false;
            }

            lastIndex = idx;
        }
        if (getActivity() == null) return;
        // Page coordinates are scaled by screen density and shifted down by the height of the
        // analysis header layout.
        float scale = ScreenUtils.getDensity(getActivity());
        x = (int) (x * scale);
        View header = getView().findViewById(R.id.exercise_cloze_analyze_layout);
        y = (int) (y * scale) + header.getHeight();
        // Moving forward, the target keeps the blank about 100 dp above the bottom edge. Example:
        // scale 2, y 300 and a 200 px header give 800, and a 1000 px scroll view gives 200 - 1000
        // + 800 = 0. That target is used only if it is not less than the current scrollY.
        if (scrollDown) {
            y = (int) (scale * 100 - scrollView.getHeight() + y);
            if (y < scrollView.getScrollY()) {
                return;
            }
        } else {
            // Moving back, it aims 100 px above the blank and scrolls only if that is not below
            // the current position.
            y -= 100;
            if (y > scrollView.getScrollY()) {
                return;
            }
        }
        scrollView.animateScrollTo(x, y);
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        if (url.contains("obbelix://cloze")) {
            Uri uri = Uri.parse(url);
            String i = uri.getQueryParameter("index");
            if (i != null) {
                try {
                    com.obbelix.bangbang.exercise.ui.ExerciseClozeAnalyzeFragment.this.jumpToQuestion(Integer.valueOf(i) - 1);
                } catch (NumberFormatException e) {
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public void notifyQuestionChanged(int position) {
        super.notifyQuestionChanged(position);
        // slide takes a one-based number, so position 0 becomes slide(1); the direction is then
        // updated for the next scroll.
        htmlView.makeJavaScriptCall(String.format("window.obbelix.slide(%d)", position + 1));
        if (position > lastIndex) {
            scrollDown = true;
        } else {
            scrollDown = false;
        }
        lastIndex = position;
    }

    @Override
    public void pageFinished(String url) {
        // ready is set first so later scroll reports are handled. The fill call passes the array
        // from buildAnswerData, and PageReadyRunnable runs 200 ms later unless onDestroy removes
        // it first.
        ready = true;
        notifyFinished();
        String answerData = buildAnswerData();
        htmlView.makeJavaScriptCall(String.format("window.obbelix.fill(%s)", answerData));
        handler.postDelayed(new PageReadyRunnable(this), 200L);
    }


    /**
     * Review only: always returns false and calls no callback.
     */
    @Override
    public boolean submit() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void showQuestion(int pos) {
        viewPager.setCurrentItem(pos);
    }

    @Override
    public int getAnsweredCount() {
        // Counts blanks whose user index is not -1; the count is 0 when there are no questions.
        int count = 0;

        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {

                if (questions.get(i).getUserAnswerIndex() != -1) {
                    count++;
                }
            }
        }
        return count;
    }

    public void jumpToQuestion(final int idx) {
        // Skips setCurrentItem when the pager already shows idx.
        if (viewPager.getCurrentItem() != idx) {
            showQuestion(idx);
        }
    }


    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without PassInfo, onCreateView returned no layout, so none of the views used below
        // exist.
        if (passInfo == null) {
            return;
        }

        // -1 marks an unset start time; elapsedRealtime keeps it independent of wall-clock
        // changes.
        if (passInfo.beginTime == -1) {
            passInfo.beginTime = SystemClock.elapsedRealtime();
        }

        htmlView.loadContent(article.getContent(), quest.getDomain());

        htmlView.setOnCommHtmlViewPageChangedListener(this);
        htmlView.setOverrideUrlLoadingListener(this);
        collectContainer.setOnClickListener(new CollectClickListener(this, quest, collectContainer));
        // The star shows the cached state: selected with animation when the aid is cached,
        // unselected otherwise. The container stays clickable either way.
        if (isCached(quest.getAid())) {
            collectContainer.setEnabled(true);
            starView.selectedAnim(false);
        } else {
            collectContainer.setEnabled(true);
            starView.unSelected();
        }
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setAdapter(new QuestionPagerAdapter());

        if (initialIndex != -1) {
            viewPager.setCurrentItem(initialIndex);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are looked up by the runtime class, so a subclass would need its own entry.
        passInfo = loadPassInfo(getClass());
        if (passInfo != null) {
            // Only the first QuestBean is used; its question list supplies every pager page.
            quest = passInfo.questBeans.get(0);
            article = quest.getArticle();
            questions = quest.getQuestionList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (passInfo == null) {
            return null;
        }
        View layout = inflater.inflate(R.layout.exercise_cloze_fragment, null);
        rootView = layout;
        scrollView = (AnimationScrollView) layout.findViewById(R.id.exercise_cloze_question_scrollview);
        htmlView = (CommHtmlView) layout.findViewById(R.id.exercise_cloze_content_view);

        // The article-level analysis block appears only when there is analysis text; the collapsed
        // and expanded views get the same HTML, and ExpandCollapseListener receives both.
        if (StringUtils.isNotEmpty(article.getAnalysis())) {
            TextView expandTextView = (TextView) layout.findViewById(R.id.exercise_cloze_analyze_expand);
            TextView collapseTextView = (TextView) layout.findViewById(R.id.exercise_cloze_analyze_collapse);
            View expandView = layout.findViewById(R.id.exercise_cloze_btn_expand_collapse_icon);
            layout.findViewById(R.id.exercise_cloze_tag_analyze).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.exercise_cloze_analyze_layout).setVisibility(View.VISIBLE);
            collapseTextView.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.VISIBLE);
            expandTextView.setText(Html.fromHtml(article.getAnalysis()));
            collapseTextView.setText(Html.fromHtml(article.getAnalysis()));
            expandView.setOnClickListener(new ExpandCollapseListener(this,
                    collapseTextView, expandTextView));
        }
        collectContainer = layout.findViewById(R.id.exercise_cloze_collect_container);
        collectContainer.setVisibility(View.VISIBLE);
        starView = (CommStarView) layout.findViewById(R.id.exercise_collect_status_icon);


        viewPager = (ViewPager) layout.findViewById(R.id.exercise_cloze_container);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Removing pending posts keeps PageReadyRunnable from running after destroy. Each web view
        // is detached from its parent before destroy, and analyzeView is only the one from the
        // last page built.
        handler.removeCallbacksAndMessages(null);
        if (analyzeView != null) {
            ViewGroup parent = (ViewGroup) analyzeView.getParent();
            parent.removeView(analyzeView);
            analyzeView.destroy();
            analyzeView = null;
        }
        if (htmlView != null) {
            ViewGroup parent = (ViewGroup) htmlView.getParent();
            parent.removeView(htmlView);
            htmlView.destroy();
            htmlView = null;
        }
        super.onDestroy();
    }

    private class QuestionPagerAdapter extends PagerAdapter {


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: each one is removed here, and instantiateItem inflates a fresh
            // one.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return questions != null ? questions.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View frame = createPageView();
            bindQuestion(frame, position);
            container.addView(frame);
            return frame;


        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A page object is its own view, so identity decides the match.
            return view == o;
        }
    }


}
