/*
 * Tests CommWebFragment and CommCropPictureFragment, each opened by ActServerCase's open with a
 * Bundle of arguments. The web tests check the title bar text, the URL the WebView last loaded and
 * how its WebViewClient answers app-scheme links. The crop tests write a 300 x 200 JPEG into the
 * cache folder and pass its path to the page. They trigger the title bar action through
 * menuListener and read the result from CacheStoreUtil's images folder.
 */
package com.obbelix.bangbang.comm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The common web page and the picture crop, opened as the app's pages open them. */
public class CommPagesTest extends ActServerCase {

    @Test
    public void webPageShowsItsTitleAndLoadsItsAddress() throws Exception {
        Bundle args = new Bundle();
        args.putString(CommWebFragment.COMM_WEB_TITLE, "活动");
        // The address points at the server inherited from ActServerCase, so the page loads from
        // that server's base URL.
        args.putString(CommWebFragment.COMM_WEB_URL, server.getBaseUrl() + "h5/act.html");
        CorePageActivity activity = open(CommWebFragment.class.getSimpleName(), args);
        assertEquals("活动", ((TextView) activity.findViewById(R.id.comm_titlebar_title)).getText().toString());
        // The shadow WebView records the last URL it was given, and that URL must be exactly the
        // argument.
        assertEquals(server.getBaseUrl() + "h5/act.html",
                shadowOf((WebView) activity.findViewById(R.id.comm_webview)).getLastLoadedUrl());
    }

    @Test
    public void webPageStaysOnALinkThatLacksItsParameters() throws Exception {
        Bundle args = new Bundle();
        // Only the address is passed here; the page gets no title.
        args.putString(CommWebFragment.COMM_WEB_URL, server.getBaseUrl() + "h5/act.html");
        CorePageActivity activity = open(CommWebFragment.class.getSimpleName(), args);
        WebView webView = (WebView) activity.findViewById(R.id.comm_webview);
        // Both links use the app scheme, but each lacks a parameter the page needs;
        // shouldOverrideUrlLoading must still claim them by returning true, so the WebView does
        // not follow them.
        for (String link : new String[] {"obbelix://xuebajun?view=homework", "obbelix://xuebajun?action=openInBrowser"}) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        }
        // Neither link may change the loaded page or close the activity.
        assertEquals(server.getBaseUrl() + "h5/act.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    private CorePageActivity openCropPage() throws Exception {
        // The picture goes into the app's cache folder, and the page reads it from its absolute
        // path.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // The bitmap is wider than it is tall, so a square result shows that a crop really
        // happened; it is saved as JPEG at quality 90.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before the page opens, so the file is fully written when the page
        // reads it.
        out.close();
        Bundle args = new Bundle();
        args.putString(CommCropPictureFragment.EXTRA_PHOTO_URL, picture.getAbsolutePath());
        return open(CommCropPictureFragment.class.getSimpleName(), args);
    }

    @Test
    public void cropPageSavesTheBoxedSquareOfThePicture() throws Exception {
        CorePageActivity activity = openCropPage();

        // the title bar's button crops and closes the page
        ((CommCropPictureFragment) activity.getTopFragment()).menuListener(null);
        // menuListener(null) takes the place of the title bar tap; a finishing activity means the
        // crop was saved.
        assertTrue(activity.isFinishing());
        // Exactly one file must be in the images folder, and its decoded width must equal its
        // height.
        File[] saved = CacheStoreUtil.getImagesDir(activity).listFiles();
        assertEquals(1, saved.length);
        Bitmap cropped = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    /** Real graphics, which refuse to crop from a recycled picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropPageWithNowhereToSaveStaysOpenAndSavesOnTheNextTap() throws Exception {
        CorePageActivity activity = openCropPage();
        CommCropPictureFragment page = (CommCropPictureFragment) activity.getTopFragment();
        // the pictures' folder can't be made: the page stays, with the picture
        File images = CacheStoreUtil.getImagesDir(activity);
        // The images folder is replaced by a plain file of the same name, so the folder can't be
        // made and the save fails.
        assertTrue(images.delete() && images.createNewFile());
        page.menuListener(null);
        // A failed save must leave the page open.
        assertFalse(activity.isFinishing());

        // Deleting the plain file lets the next tap create the folder. The second tap on the same
        // page can only succeed if the failed tap left its picture usable, because native graphics
        // reject a recycled one.
        assertTrue(images.delete());
        page.menuListener(null);
        assertTrue(activity.isFinishing());
        // A single saved file shows that the failed tap left nothing behind.
        assertEquals(1, CacheStoreUtil.getImagesDir(activity).listFiles().length);
    }
}
