package com.obbelix.bangbang.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.photoselector.ui.Gallery;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PhotoSearchTest extends ActServerCase {

    /** The tap guard's time would outlast this test's clock and drop the next test's taps. */
    @After
    public void forgetTaps() {
        ViewUtil.clearLastClickTime();
    }

    @Before
    public void putPhotoInGallery() throws Exception {
        Gallery.install().add("Camera", "page.png", 100);
        ViewUtil.clearLastClickTime();
    }

    private static String pageOf(Intent intent) {
        return ((CoreSwitchBean) intent.getParcelableExtra("switch_page")).getPageName();
    }

    /** Home's camera button, the album, a picked photo, the crop page, and its submit to search. */
    @Test
    public void pickedPhotoIsCroppedAndOpensSearchResult() throws Exception {
        Bundle args = new Bundle();
        args.putInt("multi_camera_index", 1);
        CorePageActivity camera = open("CameraMultiFragment", args);
        camera.findViewById(R.id.camera_control_panel_album).performClick();
        Intent toSelector = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("PhotoSelectorFragment", pageOf(toSelector));

        CorePageActivity selector = open(toSelector);
        GridView grid = (GridView) selector.findViewById(R.id.photoselector_gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        shadowOf(camera).receiveResult(toSelector, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        settle();

        Intent toCrop = shadowOf(camera).getNextStartedActivity();
        assertEquals("CameraPublishFragment", pageOf(toCrop));
        CorePageActivity crop = open(toCrop);
        crop.findViewById(R.id.camera_image_publish_edit_opt_submit).performClick();
        settle();

        Intent toResult = shadowOf(crop).getNextStartedActivity();
        assertEquals("FeedSearchResultFragment", pageOf(toResult));
        // the question waits in the feed list under its upload task's id; the upload's address is
        // a hidden key (README), so it ends as a failed upload
        String feedId = ((CoreSwitchBean) toResult.getParcelableExtra("switch_page")).getBundle().getString("feed_id");
        settle();
        assertEquals("-2", FeedDBHelper.getInstance().find(feedId).getStats());
    }
}
