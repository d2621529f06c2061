/*
 * Shows a read-only review of finished single-choice questions in a ViewPager, with one page per
 * QuestBean. Each page holds the question HTML, an answer list marked with the user's and the
 * correct choice, a collect star and an analysis HTML block. onCreate takes passInfo and its
 * question list, and onCreateView inflates the root and finds the pager. onActivityCreated then
 * installs QuestPagerAdapter, jumps to startIndex and attaches the page listener. The adapter
 * inflates a fresh page per position, and bindPage fills it. When passInfo.livable is set, a
 * bottom live button appears, and checkLiveResult routes either to the live page or to the class
 * purchase page.
 */
package com.obbelix.bangbang.exercise.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.obbelix.bangbang.comm.views.CommStarView;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.exercise.adapter.AnalyzeAnswerAdapter;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.model.ResolveBean;
import com.obbelix.bangbang.exercise.views.AnswerListView;
import com.obbelix.bangbang.live.ui.LiveFragment;
import com.obbelix.comm.StringUtils;

import java.util.Map;

@SuppressLint("ValidFragment")
public class ExerciseSingleChoiceAnalyzeFragment extends ExerciseBaseFragment {
    /**
     * Page shown first; -1 skips the jump. The no-argument constructor leaves it at 0, so the
     * pager then starts on the first question.
     */
    private int startIndex;

    /**
     * Reassigned by every page the adapter builds, so it refers to the most recently instantiated
     * page. With ViewPager preloading neighbours, that need not be the page on screen. onDestroy
     * tears down only this view.
     */
    private CommHtmlView questView;


    public ExerciseSingleChoiceAnalyzeFragment() {
    }

    public ExerciseSingleChoiceAnalyzeFragment(int index) {
        startIndex = index;
    }

    /**
     * Positions at or past the list size leave the page blank. bindQuestView must run first
     * because it assigns questView, which loadQuestHtml then fills.
     */
    private void bindPage(View page, int position) {
        if (position < questBeans.size()) {
            QuestBean quest = questBeans.get(position);
            bindQuestView(page, position, quest);
            loadQuestHtml(quest);
        }
    }

    /**
     * Sets quest content.
     */
    private void loadQuestHtml(QuestBean quest) {
        questView.loadContent(quest.getQuestion(), quest.getDomain());
        if (shouldRefresh) {
            // The size listener is installed only while shouldRefresh is set; otherwise any
            // listener left from an earlier bind is cleared.
            questView.setOnViewSizeChangedListener(new AnalyzeQuestSizeListener(this));
        } else
            questView.setOnViewSizeChangedListener(null);
    }

