/*
 * Shows one collected point's full content fetched from the server and lets the user add it to or
 * remove it from favourites. The point arrives as a Parcelable argument; without one the page
 * closes, otherwise loadDetail requests the detail. showDetail renders it, copies content, domain
 * and importance into the point, and sets the menu's selected state from the local database. The
 * menu stays hidden until a detail loads, and again after a failure. A successful toggle updates
 * the database, broadcasts the change and flips the menu state, which is the only record here of
 * whether the point is collected.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.collect.model.CollectCenterDetailBean;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;

/**
 * 收藏点详情界面（非ViewPager内的Fragment）
 */
@SuppressLint("InflateParams")
public class CollectCenterDetailMainFragment extends BaseTitleBarFragment
        implements CommBeatLoadingView.OnReloadListener {

    private CommBeatLoadingView loadingView;
    private CommHtmlView htmlView;
    /**
     * Non-null whenever a request is made, because the page finishes instead of loading when no
     * point was passed.
     */
    private CollectCenterBean point;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            Parcelable object = getArguments().getParcelable("content");
            // A Parcelable of any other type under the content key is ignored, which leads to
            // finishPage below.
            if (object != null && object instanceof CollectCenterBean) {
                point = (CollectCenterBean) object;
            }
        }
        if (point == null) {
            finishPage();
        } else {
            loadDetail();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collect_center_detail_main_fragment, null);
        initTitleBar();
        loadingView = (CommBeatLoadingView) rootView
                .findViewById(R.id.collect_list_loading);
        loadingView.setOnReloadListener(this);
        htmlView = (CommHtmlView) rootView.findViewById(R.id.collect_feed_search_result_webview);
        // Returning true consumes long presses, so the HTML view's own long-press handling does
        // not run.
        htmlView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Kept hidden until showDetail succeeds, so toggleFavourite cannot run before a detail has
        // loaded.
        obbelixTitleBarView.setMenuVisible(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void menuListener(View v) {
        toggleFavourite();
    }

    /**
     * 加载收藏点详情
     */
    private void loadDetail() {
        // Shown on every call, including retries from onReload after an error.
        loadingView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", point.getSubject());
        params.put("pointName", point.getPointName());
        Response.Listener<CollectCenterDetailBean> listener = new Response.Listener<CollectCenterDetailBean>() {

            @Override
            public void onResponse(CollectCenterDetailBean response) {
                // A destroyed page is skipped so no view is touched after teardown; a null
                // response also returns, leaving the loading state on screen.
                if (isPageDestroyed() || response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    showDetail(response);
                } else {
                    showLoadFailed();
                }
            }
        };
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("feed_10017"),
                params, CollectCenterDetailBean.class, listener);
        RequestManager.getInstance(getContextSafely()).addRequest(request);
    }

    /**
     * 收藏/取消收藏
     */
    private void toggleFavourite() {
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", point.getSubject());
        params.put("pointName", point.getPointName());
        // The menu's selected state, first set from the database in refreshMenuState, decides the
        // direction of the request and is captured for the reply check.
        final boolean wasSelected = obbelixTitleBarView.isMenuSelected();
        if (wasSelected) {
            params.put("modifiedAs", 0 + "");// 取消收藏
        } else {
            params.put("modifiedAs", 1 + "");// 收藏
        }
        Response.Listener<CollectCenterBean> listener = new Response.Listener<CollectCenterBean>() {
            @Override
            public void onResponse(CollectCenterBean response) {
                if (isPageDestroyed()) {
                    return;
                }
                // The reply is applied only if the menu still shows its state from send time. Two
                // quick taps both send 1; the first reply flips the menu to selected, so the
                // second no longer matches and is dropped instead of saving twice.
                if (response != null && response.isSuccess()
                        && obbelixTitleBarView.isMenuSelected() == wasSelected) {
                    onFavouriteResult(response);
                }

            }

        };
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("feed_10018"),
                params, CollectCenterBean.class, listener);
        RequestManager.getInstance(getContextSafely()).addRequest(request);
    }

    /**
     * 加载失败时的处理
     */
    protected void showLoadFailed() {
        obbelixTitleBarView.setMenuVisible(View.INVISIBLE);
        htmlView.setVisibility(View.GONE);
        loadingView.showError(R.drawable.comm_location_fail,
                "获取考点失败，点我刷新");
    }

    /**
     * 收藏/取消收藏结果回调
     *
     * @param collectResult
     */
    protected void onFavouriteResult(CollectCenterBean collectResult) {
        // The branch follows the current menu state, which the check in toggleFavourite guarantees
        // still equals the state the request was sent with.
        if (obbelixTitleBarView.isMenuSelected()) {// 取消收藏
            ToastUtils.showToast(getContextSafely(), getString(R.string.cancel_collect));
            com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().delete(point.getSubject(), point.getPointName());
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.test_center_changed"));
            obbelixTitleBarView.setMenuSelected(false);
        } else {
            ToastUtils.showToast(getContextSafely(), "收藏成功");
            // Creation time and subject come from the server reply, so the saved row sorts and
            // groups like the points fetched by the list screen.
            point.setCreateTime(collectResult.getCreateTime());
            point.setSubject(collectResult.getSubject());
            com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().save(point);
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.test_center_changed"));
            obbelixTitleBarView.setMenuSelected(true);
            EventTracker.track(new UserEvent("testing_point_detail_favour_click"));

        }
    }

    /**
     * 显示详情
     *
     * @param response
     */
    protected void showDetail(CollectCenterDetailBean response) {
        // Empty content is treated as a failure: the view is hidden and the error state offers a
        // reload.
        if (TextUtils.isEmpty(response.getContent())) {
            showLoadFailed();
            return;
        }
        htmlView.setVisibility(View.VISIBLE);
        loadingView.hideLoading(true);
        obbelixTitleBarView.setMenuVisible(View.VISIBLE);
        // The menu is made visible first, then its selected state is read from the local database.
        refreshMenuState();
        point.setBeImportant(response.getBeImportant());
        String content = response.getContent();
        point.setContent(content);
        // Stored on the point so a later save in onFavouriteResult carries the fetched content and
        // domain.
        point.setDomain(response.getDomain());
        StringBuffer stringBuffer = new StringBuffer();
        // Image arguments are added for the domain, and the same domain is passed to loadContent.
        String formatedContent = ImageArgUtils.appendImageArgs(response.getDomain(), content);
        stringBuffer.append(formatedContent);
        htmlView.loadContent(stringBuffer.toString(), response.getDomain());
    }

    private void refreshMenuState() {
        boolean collected = com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().isExistTestCenter(point.getSubject(), point
                .getPointName());
        obbelixTitleBarView.setMenuSelected(collected);
    }

    @Override
    public void onReload() {
        loadDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the HTML view from its parent before destroying it, then clears the field;
        // skipped when the fragment is detached.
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
