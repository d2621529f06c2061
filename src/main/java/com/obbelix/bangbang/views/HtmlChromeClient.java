package com.obbelix.bangbang.views;

import android.webkit.WebChromeClient;

/**
 * The chrome client of CommHtmlView: script dialogs and progress as WebView shows them.
 */
class HtmlChromeClient extends WebChromeClient {
    HtmlChromeClient(CommHtmlView view) {
    }
}
