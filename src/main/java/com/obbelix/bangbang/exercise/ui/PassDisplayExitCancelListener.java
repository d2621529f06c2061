package com.obbelix.bangbang.exercise.ui;

import android.content.DialogInterface;

import com.obbelix.pluginbase.corepage.core.CorePageManager;

/**
 * "Cancel" in the quit dialog of a pass: stays on the pass, with the page's gestures back on.
 */
class PassDisplayExitCancelListener implements DialogInterface.OnClickListener {
    private final ExercisePassDisplayFragment fragment;

    PassDisplayExitCancelListener(ExercisePassDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CorePageManager manager = fragment.getPageManager();
        if (manager != null) {
            manager.setGestureEnabled(true);
        }
    }
}
