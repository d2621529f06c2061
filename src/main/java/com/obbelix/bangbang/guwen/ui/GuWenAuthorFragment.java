/*
 * Fragment that shows an author's detail HTML in a CommHtmlView below the title bar. onCreateView
 * inflates the layout and sets a long-click listener on the view. onActivityCreated then reads the
 * detail and the domain from the arguments and calls finishFragment if either is empty; otherwise
 * it loads the HTML with image arguments added for that domain. onDestroy detaches and destroys
 * the view.
 */
package com.obbelix.bangbang.guwen.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.common.ImageArgUtils;

/**
 * 作者信息
 */
public class GuWenAuthorFragment extends BaseTitleBarFragment {

    private CommHtmlView webView;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments both values stay null, and the empty check below catches them.
        String str = null;
        String domain = null;
        if (getArguments() != null) {
            str = getArguments().getString("author_detail");
            domain = getArguments().getString("domain");
        }
        // nothing to show without both the author detail and its domain
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(domain)) {
            finishFragment();
            return;
        }
        setBarTitle(getString(R.string.guwen_author));
        // Uses webView, which onCreateView sets; onCreateView runs before onActivityCreated.
        webView.loadContent(ImageArgUtils.appendImageArgs(domain, str), domain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guwen_author_fragment, null);
        initTitleBar();
        webView = (CommHtmlView) rootView.findViewById(R.id.guwen_author_webview);
        webView.setOnLongClickListener(new com.obbelix.bangbang.guwen.ui.GuWenAuthorLongClickListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The view is removed from its parent before destroy(). The field is then set to null, so
        // a later call skips this block.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
