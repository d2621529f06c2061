/*
 * Only afterTextChanged acts. It stores the full text through AccountUtil, or null when the text
 * is empty. It enables the title bar's menu when the trimmed text is not empty.
 */
package com.obbelix.bangbang.activity.feed;

import android.text.Editable;
import android.text.TextWatcher;

import com.obbelix.bangbang.common.AccountUtil;

/**
 * Keeps the typed question for the next visit and enables the search button while there is text.
 */
class SearchTextWatcher implements TextWatcher {

    private final TextSearchActivity activity;

    SearchTextWatcher(TextSearchActivity activity) {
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
        String text = s.toString();
        // Whitespace-only text is still stored even though the button stays disabled; for example,
        // "  " is saved but trims to length 0.
        AccountUtil.setLastSearchText(text.length() > 0 ? text : null);
        // Without a title bar, only the text is stored.
        if (activity.titleBar != null) {
            activity.titleBar.setMenuEnabled(text.trim().length() > 0);
        }
    }
}
