/*
 * Opens the live pages that host web content and checks through Robolectric's WebView shadow which
 * address each one loads. Each test then drives the page's way out: the introduction through its
 * WebViewClient with a custom-scheme link, and the two cancel pages through a method on their
 * JavaScript bridge, after which the activity must be finishing.
 */
package com.obbelix.bangbang.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The live pages that show the server's web pages: the introduction and the cancel pages. */
public class LiveWebPagesTest extends ActServerCase {

    private static WebView webOf(CorePageActivity activity) {
        return (WebView) activity.findViewById(R.id.comm_webview);
    }

    @Test
    public void introductionShowsTheFirstOrderPageAndItsStartLinkStartsTheSession() throws Exception {
        Bundle args = new Bundle();
        // The config is parsed by Gson from three fields and passed as a Serializable argument.
        args.putSerializable("live_config", new Gson().fromJson(
                "{\"openLive\":true,\"firstOrder\":true,\"firstOrderUrl\":\"h5/live-first.html\"}", LiveConfigBean.class));
        CorePageActivity activity = open("LiveIntroductFragment", args);
        WebView web = webOf(activity);
        // The first order page's address is loaded exactly as the config gives it.
        assertEquals("h5/live-first.html", shadowOf(web).getLastLoadedUrl());

        // Calls the page's own WebViewClient as a tapped link would; its return value is not
        // checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obbelix://live/start");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelPagesOfStudentAndTeacherCarryTheOrderAndCloseWhenTheirPageIsSent() throws Exception {
        // Each row holds the fragment name, the JavaScript interface name and the page path.
        String[][] pages = {{"LiveSTCancelFragment", "LiveSTCancelActivity", "h5/feed-live-stu.html"},
                {"LiveTCCancelFragment", "LiveTCCancelActivity", "h5/feed-complaint.html"}};
        for (String[] page : pages) {
            Bundle args = new Bundle();
            args.putString("live_uid", "10001");
            args.putInt("live_teacherid", 20001);
            args.putString("live_orderid", "o1");
            CorePageActivity activity = open(page[0], args);
            WebView web = webOf(activity);
            // The arguments become query parameters in a fixed order, for example base +
            // "h5/feed-complaint.html?uid=10001&teacherId=20001&orderId=o1".
            assertEquals(server.getBaseUrl() + page[2] + "?uid=10001&teacherId=20001&orderId=o1",
                    shadowOf(web).getLastLoadedUrl());

            // The bridge is looked up by the name it was registered under and its method called by
            // reflection, since the test does not name the bridge type.
            Object bridge = shadowOf(web).getJavascriptInterface(page[1]);
            Method finish = bridge.getClass().getMethod("finishActivity");
            finish.invoke(bridge);
            settle();
            // Some toast must have been shown; its text is not checked.
            assertTrue(ShadowToast.getTextOfLatestToast() != null);
            assertTrue(activity.isFinishing());
        }
    }
}
