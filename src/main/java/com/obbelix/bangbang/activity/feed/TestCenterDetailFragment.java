/*
 * Shows one already stored favorite test point, read from the "content" fragment argument, without
 * any network request. The page URL is built from the stored domain and content exactly as
 * TestCenterDetailActivity does after loading. TestCenterDetailListActivity creates these
 * fragments as the pages of its pager.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.CommHtmlView;

import java.io.Serializable;

// 收藏考点详情页面
public class TestCenterDetailFragment extends BaseFragment implements BeatLoadingView.OnReloadListener {
    private TestCenterBean point;
    private CommHtmlView htmlView;
    private BeatLoadingView loadingView;
    private String pointId;

    private void initViews(View view) {
        loadingView = (BeatLoadingView) view.findViewById(R.id.feed_collection_list_loading);
        loadingView.setOnReloadListener(this);
        htmlView = (CommHtmlView) view.findViewById(R.id.feed_search_result_webview);
        htmlView.setOnLongClickListener(new DetailFragmentLongClickListener(this));

        // 得到考点对象
        if (getArguments() != null) {
            Serializable obj = getArguments().getSerializable("content");
            if (obj != null) {
                point = (TestCenterBean) obj;
            }
        }

        // Without a point argument nothing is loaded and the view keeps its inflated state.
        if (point != null) {
            showContent(point);
        }
    }

    private void showContent(TestCenterBean result) {
        htmlView.setVisibility(View.VISIBLE);
        loadingView.setLoadingVisible(true);
        // The stored content acts as the point id; a null content becomes the text "null".
        pointId = result.getContent() + "";
        StringBuffer buffer = new StringBuffer();
        buffer.append(AppUrls.getPointUrl(result.getDomain(), pointId));
        htmlView.loadUrl2(buffer.toString(), result.getDomain());

    }

    /** 从loading view那监听重新加载 */
    @Override
    public void onReload() {
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's parent layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_test_center_detail, null);
        initViews(view);
        return view;
    }

}
