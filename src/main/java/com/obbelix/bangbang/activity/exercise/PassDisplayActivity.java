/*
 * Shows one pass of exercises: it reads the pass from saved state or from the IntentExtras map,
 * and it either reuses the pass's questions or fetches them from API "1000078". It then places the
 * fragment that matches the first question's type. The fragment reports back through
 * ExerciseListener. When it calls onPassInfo, the shared passInfo is handed to
 * SubmitConfirmActivity under request code 10001. If that screen returns RESULT_OK, the fragment
 * jumps to the question index it wrote into passInfo. The back key and the title-bar back button
 * both go through handleBackPress, which asks for confirmation once any question has been
 * answered.
 */
package com.obbelix.bangbang.activity.exercise;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.exercise.fragment.BaseExerciseFragment;
import com.obbelix.bangbang.activity.exercise.fragment.ClozeFragment;
import com.obbelix.bangbang.activity.exercise.fragment.ReadingComprehendFragment;
import com.obbelix.bangbang.activity.exercise.fragment.SingleChoiceFragment;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.PassInfo;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.model.QuestListBean;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 显示某个卡片的内容
 *
 */
public class PassDisplayActivity extends BaseActivity3 implements BaseExerciseFragment.ExerciseListener {

    /**
     * The pass being played. It is shared by reference with the exercise fragment and with
     * SubmitConfirmActivity, which writes questIndex into it before returning.
     */
    private PassInfo passInfo;

    /**
     * Chosen in showQuests by question type. It stays null when the type matches none of the three
     * known types.
     */
    BaseExerciseFragment exerciseFragment;

    BeatLoadingView loadingView;

