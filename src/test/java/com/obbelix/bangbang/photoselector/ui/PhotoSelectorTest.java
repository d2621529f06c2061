/*
 * Tests the photo selector page against a Gallery content provider that is installed in place of
 * the device's media store and filled with PNGs in named albums. Each test installs the gallery,
 * adds photos, and opens PhotoSelectorFragment by name through the inherited open with a
 * max_images limit. It then taps grid cells by building each cell's view from the adapter and
 * clicking it.
 */
package com.obbelix.bangbang.photoselector.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PhotoSelectorTest extends ActServerCase {

    /** Several photos as the holiday and chat pages ask: an album narrows the grid, send returns the checked. */
    @Test
    public void albumNarrowsGridAndSendReturnsCheckedPhotos() throws Exception {
        Gallery gallery = Gallery.install();
        gallery.add("Camera", "a.png", 100);
        String screenshot = gallery.add("Screenshots", "b.png", 200);
        gallery.add("Camera", "c.png", 300);
        Bundle args = new Bundle();
        // A limit of 9 is above the three photos, so no check in this test is refused.
        args.putInt("max_images", 9);
        CorePageActivity page = open("PhotoSelectorFragment", args);
        GridView grid = (GridView) page.findViewById(R.id.photoselector_gridview);
        // Before an album is picked, the grid holds all three photos from both albums.
        assertEquals(3, grid.getAdapter().getCount());

        // The title bar's menu text opens the album list.
        page.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        settle();
        ListView albums = (ListView) page.findViewById(R.id.photoselector_album);
        // Two distinct album names give two rows: Camera, with two photos, and Screenshots, with
        // one.
        assertEquals(2, albums.getAdapter().getCount());
        int screenshots = 0;
        // Album order is not assumed: each row's cursor is read at column 1, its album name, until
        // Screenshots is found.
        while (!"Screenshots".equals(((Cursor) albums.getAdapter().getItem(screenshots)).getString(1))) {
            screenshots++;
        }
        // Clicking that row narrows the grid to its one photo, b.png.
        albums.performItemClick(albums.getAdapter().getView(screenshots, null, albums), screenshots, 0);
        settle();
        assertEquals(1, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).performClick();
        page.findViewById(R.id.photoselector_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The checked photos come back as a parcelable list under selected_photos, whose original
        // path is the file that Gallery.add wrote.
        ArrayList<PhotoBean> photos = shadowOf(page).getResultIntent().getParcelableArrayListExtra("selected_photos");
        assertEquals(1, photos.size());
        assertEquals(screenshot, photos.get(0).getOriginalPath());
    }

    /** No more photos than the caller asked for: the extra one stays unchecked, with a notice. */
    @Test
    public void checkingPastTheLimitIsRefused() throws Exception {
        Gallery gallery = Gallery.install();
        gallery.add("Camera", "a.png", 100);
        gallery.add("Camera", "b.png", 200);
        gallery.add("Camera", "c.png", 300);
        Bundle args = new Bundle();
        // With a limit of 2, the third of three checks is the one refused.
        args.putInt("max_images", 2);
        CorePageActivity page = open("PhotoSelectorFragment", args);
        GridView grid = (GridView) page.findViewById(R.id.photoselector_gridview);
        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }

        // The refusal shows the limit notice, and the counter still reads 2.
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) page.findViewById(R.id.photoselector_number)).getText().toString());
    }
}
