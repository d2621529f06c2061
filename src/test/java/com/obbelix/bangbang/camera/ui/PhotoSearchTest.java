package com.obbelix.bangbang.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.camera.util.CameraUtil;
import com.obbelix.bangbang.comm.views.CommCameraView;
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

    /** The camera's translate mode: its engine loads, and each press and release of the scan button reads the box. */
    @Test
    public void translateModeReadsTheScanBoxWhileItsButtonIsHeld() throws Exception {
        Bundle args = new Bundle();
        args.putInt("multi_camera_index", 1);
        CorePageActivity page = open("CameraMultiFragment", args);
        CommCameraView preview = CameraBurstTest.startPreview(page);
        page.findViewById(R.id.camera_control_panel_trans_tv).performClick();
        settle();
        // the plugin's loading cover is gone, with no failure on it
        assertNull(page.findViewById(R.id.plugin_tv));

        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(64, 48);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        View scan = page.findViewById(R.id.camera_control_panel_take);
        TextView title = (TextView) page.findViewById(R.id.camera_scanword_title_bar_text);
        for (int press = 0; press < 2; press++) {
            scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals("请将“+”对准单词", title.getText().toString());
            preview.onAutoFocus(true, camera);
            for (int frame = 0; frame < 6; frame++) {
                preview.onPreviewFrame(new byte[64 * 48 * 3 / 2], camera);
            }
            scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            settle();
            // the box was read; the engine found no word, so no result or translation shows
            assertNotNull(CameraUtil.getCropRect());
            assertEquals("请将单词放入框内，按住取词", title.getText().toString());
            assertEquals(View.INVISIBLE, page.findViewById(R.id.camera_scanword_result_btn).getVisibility());
        }
    }
}
