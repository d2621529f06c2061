/*
 * Shows the web page of a past live session, with a share menu and a rating menu in the title bar.
 * initData takes the session either from a server request keyed by "fid" or from a parcelable
 * response passed in; if neither is present it closes the page. Both paths set orderInfo and
 * historyUrl, build the share model (which reveals the share menu), and load the URL. The rating
 * menu opens LiveRatingFragment for result 10001, and onResultReceived copies the complaint flag
 * and comment info back when the session ids match.
 */
package com.obbelix.bangbang.live.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebSettings;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.live.model.LiveFeedDetailResponse;
import com.obbelix.bangbang.live.model.LiveFeedResponse;
import com.obbelix.bangbang.live.model.ShareListBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.network.ParseFinishListener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.comm.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 直播历史详情页面
 */
public class LiveFeedFragment extends BaseWebFragment implements CommBeatLoadingView.OnReloadListener
{
    /** 反馈id */
    private String feedId;

    /** 分享dialog */
    private BottomShareDialog shareDialog;

    /**
     * Stays null until buildShareModel runs; until then the share menu is hidden and
     * showShareDialog does nothing.
     */
    private CommShareModel shareModel;

    /**
     * 显示分享对话框
     */
    private void showShareDialog()
    {
        // Any dialog already showing is cancelled first, so at most one share dialog exists at a
        // time.
        if (shareDialog != null && shareDialog.isShowing())
        {
            shareDialog.cancel();
            shareDialog = null;
        }
        if (shareModel != null)
        {
            shareDialog = new BottomShareDialog(getActivity(), shareModel);
            shareDialog.show();
            EventTracker.track(new UserEvent("history_live_feed_video_share_click"));
        }
    }

    /**
     * 处理分享数据
     */
    private void buildShareModel(ShareListBean shareList)
    {
        // Adds four share items, each copying image, content, title and URL from one channel of
        // the share list and tagging it with the ShareType number passed here. Every channel
        // getter must return a non-null value.
        shareModel = new CommShareModel();
        CommShareModel.CommShareItem share;

        share = new CommShareModel.CommShareItem();
        share.setImgUrl(shareList.getQq().getImgUrl());
        share.setContent(shareList.getQq().getContent());
        share.setTitle(shareList.getQq().getTitle());
        share.setShareUrl(shareList.getQq().getShareUrl());
        share.setShareType(new ShareType(1));
        shareModel.addShareItem(share);

        share = new CommShareModel.CommShareItem();
        share.setImgUrl(shareList.getWeixin().getImgUrl());
        share.setContent(shareList.getWeixin().getContent());
        share.setTitle(shareList.getWeixin().getTitle());
        share.setShareUrl(shareList.getWeixin().getShareUrl());
        share.setShareType(new ShareType(3));
        shareModel.addShareItem(share);

        share = new CommShareModel.CommShareItem();
        share.setImgUrl(shareList.getQzone().getImgUrl());
        share.setContent(shareList.getQzone().getContent());
        share.setTitle(shareList.getQzone().getTitle());
        share.setShareUrl(shareList.getQzone().getShareUrl());
        share.setShareType(new ShareType(2));
        shareModel.addShareItem(share);

        share = new CommShareModel.CommShareItem();
        share.setImgUrl(shareList.getFriendCircle().getImgUrl());
        share.setContent(shareList.getFriendCircle().getContent());
        share.setTitle(shareList.getFriendCircle().getTitle());
        share.setShareUrl(shareList.getFriendCircle().getShareUrl());
        share.setShareType(new ShareType(4));
        shareModel.addShareItem(share);
        // The share menu, hidden in initView, is shown only once a share model exists.
        titleBar.setMenuVisible(View.VISIBLE);
    }

    /**
     * Set from the detail response in either load path; onResultReceived updates it in place after
     * a rating.
     */
    LiveFeedResponse orderInfo;

    /** 评论是否可用 */
    boolean ratingAvailable;

    LiveFeedDetailResponse detailResponse;

    /**
     * Loaded by loadHistoryPage once the detail is known.
     */
    String historyUrl;

