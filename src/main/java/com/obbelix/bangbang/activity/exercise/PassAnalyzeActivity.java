/*
 * Shows the answer analysis for one pass inside a fragment picked by question type. The PassInfo
 * and starting index arrive through the IntentExtras map for this class (filled by
 * ExerciseResultActivity.openAnalyze), or from the saved bundle after recreation. onCreate reads
 * them, initViews shows the loading view and title, and showQuestFragment hands the PassInfo on to
 * the chosen fragment through that fragment's own parameter map.
 */
package com.obbelix.bangbang.activity.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.exercise.fragment.BaseExerciseFragment;
import com.obbelix.bangbang.activity.exercise.fragment.ClozeAnalyzeFragment;
import com.obbelix.bangbang.activity.exercise.fragment.ReadingComprehendAnalyzeFragment;
import com.obbelix.bangbang.activity.exercise.fragment.SingleChoiceAnalyzeFragment;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.model.PassInfo;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.util.List;
import java.util.Map;

public class PassAnalyzeActivity extends BaseActivity3 {

    /**
     * Stays -1 unless the caller supplies an Integer; it is passed unchanged to the analysis
     * fragment.
     */
    private int analyzeIndex = -1;

    private PassInfo passInfo;

    private BeatLoadingView loadingView;

    private void initViews() {
        loadingView = (BeatLoadingView) findViewById(R.id.collect_list_loading);
        loadingView.showLoading();

        setPassTitle(passInfo.passId);
        setQuestIndex(passInfo.questIndex);
    }

    private void setPassTitle(int passId) {
        // set title
        String title = "\u7b2c" + passId + "\u5173";
        setTitle(title);
    }

    private void setQuestIndex(int questId) {

    }

    /**
     * An empty or null list shows no fragment. Otherwise the type of the first question decides
     * the fragment for the whole pass and is also written into passInfo.type. A type matching none
     * of the three branches commits an empty transaction.
     */
    private void showQuestFragment(List<QuestBean> beans) {
        if (beans == null || beans.size() == 0) {
// do nothing
        } else {
            loadingView.setLoadingVisible(true);

            passInfo.questBeans = beans;
            QuestBean bean = beans.get(0);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            BaseExerciseFragment fragment = null;
            int type = bean.getType();
            passInfo.type = type;
            if (type == PassInfo.TYPE_CHOICE) {
                fragment = new SingleChoiceAnalyzeFragment(analyzeIndex);
                Map<String, Object> paramsMap = IntentExtras.createParams(SingleChoiceAnalyzeFragment.class);
                paramsMap.put("pass_info", passInfo);
            } else if (type == PassInfo.TYPE_READ_COMPREHENSION) {
                fragment = new ReadingComprehendAnalyzeFragment(analyzeIndex);
                Map<String, Object> paramsMap = IntentExtras.createParams(ReadingComprehendAnalyzeFragment.class);
                paramsMap.put("pass_info", passInfo);
            } else if (type == PassInfo.TYPE_CLOZE) {
                fragment = new ClozeAnalyzeFragment(analyzeIndex);
                Map<String, Object> paramsMap = IntentExtras.createParams(ClozeAnalyzeFragment.class);
                paramsMap.put("pass_info", passInfo);
            }


            if (fragment != null) {
                transaction.replace(R.id.frame_container, fragment);
            }

            // The commit is allowed to go through even after the activity state has been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass_analyze);

        if (savedInstanceState != null) {
            passInfo = (PassInfo) savedInstanceState.getSerializable("pass_info");
            analyzeIndex = savedInstanceState.getInt("param_analyze_index");
        } else {
            Map<String, Object> paramsMap = IntentExtras.getParams(PassAnalyzeActivity.class);
            Object object = paramsMap.get("pass_info");
            // The instanceof checks discard values of the wrong type, leaving passInfo null (which
            // closes the screen) or the index at -1.
            if (object != null && object instanceof PassInfo) {
                passInfo = (PassInfo) object;
            }

            object = paramsMap.get("param_analyze_index");
            if (object != null && object instanceof Integer) {
                analyzeIndex = (Integer) object;
            }
        }

        if (passInfo == null) {
            finish();
        } else {
            initViews();
            showQuestFragment(passInfo.questBeans);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The index is always saved, so a restored bundle always holds it for onCreate to read.
        if (passInfo != null) {
            outState.putSerializable("pass_info", passInfo);
        }
        outState.putInt("param_analyze_index", analyzeIndex);
    }
}
