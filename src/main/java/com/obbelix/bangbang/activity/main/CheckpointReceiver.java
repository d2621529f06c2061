package com.obbelix.bangbang.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the exercise chapters stale when a pass result updates the stored checkpoints; the page
 * rereads them on its next resume.
 */
class CheckpointReceiver extends BroadcastReceiver {

    private final ExerciseFragment fragment;

    CheckpointReceiver(ExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.obbelix.bangbang.broadcast.checkpoints_updated".equals(intent.getAction())) {
            fragment.pendingRefresh = true;
        }
    }
}
