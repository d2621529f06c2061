/*
 * Shows the result of a finished exercise pass: a grid of per-question scores, up to three stars,
 * a success or failure message, and either the knowledge points of wrong answers or a list of hot
 * words. loadParams reads the pass info from saved state or the page extras. bindResult runs
 * directly from initData and again 300 ms after initViews. A star count above zero is broadcast to
 * the checkpoints page. If it beats the stored count, it is written into the saved pass list, and
 * the difference is added to the section total in the stored chapter list. The buttons open the
 * analysis page, move to the next pass or restart the current one.
 */
package com.obbelix.bangbang.exercise.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.exercise.adapter.ScoreGridAdapter;
import com.obbelix.bangbang.exercise.model.ExercisePass;
import com.obbelix.bangbang.exercise.model.ExerciseResultBean;
import com.obbelix.bangbang.exercise.model.ExerciseSubject;
import com.obbelix.bangbang.model.KnowledgePointBean;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.PassList;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.model.Section;
import com.obbelix.bangbang.exercise.model.SectionList;
import com.obbelix.bangbang.exercise.model.Term;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.comm.json.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseResultFragment extends BaseTitleBarFragment implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds one inflated row per knowledge point and is cleared on every showErrorPoints call.
     */
    private LinearLayout resultContainer;
    private android.widget.GridView gridView;
    private TextView analyzeButton, nextButton, errorPointText, resultText;
    private ImageView emojiTop, emojiBottom, starLeft, starMiddle, starRight;

    private List<QuestBean> questBeans;
    private PassInfo passInfo;
    private List<KnowledgeCount> knowledgeCounts;

    /**
     * Scores and star count taken from passInfo; bindResult does nothing when this is absent.
     */
    private ExerciseResultBean resultBean;

    private HashMap<String, Object> paramsMap;

    /**
     * Per-question scores parsed from the result's score list string; positions match grid items
     * and are passed to the analysis page.
     */
    private String[] scoreArray;

    /**
     * Set by showResult; together with passCount it decides whether the next button advances or
     * restarts.
     */
    private boolean isSuccess;
    private View pendingView;
    private ScoreGridAdapter scoreAdapter;
    /**
     * True while updateChapterStars runs; onNextClick ignores clicks meanwhile.
     */
    private boolean isBusy = false;
    /**
     * Width of one grid cell, derived in bindResult.
     */
    private int itemWidth = 0;

    private Handler handler = new Handler();

    /**
     * 比较两个错误知识点的先后顺序
     */
    private Comparator<KnowledgeCount> knowledgeComparator = new Comparator<KnowledgeCount>() {
        @Override
        public int compare(KnowledgeCount lhs, KnowledgeCount rhs) {
            // Higher counts sort first. For counts 3 and 1 the result is -1, so 3 comes first; any
            // other pair, equal counts included, gives 1.
            int result = 1;
            int lhsCount = lhs.count;
            int rhsCount = rhs.count;
            if (lhsCount > rhsCount) {
                result = -1;
            }
            return result;

        }
    };

    /**
     * Rebuilds the error-point rows from knowledgeCounts; a null or empty list hides the heading
     * instead.
     */
    private void showErrorPoints() {
        resultContainer.removeAllViews();
        if (knowledgeCounts == null || knowledgeCounts.size() == 0) {
            errorPointText.setVisibility(View.GONE);
            return;
        }
        for (KnowledgeCount knowledgeCount : knowledgeCounts) {
            View item = LayoutInflater.from(getHostContext()).inflate(R.layout.exercise_view_error_knowledge_point_item,
                    null);
            TextView knowledgeTv = (TextView) item.findViewById(R.id.exercise_knowledge_point);
            TextView countTv = (TextView) item.findViewById(R.id.exercise_count);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            resultContainer.addView(item, params);
            knowledgeTv.setText(knowledgeCount.knowledgePoint.getName());
            // A count of 0, as used for the hot-word list, hides the number.
            if (knowledgeCount.count == 0) {
                countTv.setVisibility(View.GONE);
            } else {
                countTv.setText(String.valueOf(knowledgeCount.count));
            }

        }

    }

    /**
     * Clears all three stars, then selects the first starNum from the left; values outside 1 to 3
     * leave all of them unselected.
     */
    private void updateStars(int starNum) {

        starLeft.setSelected(false);
        starMiddle.setSelected(false);
        starRight.setSelected(false);

        switch (starNum) {

            case 1:
                starLeft.setSelected(true);
                break;
            case 2:
                starMiddle.setSelected(true);
                starLeft.setSelected(true);
                break;
            case 3:
                starRight.setSelected(true);
                starMiddle.setSelected(true);
                starLeft.setSelected(true);
                break;

        }

        /**
         * 同步到关卡页.
         */
        if (starNum > 0) {
            // A star count of zero, such as initData's reset, neither broadcasts nor saves;
            // otherwise the pass id and star count go out in the broadcast.
            Intent intent = new Intent("com.obbelix.bangbang.broadcast.checkpoints_updated");
            intent.putExtra("updated_checkpoint_index", passInfo.passId);
            intent.putExtra("updated_checkpoint_star_count", starNum);
            sendBroadcast(intent);
            /**
             * 保存在本地
             */
            saveStarCount(passInfo.passId, starNum);
        }


    }

    /**
     * 如果练习获得的星数比之前的多，需要更新本地
     *
     * @param pass      关卡 id
     * @param starCount 本次获得的星数
     */
    private void saveStarCount(int pass, int starCount) {
        // Any failure reading or parsing the stored pass list is caught, and storage is left
        // unchanged.
        try {
            PassList passList = JsonUtils.fromJson(UserPrefs.getPassListJson(), PassList.class);
            boolean isChanged = false;
            for (ExercisePass exercisePass : passList.getPassList()) {
                if (exercisePass == null) {
                    continue;
                }
                // Only an improvement is saved. Stored 1 and now 3 adds 2 to the chapter total and
                // stores 3; now 1 with stored 2 changes nothing.
                if (exercisePass.getPassId() == pass
                        && starCount > exercisePass.getStarNum()) {
                    /**
                     * 更新到本地总的章节的星数
                     */
                    updateChapterStars(starCount - exercisePass.getStarNum());
                    exercisePass.setStarNum(starCount);
                    isChanged = true;
                    // Stops at the first matching pass id.
                    break;
                }
            }
            if (isChanged) {
                String json = JsonUtils.toJson(passList);
                UserPrefs.setPassListJson(json);
            }
        } catch (Exception e) {

        }
    }

    private void initViews(View view) {

        initTitleBar();
        resultContainer = (LinearLayout) view.findViewById(R.id.exercise_result_error_container);
        gridView = (android.widget.GridView) view.findViewById(R.id.exercise_result_grid);
        analyzeButton = (TextView) view.findViewById(R.id.exercise_result_btn_analyze);
        nextButton = (TextView) view.findViewById(R.id.exercise_result_btn_next);
        errorPointText = (TextView) view.findViewById(R.id.exercise_result_tv_error_point);
        starLeft = (ImageView) view.findViewById(R.id.exercise_result_star_left);
        starMiddle = (ImageView) view.findViewById(R.id.exercise_result_star_middle);
        starRight = (ImageView) view.findViewById(R.id.exercise_result_star_right);
        resultText = (TextView) view.findViewById(R.id.exercise_result);
        emojiTop = (ImageView) view.findViewById(R.id.exercise_result_emoji_top);
        emojiBottom = (ImageView) view.findViewById(R.id.exercise_result_emoji_bottom);

        // The result is bound 300 ms after the views exist, in addition to initData's direct call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindResult();
            }
        }, 300);

    }

    private void bindResult() {

        if (resultBean != null) {
            int errorCount = 0;
            if (StringUtils.isNotEmpty(resultBean.getScoreList())) {
                int margin = ToastUtils.dip2px(getHostContext(), 6);
                // Screen width needs the activity; without one the whole binding is abandoned.
                if (getActivity() == null) return;
                int screenWidth = ScreenUtils.getScreenWidth(getActivity());

                // Five cells per row with six gaps: a 1080 px screen and a 12 px margin give (1080
                // - 72) / 5 = 201 px.
                itemWidth = (screenWidth - margin * 6) / 5;

                // The score list is a bracketed comma list such as [1,0,1]; the brackets are
                // stripped and it is split into 1, 0 and 1.
                String scoreString = resultBean.getScoreList().replace("[", "").replace("]", "");
                scoreArray = scoreString.split(",");

                scoreAdapter = new ScoreGridAdapter(scoreArray, getHostContext(), itemWidth);

                gridView.setAdapter(scoreAdapter);

                // Entries equal to "0" count as wrong, so [1,0,1] gives errorCount 1.
                for (String str : scoreArray) {
                    if ("0".equals(str)) {
                        errorCount += 1;
                    }
                }
            }

            updateStars(resultBean.getStarNum());
            showResult(resultBean.getStarNum() > 0);

            // With no zeros, or no score list at all, the all-correct text is shown and no
            // knowledge points are collected.
            if (errorCount == 0) {
                errorPointText.setText(R.string.exercise_result_all_correct);
            } else {
                errorPointText.setText(R.string.exercise_result_error_point);
                knowledgeCounts = collectKnowledgePoints();
                showErrorPoints();
            }
        }

    }


    private void openAnalyze(int index) {
        // The extras map is filled before openPage runs. It carries the pass info and the question
        // index, which is -1 when the analyze button is used.
        Map<String, Object> params = ExtraMap.newExtras(ExercisePassAnalyzeFragment.class);

        params.put("pass_info", passInfo);
        params.put("param_analyze_index", index);

        openPage(ExercisePassAnalyzeFragment.class.getSimpleName(), null, CoreAnim.slide, true, false);

    }

    private void initData(Bundle bundle) {
        loadParams(bundle);
        // Without question beans the page closes at once.
        if (questBeans == null) {
            finishPage();
        } else {
            // Stars are cleared before binding; a count of 0 is not broadcast or saved.
            updateStars(0);
            bindResult();

            gridView.setOnItemClickListener(this);
            analyzeButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
        }

    }

    private void showResult(boolean isSuccess) {

        if (isSuccess) {
            resultText.setText(R.string.exercise_result_success);

            int passId = passInfo.passId;
            // Next is offered only while passId is below passCount; on the last pass, success
            // still shows the retry text.
            if (passId < passInfo.passCount) {
                nextButton.setText(R.string.exercise_result_success_next);
            } else {
                nextButton.setText(R.string.exercise_result_failed_again);
            }
            emojiTop.setSelected(true);
            emojiBottom.setSelected(true);
        } else {
            resultText.setText(R.string.exercise_result_failed);
            emojiTop.setSelected(false);
            emojiBottom.setSelected(false);
            nextButton.setText(R.string.exercise_result_failed_again);
        }
        this.isSuccess = isSuccess;

    }

    private void loadParams(Bundle bundle) {

        if (bundle != null) {

            // Restored state carries the params map written by onSaveInstanceState; otherwise the
            // map comes from the page extras.
            paramsMap = (HashMap<String, Object>) bundle.getSerializable("params_map");

        } else {
            paramsMap = ExtraMap.getExtras(getClass());
        }

        if (paramsMap != null) {
            passInfo = (PassInfo) paramsMap.get("params_pass_info");
            if (passInfo != null) {
                questBeans = passInfo.questBeans;
                resultBean = passInfo.resultBean;
            }
        }

    }

    private List<KnowledgeCount> collectKnowledgePoints() {
        List<KnowledgeCount> results = new ArrayList<KnowledgeCount>();
        // Subject 2 is special-cased by type. Cloze hides the heading and returns no points.
        // Reading comprehension lists every knowledge point of every question with count 0. Other
        // passes tally wrong answers only.
        if (passInfo.subjectId == 2
                && passInfo.type == PassInfo.TYPE_CLOZE) {
            errorPointText.setVisibility(View.GONE);


        } else if (passInfo.subjectId == 2
                && passInfo.type == PassInfo.TYPE_READ_COMPREHENSION) {
            errorPointText.setText(R.string.exercise_result_hot_words);
            for (QuestBean bean : questBeans) {
                for (KnowledgePointBean knowledgePointBean : bean.getKnowledgeList()) {
                    results.add(new KnowledgeCount(knowledgePointBean, 0));
                }
            }

        } else {
            errorPointText.setText(R.string.exercise_result_error_point);
            for (QuestBean bean : questBeans) {
                // Correctly answered questions add nothing.
                if (bean.getCorrectAnswerIdx() == bean.getUserAnswerIndex()) {
                    continue;
                }

                for (KnowledgePointBean knowledgePointBean : bean.getKnowledgeList()) {
                    // Blank names are skipped, so each tallied point has a name.
                    if (StringUtils.isBlank(knowledgePointBean.getName())) {
                        continue;
                    }
                    if (StringUtils.isEmpty(knowledgePointBean.getName())) {
                        continue;
                    }
                    boolean isExist = false;
                    // Points are merged by name. Wrong answers tagged A, A and B give A with 2 and
                    // B with 1, which sort to A then B.
                    for (KnowledgeCount knowledgeCount : results) {
                        if (StringUtils.isEmpty(knowledgePointBean.getName())
                                && StringUtils.isEmpty(knowledgeCount.knowledgePoint.getName())) {
                            isExist = true;
                            knowledgeCount.count++;
                        } else if (knowledgePointBean.getName() != null
                                && knowledgePointBean.getName().equals(knowledgeCount.knowledgePoint.getName())) {
                            isExist = true;
                            knowledgeCount.count++;
                        }
                    }
                    if (!isExist) {
                        results.add(new KnowledgeCount(knowledgePointBean));
                    }
                }
            }
            // Only the tallied list is sorted; the hot-word list keeps question order.
            Collections.sort(results, knowledgeComparator);
        }
        return results;
    }

    private void restartPass(int passId) {
        Map<String, Object> params = ExtraMap.newExtras(ExercisePassDisplayFragment.class);
        // A fresh PassInfo copies only the location fields, the new pass id and the pass count;
        // every other field keeps its default.
        PassInfo restartPass = new PassInfo();
        restartPass.subjectId = passInfo.subjectId;
        restartPass.termId = passInfo.termId;
        restartPass.sectionId = passInfo.sectionId;
        restartPass.materialId = passInfo.materialId;
        restartPass.passId = passId;
        restartPass.passCount = passInfo.passCount;
        params.put("pass_info", restartPass);
        // The display page's extras are filled before switching to it.
        switchPage(ExercisePassDisplayFragment.class.getSimpleName(), null, CoreAnim.none);
    }

    /**
     * 点击开始分析
     */
    private void onAnalyzeClick() {
        if (ClickUtils.isFastClick()) {
            return;
        }

        openAnalyze(-1);

        //增加答题闯关结果页-查看解析埋点
        EventTracker.track(new UserEvent("exercise_result_click"));
    }

    /**
     * 把新增的星数累加到本地章节列表中对应章节的总星数
     *
     * @param starNum 新增的星数
     */
    private void updateChapterStars(int starNum) {
        // isBusy blocks onNextClick until the stored chapter list has been updated.
        isBusy = true;
        String chapterListJson = PreferenceUtils.getString("common_prefs", "exercise_chapter_list", null);
        boolean isChanged = false;
        SectionList sectionList = null;
        if (chapterListJson != null) {
            try {
                sectionList = JsonUtils.fromJson(chapterListJson, SectionList.class);
                if (sectionList != null) {
                    // The labelled loop lets a section match leave all three nested loops at once.
                    out:
                    for (ExerciseSubject subject : sectionList.getSubjectList()) {
                        if (isChanged) {
                            break;
                        }
                        if (passInfo.subjectId == subject.getSubjectId()) {
                            for (Term term : subject.getTermList()) {
                                if (!isChanged) {
                                    if (passInfo.termId == term.getTermId()) {
                                        for (Section section : term.getSectionList()) {
                                            // Subject, term and section must all match passInfo,
                                            // and only the first matching section is changed.
                                            if (passInfo.sectionId.equals(section.getSectionId())) {
                                                /**
                                                 * 更新章节的总星数
                                                 */
                                                int totalStar = section.getTotalStarNum() + starNum;
                                                section.setTotalStarNum(totalStar);
                                                isChanged = true;
                                                break out;
                                            }
                                        }
                                    }
                                } else {
                                    break out;
                                }
                            }
                        }
                    }
                }
                // Storage is rewritten only when a section matched; parse errors are caught and
                // change nothing.
                if (isChanged) {
                    /**
                     * 本地更新
                     */
                    PreferenceUtils.putString("common_prefs", "exercise_chapter_list", JsonUtils.toJson(sectionList));
                }
            } catch (Exception e) {
            }
        }
        // isBusy is cleared before replaying a pending click so that onNextClick acts on it.
        isBusy = false;
        if (pendingView != null) {
            onClick(pendingView);
            pendingView = null;
        }
    }

    /**
     * 点击 继续 / 重新 开始
     */
    private void onNextClick() {
        if (isBusy) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Success below the last pass advances to passId + 1, so pass 3 of 5 goes to 4. Failure,
        // or pass 5 of 5, restarts the same pass.
        int nextPassId = passInfo.passId;
        if (isSuccess && nextPassId < passInfo.passCount) {
            nextPassId += 1;

            //继续按钮埋点(答题结果页)
            EventTracker.track(new UserEvent("exercise_result_continue_click"));
        } else {
            //重新开始按钮埋点 (答题结果页)
            EventTracker.track(new UserEvent("exercise_result_restart_click"));
        }
        restartPass(nextPassId);
    }

    /**
     * 方法:处理物理按键
     *
     * @param keyCode 按下的按键编码
     * @param event   按下事件对象
     * @return 是否已经处理过该事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event's own key code is checked rather than the parameter.
        int keyCode2 = event.getKeyCode();
        /**
         * 处理返回按钮
         */
        if (keyCode2 == KeyEvent.KEYCODE_BACK) {
            // Back returns to the pass page and consumes the event.
            switchPage(ExercisePassFragment.class.getSimpleName(), null, CoreAnim.slide);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void backListener(View view) {
        // The title-bar back action goes to the same page as the back key.
        switchPage(ExercisePassFragment.class.getSimpleName(), null, CoreAnim.slide);
    }

    @Override
    protected String getPageCode() {
        return "exercise_result_pv";
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData needs the views from onCreateView, which runs earlier.
        initData(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exercise_result_btn_analyze:

                onAnalyzeClick();

                break;

            case R.id.exercise_result_btn_next:

                onNextClick();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.exercise_result_fragment, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the pending delayed bindResult so it does not run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 查看某道题的解析
     *
     * @param parent   <code>GridView</code>
     * @param view     当前点击的item
     * @param position 当前点击的item的位置
     * @param id       当前点击的item的行位置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (ClickUtils.isFastClick()) {
            return;
        }

        // Grid positions beyond the parsed scores are ignored.
        if (position >= scoreArray.length) {
            return;
        }

        //结果页点击结果列表埋点
        EventTracker.track(new UserEvent("exercise_result_question_click"));

        openAnalyze(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the params map so loadParams can restore the pass info after recreation.
        outState.putSerializable("params_map", paramsMap);
    }

    /**
     * 错误的知识点结构，包括知识点和它对应的试题错误次数
     */
    static class KnowledgeCount {
        private KnowledgePointBean knowledgePoint;
        /**
         * Wrong-answer tally, incremented while merging by name; 0 in the hot-word list hides the
         * number.
         */
        int count;

        /**
         * Starts at 1 because it is created for the first wrong answer naming this point.
         */
        public KnowledgeCount(KnowledgePointBean knowledgePoint) {
            this.knowledgePoint = knowledgePoint;
            count = 1;
        }

        public KnowledgeCount(KnowledgePointBean knowledgePoint, int count) {
            this.knowledgePoint = knowledgePoint;
            this.count = count;
        }

    }

}
