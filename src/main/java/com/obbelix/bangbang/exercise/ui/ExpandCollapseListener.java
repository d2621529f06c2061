/*
 * Toggles two text views as a pair, driven by the expanded one's visibility: when it is not
 * visible, both flip to show the full text; otherwise they return to the short text.
 */
package com.obbelix.bangbang.exercise.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;

/**
 * The arrow beside the cloze's article analysis: switches between the short and the full text.
 */
class ExpandCollapseListener implements View.OnClickListener {
    private final TextView collapsedText;
    private final TextView expandedText;

    ExpandCollapseListener(ExerciseClozeAnalyzeFragment fragment, TextView collapsedText, TextView expandedText) {
        this.collapsedText = collapsedText;
        this.expandedText = expandedText;
    }

    @Override
    public void onClick(View v) {
        boolean expand = expandedText.getVisibility() != View.VISIBLE;
        expandedText.setVisibility(expand ? View.VISIBLE : View.GONE);
        collapsedText.setVisibility(expand ? View.GONE : View.VISIBLE);
        // Only an ImageView source has its arrow swapped, pointing up when expanded; any other
        // clicked view just toggles the texts.
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(expand ? R.drawable.exercise_arrow_up : R.drawable.exercise_arrow_down);
        }
    }
}
