/*
 * Starts CommWebActivity and CommSmoothImageActivity directly with Robolectric, giving them the
 * extras their callers pass, with no server. The web screen's failure and reload are driven by
 * calling its WebViewClient and onReload by hand. The picture viewer reads a PNG written to the
 * cache directory and closes when tapped.
 */
package com.obbelix.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The older generation's common screens, started with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class CommActivitiesTest {

    /**
     * Each of the 20 rounds sleeps 20 ms of real time so that background threads can progress,
     * then advances the main looper by 100 ms to run what they posted: about 400 ms of real time
     * and 2 s of looper time in all.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void webScreenLoadsItsAddressAndOffersAReloadWhenItFails() throws Exception {
        // as the message list opens a message's link
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommWebActivity.class);
        intent.putExtra("web_title", "消息详情");
        // Port 1 on the loopback address serves nothing; the test only checks which URL was
        // requested.
        intent.putExtra("web_url", "http://127.0.0.1:1/notice.html");
        CommWebActivity activity = Robolectric.buildActivity(CommWebActivity.class, intent).setup().get();
        assertEquals("消息详情", ((TextView) activity.findViewById(R.id.skin_titlebar_title)).getText().toString());
        WebView webView = (WebView) activity.findViewById(R.id.comm_webview);
        assertEquals("http://127.0.0.1:1/notice.html", shadowOf(webView).getLastLoadedUrl());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP, passed to the client as a real load failure would
        // be.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "failed", "http://127.0.0.1:1/notice.html");
        // The failure hides the web view, and onReload shows it again.
        assertEquals(View.GONE, webView.getVisibility());
        activity.onReload();
        assertEquals(View.VISIBLE, webView.getVisibility());
        // A count of exactly 1 shows that onReload calls reload on the web view once, rather than
        // loading the URL anew.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void pictureViewerShowsThePictureAndClosesOnATap() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question.png");
        FileOutputStream out = new FileOutputStream(picture);
        // The 120 by 80 size matches the image_width and image_height extras given below.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // as a search result's picture opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommSmoothImageActivity.class);
        intent.putExtra("image_url", "file://" + picture.getAbsolutePath());
        intent.putExtra("image_width", 120);
        intent.putExtra("image_height", 80);
        CommSmoothImageActivity activity = Robolectric.buildActivity(CommSmoothImageActivity.class, intent)
                .setup().get();
        // Lets any asynchronous decode and the callbacks it posts finish before the drawable is
        // checked.
        settle();
        // The viewer is read as the first child of the content root, since no id is used for it.
        ImageView viewer = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(viewer.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) viewer.getDrawable()).getBitmap());

        assertFalse(activity.isFinishing());
        viewer.performClick();
        settle();
        // The tap finishes the activity; settle first runs any callback the click posted.
        assertTrue(activity.isFinishing());
    }
}
