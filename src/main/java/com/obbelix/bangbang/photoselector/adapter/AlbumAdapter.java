/*
 * Lists photo albums from a MediaStore cursor, one plain text row per album showing the bucket's
 * display name.
 */
package com.obbelix.bangbang.photoselector.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * The photo selector's album list: one row an album (MediaStore bucket), showing its name.
 */
public class AlbumAdapter extends CursorAdapter {

    public AlbumAdapter(Context context, Cursor cursor) {
        // With flags 0 the adapter neither requeries nor observes the cursor, so new albums appear
        // only when a new cursor is swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent,
                false);
    }

    /**
     * The cursor must carry BUCKET_DISPLAY_NAME; otherwise getColumnIndex returns -1 and the
     * getString call fails.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(
                cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
    }
}
