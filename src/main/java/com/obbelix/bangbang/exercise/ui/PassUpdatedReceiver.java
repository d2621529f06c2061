/*
 * Raises a pass's star count when a broadcast reports a better result, then redraws the pass grid.
 * It reads the fragment's passList and passAdapter directly.
 */
package com.obbelix.bangbang.exercise.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelix.bangbang.exercise.model.ExercisePass;

/**
 * A pass was finished with more stars than before: the grid shows them, and the next pass opens.
 */
class PassUpdatedReceiver extends BroadcastReceiver {
    private final ExercisePassFragment fragment;

    PassUpdatedReceiver(ExercisePassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the list has loaded there is nothing to update, so the broadcast is dropped.
        if (fragment.passList == null || fragment.passList.getPassList() == null) {
            return;
        }
        // A missing id reads as -1 and a missing star count as 0.
        int passId = intent.getIntExtra("updated_checkpoint_index", -1);
        int starNum = intent.getIntExtra("updated_checkpoint_star_count", 0);
        for (ExercisePass pass : fragment.passList.getPassList()) {
            // Only a strictly higher count replaces the stored one: a pass at 3 stars stays at 3
            // when 2 arrive, and the loop stops at the first matching pass.
            if (pass.getPassId() == passId && starNum > pass.getStarNum()) {
                pass.setStarNum(starNum);
                fragment.passAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
