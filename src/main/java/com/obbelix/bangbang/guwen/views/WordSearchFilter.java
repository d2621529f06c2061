/*
 * Filters the word list that WordType keeps for the box's word type, matching locally on the
 * filter's worker thread; publishResults then hands the matching names to the adapter.
 */
package com.obbelix.bangbang.guwen.views;

import android.widget.Filter;

import com.obbelix.bangbang.guwen.manager.WordType;
import com.obbelix.bangbang.guwen.model.ClassicalWordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the words of the box's word type whose name holds what is typed (or whose pinyin starts
 * with it), among the words the word list was loaded with.
 */
class WordSearchFilter extends Filter {
    private final WordSearchTextView.SuggestionAdapter adapter;

    WordSearchFilter(WordSearchTextView.SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String text = constraint == null ? "" : constraint.toString().trim();
        List<ClassicalWordBean> words = WordType.getInstance().getWords(adapter.view().wordType);
        // Nothing is searched while filtering is off, the trimmed text is empty or the type has no
        // words; results.values then stays null and publishResults leaves the current items as
        // they are.
        if (adapter.view().filterEnabled && text.length() > 0 && words != null) {
            List<String> names = new ArrayList<String>();
            for (ClassicalWordBean word : words) {
                // A word is kept if its name contains the text or its pinyin starts with it: "ab"
                // keeps a pinyin of "abc" but not "cab". A word without a name is skipped even
                // when its pinyin matches.
                boolean pinyinMatch = word.getPinyin() != null && word.getPinyin().startsWith(text);
                if (word.getName() != null && (word.getName().contains(text) || pinyinMatch)) {
                    names.add(word.getName());
                }
            }
            results.values = names;
            results.count = names.size();
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results.values != null) {
            adapter.setItems((List<String>) results.values);
        }
    }
}
