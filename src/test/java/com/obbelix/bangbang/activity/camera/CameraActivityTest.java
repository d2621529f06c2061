package com.obbelix.bangbang.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The older camera screens: CameraActivity takes or picks the picture, ImagePublishActivity crops and sends it. */
public class CameraActivityTest extends ActServerCase {

    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ViewUtil.clearLastClickTime();
        // the settings' store outlasts a test: the in-app camera, no failed shots yet
        AccountUtil.setUseSystemCamera(RuntimeEnvironment.getApplication(), false);
        AccountUtil.setCameraFailCount(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void forgetTaps() {
        ViewUtil.clearLastClickTime();
    }

    /** A picture file: fine stripes read as sharp, a blank one as blurred. */
    private static String picture(String name, boolean sharp) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        for (int x = 0; sharp && x < 300; x += 2) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, 0xFF000000);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The next screen started of that class (or action), skipping the guide videos on the way. */
    private static Intent started(Activity from, String name) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            String started = next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
            if (started.endsWith(name)) {
                return next;
            }
        }
        return null;
    }

    /** Opens the crop page; the crop guide video, shown the first time, is closed. */
    private static ImagePublishActivity crop(Intent intent) throws InterruptedException {
        ImagePublishActivity page = Robolectric.buildActivity(ImagePublishActivity.class, intent).setup().get();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == 13) {
                shadowOf(page).receiveResult(next.intent, Activity.RESULT_OK, null);
            }
        }
        settle();
        return page;
    }

    /** Taps a button of the dialog that shows now; its title or message is returned. */
    private static String answerDialog(int button) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.skin_dialog_message)).getText().toString();
        dialog.findViewById(button).performClick();
        settle();
        return text;
    }

    /** Home's camera button, a picture from the album, the crop, the submit: queued and searched. */
    @Test
    public void homeCameraPictureIsCroppedQueuedAndSearched() throws Exception {
        ObbelixMainActivity main = Robolectric.buildActivity(ObbelixMainActivity.class, new Intent()).setup().get();
        settle();
        main.findViewById(R.id.home_fragment_btn_camera).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started(main, "CameraActivity")).setup().get();
        settle();

        camera.findViewById(R.id.campage_btn_pic_layout).performClick();
        Intent album = started(camera, Intent.ACTION_OPEN_DOCUMENT);
        Uri picked = Uri.fromFile(new File(picture("question.png", true)));
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        ImagePublishActivity page = crop(started(camera, "ImagePublishActivity"));
        page.findViewById(R.id.skin_edit_opt_submit).performClick();
        settle();
        // off Wi-Fi the page warns first; "知道了" sends it over the mobile network
        answerDialog(R.id.skin_dialog_left_btn);

        String feedId = started(page, "FeedSearchActivity").getStringExtra("feed_id");
        assertTrue(page.isFinishing());
        assertEquals("0", UploadTaskDBHelper.getInstance().find(feedId).getParams().get("photoType"));
        // the upload's address is a hidden key (README), so the question ends as a failed upload
        assertEquals("-2", FeedDBHelper.getInstance().find(feedId).getStats());
    }

    /** The camera's shot goes to the crop page as a camera picture, for the same question. */
    @Test
    public void shotOpensCropForSameQuestion() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("fid", "feed-3")).setup().get();
        settle();
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.skin_campage_btn_tackcamera).performClick();

        Intent toCrop = started(camera, "ImagePublishActivity");
        assertEquals(1, toCrop.getIntExtra("pic_type", 0));
        assertEquals("feed-3", toCrop.getStringExtra("fid"));
        assertTrue(new File(toCrop.getStringExtra("pic_url")).exists());
        assertTrue(camera.isFinishing());
    }

    /** A camera picture that can't be read: the first time back to the camera, the second the system camera is offered. */
    @Test
    public void unreadablePicturesRetakeThenOfferSystemCamera() throws Exception {
        AccountUtil.setCropVideoWatched(RuntimeEnvironment.getApplication(), true);
        String gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg")).toString();
        Intent intent = new Intent().putExtra("pic_url", gone).putExtra("pic_type", 1).putExtra("fid", "feed-3");
        ImagePublishActivity page = crop(intent);
        assertEquals("feed-3", started(page, "CameraActivity").getStringExtra("fid"));

        page = crop(intent);
        assertNull(started(page, "CameraActivity"));
        assertEquals(page.getString(R.string.tips_try_system_camera), answerDialog(R.id.skin_dialog_right_btn));
        assertTrue(AccountUtil.isUseSystemCamera(page));
        assertTrue(page.isFinishing());
    }

    /** A blurred crop asks for another photo; "重拍" opens the camera and sends nothing. */
    @Test
    public void blurredCropAsksForAnotherPhoto() throws Exception {
        AccountUtil.setCropVideoWatched(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent().putExtra("pic_url", picture("blurred.png", false)).putExtra("pic_type", 0);
        ImagePublishActivity page = crop(intent);
        page.submitCrop();
        settle();

        assertEquals(page.getString(R.string.tips_rephoto_title), answerDialog(R.id.skin_dialog_right_btn));
        assertTrue(started(page, "CameraActivity") != null);
        assertNull(started(page, "FeedSearchActivity"));
    }

    /** A live session's picture goes to the live page with its order, not to the search queue. */
    @Test
    public void livePictureGoesToLivePage() throws Exception {
        AccountUtil.setCropVideoWatched(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent().putExtra("pic_url", picture("live.png", true)).putExtra("live_order_id", "order-5");
        ImagePublishActivity page = crop(intent);
        page.submitCrop();
        settle();

        CoreSwitchBean live = started(page, "CorePageActivity").getParcelableExtra("switch_page");
        assertEquals("LiveFragment", live.getPageName());
        UploadImageTask task = (UploadImageTask) live.getBundle().getSerializable("upload_bean");
        assertEquals("order-5", task.getParams().get("liveOrderId"));
        assertNull(UploadTaskDBHelper.getInstance().find(task.getTaskId()));
    }

    /** Without a camera the page closes with -10, which home answers with the system camera. */
    @Test
    public void noCameraClosesForSystemCamera() throws Exception {
        ShadowCamera.clearCameraInfo();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        settle();

        assertEquals(-10, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }
}
