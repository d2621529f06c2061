/*
 * Binds Composition rows from a replaceable list and a skin map of colours and drawables. It also
 * tracks the highest position ever bound, so callers can read how far the list was scrolled. The
 * skin is applied only when a row is first inflated, so a skin set after rows exist reaches only
 * the rows inflated later.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.Composition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compositions of the older search and excellent-essay lists: title, summary and word count, in
 * the colours of the page's skin (te_text_segment_1 for titles, te_text_section_1 for summaries,
 * te_text_note_1 for notes, item_card_deep_selector for the card). Keeps the furthest row shown,
 * for the reading-depth report.
 */
public class CompositionAdapter extends BaseAdapter {
    private final Context context;
    private List<Composition> compositions = new ArrayList<Composition>();
    private Map<String, Object> skin;
    /**
     * -1 means no row has been bound since creation or since the last reset.
     */
    private int lastViewedPosition = -1;

    public CompositionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both setters fill the same map, so the later call replaces the earlier one.
     */
    public void setSkinValues(Map<String, Object> skinValues) {
        this.skin = skinValues;
    }

    public void setSkinResources(Map<String, Object> skinResources) {
        this.skin = skinResources;
    }

    /**
     * The given list replaces the current one as is; it is not copied.
     */
    public void setCompositions(List<Composition> compositions) {
        this.compositions = compositions;
        notifyDataSetChanged();
    }

    public int getLastViewedPosition() {
        return lastViewedPosition;
    }

    public void resetViewedPosition() {
        lastViewedPosition = -1;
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
            applySkin(convertView);
        }
        // This value only grows: binding rows 0 to 7 and then scrolling back to row 3 leaves it at
        // 7.
        lastViewedPosition = Math.max(lastViewedPosition, position);
        Composition composition = compositions.get(position);
        ((TextView) convertView.findViewById(R.id.comp_composition_title)).setText(composition.getTitle());
        ((TextView) convertView.findViewById(R.id.comp_composition_summary)).setText(composition.getSummary());
        ((TextView) convertView.findViewById(R.id.comp_composition_info)).setText(
                context.getString(R.string.comp_composition_words, composition.getWordsNum()));
        return convertView;
    }

    private void applySkin(View row) {
        // Without a skin, the row keeps the layout's own colours and background.
        if (skin == null) {
            return;
        }
        setColor(row, R.id.comp_composition_title, "te_text_segment_1");
        setColor(row, R.id.comp_composition_summary, "te_text_section_1");
        setColor(row, R.id.comp_composition_info, "te_text_note_1");
        Object card = skin.get("item_card_deep_selector");
        // The card value must be a ConstantState; any other value for that key is ignored, and
        // newDrawable gives the row its own drawable.
        if (card instanceof Drawable.ConstantState) {
            row.setBackgroundDrawable(((Drawable.ConstantState) card).newDrawable());
        }
    }

    private void setColor(View row, int id, String key) {
        Object color = skin.get(key);
        // A missing key or a non-Integer value leaves the text colour unchanged.
        if (color instanceof Integer) {
            ((TextView) row.findViewById(id)).setTextColor((Integer) color);
        }
    }
}
