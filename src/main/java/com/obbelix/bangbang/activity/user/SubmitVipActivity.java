package com.obbelix.bangbang.activity.user;

/**
 * Grade and class of a platform virtual school, given as "school_id"; answers like GradeActivity.
 */
public class SubmitVipActivity extends GradeActivity {
}
