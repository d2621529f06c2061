/*
 * Queries external images for the grid's filter, returning the id, file path and date added; the
 * grid cells read the first two by column name.
 */
package com.obbelix.bangbang.photoselector.ui;

import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.widget.FilterQueryProvider;

/**
 * Narrows the photo grid to the photos of one album (bucket name), newest first; no name shows
 * every photo.
 */
class PhotoFilterProvider implements FilterQueryProvider {
    private final PhotoSelectorFragment fragment;

    PhotoFilterProvider(PhotoSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Cursor runQuery(CharSequence albumName) {
        String[] projection = new String[]{ImageColumns._ID, ImageColumns.DATA,
                ImageColumns.DATE_ADDED};
        String selection = null;
        String[] args = null;
        // A null or empty name leaves selection and args null, so every photo matches. Otherwise
        // the name is bound as a query argument, not spliced into the SQL.
        if (albumName != null && albumName.length() > 0) {
            selection = ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
            args = new String[]{albumName.toString()};
        }
        // ContentResolver.query may return null, and that null is passed on to the filter as is.
        return fragment.getHostActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, ImageColumns.DATE_ADDED + " DESC");
    }
}
