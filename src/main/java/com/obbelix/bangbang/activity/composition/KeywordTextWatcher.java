/*
 * Keeps CompositionListActivity's clear button in step with the search box after every edit.
 */
package com.obbelix.bangbang.activity.composition;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obbelix.bangbang.R;

/**
 * Typing in CompositionListActivity's box: the clear button shows while there is text.
 */
class KeywordTextWatcher implements TextWatcher {
    private final CompositionListActivity activity;

    KeywordTextWatcher(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The search button being VISIBLE is taken as editing; the clear button shows only then
        // and only with at least one character, so an emptied box hides it even while editing.
        boolean editing = activity.findViewById(R.id.skin_btn_search).getVisibility() == View.VISIBLE;
        activity.findViewById(R.id.skin_btn_clear).setVisibility(
                editing && s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
