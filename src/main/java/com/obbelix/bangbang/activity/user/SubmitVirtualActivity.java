package com.obbelix.bangbang.activity.user;

/**
 * Grade and class of a private virtual school, given as "school_id"; answers like GradeActivity.
 */
public class SubmitVirtualActivity extends GradeActivity {
}
