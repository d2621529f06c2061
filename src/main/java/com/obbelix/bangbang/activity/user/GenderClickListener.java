/*
 * Stores the chosen gender as its id string, shows its label and has the page recheck for changes.
 */
package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.Gender;

/**
 * Gender picked from R.array.gender, whose index is the gender id: 0 female, 1 male.
 */
class GenderClickListener implements DialogInterface.OnClickListener {

    private final UserProfileActivity activity;

    GenderClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog index is mapped to Gender and stored as its id string, so index 1 yields "1".
        activity.sex = String.valueOf(Gender.fromId(which).getId());
        // The label is read from the same array at the same index, so the array's order must match
        // the ids.
        activity.sexText.setText(activity.getResources().getStringArray(R.array.gender)[which]);
        activity.checkProfileChanged();
    }
}
