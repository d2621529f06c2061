/*
 * Lets the user pick a school grade and then a class, and returns both to the page that opened it.
 * onActivityCreated reads the school, grade, class and grade type from the arguments, fills
 * gradeList through showStages, and binds that list to the list view created in onCreateView, so
 * onCreateView must have run first. Tapping a grade records its id and opens UserClassFragment
 * with request code 10001. When that page returns RESULT_OK, onPageResult sends back the recorded
 * grade id plus the returned class name and classmate count, then closes this page. The tapped
 * grade id survives recreation through the saved instance state.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.user.adapter.GradeAdapter;
import com.obbelix.bangbang.user.adapter.GradeAdapter.OnGradeSelectListener;
import com.obbelix.bangbang.user.model.GradeInfo;

import java.util.ArrayList;
import java.util.List;

public class UserGradeFragment extends BaseTitleBarFragment {

    private ListView gradeListView;

    private GradeAdapter gradeAdapter;

    /**
     * Grade id passed in by the caller and handed to the adapter as its selected id. It is kept
     * apart from selectedGradeId, which tracks the tap made on this page.
     */
    private String gradeId = "";

    /**
     * Stays 0 when the grade_type argument is missing, empty or not a number, and 0 makes
     * showStages list every stage.
     */
    private int gradeType;

    String schoolId = "";

    String className = "";

    /**
     * Set on each tap and read back in onPageResult, so it must outlive the class page; for that
     * reason it is written to and restored from the instance state.
     */
    String selectedGradeId = "";

    List<GradeInfo> gradeList = new ArrayList<GradeInfo>();

    /**
     * Appends stage groups in a fixed order: senior (ids 10 to 12), then junior (7 to 9), then
     * primary (1 to 6). A type of 0 adds all three and 3 adds only primary; any other value adds
     * senior and junior, so type 2 yields ids 10, 11, 12, 7, 8, 9.
     */
    private void showStages(int gradeType) {
        if (gradeType == 0) {
            addSeniorGrades(true);
            addJuniorGrades(true);
            addPrimaryGrades(true);
        } else {
            boolean isPrimary = (gradeType == 3) ? true : false;
            addSeniorGrades(!isPrimary);
            addJuniorGrades(!isPrimary);
            addPrimaryGrades(isPrimary);
        }
    }

    private void setupGradeAdapter(String gradeId) {

        // The adapter reads gradeList as showStages filled it, so showStages has to run before
        // this.
        gradeAdapter = new GradeAdapter(getHostContext(), 0, gradeList);
        gradeAdapter.setOnGradeSelectListener(new OnGradeSelectListener() {
            @Override
            public void onGradeSelect(GradeInfo gradeInfo) {
                selectedGradeId = gradeInfo.getId();
                Bundle args = new Bundle();
                args.putString("school_id", schoolId);
                // The class list is the one of the tapped grade.
                args.putString("grade_id", selectedGradeId);
                args.putString("class_name", className);
                // Request code 10001 is the only one onPageResult matches.
                openPageForResult(UserClassFragment.class.getSimpleName(), args, CoreAnim.slide, 10001);
            }
        });

        gradeAdapter.setSelectedGradeId(gradeId);

        gradeListView.setAdapter(gradeAdapter);

    }

    private void addPrimaryGrades(boolean addPrimaryForIntent) {
        if (addPrimaryForIntent) {
            // Only the first entry of each stage block gets a stage label; the rest carry just an
            // id and a name.
            GradeInfo grade = new GradeInfo();
            grade.setStage("小学");
            grade.setId("1");
            grade.setName("一年级");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("2");
            grade.setName("二年级");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("3");
            grade.setName("三年级");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("4");
            grade.setName("四年级");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("5");
            grade.setName("五年级");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("6");
            grade.setName("六年级");
            gradeList.add(grade);
        }
    }

    private void addJuniorGrades(boolean addJuniorForIntent) {
        if (addJuniorForIntent) {
            GradeInfo grade = new GradeInfo();
            grade.setStage("初中");
            grade.setId("7");
            grade.setName("初一");
            grade.setAlias("(七年级)");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("8");
            grade.setName("初二");
            grade.setAlias("(八年级)");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("9");
            grade.setName("初三");
            grade.setAlias("(九年级)");
            gradeList.add(grade);
        }
    }

    private void addSeniorGrades(boolean addSeniorForIntent) {
        if (addSeniorForIntent) {
            GradeInfo grade = new GradeInfo();
            grade.setStage("高中");
            grade.setId("10");
            grade.setName("高一");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("11");
            grade.setName("高二");
            gradeList.add(grade);

            grade = new GradeInfo();
            grade.setId("12");
            grade.setName("高三");
            gradeList.add(grade);
        }
    }

    @Override
    public void onPageResult(int requestCode, int resultCode, Intent data) {
        super.onPageResult(requestCode, resultCode, data);
        // Only request 10001 is handled, and a result other than RESULT_OK leaves this page open
        // with no result set.
        switch (requestCode) {
            case 10001: {
                Intent intent = new Intent();
                if (resultCode == Activity.RESULT_OK) {
                    intent.putExtra("grade_id", selectedGradeId);
                    // The returned class_name replaces the field, so the outgoing result carries
                    // the class chosen on the class page.
                    className = data.getStringExtra("class_name");
                    String classMateNum = data.getStringExtra("class_mate_num");
                    intent.putExtra("class_name", className);
                    intent.putExtra("class_mate_num", classMateNum);
                    setResult(Activity.RESULT_OK, intent);
                    finishPage();
                }

                break;
            }
        }

    }

    @Override
    protected String getPageCode() {
        final String name = "select_grade_pv";
        // Each call also logs the page code as an analytics event through MobclickAgent before
        // returning it.
        MobclickAgent.onEvent(getHostContext(), name);
        return name;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be present, because every value below is read from them without a null
        // check.
        Bundle data = getArguments();
        schoolId = data.getString("school_id");
        gradeId = data.getString("grade_id");
        className = data.getString("class_name");
        String gradeTypeStr = data.getString("grade_type");

        if (!TextUtils.isEmpty(gradeTypeStr)) {
            try {
                gradeType = Integer.parseInt(gradeTypeStr);
            } catch (NumberFormatException e) {
                gradeType = 0;
            }
        }

        if (savedInstanceState != null) {
            selectedGradeId = savedInstanceState.getString("selected_grade_id");
        }

        showStages(gradeType);
        setupGradeAdapter(gradeId);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which the InflateParams suppression covers. gradeListView is
        // looked up here and used later by setupGradeAdapter.
        rootView = inflater.inflate(R.layout.user_grade, null);

        initTitleBar();

        gradeListView = (ListView) rootView.findViewById(R.id.user_grade_list);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("selected_grade_id", selectedGradeId);
    }

}
