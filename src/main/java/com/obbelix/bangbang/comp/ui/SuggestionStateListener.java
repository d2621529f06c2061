/*
 * Copies the suggestion popup's shown or hidden state onto the mask's visibility each time the
 * view reports a change.
 */
package com.obbelix.bangbang.comp.ui;

import android.view.View;

import com.obbelix.bangbang.comp.views.AutoTextView;

/**
 * While suggestions show over CompSearchResultFragment's results, the mask covers them.
 */
class SuggestionStateListener implements AutoTextView.SuggestionStateListener {
    private final CompSearchResultFragment fragment;

    SuggestionStateListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(boolean show) {
        // GONE rather than INVISIBLE, so the hidden mask takes no layout room.
        fragment.maskView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
