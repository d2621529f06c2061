package com.obbelix.bangbang.activity.act;

import android.webkit.WebChromeClient;

/**
 * The chrome client that the activity pages set on their web view: page scripts, alerts and
 * titles run with WebView's own handling.
 */
class ChromeClient extends WebChromeClient {
}