    /**
     * Starts with the quest style, then adds up to four optional sections from the ResolveBean,
     * each under its own h4 header. The first three sections end with a divider and the last does
     * not. Returns null when the quest or its resolve is null. If every section is empty, the
     * result is only the style string.
     */
    private String buildAnalysisHtml(QuestBean questBean) {
        if (questBean != null && questBean.getResolve() != null) {
            ResolveBean resolveBean = questBean.getResolve();

            StringBuilder builder = new StringBuilder();
            builder.append(questBean.getStyle());
            if (StringUtils.isNotEmpty(resolveBean.getResolution())) {
                builder.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "解答"));
                String resolution = resolveBean.getResolution();
                builder.append(resolution);
                builder.append("<hr class=\"divider divider-solid\">");
            }
            if (StringUtils.isNotEmpty(resolveBean.getAnalysis())) {
                builder.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "分析"));
                builder.append(resolveBean.getAnalysis());
                builder.append("<hr class=\"divider divider-solid\">");
            }
            if (StringUtils.isNotEmpty(resolveBean.getComment())) {
                builder.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "点评"));
                builder.append(resolveBean.getComment());
                builder.append("<hr class=\"divider divider-solid\">");
            }
            if (StringUtils.isNotEmpty(resolveBean.getCheckPoint())) {
                builder.append(String.format("<h4 class=\"section-header\">%s</h4>\n", "考点"));
                builder.append(resolveBean.getCheckPoint());
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Binds view content, init listener, etc.
     */
    private void bindQuestView(View page, int position, QuestBean quest) {

        questView = (CommHtmlView) page.findViewById(R.id.exercise_single_choice_quest_view);

        final View collectContainer = page.findViewById(R.id.exercise_single_choice_collect_container);
        // The container is enabled in both branches. Only the star differs: it is selected when
        // isCached finds the answer id, and unselected otherwise.
        final CommStarView startView = (CommStarView) page.findViewById(R.id.exercise_collect_status_icon);
        collectContainer.setVisibility(View.VISIBLE);
        if (isCached(quest.getAid())) {
            collectContainer.setEnabled(true);
            startView.selectedAnim(false);
        } else {
            collectContainer.setEnabled(true);
            startView.unSelected();
        }

        collectContainer.setOnClickListener(new CollectClickListener(this, quest, collectContainer));


        TextView tagView = (TextView) page.findViewById(R.id.exercise_single_choice_tag_answer);
        // Shows the 1-based position over the total, e.g. position 2 of 10 questions gives 第3/10题.
        tagView.setText("第" + (position + 1) + "/" + questBeans.size() + "题");

        //set result tag ui
        if (quest.getUserAnswerIndex() == quest.getCorrectAnswerIdx()) {
            // Uses exer_text when the user's index equals the correct index and view_bg_8
            // otherwise. An unanswered question (-1) therefore gets view_bg_8 unless its correct
            // index is also -1.
            tagView.setTextColor(getResources().getColor(R.color.exer_text));
        } else {
            tagView.setTextColor(getResources().getColor(R.color.view_bg_8));
        }

        // The analysis view is made visible only for non-empty HTML; otherwise it keeps the
        // visibility given in the layout.
        String analysis = buildAnalysisHtml(quest);
        if (StringUtils.isNotEmpty(analysis)) {
            CommHtmlView analyzeView = (CommHtmlView) page.findViewById(R.id.exercise_single_choice_analyze);
            analyzeView.setVisibility(View.VISIBLE);
            analyzeView.loadContent(analysis, quest.getDomain());
        }

        AnswerListView answerListView = (AnswerListView) page.findViewById(R.id.exercise_single_choice_answer_list);
        // The adapter receives both the user's index and the correct index, along with the answers
        // and domain, so it can mark each row.
        AnalyzeAnswerAdapter adapter = new AnalyzeAnswerAdapter(getPageContext(), quest.getAnswerList(),
                quest.getDomain(),
                quest.getUserAnswerIndex(),
                quest.getCorrectAnswerIdx());
        answerListView.setAdapter(adapter);
    }

    private View createPageView() {
        return View.inflate(getPageContext(), R.layout.exercise_frame_single_choice, null);
    }

    @Override
    protected void checkLiveResult(LiveConfigBean liveConfigBean) {
        // A null config does nothing, so neither the live page nor the purchase page opens.
        if (liveConfigBean == null) {
            return;
        }

        if (liveConfigBean.isOpenNextOrder()) {
            // Opens the live page for the current question, passInfo.questIndex. Without the
            // next-order flag it opens the class purchase page.
            Bundle params = new Bundle();
            params.putInt("src", 2);
            params.putInt("subject", passInfo.subjectId);
            // passInfo.questIndex must be a valid position in questBeans here.
            params.putString("answer_id", questBeans.get(passInfo.questIndex).getAid());
            // The extras go into the map ExtraMap keeps for LiveFragment. This is the same
            // keyed-by-class hand-off that ExerciseSubmitConfirmFragment reads with
            // ExtraMap.get(getClass()).
            Map<String, Object> extraMap = ExtraMap.create(LiveFragment.class);
            extraMap.put("balance", liveConfigBean.getBalance());
            extraMap.put("available_balance", liveConfigBean.getAvailableBalance());
            extraMap.put("balance_type", liveConfigBean.getBalanceType());
            extraMap.put("is_first_order", liveConfigBean.isFirstOrder());
            openPage(LiveFragment.class.getSimpleName(), params, CoreAnim.slide, true, true);
        } else {
            startToBuyClassPage(1);
        }
    }

    @Override
    public boolean submit() {
        // The review page has nothing to submit, so it always reports false.
        return false;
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
        // Moves only while there are more questions than index. Other indices are ignored.
        if (questBeans != null && questBeans.size() > index)
            viewPager.setCurrentItem(index);
    }

    @Override
    public int getAnsweredCount() {
        int answeredCount = 0;
        if (questBeans != null) {
            for (int i = 0; i < questBeans.size(); i++) {
                // -1 marks an unanswered question, e.g. user indices -1, 2, 0 count as 2.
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
        // Without pass info, onCreateView returned no view, so nothing is set up here.
        if (passInfo == null || viewPager == null) {
            return;
        }
        // Records the start time once; a beginTime that is already set is kept.
        if (passInfo.beginTime == -1) {
            passInfo.beginTime = SystemClock.elapsedRealtime();
        }
        viewPager.setAdapter(new QuestPagerAdapter());
        if (startIndex != -1) {
            viewPager.setCurrentItem(startIndex);
        }
        // Attached after the initial jump, so moving to startIndex does not notify
        // PageChangeListener.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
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
            rootView = inflater.inflate(R.layout.exercise_single_choice_fragment, null);
            viewPager = (ViewPager) rootView.findViewById(R.id.exercise_single_choice_container);

            //Open live if need:
            if (passInfo.livable) {
                // The live entry and its click listener exist only for livable passes.
                rootView.findViewById(R.id.exercise_single_choice_buttom_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.exercise_single_choice_buttom_live_layout).setOnClickListener(new LiveClickListener(this));
            }
            return rootView;
        }
        return null;
    }

    @Override
    public void onDestroy() {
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
            // Pages are not recycled. A removed page is dropped, and instantiateItem builds a new
            // one if that position comes back.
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
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }
}
