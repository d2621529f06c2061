package com.obbelix.bangbang.exercise.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.exercise.adapter.ClozeAnswerAdapter;
import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.model.ArticleBean;
import com.obbelix.bangbang.exercise.model.ArticleQuestBean;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.views.AnimationScrollView;
import com.obbelix.bangbang.exercise.views.AnswerListView;
import com.obbelix.comm.ScreenUtils;

import java.util.List;

public class ExerciseClozeFragment extends ExerciseBaseFragment implements CommHtmlView.OnCommHtmlViewPageChangedListener, CommHtmlView.OnOverrideUrlLoadingListener {
    private ArticleBean article;
    List<ArticleQuestBean> questions;
    private QuestBean quest;
    private TextView progressTag;
    private ArticleQuestBean currentQuestion;
    private AnswerListView answerList;
    private CommHtmlView htmlView;
    private AnimationScrollView scrollView;
    /**
     * Last blank index seen and its direction, both used by scroll.
     */
    private int lastIndex = 0;
    private boolean scrollDown = true;
    /**
     * Set in pageFinished; scroll does nothing before it.
     */
    private boolean ready = false;
    Handler handler = new Handler();


    private void bindViews(View layout) {
        progressTag = (TextView) layout.findViewById(R.id.exercise_cloze_tag_progress);
        answerList = (AnswerListView) layout.findViewById(R.id.exercise_cloze_answer_list);
    }

    /**
     * A position past the list leaves the page empty; currentQuestion is the question of the page
     * built last.
     */
    private void bindQuestion(View layout, int position) {
        if (position < questions.size()) {
            currentQuestion = questions.get(position);
            bindViews(layout);
            updateQuestion(position);
        }
    }

    /**
     * The answer goes to the blank in passInfo.questIndex, which this method advances itself; the
     * pager position is read only while questIndex is -1. Example with 3 blanks, questIndex -1 and
     * the pager on page 0: blank 0 gets the choice, choice(1) runs, questIndex becomes 1 and page
     * 1 opens. An answer on blank 2 calls submit instead.
     */
    void selectAnswer(AnswerBean answer) {
        int idx = passInfo.questIndex;
        if (idx == -1) {
            idx = viewPager.getCurrentItem();
            passInfo.questIndex = idx;
        }

        questions.get(idx).setUserAnswerIndex(answer.getIdx());
        // choice takes the one-based blank number.
        htmlView.makeJavaScriptCall(String.format("window.obbelix.choice(%d)", idx + 1));
        if (idx + 1 < questions.size()) {
            passInfo.questIndex++;
            showQuestion(passInfo.questIndex);
        } else {
            submit();
        }
        EventTracker.track(new UserEvent("exercise_answer_select_click"));
    }


