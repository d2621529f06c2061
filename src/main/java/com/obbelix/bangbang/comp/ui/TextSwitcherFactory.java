/*
 * The switcher calls makeView to build its child views, and each one is built the same way, so
 * lines look alike as they swap in.
 */
package com.obbelix.bangbang.comp.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obbelix.bangbang.R;

/**
 * The lines of CompMainFragment's news ticker: one line, ellipsized, in the text colour.
 */
class TextSwitcherFactory implements ViewSwitcher.ViewFactory {
    private final CompMainFragment fragment;

    TextSwitcherFactory(CompMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View makeView() {
        // The fragment must be attached here, because getActivity and getResources are both read.
        TextView textView = new TextView(fragment.getActivity());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The 14 is in sp, the unit that setTextSize(float) uses.
        textView.setTextSize(14f);
        textView.setTextColor(fragment.getResources().getColor(R.color.te_text_segment_1));
        return textView;
    }
}
