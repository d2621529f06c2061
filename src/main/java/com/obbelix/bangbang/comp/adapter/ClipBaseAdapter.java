package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.Clip;

import java.util.List;

/**
 * A list of the user's clips, one row each with a heading and a text. Each row carries, under
 * R.id.comp_title, whether it is the last one (the un-collect popup then sits lower).
 */
public abstract class ClipBaseAdapter extends BaseAdapter {
    protected final Context context;
    private final List<Clip> clips;

    protected ClipBaseAdapter(Context context, List<Clip> clips) {
        this.context = context;
        this.clips = clips;
    }

    /** Fills the row's heading and text for the clip. */
    protected abstract void bind(TextView heading, TextView text, Clip clip);

    @Override
    public int getCount() {
        return clips.size();
    }

    @Override
    public Object getItem(int position) {
        return clips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comp_clip_item, parent, false);
        }
        convertView.setTag(R.id.comp_title, position == clips.size() - 1);
        bind((TextView) convertView.findViewById(R.id.comp_clip_heading),
                (TextView) convertView.findViewById(R.id.comp_clip_text), clips.get(position));
        return convertView;
    }
}
