package com.obbelix.bangbang.guwen.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in GuWenSearchFragment's box: the clear and search buttons work only while there is text.
 */
class SearchTextWatcher implements TextWatcher {
    private final GuWenSearchFragment fragment;

    SearchTextWatcher(GuWenSearchFragment fragment) {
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
        fragment.setLoading(s.length() > 0);
    }
}
