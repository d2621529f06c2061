/*
 * Feeds a list of complaint reasons to a list view: each row shows one ConfigContent's text beside
 * a check image. Rows are recycled through a view holder kept as the view's plain tag. Each bind
 * also stores the row's position under the layout id as a keyed tag, where the click listener
 * given through setClickListener can read it.
 */
package com.obbelix.bangbang.holiday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.comm.model.ConfigParam;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {
    private List<ConfigParam.ConfigContent> items;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public ComplaintAdapter(Context context, List<ConfigParam.ConfigContent> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Call this before the list builds its first rows. The listener is attached only when a row is
     * inflated, so rows created earlier keep whatever listener, possibly null, was set at that
     * time.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplaintViewHolder holder = null;
        if (convertView == null) {
            holder = new ComplaintViewHolder();
            // Inflated without a parent, which the SuppressLint annotation above covers.
            convertView = inflater.inflate(R.layout.holiday_answer_complaint_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.answer_complaint_title);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.comp_checkbox);
            convertView.setOnClickListener(clickListener);

            convertView.setTag(holder);
        } else {
            holder = (ComplaintViewHolder) convertView.getTag();
        }
        // Refreshed on every bind because a recycled row may now stand for a different position.
        convertView.setTag(R.layout.holiday_answer_complaint_item, position);

        ConfigParam.ConfigContent item = items.get(position);
        holder.title.setText(item.getContent());

        // Every bind resets the check image to comm_pegion_btn, so a rebound row always starts
        // from this image.
        Drawable unselectedImg = convertView.getContext().getApplicationContext().getResources().getDrawable(ResManager.mipmap.comm_pegion_btn);
        holder.checkbox.setImageDrawable(unselectedImg);

        return convertView;
    }

    private class ComplaintViewHolder {
        TextView title;
        ImageView checkbox;
    }
}
