package com.obbelix.bangbang.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.bangbang.photoselector.ui.Gallery;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

public class CameraPublishTest extends ActServerCase {

    /** The tap guard's time and the live publish type would outlast this test. */
    @After
    public void forgetTaps() {
        ViewUtil.clearLastClickTime();
        PublishHelper.setPublishType(-1);
    }

    /** A live session's added question picture: cropped, queued for upload, and announced with its order. */
    @Test
    public void livePicturePublishesToItsOrder() throws Exception {
        String photo = Gallery.install().add("Camera", "question.png", 100);
        final List<Intent> announced = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter("com.obbelix.bangbang.broadcast.live_add_image_upload_ing"));
        // as the live page does for a picture from the system camera
        PublishHelper.setPublishType(2);
        PublishHelper.setLiveOrderId("order-7");
        Bundle args = new Bundle();
        args.putString("pic_url", photo);
        args.putInt("pic_type", 2);
        ViewUtil.clearLastClickTime();
        CorePageActivity page = open("CameraPublishFragment", args);

        page.findViewById(R.id.camera_image_publish_edit_opt_submit).performClick();
        settle();

        assertTrue(page.isFinishing());
        assertEquals(1, announced.size());
        assertEquals("order-7", announced.get(0).getStringExtra("liveOrderId"));
        String taskId = announced.get(0).getStringExtra("upload_task_id");
        assertEquals("order-7", UploadTaskDBHelper.getInstance().find(taskId).getParams().get("liveOrderId"));
    }

    /** An album picture is decoded on the page's worker thread with native graphics, as the app's start draws. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureShowsWithNativeGraphics() throws Exception {
        Bundle args = new Bundle();
        args.putString("pic_url", Gallery.install().add("Camera", "album.png", 100));
        CorePageActivity page = open("CameraPublishFragment", args);
        // the back button opens once the picture shows
        assertTrue(page.findViewById(R.id.camera_image_publish_edit_opt_back).isClickable());
    }
}
