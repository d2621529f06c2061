package com.obbelix.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.act.ActivityEntryActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.model.ActivityEntry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The scheme invoker, started by obbelix://xuebajun links from outside the app and from its web pages. */
public class CommonInvokerActivityTest extends ActServerCase {

    private ActivityController<ObbelixMainActivity> main;

    @After
    public void closeMainScreen() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // The saved scheme page outlives a test, so it is cleared here.
        ObbelixSetting.saveSchemePage(null);
    }

    /** Starts the invoker as the system starts the activity that takes a link, and gives what it started. */
    public static Intent follow(Intent link) throws InterruptedException {
        // resolveActivity matches the link against the manifest's intent filters, so the assertion
        // proves the link reaches the invoker.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(CommonInvokerActivity.class.getName(), taker.activityInfo.name);
        CommonInvokerActivity invoker = Robolectric.buildActivity(CommonInvokerActivity.class, link).setup().get();
        settle();
        // The invoker has to finish itself after handing the link on.
        assertTrue(invoker.isFinishing());
        // Each call removes one intent from the queue, so a later call sees only what was started
        // after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void linkWhileTheMainScreenLivesOpensTheScreenItsViewNames() throws Exception {
        main = Robolectric.buildActivity(ObbelixMainActivity.class).setup();
        settle();
        // Drops the intents the main screen started while opening, so they aren't taken for the
        // invoker's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent exercise = follow(link("obbelix://xuebajun?view=exercise"));
        assertEquals(ObbelixMainActivity.class.getName(), exercise.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra is missing; the exercise view maps to
        // tab 1.
        assertEquals(1, exercise.getIntExtra("tab_index", 0));

        // an activity's link in a web page of the app
        String page = server.getBaseUrl() + "h5/act.html";
        CommWebActivity web = Robolectric.buildActivity(CommWebActivity.class,
                new Intent().putExtra("web_url", server.getBaseUrl() + "h5/list.html")).setup().get();
        WebView webView = (WebView) web.findViewById(com.obbelix.bangbang.R.id.comm_webview);
        // A result of true means the web screen handled the scheme itself and started the invoker,
        // whose intent is then followed.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "obbelix://xuebajun?view=activity&actId=7&title=" + Uri.encode("读书周") + "&url=" + Uri.encode(page)));
        Intent entry = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ActivityEntryActivity.class.getName(), entry.getComponent().getClassName());
        ActivityEntry opened = (ActivityEntry) entry.getSerializableExtra("ActivityEntry");
        // actId stays the string "7" taken from the query.
        assertEquals("7", opened.getActId());
        assertEquals("读书周", opened.getTitle());
        // The url decodes back to exactly the page address that was encoded.
        assertEquals(page, opened.getUrl());

        // a view that this version doesn't know goes to the start
        assertEquals(CoverActivity.class.getName(),
                follow(link("obbelix://xuebajun?view=nothing")).getComponent().getClassName());
    }

    @Test
    public void linkBeforeTheMainScreenIsKeptForTheMainPageAndTheAppStarts() throws Exception {
        Intent next = follow(link("obbelix://xuebajun?view=composition"));
        // With no main screen alive, the invoker starts the cover and saves the whole link for the
        // main page to act on later.
        assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("obbelix://xuebajun?view=composition", ObbelixSetting.getSchemePage());
    }

    @Test
    public void searchLinkWithoutTheCallersSignatureOnlyStartsTheApp() throws Exception {
        String file = Uri.encode(RuntimeEnvironment.getApplication().getCacheDir() + "/q.jpg");
        Intent next = follow(link("obbelix://xuebajun?view=search&search_channel=kyd&file_uri=" + file
                + "&search_time=" + System.currentTimeMillis() + "&search_token=0123"));
        assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
        // Nothing but the cover is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Unlike a link that arrives before the main screen, this one is not saved.
        assertNull(ObbelixSetting.getSchemePage());
    }
}
