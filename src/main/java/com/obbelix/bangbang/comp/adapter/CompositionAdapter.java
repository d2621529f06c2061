/*
 * Feeds the composition main page. setData copies the given cards into the adapter's own list, and
 * getCount adds one footer row after them whenever there is at least one card. Rows split into two
 * view types so card and footer layouts are never recycled into each other. Footer buttons and
 * card taps are forwarded to the OnCardClickListener, and a tap on the fine comment is reported
 * apart from a tap on the rest of the card.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CompositionCardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The article cards of the composition main page (title, author, summary, a fine comment and the
 * comment count), ended by a row to the previous issues and to contributing.
 */
public class CompositionAdapter extends BaseAdapter {

    public interface OnCardClickListener {
        void openPrevious();

        void openContribute();

        /** card is false when the tap was on the card's fine comment. */
        void openCard(CompositionCardBean item, boolean card);
    }

    /**
     * Cards take positions 0 to size-1; the single footer takes position size.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final OnCardClickListener listener;
    /**
     * Owned by the adapter; setData copies into it, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private final List<CompositionCardBean> cards = new ArrayList<CompositionCardBean>();

    public CompositionAdapter(Context context, OnCardClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<CompositionCardBean> list) {
        cards.clear();
        // A null list clears the cards, which also hides the footer.
        if (list != null) {
            cards.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Shows the card's tag, title, author, summary, fine comment and comment count in the row. */
    static void bindCard(View row, CompositionCardBean card) {
        ((TextView) row.findViewById(R.id.comp_card_tag)).setText(card.getTag());
        ((TextView) row.findViewById(R.id.comp_card_title)).setText(card.getTitle());
        ((TextView) row.findViewById(R.id.comp_card_author)).setText(card.getAuthor());
        ((TextView) row.findViewById(R.id.comp_card_summary)).setText(card.getSummary());
        ((TextView) row.findViewById(R.id.comp_card_comment)).setText(card.getHot_comment());
        ((TextView) row.findViewById(R.id.comp_card_comment_num)).setText(card.getComment_num());
    }

    @Override
    public int getCount() {
        // With no cards nothing shows, not even the footer; with 3 cards there are 4 rows and
        // position 3 is the footer.
        return cards.isEmpty() ? 0 : cards.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The footer row has no item, so it returns null.
        return position < cards.size() ? cards.get(position) : null;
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
        return position < cards.size() ? TYPE_CARD : TYPE_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.comp_card_footer, parent, false);
                // The footer's listeners do not depend on position, so they are set only once,
                // when the footer is inflated.
                convertView.findViewById(R.id.comp_card_previous).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openPrevious();
                    }
                });
                convertView.findViewById(R.id.comp_card_contribute).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openContribute();
                    }
                });
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comp_card_item, parent, false);
        }
        final CompositionCardBean card = cards.get(position);
        bindCard(convertView, card);
        TextView comment = (TextView) convertView.findViewById(R.id.comp_card_comment);
        // An empty fine comment is hidden, so its separate tap target goes with it.
        comment.setVisibility(TextUtils.isEmpty(card.getHot_comment()) ? View.GONE : View.VISIBLE);
        // Rebound on every bind so a recycled row opens the card it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openCard(card, true);
            }
        });
        // The comment view takes its own taps, so tapping it reports card false instead of the
        // row's card true.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openCard(card, false);
            }
        });
        return convertView;
    }
}
