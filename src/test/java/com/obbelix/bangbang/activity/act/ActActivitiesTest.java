/*
 * Starts ActiveActivity and ActivityEntryActivity by intent, with the base URL of ActServerCase's
 * server. The list screen shows the page whose address the server gives. An entry whose page fails
 * to load shows a retry view, and tapping it hides the view and loads the same address again.
 */
package com.obbelix.bangbang.activity.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.model.ActivityEntry;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older activity screens, started by intent as the app's link handler starts them. */
public class ActActivitiesTest extends ActServerCase {

    @Test
    public void activityListLoadsThePageTheServerNames() throws Exception {
        Activity activity = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        // The list page's address comes back from a request, so the worker threads and callbacks
        // have to finish first.
        settle();
        WebView page = (WebView) activity.findViewById(R.id.active_webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(server.getBaseUrl() + "h5/activities.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void entryThatFailsToLoadRetriesItsOwnPage() throws Exception {
        ActivityEntry entry = new ActivityEntry();
        entry.setTitle("Reading week");
        entry.setUrl(server.getBaseUrl() + "h5/reading-week.html");
        Intent intent = new Intent();
        intent.putExtra("ActivityEntry", entry);
        // No settle is needed here: the entry's own url is loaded during setup.
        Activity activity = Robolectric.buildActivity(ActivityEntryActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.skin_activity_webview);
        assertEquals(entry.getUrl(), shadowOf(page).getLastLoadedUrl());

        // The failure is fed to the screen's own WebViewClient, just as the web view reports a
        // host that can't be found.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", entry.getUrl());
        View retry = activity.findViewById(R.id.active_no_network_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        settle();
        // Once retried, the view hides again and the last loaded URL is the entry's own page, not
        // another.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(entry.getUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
