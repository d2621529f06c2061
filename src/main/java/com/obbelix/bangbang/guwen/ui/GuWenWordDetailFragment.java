/*
 * Shows the details of one classical word. The id passed in the arguments under "word" is sent as
 * the "id" parameter of a request, and the returned info is rendered in the HTML view.
 * onCreateView wires the views, and onActivityCreated reads the id and starts the first load.
 * After a failed or unsuccessful response, the loading view's reload action runs the same load
 * again. onDestroy tears down the HTML view and nulls the field, which the response callback
 * checks so that a late reply does nothing.
 */
package com.obbelix.bangbang.guwen.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.guwen.model.ClassicalWordDetail;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.net.ResponseListener;

import java.util.HashMap;

public class GuWenWordDetailFragment extends BaseTitleBarFragment implements CommBeatLoadingView.OnReloadListener {

    CommBeatLoadingView loadingView;
    CommHtmlView webView;

    /**
     * Set from the arguments in onActivityCreated; it is 0 when the "word" key is absent, because
     * getInt defaults to 0.
     */
    private int wordId;

    /**
     * 加载词语详情
     */
    private void loadWordDetail() {
        // Builds a request with one parameter; the reply is parsed into ClassicalWordDetail and
        // delivered to the listener below.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(wordId));
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("liter_10004"), params, ClassicalWordDetail.class,
                new ResponseListener<ClassicalWordDetail>() {
                    @Override
                    public void onResponse(ClassicalWordDetail response) {
                        // The field is nulled in onDestroy, so a reply that arrives after the page
                        // is gone is dropped here.
                        if (webView == null) {
                            return;
                        }
                        if (response != null && response.isSuccess()) {
                            loadingView.hideLoading();
                            webView.loadContent(response.getInfo(), null);
                            return;
                        }
                        // A null body or a false success flag falls through to the reload prompt,
                        // the same prompt a network error shows below.
                        loadingView.showReload();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingView.showReload();
                    }
                });
        // Queuing the request starts the load; the result comes back only through the listener
        // above.
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onReload() {
        loadWordDetail();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            wordId = getArguments().getInt("word");
            setBarTitle(getString(R.string.guwen_word_detail));
            loadWordDetail();
            return;
        }
        // Without arguments the page has no word to show, so it navigates back instead of loading.
        goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guwen_word_detail_fragment, null);
        initTitleBar();
        webView = (CommHtmlView) rootView.findViewById(R.id.guwen_word_detail_webview);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.guwen_beat_loading);
        // Returning true consumes every long press, so the view's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        loadingView.setOnReloadListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches the view from its parent before destroying it, then nulls the field so that
        // pending callbacks see null.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
