/*
 * Fills ClipBaseAdapter's two text rows for each collected paragraph. The heading gets the clip's
 * first list entry, or its summary when the list is null or empty. The second row gets the source
 * title in book-title marks, and a null title shows as "——《》".
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.obbelix.bangbang.comp.model.Clip;

import java.util.List;

/**
 * The collected paragraphs: the paragraph, and the composition it comes from.
 */
public class BrowseListAdapter extends ClipBaseAdapter {

    public BrowseListAdapter(Context context, List<Clip> clips) {
        super(context, clips);
    }

    @Override
    protected void bind(TextView heading, TextView text, Clip clip) {
        heading.setText(clip.getList() != null && !clip.getList().isEmpty()
                ? clip.getList().get(0).getContent() : clip.getSummary());
        text.setText("——《" + (clip.getTitle() == null ? "" : clip.getTitle()) + "》");
    }
}
