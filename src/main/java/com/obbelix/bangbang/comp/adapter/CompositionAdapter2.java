/*
 * Lists compositions from a list or a search and records how far down the user has scrolled. Each
 * getView call binds one composition and raises maxScrolledIndex to the highest position drawn
 * since the last reset. The caller reads the result with getMaxScrolledIndex for the reading-depth
 * report and clears it with resetMaxScrolledIndex.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.Composition;
import com.obbelix.bangbang.comp.model.CompositionTag;

import java.util.List;

/**
 * Compositions of a list or a search: title, tags, summary, word count and reads. Keeps the
 * furthest row shown, for the reading-depth report.
 */
public class CompositionAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<Composition> compositions;
    /**
     * -1 means no row has been drawn since creation or the last reset.
     */
    private int maxScrolledIndex = -1;

    public CompositionAdapter2(Context context, List<Composition> compositions) {
        this.context = context;
        this.compositions = compositions;
    }

    /**
     * Returns a 0-based position, so the number of rows seen is this value plus one.
     */
    public int getMaxScrolledIndex() {
        return maxScrolledIndex;
    }

    public void resetMaxScrolledIndex() {
        maxScrolledIndex = -1;
    }

    @Override
    public int getCount() {
        return compositions.size();
    }

    @Override
    public Object getItem(int position) {
        return compositions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comp_composition_item, parent, false);
        }
        // getView is only called for rows coming on screen, so the maximum is the deepest row
        // drawn, e.g. scrolling to row 12 and back leaves it at 12.
        maxScrolledIndex = Math.max(maxScrolledIndex, position);
        Composition composition = compositions.get(position);
        StringBuilder tags = new StringBuilder();
        if (composition.getTags() != null) {
            for (CompositionTag tag : composition.getTags()) {
                // Joins the tag names with " · " and no separator before the first: tags A, B, C
                // give "A · B · C"; null or no tags give an empty line.
                tags.append(tags.length() == 0 ? "" : " · ").append(tag.getTag());
            }
        }
        ((TextView) convertView.findViewById(R.id.comp_composition_title)).setText(composition.getTitle());
        ((TextView) convertView.findViewById(R.id.comp_composition_tags)).setText(tags);
        ((TextView) convertView.findViewById(R.id.comp_composition_summary)).setText(composition.getSummary());
        ((TextView) convertView.findViewById(R.id.comp_composition_info)).setText(
                context.getString(R.string.comp_composition_info, composition.getWordsNum(),
                        composition.getReadNum() == null ? "0" : composition.getReadNum()));
        return convertView;
    }
}
