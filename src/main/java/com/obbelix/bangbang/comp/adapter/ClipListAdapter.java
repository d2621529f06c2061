/*
 * Supplies the clip list's rows for collected compositions: the base adapter inflates and recycles
 * each row, and this subclass fills the heading with the clip's title and the text with its
 * summary.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.obbelix.bangbang.comp.model.Clip;

import java.util.List;

/**
 * The collected compositions: title and summary.
 */
public class ClipListAdapter extends ClipBaseAdapter {

    public ClipListAdapter(Context context, List<Clip> clips) {
        super(context, clips);
    }

    @Override
    protected void bind(TextView heading, TextView text, Clip clip) {
        heading.setText(clip.getTitle());
        text.setText(clip.getSummary());
    }
}
