package com.obbelix.bangbang.activity.user;

import android.os.Bundle;

import com.obbelix.bangbang.model.SchoolInfo;

/**
 * Grade and class of a public school, given as "school_info"; answers like GradeActivity.
 */
public class SubmitPublicClassActivity extends GradeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SchoolInfo info = (SchoolInfo) getIntent().getSerializableExtra("school_info");
        if (info != null) {
            getIntent().putExtra("school_id", info.getSchoolId());
        }
        super.onCreate(savedInstanceState);
    }
}
