/*
 * Lets the user answer a pass of single-choice questions one page at a time in a ViewPager. Each
 * page shows the question HTML and a ClozeAnswerAdapter list whose clicks go to a shared
 * AnswerClickListener bound to this fragment. onAnswerSelected stores the choice on the QuestBean
 * at passInfo.questIndex, then either pages forward or calls submit on the last question. submit
 * hands passInfo to the callback. onCreate loads passInfo, onCreateView starts the timer and finds
 * the pager, and onActivityCreated attaches the listener and adapter and restores the saved
 * question index.
 */
package com.obbelix.bangbang.exercise.ui;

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
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.views.AnswerListView;

public class ExerciseSingleChoiceFragment extends ExerciseBaseFragment {

    /**
     * Set by the most recent bindPage. Like questView and answerList, it follows the last page the
     * adapter built, not necessarily the visible one.
     */
    private QuestBean currentQuest;

    private CommHtmlView questView;
    private AnswerListView answerList;
    /**
     * Any pending callbacks and messages on it are cleared in onDestroy.
     */
    Handler handler = new Handler();

    /**
     * One listener instance is shared by every page's answer list.
     */
    private AnswerListView.OnItemClickListener answerClickListener = new AnswerClickListener(this);

    private void bindPage(View page, int position) {
        if (position < questBeans.size()) {
            currentQuest = questBeans.get(position);
            bindViews(page, position);
            bindQuest();
        }
    }

    /**
     * Works on passInfo.questIndex rather than on a page argument, and first clamps -1 up to 0.
     * With 10 questions, questIndex 3 stores the answer and animates to index 4. At questIndex 9
     * there is no next page, so submit runs instead.
     */
    void onAnswerSelected(AnswerBean answerBean) {
        int position = passInfo.questIndex = Math.max(passInfo.questIndex, 0);
        QuestBean questBean = questBeans.get(position);
        questBean.setUserAnswerIndex(answerBean.getIdx());
        if (position + 1 < questBeans.size()) {
            viewPager.setCurrentItem(++passInfo.questIndex, true);
        } else {
            submit();
        }
        EventTracker.track(new UserEvent("exercise_answer_select_click"));
    }

    private void bindViews(View page, int position) {
        questView = (CommHtmlView) page.findViewById(R.id.exercise_single_choice_quest_view);
        TextView tagView = (TextView) page.findViewById(R.id.exercise_single_choice_tag_answer);
        // 1-based position over the total, e.g. position 0 of 5 gives 第1/5题.
        tagView.setText("第" + (position + 1) + "/" + questBeans.size() + "题");

        answerList = (AnswerListView) page.findViewById(R.id.exercise_single_choice_answer_list);
    }

    private void bindQuest() {
        questView.loadContent(currentQuest.getQuestion(), currentQuest.getDomain());
        if (shouldRefresh) {
            questView.setOnViewSizeChangedListener(new AnalyzeQuestSizeListener(this));
        } else
            questView.setOnViewSizeChangedListener(null);
        // The stored user index goes to the adapter along with the answers; it stays -1 until an
        // answer is chosen.
        ClozeAnswerAdapter clozeAnswerAdapter = new ClozeAnswerAdapter(getPageContext(), currentQuest.getAnswerList(), currentQuest.getDomain(), currentQuest.getUserAnswerIndex());
        answerList.setAdapter(clozeAnswerAdapter);
        answerList.setItemClickListener(answerClickListener);
    }

    private View createPageView() {
        return View.inflate(getPageContext(), R.layout.exercise_frame_single_choice, null);
    }

    @Override
    protected void checkLiveResult(LiveConfigBean liveConfigBean) {

    }

    @Override
    public boolean submit() {
        // Without a callback nothing is sent, yet true is still returned.
        if (callback != null) {
            callback.onSubmit(passInfo);
        }
        return true;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showQuestion(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public int getAnsweredCount() {
        int answeredCount = 0;
        if (questBeans != null) {
            for (int i = 0; i < questBeans.size(); i++) {
                // Counts questions whose user index is not -1, e.g. -1, 1, -1 gives 1.
                if (questBeans.get(i).getUserAnswerIndex() != -1) {
                    answeredCount = answeredCount + 1;
                }
            }
        }
        return answeredCount;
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
        // The listener is attached before the adapter and the jump, so restoring questIndex
        // reaches PageChangeListener when it changes the page.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setAdapter(new QuestPagerAdapter());
        // -1 means no saved question, and the pager stays on the first page.
        if (passInfo.questIndex != -1) {
            viewPager.setCurrentItem(passInfo.questIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passInfo = loadPassInfo(getClass());
        if (passInfo != null) {
            questBeans = passInfo.questBeans;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (passInfo != null) {
            // Set once, on the first view creation; ExerciseSubmitConfirmFragment later derives
            // costTime from passInfo.beginTime.
            if (passInfo.beginTime == -1) {
                passInfo.beginTime = SystemClock.elapsedRealtime();
            }
            rootView = inflater.inflate(R.layout.exercise_single_choice_fragment, null);
            viewPager = (ViewPager) rootView.findViewById(R.id.exercise_single_choice_container);
            return rootView;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops any pending handler work before the views it might touch are destroyed.
        handler.removeCallbacksAndMessages(null);
        if (questView != null) {
            //Detach the WebView from the view tree before destroying it
            ((ViewGroup) questView.getParent()).removeView(questView);

            questView.destroy();
            questView = null;
        }
        super.onDestroy();
    }

    private class QuestPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return questBeans != null ? questBeans.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPageView();
            bindPage(page, position);
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
