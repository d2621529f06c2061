/*
 * Adapts a list of strings to a list view and shows each one as a numbered row.
 * DeveloperMainFragment feeds it the titles of its entries.
 */
package com.obbelix.bangbang.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ObbelixApplication;

import java.util.List;

/**
 * 开发者选项列表适配器
 */
public class FocusListAdapter extends BaseAdapter {
    /**
     * Held as given; getCount and getItem read it directly, so it must not be null.
     */
    private List<String> items;

    public FocusListAdapter(List<String> items) {
        this.items = items;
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

    private class FocusViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        FocusViewHolder holder;
        // Only new rows are inflated and have their text view cached; recycled rows carry their
        // holder in the tag.
        if (contentView == null) {
            holder = new FocusViewHolder();
            contentView = LayoutInflater.from(ObbelixApplication.getInstance()).inflate(R.layout.developer_focus_item, parent, false);
            holder.textView = (TextView) contentView.findViewById(R.id.developer_focus_Info);
            contentView.setTag(holder);
        } else {
            holder = (FocusViewHolder) contentView.getTag();
        }
        // Numbering starts from one: position 0 with the item "Summary" shows "1.Summary".
        holder.textView.setText(String.format("%d.%s", position + 1, items.get(position)));
        return contentView;
    }
}
