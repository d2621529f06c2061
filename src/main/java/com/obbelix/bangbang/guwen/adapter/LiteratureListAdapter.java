/*
 * Shows a grade's classical texts as rows inflated from guwen_literature_item, each with title,
 * author and preview. The adapter keeps its own list. setData copies the given items in and
 * redraws, so later changes to the caller's list do not show.
 */
package com.obbelix.bangbang.guwen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.guwen.model.LiteratureDataBean.LiteratureDataListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The classical texts of a grade: title, author and the opening lines.
 */
public class LiteratureListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so the list has no rows until setData is called.
     */
    private final List<LiteratureDataListItem> items = new ArrayList<LiteratureDataListItem>();

    public LiteratureListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LiteratureDataListItem> data) {
        items.clear();
        // data must not be null, since addAll throws on null.
        items.addAll(data);
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent for its layout params but not attached, as the list adds the
            // returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.guwen_literature_item, parent, false);
        }
        // Every text is set on each call, so a recycled row never keeps the previous item's texts.
        LiteratureDataListItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.guwen_literature_title_txt)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.guwen_literature_author_txt)).setText(item.getAuthor());
        ((TextView) convertView.findViewById(R.id.guwen_literature_preview_txt)).setText(item.getPreview());
        return convertView;
    }
}
