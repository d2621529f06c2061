/*
 * Keeps CompSearchResultFragment's clear button in step with whether the box holds any text.
 */
package com.obbelix.bangbang.comp.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing in CompSearchResultFragment's box: the clear button shows while there is text.
 */
class KeywordTextWatcher implements TextWatcher {
    private final CompSearchResultFragment fragment;

    KeywordTextWatcher(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visible for one or more characters. INVISIBLE rather than GONE keeps the button's room
        // in the layout when the text is emptied.
        fragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
