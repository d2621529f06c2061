package com.obbelix.bangbang.activity.user;

/**
 * Grade and class of a private school, given as "school_id"; answers like GradeActivity.
 */
public class SubmitPrivateClassActivity extends GradeActivity {
}
