/*
 * Shows a web page as a tab: the title and url come from fragment arguments, the back button is
 * hidden, and the back action walks the web view's history before leaving. All other behavior
 * comes from BaseWebFragment.
 */
package com.obbelix.bangbang.home.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.comm.NetWorkUtils;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class TabWebFragment extends BaseWebFragment
{
    @Override
    public void backListener(View v)
    {
        // Goes back in the page history only when there is history and a network; offline, or on
        // the first page, it falls back to the base back handling.
        if (webView != null && webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext()))
        {
            webView.goBack();
        }
        else
        {
            super.backListener(v);
        }
    }

    @Override
    protected String getPageCode()
    {
        // Returns null, so this page supplies no page code.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without arguments no title is set and nothing is loaded.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            String title = bundle.getString("web_title");
            String url = bundle.getString("web_url");
            // Defaults to false; when true, the whole title bar is hidden, not only its text.
            boolean hideTxtTitle = bundle.getBoolean("web_hide_title", false);
            setBarTitle(title);
            
            if (hideTxtTitle)
            {
            	obbelixTitleBarView.setVisibility(View.GONE);
            }
            
            obbelixTitleBarView.hideBackButton();
            if (null != webView)
            {
            	webView.setHorizontalScrollBarEnabled(false);
            }
            loadUrl(url);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
