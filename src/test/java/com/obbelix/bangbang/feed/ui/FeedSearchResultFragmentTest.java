package com.obbelix.bangbang.feed.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedSearchResultFragmentTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A typed question's result page, turned, searches the question again: its address is a
     * hidden key (README), so the page shows the question as not found, as before the turn.
     */
    @Test
    public void aTypedSearchIsShownAgainWhenThePageIsTurned() throws Exception {
        Bundle args = new Bundle();
        args.putString("feed_keywords", "unit of force");
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("FeedSearchResultFragment", args, CoreAnim.none));
        ActivityController<CorePageActivity> page = Robolectric.buildActivity(CorePageActivity.class, intent).setup();
        settle();
        String shown = texts(page.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("unit of force") && shown.contains("没有找到答案"));

        page.recreate();
        settle();
        String turned = texts(page.get().getWindow().getDecorView());
        assertTrue(turned, turned.contains("unit of force") && turned.contains("没有找到答案"));
        page.destroy();
    }

    /**
     * A photo's result page, turned, takes its question from the device and sends the picture
     * again: its upload address is a hidden key (README), so it fails as before the turn, with its retry button.
     */
    @Test
    public void aPhotoSearchIsShownAgainWhenThePageIsTurned() throws Exception {
        CorePageActivity camera = FeedTestApp.openPage("CameraTextSearchFragment", null);
        PublishHelper.toSearch((BaseFragment) camera.getTopFragment(),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), null, null, 0);
        ActivityController<CorePageActivity> page = Robolectric.buildActivity(CorePageActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup();
        settle();
        String shown = texts(page.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("重新上传"));

        page.recreate();
        settle();
        String turned = texts(page.get().getWindow().getDecorView());
        assertTrue(turned, turned.contains("重新上传"));
        page.destroy();
        camera.finish();
    }
}
