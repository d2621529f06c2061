/*
 * Renders one flat list in which entries with id -1 are letter headers and all others are words.
 * Two view types stop headers and words from recycling into each other, because each view's
 * height, text size and background are set only when it is made. getLetterPosition searches that
 * same list for a header and returns its index plus one.
 */
package com.obbelix.bangbang.guwen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.guwen.model.ClassicalWordBean;
import com.obbelix.comm.ToastUtils;

import java.util.List;

/**
 * Classical words grouped by the first letter of their pinyin: a letter row (id -1) opens each
 * group, then its words with their pinyin.
 */
public class WordListAdapter extends BaseAdapter {
    /**
     * View type values must be 0 and 1 to fit the type count of 2.
     */
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_WORD = 1;

    private final Context context;
    private final List<ClassicalWordBean> words;

    public WordListAdapter(Context context, List<ClassicalWordBean> words) {
        this.context = context;
        this.words = words;
    }

    /** The 1-based place of the letter's group row, or 0 when no word starts with the letter. */
    public int getLetterPosition(char letter) {
        // Linear scan in which the first header matching the letter, case ignored, wins. With
        // headers at indexes 0 and 7, a letter matching index 7 gives 8.
        for (int i = 0; i < words.size(); i++) {
            ClassicalWordBean word = words.get(i);
            if (word.getId() == -1 && word.getName().equalsIgnoreCase(String.valueOf(letter))) {
                // One is added so that 0 can mean no match; a header at index 0 returns 1.
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same id -1 test as getView, so a recycled view always has the row's own type.
        return words.get(position).getId() == -1 ? TYPE_LETTER : TYPE_WORD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassicalWordBean word = words.get(position);
        boolean letter = word.getId() == -1;
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = ToastUtils.dip2px(context, 15f);
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ToastUtils.dip2px(context, letter ? 28f : 48f)));
            textView.setTextSize(letter ? 13f : 16f);
            textView.setTextColor(context.getResources().getColor(R.color.te_text_segment_1));
            if (letter) {
                // Only headers get a background; since the types do not share views, word rows
                // never inherit it.
                textView.setBackgroundColor(context.getResources().getColor(R.color.view_bg_3));
            }
        }
        // Headers show their name in upper case; words show the name, two spaces, then the pinyin.
        textView.setText(letter ? word.getName().toUpperCase() : word.getName() + "  " + word.getPinyin());
        return textView;
    }
}
