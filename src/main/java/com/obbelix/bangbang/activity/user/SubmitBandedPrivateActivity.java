package com.obbelix.bangbang.activity.user;

/**
 * Grade and class of a private school that spans several stages, given as "school_id"; answers like GradeActivity.
 */
public class SubmitBandedPrivateActivity extends GradeActivity {
}
