/*
 * Shows earlier issues as one flat list in which a String is an issue title and every other item
 * is an article card shown beneath it. The item's class decides both the view type and the layout,
 * and cards reuse CompositionAdapter.bindCard for their fields. Taps on a card's title and on the
 * rest of the card both go to the listener, told apart by the isTitle flag.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CompositionCardBean;

import java.util.List;

/**
 * Earlier articles: each issue's title (a String) heads its article cards.
 */
public class PreviousAdapter extends BaseAdapter {

    public interface OnPreviousCardListener {
        /** isTitle is true when the tap was on the card's title. */
        void openCard(CompositionCardBean item, boolean isTitle);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CARD = 1;

    private final Context context;
    /**
     * Mixed list held by reference: Strings become title rows, and every other item must be a
     * CompositionCardBean or the cast in getView fails.
     */
    private final List<Object> items;
    private final OnPreviousCardListener listener;

    public PreviousAdapter(Context context, List<Object> items, OnPreviousCardListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        // Kept in step with the check in getView, so a recycled title view is never handed to a
        // card and the other way round.
        return items.get(position) instanceof String ? TYPE_TITLE : TYPE_CARD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof String) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.comp_previous_title, parent, false);
            }
            ((TextView) convertView).setText((String) item);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comp_card_item, parent, false);
        }
        final CompositionCardBean card = (CompositionCardBean) item;
        // Only the shared fields are bound here; the fine comment keeps its visibility from the
        // layout.
        CompositionAdapter.bindCard(convertView, card);
        TextView title = (TextView) convertView.findViewById(R.id.comp_card_title);
        // The title takes its own taps, so a tap on it reports true and does not also reach the
        // row's listener, which reports false.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openCard(card, true);
            }
        });
        // Rebound on every bind so a recycled card row opens the card it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openCard(card, false);
            }
        });
        return convertView;
    }
}
