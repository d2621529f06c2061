/*
 * Applies a broadcast star update to the pass list already loaded in ExercisePassActivity,
 * refreshing the grid only when a pass's stored stars grow.
 */
package com.obbelix.bangbang.activity.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelix.bangbang.model.ExercisePass;

/**
 * A pass was finished with more stars than before: the grid shows them, and the next pass opens.
 */
class PassUpdateReceiver extends BroadcastReceiver {
    private final ExercisePassActivity activity;

    PassUpdateReceiver(ExercisePassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the list has loaded there is nothing to update, and the broadcast is ignored.
        if (activity.passList == null || activity.passList.getPassList() == null) {
            return;
        }
        // Missing extras default to id -1 and 0 stars. Example: a pass at 2 stars that receives 3
        // is raised to 3; receiving 1 leaves it at 2.
        int passId = intent.getIntExtra("updated_checkpoint_index", -1);
        int starNum = intent.getIntExtra("updated_checkpoint_star_count", 0);
        for (ExercisePass pass : activity.passList.getPassList()) {
            if (pass.getPassId() == passId && starNum > pass.getStarNum()) {
                pass.setStarNum(starNum);
                activity.passAdapter.notifyDataSetChanged();
                // The loop stops at the first matching pass.
                break;
            }
        }
    }
}
