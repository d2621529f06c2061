/*
 * Shows the confirmation step before answers are sent: a five-column grid of the pass's questions,
 * a message about unanswered ones and a submit button. readParams takes passInfo and the flags
 * from ExtraMap, or from the saved state after recreation. For non-choice passes, the questions
 * come from the first QuestBean's question list. Tapping a grid item finishes with RESULT_OK and
 * passInfo.questIndex set to that item. Tapping submit posts every answer as JSON to exer_10004,
 * and SubmitResultListener handles the reply. submitState keeps the two actions apart: 1 while a
 * question is being opened, 2 once a submit has started.
 */
package com.obbelix.bangbang.exercise.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommGridViewInScrollView;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.exercise.adapter.SubmitConfirmAdapter;
import com.obbelix.bangbang.exercise.model.ArticleQuestBean;
import com.obbelix.bangbang.exercise.model.ExerciseResultBean;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseSubmitConfirmFragment extends BaseTitleBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CommGridViewInScrollView gridView;
    private TextView msgView;
    private View submitButton;
    PassInfo passInfo;
    private List<QuestBean> questBeans;
    private SubmitConfirmAdapter adapter;
    /**
     * Written out in onSaveInstanceState so that readParams can restore it after recreation.
     */
    private HashMap<String, Object> paramsMap;
    /**
     * Filled only for non-choice passes; choice passes use questBeans directly.
     */
    private List<ArticleQuestBean> articleQuests;
    /**
     * Set from commit_by_submit_button. It only changes the message shown when nothing is left
     * unanswered.
     */
    private boolean commitBySubmit = false;
    private int itemWidth = 0;
    /**
     * 0 means idle, 1 means a question is being opened, and 2 means a submit has started. It is
     * package-visible, not private.
     */
    int submitState = 0;

    /**
     * Counts entries whose user index is -1 in whichever list the pass type uses.
     */
    private void refreshMessage() {
        int uncompleteCount = 0;
        if (passInfo.type == PassInfo.TYPE_CHOICE) {
            if (questBeans != null) {
                for (QuestBean questBean : questBeans) {
                    if (questBean != null && questBean.getUserAnswerIndex() == -1) {
                        uncompleteCount++;
                    }
                }
            }
        } else {
            if (articleQuests != null) {
                for (ArticleQuestBean articleQuestBean : articleQuests) {
                    if (articleQuestBean != null && articleQuestBean.getUserAnswerIndex() == -1) {
                        uncompleteCount++;
                    }
                }
            }
        }
        if (uncompleteCount > 0) {
            String str = getString(R.string.exercise_submit_confirm_uncomplete);
            String countStr = String.valueOf(uncompleteCount);
            // The string resource must place # at index 3, because both spans start there and
            // cover countStr. For example, 12 unanswered gives spans over [3, 5).
            str = str.replace("#", countStr);
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.te_text_hint)), 3, 3 + countStr.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(30, true), 3, 3 + countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            msgView.setText(spannableString);
        } else if (commitBySubmit) {
            String str = getString(R.string.exercise_submit_confirm_check);
            msgView.setText(str);
        } else {
            String str = getString(R.string.exercise_submit_confirm_complete);
            msgView.setText(str);
        }
    }

    /**
     * Ignored once a submit has started. State 1 is set before the checks, and each early return
     * resets it to 0. On success it stays 1 while the page closes, which makes postAnswers return
     * early.
     */
    private void openQuestion(int index) {
        if (submitState == 2) {
            return;
        }
        submitState = 1;
        if (ClickUtils.isFastDoubleClick()) {
            submitState = 0;
            return;
        }
        if (passInfo.type == PassInfo.TYPE_CHOICE) {
            if (index >= questBeans.size()) {
                submitState = 0;
                return;
            }
        } else {
            if (index >= articleQuests.size()) {
                submitState = 0;
                return;
            }
        }
        // The caller reads which question to open from passInfo.questIndex.
        passInfo.questIndex = index;
        setPageResult(Activity.RESULT_OK, null);
        finishPage();
    }

    private void onSubmitClicked() {
        if (!ClickUtils.isFastDoubleClick()) {
            postAnswers();
            EventTracker.track(new UserEvent("exercise_result_post"));
        }
    }

    private void readParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state takes priority over ExtraMap, so a recreated page reuses the map it held
            // before.
            paramsMap = (HashMap<String, Object>) savedInstanceState.getSerializable("params_map");
        } else {
            paramsMap = ExtraMap.get(getClass());
        }
        if (paramsMap != null) {
            Object commitBySubmitButtonObj = paramsMap.get("commit_by_submit_button");
            Object passInfoObj = paramsMap.get("params_pass_info");
            if (commitBySubmitButtonObj != null) {
                commitBySubmit = (Boolean) commitBySubmitButtonObj;
            }
            if (passInfoObj != null) {
                passInfo = (PassInfo) passInfoObj;
            }
            if (passInfo != null) {
                questBeans = passInfo.questBeans;
                if (passInfo.type != PassInfo.TYPE_CHOICE && questBeans != null) {
                    // Non-choice passes keep their sub-questions inside the first QuestBean.
                    QuestBean questBean = questBeans.get(0);
                    if (questBean != null) {
                        articleQuests = questBean.getQuestionList();
                    }
                }

            }
        }
    }

    private void postAnswers() {
        // Blocked while a question is being opened or a progress dialog is already up. Otherwise
        // the state becomes 2, which also stops grid taps.
        if (submitState == 1) {
            return;
        }
        if (isProgressShowing()) {
            return;
        }
        submitState = 2;
        showLoadingDialog("正在提交答案");

        HashMap<String, String> params = new HashMap<>();
        params.put("subjectId", String.valueOf(passInfo.subjectId));
        params.put("termId", String.valueOf(passInfo.termId));
        params.put("teachMaterialId", passInfo.materialId);
        params.put("sectionId", passInfo.sectionId);
        params.put("passId", String.valueOf(passInfo.passId));
        // Whole seconds since passInfo.beginTime, e.g. 95,400 ms elapsed sends "95".
        params.put("costTime", String.valueOf((SystemClock.elapsedRealtime() - passInfo.beginTime) / 1000));
        params.put("answerList", buildAnswerJson());

        ApiRequest request = new ApiRequest<>(UrlConfig.getUrl("exer_10004"), params, ExerciseResultBean.class, new SubmitResultListener(this));

        RequestManager.getInstance().addRequest(request);

    }

    /**
     * Choice passes produce one object per question with userAnswerIdx, correctAnswerIdx and type.
     * Other passes produce a single-element array whose object holds type and an answerList of
     * userAnswerIdx and correctAnswerIdx pairs, one per sub-question.
     */
    private String buildAnswerJson() {
        String str;
        if (passInfo.type == PassInfo.TYPE_CHOICE) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < questBeans.size(); i++) {
                QuestBean questBean = questBeans.get(i);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userAnswerIdx", questBean.getUserAnswerIndex());
                    obj.put("correctAnswerIdx", questBean.getCorrectAnswerIdx());
                    obj.put("type", passInfo.type);
                } catch (Exception e) {
                }

                array.put(obj);
            }
            str = array.toString();

        } else {
            JSONArray subjectAnswerArray = new JSONArray();//Answer JSONArray
            JSONArray questListArray = new JSONArray();//Type and answer list JSONArray

            for (int i = 0; i < articleQuests.size(); i++) {
                ArticleQuestBean questBean = articleQuests.get(i);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userAnswerIdx", questBean.getUserAnswerIndex());
                    obj.put("correctAnswerIdx", questBean.getCorrectAnswerIdx());
                } catch (Exception e) {
                }

                subjectAnswerArray.put(obj);
            }

            JSONObject answerObj = new JSONObject();
            try {
                answerObj.put("type", passInfo.type);
                answerObj.put("answerList", subjectAnswerArray);
            } catch (JSONException e) {
            }
            questListArray.put(answerObj);

            str = questListArray.toString();
        }
        return str;
    }

    final void openResult() {
        // Hands passInfo to the result page through the ExtraMap keyed by its class, as readParams
        // does here.
        ExtraMap.create(ExerciseResultFragment.class).put("params_pass_info", passInfo);
        openPage(ExerciseResultFragment.class.getSimpleName(), null, CoreAnim.slide);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the page with RESULT_CANCELED, leaving passInfo.questIndex unchanged
            // by this page.
            setPageResult(Activity.RESULT_CANCELED, null);
            finishPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void backListener(View leftBtn) {
        setPageResult(Activity.RESULT_CANCELED, null);
        finishPage();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readParams(savedInstanceState);
        if (questBeans == null || passInfo == null) {
            finishPage();
            return;
        }
        if (passInfo.type != PassInfo.TYPE_CHOICE) {
            if (articleQuests == null) {
                finishPage();
                return;
            }
        }
        int gridViewHSpace = ToastUtils.dip2px(getPageContext(), 6.0F);
        Activity act = getActivity();
        // Without an attached activity, the grid gets no adapter and no click listeners.
        if (act == null) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(act);
        // Five columns with six gaps. For example, a 1080 px screen and an 18 px gap give (1080 -
        // 108) / 5 = 194 px per item.
        itemWidth = (screenWidth - gridViewHSpace * 6) / 5;
        adapter = new SubmitConfirmAdapter(passInfo, getPageContext(), questBeans, articleQuests, itemWidth);
        gridView.setAdapter(adapter);
        submitButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        refreshMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exercise_submit_confirm_btn_submit:
                onSubmitClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exercise_submit_confirm_fragment, null);
        initTitleBar();//导航栏部分
        gridView = (CommGridViewInScrollView) rootView.findViewById(R.id.exercise_submit_confirm_answers_grid);
        msgView = (TextView) rootView.findViewById(R.id.exercise_submit_confirm_msg);
        submitButton = rootView.findViewById(R.id.exercise_submit_confirm_btn_submit);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openQuestion(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw params so that readParams can rebuild passInfo and the flags after the
        // fragment is recreated.
        outState.putSerializable("params_map", paramsMap);
    }
}
