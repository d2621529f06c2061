/*
 * Shows the analysis of a finished pass by putting one child analysis fragment into a frame
 * container. The child is chosen by the type of the pass's first question. On creation the pass
 * data and a starting item index come from the saved-state bundle if there is one, otherwise from
 * the ExtraMap entry written for this class. If no pass data is found the page closes; otherwise
 * the title is set and the child is swapped in. The loading indicator started in onCreateView is
 * marked loaded after the child transaction commits, and both values go back into the bundle on
 * save.
 */
package com.obbelix.bangbang.exercise.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.comm.ClickUtils;

import java.util.List;
import java.util.Map;

/**
 * 关卡分析
 */
public class ExercisePassAnalyzeFragment extends BaseTitleBarFragment {
    /** 关卡信息 */
    private PassInfo passInfo;

    /** 关卡加载指示图 */
    private CommBeatLoadingView loadingView;

    /** 分析项索引. */
    private int analyzeIndex = -1;

    private void setPassTitle(int passId) {
        setBarTitle("第" + passId + "关");
    }

    /**
     * The first question's type picks the child for the whole pass, e.g. a first question of
     * TYPE_CLOZE gives the cloze analysis fragment. A null or empty list returns before anything
     * is committed, so the loading indicator is never marked loaded.
     */
    private void showQuestBeans(List<QuestBean> questBeans) {
        if (questBeans == null || questBeans.size() == 0) {
            return;
        }

        passInfo.questBeans = questBeans;
        QuestBean quest = questBeans.get(0);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ExerciseBaseFragment contentFragment = null;
        int questType = quest.getType();
        passInfo.type = questType;

        if (PassInfo.TYPE_CHOICE == questType) {
            contentFragment = new ExerciseSingleChoiceAnalyzeFragment(analyzeIndex);
            // The pass data is written under the child's own class before the transaction commits,
            // so the entry is in place when the child loads its data.
            Map extraMap = ExtraMap.forWrite(ExerciseSingleChoiceAnalyzeFragment.class);
            extraMap.put("pass_info", passInfo);
        } else if (PassInfo.TYPE_READ_COMPREHENSION == questType) {
            contentFragment = new ExerciseReadingComprehendAnalyzeFragment(analyzeIndex);
            Map extraMap = ExtraMap.forWrite(ExerciseReadingComprehendAnalyzeFragment.class);
            extraMap.put("pass_info", passInfo);
        } else if (PassInfo.TYPE_CLOZE == questType) {
            contentFragment = new ExerciseClozeAnalyzeFragment(analyzeIndex);
            Map extraMap = ExtraMap.forWrite(ExerciseClozeAnalyzeFragment.class);
            extraMap.put("pass_info", passInfo);
        }

        // A type matching none of the three cases commits an empty transaction, and the loading
        // view is still marked loaded over an empty container.
        if (contentFragment != null) {
            transaction.replace(R.id.exercise_pass_analyze_frame_container, contentFragment);
        }

        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // at the cost of losing it if the state is later restored.
        transaction.commitAllowingStateLoss();
        loadingView.setLoaded(true);
    }

    @Override
    public void backListener(View view) {
        if (!ClickUtils.isFastClick()) {
            finishPage();
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The keys read here are the ones onSaveInstanceState writes.
        if (savedInstanceState != null) {
            // 内存重启的恢复数据.
            passInfo = (PassInfo) savedInstanceState.getSerializable("pass_info");
            analyzeIndex = savedInstanceState.getInt("param_analyze_index");
        } else {
            // 正常启动的参数.
            Map extraMap = ExtraMap.forRead(ExercisePassAnalyzeFragment.class);
            Object obj = extraMap.get("pass_info");
            if (obj != null && obj instanceof PassInfo) {
                passInfo = (PassInfo) obj;
            }
            // The index keeps its -1 default when the entry is absent or is not an Integer.
            obj = extraMap.get("param_analyze_index");
            if (obj != null && obj instanceof Integer) {
                analyzeIndex = (Integer) obj;
            }
        }

        if (passInfo == null) {
            finishPage();
        } else {
            setPassTitle(passInfo.passId);
            showQuestBeans(passInfo.questBeans);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exercise_pass_analyze_fragment, null);
        initTitleBar();

        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.exercise_pass_analyze_list_loading);
        // Started here and stopped only in showQuestBeans, after the child transaction is
        // committed.
        loadingView.startLoading();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (passInfo != null) {
            outState.putSerializable("pass_info", passInfo);
        }
        // The index is always saved, even when it is -1, while pass data is saved only when
        // present.
        outState.putInt("param_analyze_index", analyzeIndex);
    }
}