    private void updateQuestion(int position) {
        progressTag.setText("第" + (position + 1) + "/" + questions.size() + "题");
        // The adapter receives the blank's current user index, and the highlight color is set on
        // it just below.
        ClozeAnswerAdapter adapter = new ClozeAnswerAdapter(getAppContext(), currentQuestion.getAnswerList(),
                quest.getDomain(), currentQuestion.getUserAnswerIndex(), false);
        adapter.highlightColor = getResources().getColor(R.color.te_text_segment_1);
        answerList.setAdapter(adapter);
        answerList.setItemClickListener(new ItemClickListener(this));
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

    @Override
    public void scroll(int x, int y, int idx) {
        // Ignored while detached or before the page has loaded; an idx of -1 keeps the previous
        // direction.
        if (getActivity() == null || !ready) return;
        if (idx != -1) {
            if (idx > lastIndex) {
                scrollDown = true;
            } else {
                scrollDown = false;
            }
            lastIndex = idx;
        }
        if (getActivity() == null) return;
        // Page coordinates are scaled by screen density and shifted down by the analysis header
        // height.
        float scale = ScreenUtils.getDensity(getActivity());
        x = (int) (x * scale);
        View header = getView().findViewById(R.id.exercise_cloze_analyze_layout);
        y = (int) (y * scale) + header.getHeight();
        // Going forward, the target keeps the blank about 100 dp above the bottom edge: scale 2, y
        // 300, a 200 px header and a 1000 px view give 200 - 1000 + 800 = 0. It scrolls only if
        // that is not less than scrollY; going back, it aims 100 px above the blank and scrolls
        // only upward.
        if (scrollDown) {
            y = (int) (scale * 100 - scrollView.getHeight() + y);
            if (y < scrollView.getScrollY()) {
                return;
            }
        } else {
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
                    com.obbelix.bangbang.exercise.ui.ExerciseClozeFragment.this.jumpToQuestion(Integer.valueOf(i) - 1);
                } catch (NumberFormatException e) {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void pageFinished(String url) {
        ready = true;
        notifyFinished();
        // Once loaded, the page highlight is synced to the pager's current position, one-based.
        htmlView.makeJavaScriptCall(String.format("window.obbelix.slide(%d)", viewPager.getCurrentItem() + 1));
    }

    @Override
    public void notifyQuestionChanged(int position) {
        super.notifyQuestionChanged(position);
        // Re-sends slide for the new position and records the direction for scroll.
        htmlView.makeJavaScriptCall(String.format("window.obbelix.slide(%d)", position + 1));
        if (position > lastIndex) {
            scrollDown = true;
        } else {
            scrollDown = false;
        }
        lastIndex = position;
    }


    @Override
    public boolean submit() {
        // Hands the host the PassInfo whose first QuestBean supplied these questions; returns true
        // even when no callback is set.
        if (callback != null) {
            callback.onSubmit(passInfo);
        }
        return true;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void showQuestion(int pos) {

        // Unlike jumpToQuestion, this always moves the pager and re-sends slide, even for the page
        // already shown.
        viewPager.setCurrentItem(pos);
        htmlView.makeJavaScriptCall(String.format("window.obbelix.slide(%d)", pos + 1));
    }

    @Override
    public int getAnsweredCount() {
        // Counts blanks whose user index is not -1.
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
        if (passInfo == null) {
            return;
        }

        // The listener is set before the adapter; a saved questIndex reopens that blank, while -1
        // leaves page 0.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setAdapter(new QuestionPagerAdapter());

        if (passInfo.questIndex != -1) {
            viewPager.setCurrentItem(passInfo.questIndex);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up by runtime class; only the first QuestBean is used.
        passInfo = loadPassInfo(getClass());

        if (passInfo != null) {
            quest = passInfo.questBeans.get(0);
            article = quest.getArticle();
            questions = quest.getQuestionList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (passInfo == null)
            return null;

        // -1 marks an unset start time, so recreating the view keeps the first start time.
        if (passInfo.beginTime == -1) {
            passInfo.beginTime = SystemClock.elapsedRealtime();
        }

        View layout = inflater.inflate(R.layout.exercise_cloze_fragment, null);
        rootView = layout;

        scrollView = (AnimationScrollView) layout.findViewById(R.id.exercise_cloze_question_scrollview);
        htmlView = (CommHtmlView) layout.findViewById(R.id.exercise_cloze_content_view);
        // The article starts loading here; pageFinished later reads viewPager, which is assigned
        // before this method returns.
        htmlView.loadContent(article.getContent(), quest.getDomain());
        htmlView.setOnCommHtmlViewPageChangedListener(this);
        htmlView.setOverrideUrlLoadingListener(this);
        viewPager = (ViewPager) layout.findViewById(R.id.exercise_cloze_container);

        return layout;
    }

    @Override
    public void onDestroy() {
        // Clears pending handler posts, then detaches the web view from its parent before
        // destroying it.
        handler.removeCallbacksAndMessages(null);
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
            // Pages are not reused; each instantiateItem inflates a fresh frame, and the pager has
            // 0 pages without questions.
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
            return view == o;
        }
    }


}
