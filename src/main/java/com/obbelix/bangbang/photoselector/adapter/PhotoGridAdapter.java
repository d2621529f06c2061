/*
 * Fills a photo grid from a MediaStore cursor. Each cell is a square a third of the screen wide,
 * built in code, holding an image loaded from the file path and a check box that mirrors
 * SelectionManager. A tap flips the check after asking the PhotoSelectListener whether another
 * photo may be checked. The change is then recorded in SelectionManager and reported back to the
 * listener.
 */
package com.obbelix.bangbang.photoselector.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbelix.bangbang.photoselector.listener.PhotoSelectListener;
import com.obbelix.bangbang.photoselector.manager.SelectionManager;
import com.obbelix.bangbang.web.ObbelixImageLoader;

/**
 * The photo selector's grid: one square thumbnail a photo of the MediaStore cursor, with a check
 * box; checking more than the page allows is refused.
 */
public class PhotoGridAdapter extends CursorAdapter {
    private final int maxCount;
    private final PhotoSelectListener listener;
    private final int itemSize;

    public PhotoGridAdapter(Context context, Cursor cursor, int maxCount,
            PhotoSelectListener listener) {
        super(context, cursor, 0);
        this.maxCount = maxCount;
        this.listener = listener;
        // A third of the screen width, truncated: a 1080-pixel-wide screen gives 360-pixel cells.
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FrameLayout item = new FrameLayout(context);
        item.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new FrameLayout.LayoutParams(itemSize, itemSize));
        CheckBox check = new CheckBox(context);
        // The box is not clickable, so a tap anywhere in the cell, box included, reaches the
        // cell's listener, which decides whether the check may change.
        check.setClickable(false);
        item.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return item;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FrameLayout item = (FrameLayout) view;
        final ImageView image = (ImageView) item.getChildAt(0);
        final CheckBox check = (CheckBox) item.getChildAt(1);
        // Captured now, because the cursor moves on to other rows after binding.
        final int position = cursor.getPosition();
        final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        ObbelixImageLoader.getInstance(context).displayImage("file://" + path, image);
        // Recycled cells carry the previous row's state, so every bind resets the check from
        // SelectionManager, keyed by MediaStore id.
        check.setChecked(SelectionManager.getInstance().isSelected(id));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !check.isChecked();
                // Only checking is limited; unchecking always goes through. The limit itself
                // belongs to the listener, and maxCount only supplies the number in the toast.
                if (checked && !listener.canSelectMore()) {
                    Toast.makeText(v.getContext(), "最多只能选择" + maxCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                check.setChecked(checked);
                // The shared selection is updated before the listener hears, so the listener sees
                // the new state.
                SelectionManager.getInstance().setSelected(id, checked);
                listener.onItemCheckChanged(position, checked);
            }
        });
    }
}
