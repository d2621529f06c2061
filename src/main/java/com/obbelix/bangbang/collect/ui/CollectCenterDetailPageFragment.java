/*
 * Renders one collected point, passed as a Parcelable argument, in an HTML view without any
 * network request. Nothing is loaded when the argument is missing or is another type.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.common.ImageArgUtils;

/**
 * 收藏考点详情页面
 */
public class CollectCenterDetailPageFragment extends BaseFragment
        implements CommBeatLoadingView.OnReloadListener {


    private String content;
    private CommBeatLoadingView loadingView;
    private CommHtmlView htmlView;
    private CollectCenterBean point;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Any Parcelable that is not a CollectCenterBean leaves point null, so showContent is
            // not called.
            Parcelable object = getArguments().getParcelable("content");
            if (object != null && object instanceof CollectCenterBean) {
                point = (CollectCenterBean) object;
            }
        }

        if (point != null) {
            showContent(point);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collect_center_detail_fragment, null);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.collect_list_loading_view);
        loadingView.setOnReloadListener(this);
        htmlView = (CommHtmlView) rootView.findViewById(R.id.collect_search_result_webview);
        htmlView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return rootView;
    }

    /**
     * 显示收藏点详情
     *
     * @param bean
     */
    private void showContent(CollectCenterBean bean) {
        htmlView.setVisibility(View.VISIBLE);
        loadingView.hideLoading(true);
        // Concatenating onto an empty string turns null content into the literal text "null"
        // instead of passing null on.
        content = "";
        content += bean.getContent();
        String domain = bean.getDomain();
        StringBuffer stringBuffer = new StringBuffer();
        // The local variable shadows the field: the field keeps the raw text, while the local
        // holds the version with image arguments added for the domain.
        String content = ImageArgUtils.appendImageArgs(domain, this.content);
        stringBuffer.append(content);
        htmlView.loadContent(stringBuffer.toString(), domain);
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same teardown as the main detail screen: detach from the parent, destroy, then clear the
        // field.
        if (htmlView != null && !isDetached()) {
            ViewGroup parent = (ViewGroup) htmlView.getParent();
            if (parent != null) {
                parent.removeView(htmlView);
            }
            htmlView.destroy();
            htmlView = null;
        }
    }

}
