/*
 * Serves keyword tags for the essay search page in one of two modes fixed at construction. setTags
 * copies the keywords into the adapter's own list and refreshes the list. Hot tags inflate the hot
 * layout and leave taps to their grid; every other type uses the history layout, and each of its
 * rows reports its keyword to the TagSelectListener when tapped.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword tags of the essay search page: hot searches (type 1, in a grid that handles the taps)
 * or the search history (type 2, each tag searching its keyword when tapped).
 */
public class TagAdapter extends BaseAdapter {
    public static final int HOT_TAG = 1;
    public static final int HISTORY_TAG = 2;

    /** A tag tapped, to search its keyword. */
    public interface TagSelectListener {
        void onSearch(String search);
    }

    /**
     * Fixed for the adapter's life: it chooses the row layout and whether rows handle their own
     * taps.
     */
    private final int type;
    private final Context context;
    /**
     * Owned copy; a null list in setTags just empties it.
     */
    private final List<String> tags = new ArrayList<String>();
    private TagSelectListener tagSelectListener;

    public TagAdapter(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    public void setTagSelectListener(TagSelectListener listener) {
        this.tagSelectListener = listener;
    }

    public void setTags(List<String> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Any type other than HOT_TAG uses the history layout; only HISTORY_TAG rows get a
            // click listener below.
            convertView = View.inflate(context,
                    type == HOT_TAG ? R.layout.essay_hot_tag_item : R.layout.essay_history_tag_item, null);
        }
        final String tag = tags.get(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(tag);
        if (type == HISTORY_TAG) {
            // Rebound on every bind so a recycled history row searches its current keyword; the
            // null check lets it run before a listener is set.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagSelectListener != null) {
                        tagSelectListener.onSearch(tag);
                    }
                }
            });
        }
        return convertView;
    }
}
