/*
 * Drives the burst camera page through a whole shot: a fake back camera, the preview surface's
 * callbacks, a tap on the shutter, autofocus, then one preview frame. The frame's JPEG comes from
 * ShadowJpegEncoder, which the @Config line loads. The page then starts the picture page for a
 * result, and the test feeds the crop's result back by hand before it reads the chosen photos.
 * startPreview is static so that PhotoSearchTest can set up its preview the same way.
 */
package com.obbelix.bangbang.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@Config(shadows = ShadowJpegEncoder.class)
public class CameraBurstTest extends ActServerCase {

    /** The tap guard's time would outlast this test's clock and drop the next test's taps. */
    @After
    public void forgetTaps() {
        // The click guard keeps the last tap time in a static field, so it must be reset after
        // each test.
        ViewUtil.clearLastClickTime();
    }

    /** The page's camera preview, on the device's back camera, once its surface is there. */
    static CommCameraView startPreview(CorePageActivity page) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 becomes the back camera, which is the id that Camera.open(0) uses below.
        ShadowCamera.addCameraInfo(0, back);
        CommCameraView preview = (CommCameraView) page.findViewById(R.id.camera_search_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview).getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that changes the holder's list cannot break it.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return preview;
    }

    /** The holiday pages' burst camera: a shot is cropped on the picture page and comes back. */
    @Test
    public void shotIsKeptAndReturned() throws Exception {
        // Cleared before the shutter tap so that a time left over from an earlier test cannot
        // swallow it.
        ViewUtil.clearLastClickTime();
        Bundle args = new Bundle();
        args.putInt("max_images", 100);
        CorePageActivity burst = open("CameraBurstFragment", args);
        CommCameraView preview = startPreview(burst);

        burst.findViewById(R.id.camera_control_panel_take).performClick();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // A 64×48 preview means the frame below is 64*48*3/2 = 4608 bytes: 3072 bytes of luma and
        // 1536 of chroma.
        parameters.setPreviewSize(64, 48);
        camera.setParameters(parameters);
        // Tap, then a successful focus, then a frame: in this order the page takes the next frame
        // as the shot.
        preview.onAutoFocus(true, camera);
        byte[] frame = new byte[64 * 48 * 3 / 2];
        Arrays.fill(frame, (byte) 100);
        preview.onPreviewFrame(frame, camera);
        settle();

        // The shot goes to the picture page with startActivityForResult, so the test can later
        // send that page's result back to the burst page.
        Intent toPicture = shadowOf(burst).getNextStartedActivityForResult().intent;
        assertEquals("CameraPictureFragment", ((CoreSwitchBean) toPicture.getParcelableExtra("switch_page")).getPageName());
        CorePageActivity picture = open(toPicture);
        picture.findViewById(R.id.camera_crop_finish).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(picture).getResultCode());
        // The burst page gets the picture page's result through the original intent, as the system
        // would deliver it.
        shadowOf(burst).receiveResult(toPicture, Activity.RESULT_OK, shadowOf(picture).getResultIntent());
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(burst).getResultCode());
        ArrayList<PhotoBean> photos = shadowOf(burst).getResultIntent().getParcelableArrayListExtra("selected_photos");
        assertEquals(1, photos.size());
        // The returned photo's file must really exist on disk.
        assertEquals(true, new File(photos.get(0).getOriginalPath()).exists());
    }
}
