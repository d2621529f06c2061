/*
 * Shows the terms-of-use page from the API base URL in a CommHtmlView after setting up the title
 * bar.
 */
package com.obbelix.bangbang.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.views.CommHtmlView;

public class SettingTermActivity extends BaseActivity3
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_term);

        CommHtmlView w = (CommHtmlView) findViewById(R.id.web);
        initTitleBar();
        w.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url != null && url.startsWith("http://"))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        });
        w.loadUrl(ApiUrls.getBaseUrl() + "termsofuse.html");
    }

}
