/*
 * Shows one test point, passed in as the serializable "content" extra, and lets the user add it to
 * or remove it from favorites. initViews finishes the activity when no point arrives; otherwise
 * loadDetail requests the detail by subject and point name. onDetailLoaded turns the reply into a
 * page URL for the HTML view and shows the menu, and showLoadFailed shows a clickable hint that
 * reloads through onReload. The title-bar menu sends the toggle request, and onFavoriteToggled
 * writes the outcome to TestCenterDbManager and broadcasts test_center_changed.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.data.db.TestCenterDbManager;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.model.TestCenterDetailBean;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.CommHtmlView;

import java.io.Serializable;
import java.util.HashMap;

// 考点详情页
public class TestCenterDetailActivity extends BaseActivity3 implements BeatLoadingView.OnReloadListener {
    private TestCenterBean point;
    private CommHtmlView htmlView;
    private BeatLoadingView loadingView;
    private String pointId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_center);
        initViews();
    }

    /**
     * 初始化加载
     */
    private void initViews() {
        loadingView = (BeatLoadingView) findViewById(R.id.feed_collection_list_loading);
        loadingView.setOnReloadListener(this);
        htmlView = (CommHtmlView) findViewById(R.id.feed_search_result_webview);
        htmlView.setOnLongClickListener(new DetailLongClickListener(this));

        // 得到考点对象
        if (getIntent() != null) {
            Serializable obj = getIntent().getSerializableExtra("content");
            if (obj != null) {
                // The cast throws ClassCastException if the extra is some other Serializable type.
                point = (TestCenterBean) obj;
            }
        }

        if (point == null) {
            finish();
        } else {
            // The favorite menu stays hidden until the detail loads, so it cannot be toggled
            // before there is content.
            titleBar.setMenuVisible(View.INVISIBLE);
            loadDetail();
        }
    }

    /**
     * 刷新菜单
     */
    private void refreshMenuSelected() {
        // Favorite state comes from the local database, keyed by subject and point name, not from
        // the server.
        boolean success = TestCenterDbManager.getInstance().contains(point.getSubject(), point.getPointName());
        titleBar.setMenuSelected(success);
    }

    /**
     * 加载考点详情
     */
    private void loadDetail() {
        loadingView.showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject", point.getSubject());
        params.put("pointName", point.getPointName());
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000128"), params, TestCenterDetailBean.class,
                new DetailResponseListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * 提交菜单按钮事件
     */
    private void toggleFavorite() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject", point.getSubject());
        params.put("pointName", point.getPointName());
        // The requested state is the opposite of the menu's current state: "0" when it is selected
        // (remove), "1" otherwise (add).
        if (titleBar.isMenuSelected()) {
            params.put("modifiedAs", "0");
        } else {
            params.put("modifiedAs", "1");
        }

        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000129"), params, TestCenterBean.class,
                new FavoriteResponseListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    protected void onFavoriteToggled(TestCenterBean result) {
        // The menu still shows the state from before the request, so selected here means a removal
        // just succeeded; the menu is flipped at the end of each branch.
        if (titleBar.isMenuSelected()) {
            ToastUtil.showToast(getApplicationContext(), "取消收藏");
            TestCenterDbManager.getInstance().delete(point.getSubject(), point.getPointName());
            // Same action that TestCenterFragment registers for, so the favorites list can
            // refresh.
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.test_center_changed"));
            titleBar.setMenuSelected(false);
        } else {
            ToastUtil.showToast(getApplicationContext(), "收藏成功");
            // The server's creation time is copied onto the point before it is stored locally.
            point.setCreateTime(result.getCreateTime());
            TestCenterDbManager.getInstance().insert(point);
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.test_center_changed"));
            titleBar.setMenuSelected(true);
        }
    }

    protected void onDetailLoaded(TestCenterDetailBean result) {
        // A reply with empty content counts as a failure.
        if (TextUtils.isEmpty(result.getContent())) {
            showLoadFailed();
            return;
        }

        htmlView.setVisibility(View.VISIBLE);
        loadingView.setLoadingVisible(true);
        titleBar.setMenuVisible(View.VISIBLE);
        refreshMenuSelected();
        point.setBeImportant(result.getBeImportant());
        // The content value serves as the point id for the page URL; it is also saved on the point
        // so a later favorite insert stores it with the domain.
        pointId = result.getContent() + "";
        point.setContent(pointId);
        point.setDomain(result.getDomain());
        StringBuffer buffer = new StringBuffer();
        buffer.append(AppUrls.getPointUrl(result.getDomain(), pointId));
        htmlView.loadUrl2(buffer.toString(), result.getDomain());

    }

    protected void showLoadFailed() {
        titleBar.setMenuVisible(View.INVISIBLE);
        htmlView.setVisibility(View.GONE);
        // The hint is clickable; a tap reaches onReload, which repeats loadDetail.
        loadingView.showClickableHint(R.drawable.location_fail, "获取考点失败，点我刷新");
    }

    /**
     * 从loading view那监听重新加载
     */
    @Override
    public void onReload() {
        loadDetail();
    }

    /**
     * 收藏按钮
     */
    @Override
    public void menuListener(View v) {
        showLoadingDialog();
        toggleFavorite();
    }

}