    /**
     * True only while a submit started from the title-bar menu is being forwarded. onPassInfo
     * passes it on and then resets it, so later calls that do not come from the button carry
     * false.
     */
    private boolean commitBySubmitButton = false;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.obbelix.bangbang.activity.exercise.fragment.BaseExerciseFragment.ExerciseListener
     * #onFinished()
     */
    @Override
    public void onFinished() {
        loadingView.setLoadingVisible(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.obbelix.bangbang.activity.exercise.fragment.BaseExerciseFragment.ExerciseListener
     * #onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {

    }
    
    

    @Override
    public void onPassInfo(PassInfo info) {
        Intent intent = new Intent(this, SubmitConfirmActivity.class);

        // SubmitConfirmActivity.loadParams reads this same map back through
        // IntentExtras.getParams(this.getClass()).
        Map<String, Object> map = IntentExtras.obtainParams(SubmitConfirmActivity.class);
        map.put(SubmitConfirmActivity.PARAMS_PASS_INFO, passInfo);
        map.put(SubmitConfirmActivity.PARAMS_PARENT_ACTIVITY, this);
        map.put(SubmitConfirmActivity.COMMIT_BY_SUBMIT_BUTTON, commitBySubmitButton);
        // Request code 10001 must match the check in onActivityResult, or the jump back to a
        // chosen question never happens.
        startActivityForResult(intent, 10001);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        commitBySubmitButton = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (passInfo != null) {
            // Same key that loadPassInfo reads, so a recreated activity resumes the same pass.
            outState.putSerializable("pass_info", passInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass_display);

        // A saved bundle takes priority over the IntentExtras map. A missing or wrongly typed pass
        // yields null and closes the screen.
        passInfo = this.loadPassInfo(savedInstanceState);
        if (passInfo == null) {
            finish();
            return;
        }

        // initView must run before loadQuests, because showQuests uses loadingView.
        this.initView();

        this.loadQuests();
    }

    /**
     * A new intent is ignored, and the activity keeps the pass it already shows.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    public void backListener(View v) {
        this.handleBackPress();
    }

    @Override
    public void menuListener(View v) {
        // 提交试卷
        if (v.getId() == R.id.skin_titlebar_menu && exerciseFragment != null) {
            // The flag is set before asking the fragment, so that a resulting onPassInfo call can
            // forward it to the confirm screen.
            commitBySubmitButton = true;
            exerciseFragment.isSubmitted();
            // 用户主动点击试卷提交
            StatisticsUtil.onEvent(getApplicationContext(), "100178", null);
        }
    }

    private PassInfo loadPassInfo(Bundle savedInstanceState) {
        PassInfo passInfo = null;
        if (savedInstanceState != null) {
            passInfo = (PassInfo) savedInstanceState.getSerializable("pass_info");
        } else {
            Object object;
            Map<String, Object> params = IntentExtras.getParams(PassDisplayActivity.class);
            if (params == null) {
                return null;
            } else {
                object = params.get("pass_info");
            }

            // The instanceof check rejects a value of any other type, so the method returns null
            // and onCreate finishes.
            if (object != null && object instanceof PassInfo) {
                passInfo = (PassInfo) object;
            }
        }
        return passInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes only from a grid tap in SubmitConfirmActivity, which has stored the
        // tapped position in passInfo.questIndex. A cancel leaves the current page as it is.
        if (10001 == requestCode && resultCode == Activity.RESULT_OK && exerciseFragment != null) {
            this.exerciseFragment.setPage(passInfo.questIndex);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {

        this.loadingView = (BeatLoadingView) findViewById(R.id.collect_list_loading);
        this.loadingView.showLoading();

        this.setPassTitle(passInfo.passId);
    }

    private void setPassTitle(int passId) {
        // For example, passId 3 gives the title "第3关".
        this.setTitle("第" + passId + "关");
    }

    private void loadQuests() {
        // Questions already held in passInfo, such as those kept across a restore, skip the
        // network request. Otherwise the pass identifiers are sent and the reply goes to
        // QuestListListener.
        if (passInfo.questBeans != null) {
            this.showQuests(passInfo.questBeans, passInfo.livable);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subjectId", String.valueOf(passInfo.subjectId));
            params.put("termId", String.valueOf(passInfo.termId));
            params.put("teachMaterialId", passInfo.materialId);
            params.put("sectionId", passInfo.sectionId);
            // 关卡编号
            params.put("passId", String.valueOf(passInfo.passId));
            ApiRequest apiRequest = new ApiRequest(ApiUrls.getUrl("1000078"), params,
                    QuestListBean.class, new QuestListListener(this));
            RequestManager.getInstance().add(apiRequest);
        }
    }

    /**
     * 显示题目
     *
     * @param beans 题目实体类
     * @param livable 是否有机会
     */
    void showQuests(List<QuestBean> beans, boolean livable) {
        // On an empty or null list nothing is built, and the loading view stays as initView left
        // it.
        if (beans == null || beans.size() == 0) {
            return;
        }
        loadingView.setLoadingVisible(true);

        // Storing the beans and livable in passInfo lets the fragment and the confirm screen read
        // them from the same object.
        passInfo.questBeans = beans;
        passInfo.livable = livable;

        QuestBean questBean = beans.get(0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        BaseExerciseFragment questFragment = null;
        // The first question decides the fragment for the whole pass. Each fragment receives
        // passInfo through the IntentExtras map keyed by its own class.
        int type = questBean.getType();
        passInfo.type = type;
        if (type == PassInfo.TYPE_CHOICE) {// 单选
            questFragment = new SingleChoiceFragment();
            IntentExtras.obtainParams(SingleChoiceFragment.class).put("pass_info", passInfo);
        } else if (type == PassInfo.TYPE_READ_COMPREHENSION) {// 阅读理解
            questFragment = new ReadingComprehendFragment();
            IntentExtras.obtainParams(ReadingComprehendFragment.class).put("pass_info", passInfo);
        } else if (type == PassInfo.TYPE_CLOZE) {// 完形填空
            questFragment = new ClozeFragment();
            IntentExtras.obtainParams(ClozeFragment.class).put("pass_info", passInfo);
        }
        if (questFragment != null) {
            questFragment.setListener(this);
            ft.replace(R.id.frame_container, questFragment);
        }
        // Assigned even when null. handleBackPress then finishes at once, and menuListener ignores
        // submit.
        this.exerciseFragment = questFragment;
        // This can run from a network reply after the state has been saved. A plain commit() would
        // then throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    private void handleBackPress() {
        // With no fragment, or with nothing answered, there is no progress to lose, so the screen
        // closes without asking.
        final int count = exerciseFragment != null ? exerciseFragment.getAnsweredCount() : 0;
        if (count == 0) {
            finish();
            return;
        }
        // Returning here keeps repeated back presses from stacking a second dialog.
        if (isDialogShowing()) {
            return;
        }
        this.hideProgressDialog(false);

        obbelixDialog = new ObbelixDialog(this, "确认要退出吗?", "中途退出视为挑战失败哟~", false);
        obbelixDialog.show();
        obbelixDialog.setNegativeSelected(true);
        obbelixDialog.setPositiveSelected(false);
        obbelixDialog.setNegativeText("取消");
        obbelixDialog.setNegativeListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                obbelixDialog.dismiss();
            }
        });

        obbelixDialog.setPositiveText("退出");
        obbelixDialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                obbelixDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends every back press through handleBackPress instead of the
        // default finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
