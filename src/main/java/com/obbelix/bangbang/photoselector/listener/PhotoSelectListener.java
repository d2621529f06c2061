package com.obbelix.bangbang.photoselector.listener;

import android.view.View;

/**
 * What the photo grid asks of the page that shows it.
 */
public interface PhotoSelectListener {

    /** The photo at position in the grid was checked or unchecked. */
    void onItemCheckChanged(int position, boolean checked);

    /** Whether one more photo may be checked. */
    boolean canSelectMore();

    /** The user asked for the list of albums. */
    void onAlbumButtonClick(View view);
}
