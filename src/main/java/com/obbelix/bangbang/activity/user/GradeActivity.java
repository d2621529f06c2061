/*
 * Lets the user pick a grade from twelve buttons and then a class in that grade, and returns both
 * to the caller. onCreate reads school_id, grade_id and class_name, wires the twelve grade views
 * and highlights the current grade. A tap on a view with a numeric tag highlights that grade and
 * opens ClassActivity for request 10001, and onActivityResult passes the chosen class back with
 * the grade and finishes. pendingIntent blocks further taps while ClassActivity is open.
 */
package com.obbelix.bangbang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;

import java.util.HashMap;
import java.util.Map;

public class GradeActivity extends BaseActivity3 implements View.OnClickListener {

	/**
	 * Grade ids 1 to 6 are primary years, 7 to 9 junior middle and 10 to 12 senior high;
	 * getGradeName gives null for any other id.
	 */
	private static Map<String, String> gradeNames = new HashMap<String, String>();

	private String schoolId = "";
	private String gradeId = "";
	private String className = "";
	private String selectedGradeId = "";
	private Intent pendingIntent = null;

	static {
		gradeNames.put("1", "一年级");
		gradeNames.put("2", "二年级");
		gradeNames.put("3", "三年级");
		gradeNames.put("4", "四年级");
		gradeNames.put("5", "五年级");
		gradeNames.put("6", "六年级");
		gradeNames.put("7", "初一");
		gradeNames.put("8", "初二");
		gradeNames.put("9", "初三");
		gradeNames.put("10", "高一");
		gradeNames.put("11", "高二");
		gradeNames.put("12", "高三");
	}

	public static String getGradeName(String grade) {
		return gradeNames.get(grade);
	}

	private void selectGrade(String grade) {

		// All twelve are cleared first, so at most one stays selected; a null or unknown grade
		// leaves none selected.
		this.findViewById(R.id.skin_grade_junior_one).setSelected(false);
		this.findViewById(R.id.skin_grade_junior_two).setSelected(false);
		this.findViewById(R.id.skin_grade_junior_three).setSelected(false);

		this.findViewById(R.id.skin_grade_senior_one).setSelected(false);
		this.findViewById(R.id.skin_grade_senior_two).setSelected(false);
		this.findViewById(R.id.skin_grade_senior_three).setSelected(false);

		this.findViewById(R.id.skin_grade_primary_one).setSelected(false);
		this.findViewById(R.id.skin_grade_primary_two).setSelected(false);
		this.findViewById(R.id.skin_grade_primary_three).setSelected(false);
		this.findViewById(R.id.skin_grade_primary_four).setSelected(false);
		this.findViewById(R.id.skin_grade_primary_five).setSelected(false);
		this.findViewById(R.id.skin_grade_primary_six).setSelected(false);

		if ("7".equals(grade)) {
			this.findViewById(R.id.skin_grade_junior_one).setSelected(true);
		} else if ("8".equals(grade)) {
			this.findViewById(R.id.skin_grade_junior_two).setSelected(true);
		} else if ("9".equals(grade)) {
			this.findViewById(R.id.skin_grade_junior_three).setSelected(true);
		} else if ("10".equals(grade)) {
			this.findViewById(R.id.skin_grade_senior_one).setSelected(true);
		} else if ("11".equals(grade)) {
			this.findViewById(R.id.skin_grade_senior_two).setSelected(true);
		} else if ("12".equals(grade)) {
			this.findViewById(R.id.skin_grade_senior_three).setSelected(true);
		} else if ("1".equals(grade)) {
			this.findViewById(R.id.skin_grade_primary_one).setSelected(true);
		} else if ("2".equals(grade)) {
			this.findViewById(R.id.skin_grade_primary_two).setSelected(true);
		} else if ("3".equals(grade)) {
			this.findViewById(R.id.skin_grade_primary_three).setSelected(true);
		} else if ("4".equals(grade)) {
			this.findViewById(R.id.skin_grade_primary_four).setSelected(true);
		} else if ("5".equals(grade)) {
			this.findViewById(R.id.skin_grade_primary_five).setSelected(true);
		} else if ("6".equals(grade)) {
			this.findViewById(R.id.skin_grade_primary_six).setSelected(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any result, cancel included, so grade taps work again when the user comes
		// back without choosing.
		pendingIntent = null;
		switch (requestCode) {
		// 选班级
		case 10001:
			Intent r = new Intent();
			// Only a confirmed choice finishes. The grade sent back is the one tapped here, not
			// the grade_id received, and class_name and class_mate_num are copied from
			// ClassActivity's result.
			if (resultCode == Activity.RESULT_OK) {
				r.putExtra("grade_id", selectedGradeId);
				className = data.getStringExtra("class_name");
				String mateNum = data.getStringExtra("class_mate_num");

				r.putExtra("class_name", className);
				r.putExtra("class_mate_num", mateNum);
				setResult(Activity.RESULT_OK, r);
				this.finish();
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A second tap while ClassActivity is starting or open is ignored, which keeps two class
		// screens from stacking.
		if (pendingIntent != null) {
			return;
		}

		String tag = (String) v.getTag();
		// The grade id comes from the view's tag; views whose tag is not numeric do nothing.
		if (StringUtils.isNumeric(tag)) {
			selectedGradeId = tag;
			selectGrade(selectedGradeId);

			pendingIntent = new Intent(this, ClassActivity.class);
			pendingIntent.putExtra("school_id", schoolId);
			pendingIntent.putExtra("grade_id", selectedGradeId);
			// The current class name goes along so ClassActivity can highlight it in its grid.
			pendingIntent.putExtra("class_name", className);
			this.startActivityForResult(pendingIntent, 10001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);

		schoolId = this.getIntent().getStringExtra("school_id");
		gradeId = this.getIntent().getStringExtra("grade_id");
		className = this.getIntent().getStringExtra("class_name");

		// The restored grade feeds only the result; the highlight below still follows the grade_id
		// extra.
		if (savedInstanceState != null) {
			selectedGradeId = savedInstanceState.getString("selected_grade_id");
		}

		// 初中
		this.findViewById(R.id.skin_grade_junior_one).setOnClickListener(this);
		this.findViewById(R.id.skin_grade_junior_two).setOnClickListener(this);
		this.findViewById(R.id.skin_grade_junior_three).setOnClickListener(
				this);

		// 高中
		this.findViewById(R.id.skin_grade_senior_one).setOnClickListener(this);
		this.findViewById(R.id.skin_grade_senior_two).setOnClickListener(this);
		this.findViewById(R.id.skin_grade_senior_three)
				.setOnClickListener(this);

		// 小学
		this.findViewById(R.id.skin_grade_primary_one).setOnClickListener(this);
		this.findViewById(R.id.skin_grade_primary_two).setOnClickListener(this);
		this.findViewById(R.id.skin_grade_primary_three).setOnClickListener(
				this);
		this.findViewById(R.id.skin_grade_primary_four).setOnClickListener(
				this);
		this.findViewById(R.id.skin_grade_primary_five).setOnClickListener(
				this);
		this.findViewById(R.id.skin_grade_primary_six).setOnClickListener(this);

		selectGrade(gradeId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the tapped grade if the activity is recreated while ClassActivity is open, so
		// onActivityResult still returns it.
		outState.putString("selected_grade_id", selectedGradeId);
	}

}
