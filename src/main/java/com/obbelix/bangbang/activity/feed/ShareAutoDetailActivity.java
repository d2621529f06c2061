/*
 * Shows the detail page of a share passed in the intent as "share_bean", and lets the user
 * collect, uncollect or like it. onCreate wires the views and calls loadDetail, which picks the
 * endpoint and key by share type (1 by sid, 3 by aid). The response goes to bindDetail, which
 * stores it in detail and sets the title, collect and like state and the HTML content. The click
 * handlers send collect, uncollect or like requests; on success they update the views and the
 * collect cache in FeedCacheManager, and broadcast "share_changed" with the updated detail and
 * share_type 1. Clicks are ignored until detail is set.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedCollectResult;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.Share;
import com.obbelix.bangbang.model.ShareAutoDetail;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.LikeView;
import com.obbelix.bangbang.views.StarView;

import java.util.HashMap;

/**
 * 分享详情页面
 */
public class ShareAutoDetailActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Share read from the intent in onCreate; its type (1 or 3) decides endpoints, request keys
     * and whether the like row is shown.
     */
    Share share;
    /**
     * Stays null until the first detail response is bound; onClick returns early while it is null.
     */
    ShareAutoDetail detail;
    private TextView shareTitleView;
    private CommHtmlView contentView;
    /**
     * Its tag carries the favId of the cached collect record, or null when the share is not
     * collected.
     */
    StarView collectIcon;
    LikeView likeIcon;
    TextView likeCountView;
    View collectLayout;
    View likeLayout;

    /**
     * Fills the page from a detail response; called only from loadDetail's listener with a
     * non-null response.
     */
    private void bindDetail(ShareAutoDetail detail) {
        this.detail = detail;

        // An empty question keeps the title preset in onCreate from the share itself.
        if (StringUtils.isNotEmpty(detail.getQuestion())) {
            shareTitleView.setText(detail.getQuestion());
        }

        // Collect state comes from the local cache keyed by aid, not from the response, so a
        // collect saved by collectShare shows again on reload.
        FeedCollect collect = FeedCacheManager.getInstance().getCollect(detail.getAid());
        collectLayout.setEnabled(true);
        if (collect == null) {
            collectIcon.reset();
            collectIcon.setTag(null);
        } else {
            collectIcon.setStarred(false);
            collectIcon.setTag(collect.getFavId());
        }

        // Type 3 shares have no like row; this repeats the hiding done in onCreate and makes the
        // row visible for other types.
        if (share.getType() == 3) {
            likeLayout.setVisibility(View.GONE);
        } else {
            likeLayout.setVisibility(View.VISIBLE);
            likeCountView.setText(String.valueOf(detail.getLikedCount()));
            // isLiked 0 means not yet liked, so the row stays clickable; any other value disables
            // the row so the like cannot be sent again from this page.
            if (detail.getIsLiked() == 0) {
                likeLayout.setEnabled(true);
                likeIcon.resetState();
            } else {
                likeLayout.setEnabled(false);
                likeIcon.setLiked(false);
            }
        }

        // The domain and the concatenated path and query form the content address, e.g. path "/a"
        // and query "?x=1" give "/a?x=1" under the domain.
        String url = AppUrls.buildContentUrl(detail.getDomain(), detail.getContentPath() + detail.getContentQuery());
        contentView.loadUrl(url);
    }

    /**
     * Notifies listeners that this share changed, carrying the current detail; share_type 1 marks
     * it as coming from this page.
     */
    final void sendShareChangedBroadcast() {
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.share_changed");
        intent.putExtra("share_bean", detail);
        intent.putExtra("share_type", 1);
        sendBroadcast(intent);
    }

    /**
     * Builds the detail request for the share's type and queues it; for a type other than 1 or 3
     * neither branch runs, so url stays null and no key is sent.
     */
    public void loadDetail() {
        ApiRequest request = null;
        String url = null;
        HashMap<String, String> paramMap = new HashMap<>();
        if (share.getType() == 1) {
            url = ApiUrls.getUrl("1000053");
            paramMap.put("sid", share.getSid());
        } else if (share.getType() == 3) {
            url = ApiUrls.getUrl("1000054");
            paramMap.put("aid", share.getAid());
        }
        request = new ApiRequest(url, paramMap, ShareAutoDetail.class, new ResponseListener<ShareAutoDetail>(ShareAutoDetailActivity.this) {
            @Override
            public void handleResponse(ShareAutoDetail response) {
                super.handleResponse(response);
                // A null response leaves the page as onCreate set it.
                if (response != null) {
                    bindDetail(response);
                }
            }
        }
        );
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * Sends a like for sid; on success it disables the tapped row, marks the icon liked, and adds
     * one to the shown count and to detail before broadcasting.
     */
    public void likeShare(final View viewTag, String sid) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sid", sid);

        String url = ApiUrls.getUrl("1000056");
        ApiRequest request = new ApiRequest(url, paramsMap,
                BBObject.class, new ResponseListener<BBObject>(ShareAutoDetailActivity.this) {
            @Override
            public void handleResponse(BBObject response) {
                super.handleResponse(response);

                if (response != null) {
                    viewTag.setEnabled(false);
                    likeIcon.setLiked(true);
                    // The count view is looked up inside the tapped row, which is the like layout
                    // passed from onClick.
                    TextView countView = (TextView) viewTag.findViewById(R.id.skin_share_auto_detail_like_count_tv);
                    if (countView != null) {
                        countView.setEnabled(false);
                        String text = countView.getText().toString();
                        // The shown text is parsed and incremented, e.g. "12" becomes "13", so the
                        // count updates without reloading the detail.
                        int count = Integer.valueOf(text) + 1;
                        countView.setText(String.valueOf(count));
                    }

                    // Keeping detail in step means the broadcast carries the liked state and the
                    // new count.
                    if (detail != null) {
                        detail.setIsLiked(1);
                        detail.setLikedCount(detail.getLikedCount() + 1);
                        Intent intent = new Intent("com.obbelix.bangbang.broadcast.share_changed");
                        intent.putExtra("share_bean", detail);
                        intent.putExtra("share_type", 1);
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void reportError(VolleyError arg0) {
                super.reportError(arg0);
                ToastUtil.show(ShareAutoDetailActivity.this, R.string.tips_like_share_fail);
            }
        });
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * Collects the share; type 1 sends feed id, audio id and subject, type 3 only the audio id. On
     * success the returned favId is cached locally under the audio id, where bindDetail and
     * onClick look it up.
     */
    public void collectShare(final View viewTag, String feedId,
                             final String audioId, String subject) {
        ApiRequest request = null;
        HashMap<String, String> paramsMap = new HashMap<>();
        String url = null;
        if (share.getType() == 1) {
            url = ApiUrls.getUrl("1000040");
            paramsMap.put("fid", feedId);
            paramsMap.put("aid", audioId);
            paramsMap.put("subject", subject);
        } else if (share.getType() == 3) {
            url = ApiUrls.getUrl("1000041");
            paramsMap.put("aid", audioId);
        }
        request = new ApiRequest(url, paramsMap, FeedCollectResult.class,
                new ResponseListener<FeedCollectResult>(ShareAutoDetailActivity.this) {
                    @Override
                    public void handleResponse(FeedCollectResult response) {
                        super.handleResponse(response);
                        // A null response counts as failure and only shows the failure toast.
                        if (response != null) {
                            ToastUtil.show(ShareAutoDetailActivity.this, R.string.share_collect_success);
                            // 本地缓存收藏
                            FeedCollect collect = new FeedCollect();
                            collect.setAid(audioId);
                            collect.setFavId(response.getFavId());
                            collect.setUserId(AccountUtil.getUserId());

                            FeedCacheManager.getInstance().saveCollect(collect);
                            if (viewTag != null) {
                                // viewTag is the collect row; its tag takes the new favId, as
                                // collectIcon's tag does in bindDetail.
                                viewTag.setTag(collect.getFavId());
                                collectIcon.setStarred(true);
                            }
                            sendShareChangedBroadcast();
                        } else {
                            ToastUtil.show(ShareAutoDetailActivity.this, R.string.share_collect_fail);
                        }
                    }

                    @Override
                    public void reportError(VolleyError arg0) {
                        super.reportError(arg0);
                        ToastUtil.show(ShareAutoDetailActivity.this, R.string.share_collect_fail);
                    }
                });

        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * Removes a collect by favId; a null favId sends nothing. On success the cached record is
     * deleted and the icon reset, so the next click collects again.
     */
    protected void cancelCollect(final String favId, final View viewTag) {
        if (favId != null) {
            ApiRequest request = null;
            HashMap<String, String> paramsMap = new HashMap<>();
            String url = ApiUrls.getUrl("1000043");
            paramsMap.put("favId", favId);
            request = new ApiRequest(url, paramsMap, FeedDetail.class,
                    new ResponseListener<FeedDetail>(ShareAutoDetailActivity.this) {
                        @Override
                        public void handleResponse(FeedDetail response) {
                            super.handleResponse(response);
                            if (response != null) {
                                ToastUtil.show(ShareAutoDetailActivity.this, R.string.share_collect_cancel_success);
                                // 本地缓存取消收藏
                                FeedCacheManager.getInstance().deleteCollect(favId);
                                viewTag.setTag(false);
                                collectIcon.reset();
                                sendShareChangedBroadcast();
                            } else {
                                ToastUtil.show(ShareAutoDetailActivity.this, R.string.share_collect_cancel_fail);
                            }

                        }

                        @Override
                        public void reportError(VolleyError arg0) {
                            super.reportError(arg0);
                            ToastUtil.show(ShareAutoDetailActivity.this, R.string.share_collect_cancel_fail);
                        }
                    });

            RequestManager.getInstance(getApplicationContext()).add(request);
        }
    }

    @Override
    public void onClick(View v) {
        // Until loadDetail has bound a response there are no ids to send, so clicks do nothing.
        if (detail == null)
            return;
        switch (v.getId()) {
            case R.id.skin_share_auto_detail_collect_layout:
                // Fast repeated taps are dropped, so one collect or uncollect is sent per burst.
                if (!ToastUtil.isFastDoubleClick()) {
                    // The icon's selected state picks the action: not selected collects, selected
                    // looks up the cached favId for the share's aid and cancels it.
                    if (!collectIcon.isSelected()) {
                        collectShare(v, detail.getFid(), detail.getAid(), detail.getSubject());
                    } else {
                        cancelCollect(FeedCacheManager.getInstance().getCollect(detail.getAid()).getFavId(), v);
                    }
                }

                break;

            case R.id.skin_share_auto_detail_like_layout:
                likeShare(v, detail.getSid());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_auto_detail);

        // Without a share the page has nothing to load, so it closes at once.
        share = (Share) getIntent().getSerializableExtra("share_bean");
        if (share == null) {
            finish();
            return;
        }

        contentView = (CommHtmlView) findViewById(R.id.skin_content_webview);
        shareTitleView = (TextView) findViewById(R.id.share_auto_detail_sharetitle);
        // The share's own question is shown while the detail loads; bindDetail replaces it only
        // with a non-empty one.
        shareTitleView.setText(share.getQuestion());
        collectLayout = findViewById(R.id.skin_share_auto_detail_collect_layout);
        likeLayout = findViewById(R.id.skin_share_auto_detail_like_layout);
        collectIcon = (StarView) findViewById(R.id.share_auto_detail_collect_icon);
        likeIcon = (LikeView) findViewById(R.id.share_auto_detail_like_icon);
        likeCountView = (TextView) findViewById(R.id.skin_share_auto_detail_like_count_tv);

        collectLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        if (share.getType() == 3) {
            likeLayout.setVisibility(View.GONE);
        }

        // Runs after the views are found, since its response is bound into them.
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
