/*
 * Ties CompositionListActivity's mask to the suggestion drop-down: the box reports each open or
 * close, and the mask becomes VISIBLE or GONE to match. The grid animation listeners share the
 * same mask.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

import com.obbelix.bangbang.views.AutoTextView;

/**
 * While suggestions show over CompositionListActivity's results, the mask covers them.
 */
class SuggestionStateListener implements AutoTextView.OnSuggestionStateChangeListener {
    private final CompositionListActivity activity;

    SuggestionStateListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(boolean isOpen) {
        activity.mask.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }
}
