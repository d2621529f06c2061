/*
 * Photo view callbacks: an action on a path at an index, or an item click.
 */
package com.obbelix.bangbang.holiday.listener;

import android.view.View;

public interface OnPhotoActionListener {

    void onPhotoAction(String path, String action, int index);

    void onItemViewClick(View view, int index);
}
