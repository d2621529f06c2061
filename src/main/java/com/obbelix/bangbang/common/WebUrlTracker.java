package com.obbelix.bangbang.common;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

/**
 * Counts each web page that a web view opens, by its address without the query.
 */
public class WebUrlTracker {
    private static final String EVENT_WEB_PAGE = "web_page";

    public static void track(Context context, String url) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        Uri uri = Uri.parse(url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        StatisticsUtil.onEvent(context, EVENT_WEB_PAGE, params);
    }

    public static void trackUrl(Context context, String url) {
        track(context, url);
    }
}
