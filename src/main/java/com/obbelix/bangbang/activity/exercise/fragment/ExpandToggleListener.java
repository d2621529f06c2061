/*
 * Toggles a reviewed cloze analysis between its short and full text views, judging from the full
 * text's current visibility, so that exactly one of the two is VISIBLE after each tap.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;

/**
 * The arrow beside a reviewed cloze's article analysis: shows the full text or the short one.
 */
class ExpandToggleListener implements View.OnClickListener {
    private final TextView shortText;
    private final TextView fullText;

    ExpandToggleListener(ClozeAnalyzeFragment fragment, TextView shortText, TextView fullText) {
        this.shortText = shortText;
        this.fullText = fullText;
    }

    @Override
    public void onClick(View v) {
        // If the full text is GONE or INVISIBLE, a tap shows it; a second tap returns to the short
        // text.
        boolean showFull = fullText.getVisibility() != View.VISIBLE;
        fullText.setVisibility(showFull ? View.VISIBLE : View.GONE);
        shortText.setVisibility(showFull ? View.GONE : View.VISIBLE);
        // The arrow icon is swapped only when the clicked view is an ImageView.
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(showFull ? R.drawable.skin_exer_arrow_up : R.drawable.skin_exer_arrow_down);
        }
    }
}
