/*
 * Checks that CommHtmlView, inflated from the guwen_author_fragment layout, hands a tapped web
 * link to CommWebActivity instead of loading it in place. The link goes straight to the view's
 * WebViewClient, and the test reads the next started activity's intent from the application's
 * shadow.
 */
package com.obbelix.bangbang.comm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.CommWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shared content view, as the classic text pages show it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class CommHtmlViewTest {

    @Test
    public void aTappedWebLinkOpensInTheWebScreen() {
        // as the author page shows an author's text with a link in it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommHtmlView view = (CommHtmlView) LayoutInflater.from(activity)
                .inflate(R.layout.guwen_author_fragment, null).findViewById(R.id.guwen_author_webview);
        // The second argument is null; only the anchor's address matters to the test.
        view.loadContent("<p>李白 <a href=\"https://example.com/libai.html\">生平</a></p>", null);

        // Returning true means the view itself did not follow the link.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/libai.html"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), opened.getComponent().getClassName());
        // The address arrives unchanged in the web_url extra.
        assertEquals("https://example.com/libai.html", opened.getStringExtra("web_url"));
    }
}
