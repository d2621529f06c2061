package com.obbelix.bangbang.activity.live;

import android.os.Bundle;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.views.CommHtmlView;

/**
 * A live question's text on a page of its own: the "url" extra is the question's HTML, shown
 * with its files from "domain".
 */
public class WebViewActivity2 extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview2);
        CommHtmlView htmlView = (CommHtmlView) findViewById(R.id.live_text_view);
        htmlView.loadUrl2(getIntent().getStringExtra("url"), getIntent().getStringExtra("domain"));
    }
}
