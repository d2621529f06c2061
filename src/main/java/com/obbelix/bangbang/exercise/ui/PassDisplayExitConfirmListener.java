package com.obbelix.bangbang.exercise.ui;

import android.content.DialogInterface;

import com.obbelix.pluginbase.corepage.core.CoreAnim;

/**
 * "Quit" in the quit dialog of a pass: back to the section's passes, the pass counted as failed.
 */
class PassDisplayExitConfirmListener implements DialogInterface.OnClickListener {
    private final ExercisePassDisplayFragment fragment;

    PassDisplayExitConfirmListener(ExercisePassDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.backTo(ExercisePassFragment.class.getSimpleName(), null, CoreAnim.slide);
    }
}