    @Override
    protected void initData()
    {
        super.initData();
        Bundle bundle = getArguments();
        feedId = bundle.getString("fid");
        Parcelable response = bundle.getParcelable("response_bean");
        ratingAvailable = bundle.getBoolean("rating_available", true);
        // The rating menu is shown unless the arguments set "rating_available" to false; a missing
        // key counts as true.
        titleBar.setMenu2Visible(ratingAvailable ? View.VISIBLE : View.GONE);

        // A non-empty "fid" takes precedence: the response bean is then ignored and the detail is
        // requested from the server.
        if (StringUtils.isNotEmpty(feedId))
        {
            fetchFeedDetail();
        }
        else if (response != null)
        {
            // The parcelable must be a LiveFeedDetailResponse, or the cast throws.
            detailResponse = (LiveFeedDetailResponse) response;
            orderInfo = detailResponse.getOrderInfo();
            if (orderInfo != null)
            {
                historyUrl = orderInfo.getLiveHistoryUrl();
                buildShareModel(orderInfo.getShareList());
                loadHistoryPage();
            }
        }
        else
        {
            // With neither an id nor a response, there is nothing to show and the page is closed.
            this.popPage();
        }
    }

    /**
     * 加载历史页面
     */
    final void loadHistoryPage()
    {
        // The URL is loaded only once the web view exists.
        if (webView != null)
        {
            webView.setVisibility(View.VISIBLE);
            super.loadUrl(historyUrl);
        }
    }

    @Override
    public void menuListener(View view)
    {
        super.menuListener(view);
        showShareDialog();
    }

    /**
     * Each setter is guarded by the API level at which it appeared: content access from 11,
     * autoplay without a user gesture from 17, and no cross access from file URLs from 16. The
     * guards are why the NewApi lint warning is suppressed.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void setWebSetting(WebSettings webSettings)
    {
        super.setWebSetting(webSettings);
        if (Build.VERSION.SDK_INT >= 11)
        {
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 17)
        {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 16)
        {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @Override
    protected String getPageCode()
    {
        return "live_feed_detail_pv";
    }

    /**
     * Both menus start hidden; buildShareModel reveals the share menu and initData decides the
     * rating menu.
     */
    @Override
    protected void initView(View view)
    {
        super.initView(view);
        titleBar.setMenuIcon(R.drawable.comm_his_share_selector);
        titleBar.setMenuIcon2(R.drawable.live_his_comment_selector);
        titleBar.setMenuVisible(View.GONE);
        titleBar.setMenu2Visible(View.GONE);
        setBarTitle(getString(R.string.live_detaile));
    }

    /**
     * Sends feedId as "orderId". When the response has no order info, nothing is loaded and the
     * menus stay as they were.
     */
    private void fetchFeedDetail()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", feedId);
        ApiRequest request = new ApiRequest(UrlConfig.getApiUrl("live_10002"), params,
                LiveFeedDetailResponse.class, new ParseFinishListener<LiveFeedDetailResponse>() {

                    @Override
                    public void onParseComplete(LiveFeedDetailResponse response)
                    {
                        detailResponse = response;
                        orderInfo = response.getOrderInfo();
                        if (orderInfo != null)
                        {
                            historyUrl = orderInfo.getLiveHistoryUrl();
                            buildShareModel(orderInfo.getShareList());
                            loadHistoryPage();
                        }
                    }
                });
        RequestManager.getInstance(getPageActivity()).addRequest(request);
    }

    /**
     * The loading view's retry simply repeats the detail request.
     */
    @Override
    public void onReload()
    {
        fetchFeedDetail();
    }

    /**
     * A dialog still showing when the view is destroyed is cancelled here.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (shareDialog != null && shareDialog.isShowing())
        {
            shareDialog.cancel();
            shareDialog = null;
        }
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data)
    {
        super.onResultReceived(requestCode, resultCode, data);
        // 10001 is the request code menu2Listener passes to the rating page.
        if (10001 == requestCode)
        {
            if (data != null)
            {
                final Serializable orderInfo = data.getSerializableExtra("after_rating_live_detail");
                if (orderInfo != null && this.orderInfo != null)
                {
                    final LiveFeedResponse feed = (LiveFeedResponse) orderInfo;
                    // Only a result for the same session is applied; the returned fid must be
                    // non-null for this comparison.
                    if (feed.getFid().equals(this.orderInfo.getFid()))
                    {
                        this.orderInfo.setComplained(feed.isComplained());
                        this.orderInfo.setCommentInfo(feed.getCommentInfo());
                    }
                }
            }
        }
    }

    @Override
    public void menu2Listener(View view)
    {
        // Hands the whole detail response to the rating page and waits for its result under code
        // 10001.
        EventTracker.track(new UserEvent("live_detail_comment_click"));
        Bundle params = new Bundle();
        params.putParcelable("param_feed_detail_bean_response", detailResponse);
        startPageForResult(LiveRatingFragment.class.getSimpleName(), params, CoreAnim.slide,
                10001);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The web view may not exist yet, hence the null check before pausing it.
        if (webView != null)
        {
            webView.onPause();
        }
    }

}
