/*
 * Shows one article as the first group of an expandable list, with its comment tree below it and a
 * danmu (scrolling comment) overlay on top, and lets the user comment, reply, collect, share and
 * report. onActivityCreated reads the article id and source from the arguments and fetches the
 * article 300 ms later. A successful response rebuilds the shared comments list with the
 * paragraphs as group 0, then starts either the first comment page or the reply load for one
 * comment, and also starts the danmu load. Comment and danmu pages each keep their own cursor,
 * where 0 means no further page. Danmu pages are polled every 30 s until that cursor reaches 0.
 * Sends go through a bottom input panel: replyTarget records which comment is being answered, and
 * a successful send inserts the comment locally and also adds it as a danmu.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.DanMuResponse;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.comm.views.CommLoadMoreExpandableListView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.comp.adapter.CompCommentAdapter;
import com.obbelix.bangbang.comp.model.AddClipResponse;
import com.obbelix.bangbang.comp.model.Clip;
import com.obbelix.bangbang.comp.model.CompComment;
import com.obbelix.bangbang.comp.model.CompCommentBean;
import com.obbelix.bangbang.comp.model.CompComments;
import com.obbelix.bangbang.comp.model.EssayDetailBean;
import com.obbelix.bangbang.comp.model.EssayParagraph;
import com.obbelix.bangbang.comp.views.WrapExpandView;
import com.obbelix.bangbang.comp.views.danmu.DanMuItem;
import com.obbelix.bangbang.comp.views.danmu.DanMuView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.manager.UserStateManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ApiRequest.Listener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章详情
 */
public class CompDetailFragment extends CompBaseFragment implements
        View.OnClickListener, CommLoadMoreExpandableListView.OnLoadMoreListener,
        WrapExpandView.CheckListener {
    /**
     * Set by startDanMu when the danmu view has no height yet; onDestroyView removes every handler
     * callback, so a pending run is dropped if the view goes first.
     */
    Runnable pendingLoad;
    private PopupWindow popupWindow;
    /**
     * Position of the comment whose popup is open, or -1 when none is open; showCommentPopup
     * compares against it so a second tap on the same comment only closes the popup.
     */
    private int popupPosition = -1;
    /**
     * 从收藏里面进来的跟以前的不一样进来不一样 主要是为了在删除文章时区别对待
     */
    private boolean fromClip = false;
    /**
     * Last successful article response, null until onEssayLoaded; menuListener checks it before
     * showing the article menu, and the clip-saving methods read its id, title and paragraphs.
     */
    EssayDetailBean essay;
    String articleId;
    String commentId;
    /**
     * Favourite id used to remove the article from favourites; it is read from UserStateManager in
     * onActivityCreated and replaced by saveEssayClip after a successful add.
     */
    String favId;
    private String summary;
    /**
     * Sent as "source" with every request and passed on to the complaint pages; it is 0 when the
     * argument is absent.
     */
    private int sourceFrom;
    /**
     * Filled only by fillShareInfo, and only when the article response carries share info;
     * otherwise the share dialog receives this unfilled model.
     */
    private ShareModel shareModel = new ShareModel();
    private BottomShareDialog shareDialog;
    private CompCommentAdapter adapter;
    /**
     * 头部 是否收藏
     */
    boolean collected;
    /**
     * 是否发送过评论
     */
    private boolean commentSent = false;
    /**
     * 评论分组
     */
    List<CompComments> comments = new ArrayList<CompComments>();
    /**
     * 没用上
     */
    List<CompComments> localComments = new ArrayList<CompComments>();
    private CommLoadMoreExpandableListView commentList;
    CommBeatLoadingView loadingView;
    /**
     * Created in onActivityCreated. The delayed article load, the danmu retry and the 30 s danmu
     * polling all run through it.
     */
    Handler handler;
    /**
     * The item positions built in toDanMuItems and addLocalDanMu take this view's width and
     * height, so the view has to be laid out before items are built.
     */
    DanMuView danMuView;
    /**
     * One input is shared by danmu and replies. Its text survives hiding the panel, and is cleared
     * only when the reply target changes or a send succeeds.
     */
    private EditText commentEdit;
    /**
     * 第一条评论的下标 用来请求评论
     */
    private int leftCursor = 0;
    /**
     * 弹幕的偏移量
     */
    private int danMuCursor = 0;
    /**
     * 是否已经加载完成
     */
    private boolean lastPage;
    /**
     * 点击弹幕键盘显示的白色区域
     */
    private View sendBottom;
    /**
     * 添加弹幕按钮
     */
    private View sendDanmuButton;
    /**
     * 点击弹幕键盘显示的黑色区域
     */
    private View danmuMask;
    /**
     * Enabled by the TextWatcher in initViews only while the input holds at least one character.
     */
    View sendButton;
    /**
     * Makes the jump to commentId in updateListState happen on the first completed load only, not
     * after every load-more page.
     */
    boolean needScroll = true;
    /**
     * Set by showReplyInput; onClick and onFragmentResult pass it to sendComment to choose between
     * the reply endpoint and the danmu endpoint.
     */
    private boolean replyMode = false;
    /**
     * Reply target uid as it was when the panel was last hidden. showReplyInput clears the draft
     * only when the new replyTo differs, so reopening for the same person keeps the half-written
     * text.
     */
    private String lastReplyTo = "";
    private String replyTo = "";
    /**
     * Lets updateListState reveal the send-danmu button only once, after the first load.
     */
    private boolean firstShow = true;
    /**
     * Set in onCreateView; onDestroyView reports the whole seconds between the two as the stay
     * time.
     */
    private long startTime;

    /**
     * 开始加载弹幕
     */
    private void startDanMu() {
        // The scroll duration is updated before the height check, so it applies on both the
        // immediate path and the delayed path.
        danMuView.updateScrollDuration();
        // 如果已经加载，直接请求弹幕
        if (danMuView.getHeight() > 0) {
            loadDanMuPage(articleId);
        } else {
            // 等待视图加载完成
            pendingLoad = new Runnable() {

                @Override
                public void run() {
                    loadDanMuPage(articleId);
                }
            };
            // Only one retry is scheduled. After 100 ms the page is requested whether or not the
            // height has become positive by then.
            handler.postDelayed(pendingLoad, 100);
        }
    }

    /**
     * 加载弹幕
     */
    final void loadDanMuPage(String articleId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("article_id", articleId);
        // The first page goes out without "lft". Later pages send the cursor returned by the
        // previous danmu response, and up to 300 items are asked for each time.
        if (danMuCursor != 0) {
            params.put("lft", String.valueOf(danMuCursor));
        }
        params.put("source", String.valueOf(sourceFrom));
        params.put("page_size", String.valueOf(300));
        ApiRequest danMuRequest = new ApiRequest(UrlConfig.getUrl("comp_10025"),
                params, CompCommentBean.class,
                new Listener<CompCommentBean>() {
                    @Override
                    public void onResponse(CompCommentBean response) {
                        // On failure the loader stops in its failed state (false). The success
                        // path stops it with true inside showDanMuComments.
                        if (!response.isSuccess()) {
                            loadingView.stopLoading(false);
                        } else {
                            // 显示弹幕
                            showDanMuComments(response);
                        }
                    }
                });
        // The request runs asynchronously, and the listener above handles the response.
        RequestManager.getInstance(getAppContext()).add(danMuRequest);
    }

    /**
     * 显示弹幕
     */
    private void showDanMuComments(CompCommentBean response) {
        // The comment list is made visible here as well, so whichever of the danmu or comment
        // responses arrives first reveals it.
        loadingView.stopLoading(true);
        commentList.setVisibility(View.VISIBLE);
        boolean finished = true;
        // An empty page resets the cursor and leaves finished true, so polling stops. It also
        // leaves the items already in the view untouched.
        if (response.getList().size() == 0) {
            danMuCursor = 0;
        } else {
            // 获得起始主键，如果为0那么所有的都已经加载完毕了
            danMuCursor = response.getLft();
            // A returned cursor of 0 means every danmu page has been read. Otherwise the next page
            // is fetched 30 s later through handler.
            finished = danMuCursor == 0;
            List<DanMuItem> danMuItems = toDanMuItems(response.getList());
            // Both branches replace the list. Only when the view was not yet loaded before this
            // call is the saved on/off switch applied, so the switch is synced once, on the first
            // fill.
            if (danMuView.isLoaded()) {
                danMuView.setDanMuList(danMuItems);
            } else {
                danMuView.setDanMuList(danMuItems);
                syncDanMuSwitch(danMuView);
            }
        }
        // 30秒之后继续加载
        if (!finished) {
            // Each page schedules at most one follow-up. With cursor 0 nothing is posted, and
            // onDestroyView removes a follow-up that is still pending.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadDanMuPage(articleId);
                }
            }, 30 * 1000);
        }

    }

    /**
     * 把评论转化成 弹幕
     */
    private List<DanMuItem> toDanMuItems(List<CompComments> list) {
        List<DanMuItem> dList = new ArrayList<DanMuItem>();
        // itemIndex always equals i. Rows cycle 1, 2, 3, 1, ... (item 3 goes to row 1). Locally
        // sent danmu use row 0.
        int itemIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            itemIndex++;
            DanMuItem item = new DanMuItem();
            CompComments c = list.get(i);
            item.setAvatar(c.src_avatar);
            item.setErasePaint(danMuView.getmErasePaint());
            item.setContent(c.content);
            // The user's own comments are found by comparing src_uid with the current uid,
            // ignoring case. They get the second text paint plus the self circle paint; all other
            // comments keep the first paint and no circle.
            if (c.src_uid.equalsIgnoreCase(UserInfo2.getUid())) {
                item.setTextPaint(danMuView.getmSecondPaint());
                item.setCirclePaint(danMuView.getSelfCirclePaint());
            } else {
                item.setTextPaint(danMuView.getmFirstPaint());
            }
            // The level colour comes from good_num. For example, 150 goes to red, 42 to yellow, 3
            // to green and 0 to gray; the thresholds are checked from highest to lowest, so each
            // count picks exactly one paint.
            if (c.good_num >= 100) {
                item.setLevelPaint(danMuView.getRedPaint());
            } else if (c.good_num >= 10) {
                item.setLevelPaint(danMuView.getYellowPaint());
            } else if (c.good_num >= 1) {
                item.setLevelPaint(danMuView.getGreenPaint());
            } else {
                item.setLevelPaint(danMuView.getGrayPaint());
            }
            // The row comes from the cycle described above, and the current view size is passed
            // along. This is why startDanMu waits for a non-zero height.
            item.setPosition((itemIndex % 3) + 1, danMuView.getWidth(), danMuView.getHeight());
            dList.add(item);
        }
        return dList;
    }

    /**
     * 加载评论
     */
    final void loadCommentPage(String articleId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("article_id", articleId);
        // Same paging scheme as the danmu request, but it uses leftCursor, a separate endpoint and
        // a separate cursor, so comment paging and danmu polling advance independently.
        if (leftCursor != 0) {
            params.put("lft", String.valueOf(leftCursor));
        }
        params.put("source", String.valueOf(sourceFrom));
        params.put("page_size", String.valueOf(300));
        ApiRequest loadRequest = new ApiRequest(UrlConfig.getUrl("comp_10020"),
                params, CompCommentBean.class,
                new Listener<CompCommentBean>() {
                    @Override
                    public void onResponse(CompCommentBean response) {
                        // On failure the loader stops as finished and the list footer is hidden,
                        // so no load-more spinner is left showing.
                        if (!response.isSuccess()) {
                            loadingView.stopLoading(true);
                            commentList.setFootVisibility(View.GONE);
                        } else {
                            onCommentsLoaded(response);
                        }
                    }
                });
        RequestManager.getInstance(getAppContext()).add(loadRequest);
    }

    /**
     * 评论加载成功
     */
    protected void onCommentsLoaded(CompCommentBean response) {
        // 隐藏动画
        loadingView.stopLoading(true);
        commentList.setVisibility(View.VISIBLE);
        // The group count is captured before anything is added. A value of 1 means only the
        // article group built by buildCommentTree is present, which marks the first page.
        int size = comments.size();
        // 当前没有评论的情况下
        if (response.getList().size() == 0) {
            // When the first page comes back empty, a placeholder group with empty content, level
            // 1, totalCount 0 and isTotalCount set is appended. replyToComments ignores it, and
            // insertLocalComment fills it in when the user posts the first comment.
            if (size == 1) {
                CompComments compComments = new CompComments();
                compComments.content = "";
                compComments.totalCount = 0;
                compComments.level = 1;
                compComments.isTotalCount = true;
                comments.add(compComments);
            }
            // The cursor resets and lastPage is set even when the empty page was not the first
            // one, so onLoadMore stops requesting.
            leftCursor = 0;
            lastPage = true;
            adapter.notifyDataSetChanged();
        } else {
            // 把评论加载到适配器，并且改变列表状态
            appendComments(response, size);
        }
        // Runs for empty and non-empty pages alike, so the footer state and the one-time scroll
        // are always updated.
        updateListState();
    }

    /**
     * 添加评论
     */
    private void appendComments(CompCommentBean response, int size) {
        // The cursor comes from the response; 0 marks the last page and hides the footer in
        // updateListState.
        leftCursor = response.getLft();
        lastPage = leftCursor == 0;
        List<CompComments> list = response.getList();
        // 当第一次加载评论的时候，需要合并本地评论
        if (size == 1) {
            // First page only: the first local comment becomes an isCurr group, the remaining
            // local comments become its children, and it is placed ahead of the server comments.
            int byLocal = localComments.size();
            if (byLocal > 0) {
                CompComments topComment = localComments.get(0);
                topComment.isCurr = true;
                comments.add(topComment);
                for (int i = 1; i < byLocal; i++) {
                    topComment.list.add(localComments.get(i).toComment());
                }
            }
            // The first server item carries the total count for display. For example, a response
            // total of 57 is stored on it and shown as 57, whether it ends up at index 1 or, after
            // a local group, at index 2.
            CompComments totalSize = list.get(0);
            totalSize.totalCount = response.getTotalCount();
            totalSize.isTotalCount = true;
            // Because this item is now the last group, the loop below skips it by id and does not
            // add it a second time.
            comments.add(list.get(0));
        }
        // 上一次加载的最后一条数据，用于新的数据归类
        CompComments prevParent = comments.get(comments.size() - 1);
        // prevParent starts as the last group already in the list. Replies at the start of a new
        // page therefore attach to the group that ended the previous page.
        for (CompComments current : list) {
            // An item whose id equals the current group's id is skipped, so a group repeated at a
            // page boundary is not added twice.
            if (!current.id.equalsIgnoreCase(prevParent.id)) {
                // 非父评论归到上一个父评论下
                if (current.level != 1) {
                    prevParent.list.add(current.toComment());
                } else {
                    prevParent = current;
                    comments.add(current);
                }
            }
        }
        // 更新适配器
        adapter.notifyDataSetChanged();
    }

    /**
     * 改变列表的状态，主要根据加载完成还是没有完成
     */
    private void updateListState() {
        // 跳转到期望的位置,只执行一次
        if (!TextUtils.isEmpty(commentId) && needScroll) {
            // Cleared before scrolling, so later load-more pages don't jump back to the reply.
            needScroll = false;
            // Above API 20 the list is positioned with a 20 dp top offset; older versions use
            // plain setSelection. The flat position is the article's paragraph count plus 1, so 4
            // paragraphs give position 5, the row that follows the article group and its children.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                commentList.setSelectionFromTop(comments.get(0).list.size() + 1,
                        ToastUtils.dip2px(getAppContext(), 20.0F));
            } else {
                commentList.setSelection(comments.get(0).list.size() + 1);
            }
        }
        // On the last page the footer is hidden; otherwise onLoadMoreComplete readies the footer
        // for the next onLoadMore call.
        if (lastPage) {
            commentList
                    .setFootVisibility(View.GONE);
        } else {
            commentList.onLoadMoreComplete();
        }
        // 显示发送评论按钮
        if (sendBottom.getVisibility() != View.VISIBLE && firstShow) {
            firstShow = false;
            sendDanmuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载文章内容
     */
    final void loadEssayDetail(String articleId) {
        // For a null or empty id no request is made, and the page stays in its loading state.
        if (!StringUtils.isEmpty(articleId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The article endpoint takes "articleId", while the comment and danmu endpoints take
            // "article_id".
            params.put("articleId", articleId);
            params.put("source", String.valueOf(sourceFrom));
            Listener<EssayDetailBean> essayListener = new Listener<EssayDetailBean>() {
                @Override
                public void onResponse(EssayDetailBean result) {
                    if (!result.isSuccess()) {
                        loadingView.stopLoading(false);
                    } else {
                        onEssayLoaded(result);
                    }
                }
            };
            ApiRequest essayRequest = new ApiRequest(
                    UrlConfig.getUrl("comp_10003"), params,
                    EssayDetailBean.class, essayListener);
            RequestManager.getInstance().add(essayRequest);
        }
    }

    /**
     * 请求文章内容成功，开始加载评论
     */
    private void onEssayLoaded(EssayDetailBean result) {
        // A missing response, a missing paragraph list or an empty paragraph list closes the page
        // instead of showing an empty article.
        if (result == null || result.getList() == null
                || result.getList().size() == 0) {
            finishPage();
        } else {
            essay = result;
            // 是否已经收藏
            collected = result.getIs_fav() == 1;
            // 创建分享
            fillShareInfo(result);
            // This rebuilds comments with the article as the only group. It has to happen before
            // the comment load, whose handler treats a single group as the first page.
            buildCommentTree(result);
            // 是否跳转到评论
            if (TextUtils.isEmpty(commentId)) {
                // With no target comment the first comment page is loaded; otherwise only the
                // replies around commentId are loaded, and loadReplies falls back to the full page
                // if that fails.
                loadCommentPage(articleId);
            } else {
                loadReplies(articleId, commentId);
            }
            // 开始加载弹幕
            startDanMu();

            // Refreshes the list immediately so the article shows before any comment response
            // arrives.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载回复
     */
    private void loadReplies(final String articleId, String commentId) {
        // The parameters are the same as for a comment page, plus comment_id, and no cursor or
        // page size is sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("article_id", articleId);
        params.put("source", String.valueOf(sourceFrom));
        params.put("comment_id", commentId);
        ApiRequest replyRequest = new ApiRequest(UrlConfig
                .getUrl("comp_10019"), params, CompCommentBean.class,
                new Listener<CompCommentBean>() {

                    @Override
                    public void onResponse(CompCommentBean result) {
                        // A successful reply response goes through the same merge as a comment
                        // page; the scroll in updateListState then lands just after the article.
                        if (result.isSuccess()) {
                            onCommentsLoaded(result);
                        } else {
                            loadCommentPage(articleId);
                        }
                    }
                });
        RequestManager.getInstance(getAppContext()).add(replyRequest);

    }

    /**
     * 将文章结构转化为评论结构
     */
    private void buildCommentTree(EssayDetailBean result) {
        // Group 0 holds the author, title and expand flag, and each paragraph becomes one child
        // carrying its own favourite count, favourite flag and favId, plus the article-wide read
        // count and remark.
        comments.clear();
        CompComments compComments = new CompComments();
        compComments.authorClass = result.getAuthor_from();
        compComments.authorName = result.getAuthor();
        compComments.title = result.getTitle();
        compComments.expand = true;
        comments.add(compComments);
        for (EssayParagraph par : result.getList()) {
            CompComment comment = new CompComment();
            comment.content = par.getContent();
            comment.from = result.getAirtice_from();
            comment.setpFavNum(par.getpFavNum());
            comment.totalReadCount = result.getRead_num();
            comment.is_fav = par.getIs_fav();
            comment.remark = result.getRemark();
            comment.favId = par.getFavId();
            compComments.list.add(comment);
        }
    }

    /**
     * 填充分享信息
     */
    private void fillShareInfo(EssayDetailBean result) {
        // When the response has no share info, the share fields are left as they were.
        if (result.getShareInfo() != null) {
            shareModel.setShareUrl(result.getShareInfo().getUrl());
            shareModel.setTitle(result.getShareInfo().getTitle());
            shareModel.setContent(result.getShareInfo().getContent());
            shareModel.setImgUrl(result.getShareInfo().getImg());
            shareModel.setChannel(47);
        }
    }

    /**
     * 隐藏弹幕和键盘
     */
    protected void hideSendPanel() {
        // The keyboard is hidden, the panel and mask are closed and the send-danmu button is shown
        // again.
        hideKeyboard(commentEdit);
        danmuMask.setVisibility(View.GONE);
        sendBottom.setVisibility(View.GONE);
        // 显示发送弹幕的按钮
        sendDanmuButton.setVisibility(View.VISIBLE);
        // Remembers the current target so that showReplyInput keeps the draft if the same target
        // is opened again.
        lastReplyTo = replyTo;
    }

    /**
     * 是否已经滚动到列表底部
     */
    @Override
    public boolean isAtBottom() {
        // Returns true only when every comment page is loaded, group 1 is not the empty zero-count
        // placeholder, and the last list row is fully visible. comments.get(1) is read only when
        // lastPage is true, and by then onCommentsLoaded has added at least one group after the
        // article.
        boolean topReached = false;
        // 未加载完成或者没有评论
        boolean topThing = !lastPage
                || (comments.get(1).isTotalCount && comments.get(1).totalCount == 0);
        // If the last visible row is not the final row, the result stays false without measuring
        // any child.
        if (!topThing) {
            int total = commentList.getCount();
            int lastVisible = commentList.getLastVisiblePosition();
            if (lastVisible == (total - 1)) {
                int firstVisible = commentList.getFirstVisiblePosition();
                View childView = commentList.getChildAt(lastVisible
                        - firstVisible);
                if (childView != null) {
                    topReached = childView.getBottom() <= commentList
                            .getBottom();
                }
            }
        }
        return topReached;
    }

    protected void clearInput() {
        // Both targets are reset along with the text, so the next showReplyInput starts from an
        // empty draft.
        commentEdit.setText("");
        lastReplyTo = "";
        replyTo = "";
    }

    /**
     * 保存到本地
     */
    private void saveCommentClip(CompComment comment, int index,
                                 String mFavId) {
        // Stores a single-paragraph clip of type 2 (a paragraph), whose pid is the 1-based index:
        // index 0 gives pid 1. The broadcast lets other screens refresh their favourites.
        Clip clip = new Clip();
        clip.setArticleId(essay.getArticleId());
        clip.setTitle(essay.getTitle());
        clip.setPid(index + 1);
        List<EssayParagraph> paragraphs = new ArrayList<EssayParagraph>();
        paragraphs.add(new EssayParagraph(comment.content));
        clip.setList(paragraphs);
        clip.setType(2);
        clip.setFavId(mFavId);
        UserStateManager.getInstance().saveClip(clip);
        ToastUtils.show(getAppContext(), getResources().getString(R.string.comp_collect));
        // 通知改变
        sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.clips_changed"));
    }

    /**
     * 保存文章
     */
    private void saveEssayClip(String mFavId) {
        // Stores the whole article as a type 1 clip, including summary and source. It also sets
        // favId and collected, so the next article menu offers removal.
        this.favId = mFavId;
        collected = true;
        Clip clip = new Clip();
        clip.setArticleId(essay.getArticleId());
        clip.setTitle(essay.getTitle());
        clip.setList(essay.getList());
        clip.setType(1);
        clip.setFavId(mFavId);
        clip.setSummary(summary);
        clip.setSource(sourceFrom);
        UserStateManager.getInstance().saveClip(clip);
        ToastUtils.show(getAppContext(), getResources().getString(R.string.comp_collect));
        // 通知改变
        sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.clips_changed"));
    }

    /**
     * 移除收藏
     *
     * @param type 1 文章，2 评论
     */
    private void onClipRemoved(CompComment comment, String mFavId, int type) {
        // The local copy is removed and the toast is shown before either branch below runs.
        UserStateManager.getInstance().removeClip(mFavId);
        ToastUtils.show(getAppContext(), getString(R.string.cancel_collect));
        // 是否是从收藏进来并取消文章收藏
        if (fromClip && type == 1) {
            // Opened from the favourites list and the article itself was removed: the page returns
            // the article id and closes.
            Intent res = new Intent();
            // The result carries the removed article's id under "articalId" for the page that
            // opened this one.
            res.putExtra("articalId", articleId);
            setPageResult(Activity.RESULT_OK, res);
            finishPage();
        } else {
            // Type 2 updates the comment's own favourite state; type 1 only clears collected, so
            // the article menu offers "collect" again.
            if (type == 2) {
                unfavComment(comment);
            } else {
                collected = false;
            }
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.clips_changed"));
        }
    }

    /**
     * 评论移除收藏
     */
    private void unfavComment(CompComment comment) {
        // A null comment does nothing; the article-removal paths pass null.
        if (comment != null) {
            comment.reduceCommentNum();
            comment.is_fav = 0;
            comment.favId = "";
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 评论标记为已收藏
     */
    private void favComment(CompComment comment, String favId) {
        // Mirrors unfavComment: the count goes up, the flag is set and the new favId is stored so
        // the popup can later offer removal.
        if (comment != null) {
            comment.addCommentNum();
            comment.is_fav = 1;
            comment.favId = favId;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 从服务端移除收藏
     */
    private void requestCommentFav(final CompComment comment, final String mFavId,
                                   final int type) {
        // With a null favId no request is sent, and nothing changes locally.
        if (mFavId != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("favId", mFavId);
            // type is 1 for the article and 2 for a comment. onClipRemoved receives the same value
            // to pick its branch.
            params.put("type", String.valueOf(type));
            params.put("source", String.valueOf(sourceFrom));
            ApiRequest remanveFavRequest = new ApiRequest(
                    UrlConfig.getUrl("comp_10007"), params,
                    BBObject.class, new Listener<BBObject>() {

                @Override
                public void onResponse(BBObject result) {
                    onClipRemoved(comment, mFavId, type);
                }
            });
            RequestManager.getInstance(getAppContext()).add(
                    remanveFavRequest);
        }
    }

    /**
     * 对子评论回复
     */
    private void replyToComment(int groupIndex, int childIndex,
                                CompComment comment) {
        // 不支持回复自己
        if (comment.src_uid.equalsIgnoreCase(UserInfo2.getUid())) {
            // The user cannot reply to their own comment; comparing the uids ignoring case decides
            // this.
            ToastUtils.show(getAppContext(), "讨厌，怎么可以自言自语啦～");
        } else {
            // A new target is built for every tap, so the menu that follows always acts on the
            // comment just tapped.
            replyTarget = new ReplyTarget();
            // Level 3 marks a child reply. It is not 1, so "reply" in the menu opens the input in
            // reply mode.
            replyTarget.level = 3;
            replyTarget.groupIndex = groupIndex;
            replyTarget.childIndex = childIndex;
            replyTarget.commentId = comment.id;
            replyTarget.srcUid = comment.src_uid;
            replyTarget.nickName = comment.src_nick_name;
            replyTarget.phone = comment.src_phone;
            showCommentMenu();
        }

    }

    /**
     * 对父评论回复
     */
    private void replyToComments(int groupPostion, CompComments parent, int type) {
        // Groups marked isCurr, which hold the user's local comments, and groups written by the
        // user both get the self-reply toast instead of a menu.
        if (!parent.isCurr
                && !parent.src_uid.equalsIgnoreCase(UserInfo2.getUid())) {
            // The placeholder group created for an empty first page is ignored silently, with no
            // menu and no toast.
            if (parent.isTotalCount && TextUtils.isEmpty(parent.content)) {
                return;
            }
            replyTarget = new ReplyTarget();
            // The group click handler passes type 2, which later sends addCommentLocal through the
            // reply path.
            replyTarget.level = type;
            replyTarget.groupIndex = groupPostion;
            replyTarget.commentId = parent.id;
            replyTarget.srcUid = parent.src_uid;
            replyTarget.nickName = parent.src_nick_name;
            replyTarget.phone = parent.src_phone;
            showCommentMenu();
        } else {
            ToastUtils.show(getAppContext(), "讨厌，怎么可以自言自语啦～");
        }
    }

    /**
     * 弹出保存评论窗口
     */
    @SuppressLint("InflateParams")
    private void showCommentPopup(View iconView, final CompComment comment,
                                  final int position) {
        // Nothing is shown once the page is destroyed, because a popup needs a live window.
        if (isPageDestroyed()) {
            return;
        }
        // 不弹出同个
        if (position == popupPosition) {
            // A second tap on the comment whose popup is open only closes it.
            dismissPopup();
        } else {
            // 移除
            dismissPopup();
            // Remembered so dismissPopup can clear the icon's selected state.
            selectedView = iconView;
            iconView.setSelected(true);

            // 获得布局
            View view = LayoutInflater.from(getAppContext()).inflate(
                    R.layout.comp_detail_popup, null);
            TextView popupView = (TextView) view
                    .findViewById(R.id.comp_save_clip);

            // The favourite flag picks the popup action: removal uses the stored favId with type
            // 2, otherwise a new favourite is requested for this paragraph position.
            if (comment.is_fav == 1) {
                popupView.setText("取消收藏");
                popupView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 已经收藏过则需要移除
                        requestCommentFav(comment, comment.favId, 2);
                    }
                });
            } else {
                popupView.setText("收藏到作文收藏");
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCommentClip(position, comment);
                    }
                });
            }
            // The screen metrics supply the width used for centring and the density used for the 8
            // dp offset.
            DisplayMetrics outMetrics = new DisplayMetrics();
            ((WindowManager) getAppContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(outMetrics);
            // 这个需要预先进行
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The view is measured with UNSPECIFIED specs first, so its measured width and height
            // are known when the popup is created at that fixed size.
            popupWindow = new PopupWindow(view, view.getMeasuredWidth(),
                    view.getMeasuredHeight());

            // 获得位置
            int[] location = new int[2];
            iconView.getLocationInWindow(location); // 就在点击处！

            // 设置动画
            popupWindow.setAnimationStyle(R.style.AnimationPopup);

            int top;
            // The popup's bottom is placed 8 dp below the icon's top. For example, an icon at y
            // 600 with a 120 px popup at density 3 gives 600 − 120 + 24 = 504.
            top = (int) (location[1] - view.getMeasuredHeight() + 8.0F
                    * outMetrics.density);
            // 不超出可见区域的顶部
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            // The top is clamped to the visible window frame, so a popup for an icon near the top
            // isn't drawn above it.
            if (top < frame.top) {
                top = frame.top;
            }
            // The position is recorded only when a popup is actually being shown, and dismissPopup
            // resets it to -1.
            popupPosition = position;
            // 对齐中间
            if (iconView.getRootView() != null) {
                // x is half the screen width minus half the popup width, so on a 1080 px screen a
                // 300 px popup starts at 390.
                popupWindow.showAtLocation(iconView.getRootView(),
                        Gravity.NO_GRAVITY, outMetrics.widthPixels / 2
                                - view.getMeasuredWidth() / 2, top);
            }
        }
    }

    /**
     * 获取评论级联关系
     */
    class ReplyTarget {
        /**
         * 2 for a reply to a group and 3 for a reply to a child. Any value other than 1 makes
         * showCommentMenu open the input in reply mode, and addCommentLocal stores it on the new
         * child.
         */
        public int level;
        public int groupIndex;
        public int childIndex;
        public String commentId;
        public String srcUid;
        public String nickName;
        public String phone;
    }

    /**
     * Null until a comment is first tapped. showReplyInput, sendComment and addCommentLocal all
     * read it, so each of them relies on an earlier tap having set it.
     */
    ReplyTarget replyTarget;

    /**
     * 显示评论菜单
     */
    private void showCommentMenu() {
        // The item order is fixed: index 0 replies and index 1 reports, matching the switch below.
        CommListDialog dialog = new CommListDialog(getActivity());
        dialog.setItems(new String[]{
                "回复评论", "举报评论"
        });
        dialog.setOnItemClickListener(new CommListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(DialogInterface dialogInterface, int which) {
                // Any other index does nothing.
                switch (which) {
                    // 回复评论
                    case 0:
                        // 这里需要判断是否是回复父评论
                        showReplyInput(replyTarget.level != 1);
                        break;
                    // 举报评论
                    case 1:
                        // Passing the comment id opens the comment complaint page rather than the
                        // article complaint page.
                        openComplaint(articleId, replyTarget.commentId);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示回复输入框
     */
    private void showReplyInput(boolean isReply) {
        // Stored so the send button and the post-profile resend both use the same mode that opened
        // the panel.
        replyMode = isReply;
        sendDanmuButton.setVisibility(View.GONE);
        sendBottom.setVisibility(View.VISIBLE);
        danmuMask.setVisibility(View.VISIBLE);
        if (isReply) {
            replyTo = replyTarget.srcUid;
            commentEdit.setHint("对"
                    + CompCommentAdapter.formatName(replyTarget.nickName,
                    replyTarget.phone) + "说：");
        } else {
            replyTo = "";
            commentEdit.setHint(getResources().getString(
                    R.string.send_damnu_hint));
        }
        // The draft is cleared only when the target changed since the panel was last hidden; the
        // danmu target is the empty string.
        if (!replyTo.equals(lastReplyTo)) {
            commentEdit.setText("");
        }
        // The cursor moves to the end of a kept draft; an empty field is left alone.
        int pos = commentEdit.getText().length();
        if (pos != 0) {
            commentEdit.setSelection(pos);
        }
        showKeyboard(commentEdit);
    }

    /**
     * 检查资料是否完整，不完整时跳转到完善资料页面
     */
    private boolean checkProfileComplete() {
        // Returns false and opens the profile page when the profile is missing, or lacks a
        // nickname or avatar, unless getRecordComment is 1. For example, an empty nickname with
        // recordComment 0 blocks sending, while the same nickname with recordComment 1 passes.
        boolean complete = true;
        UserProfile profile = UserInfo2.getProfile();
        boolean recorded = profile != null && profile.getRecordComment() == 1;
        boolean infoMissing = profile == null
                || TextUtils.isEmpty(profile.getNickName())
                || TextUtils.isEmpty(profile.getAvatar());
        if (!recorded && infoMissing) {
            Bundle bundle = new Bundle();
            // The keyboard is hidden before the profile page slides in.
            hideKeyboard(null);
            // Request code 1 is matched in onFragmentResult, which resends the comment
            // afterwards.
            openPageForResult(CompInfoFullFragment.class.getSimpleName(), bundle,
                    CoreAnim.slide, 1);
            complete = false;
        }
        return complete;
    }

    /**
     * No thumbnail handling is needed on this page.
     */
    @Override
    protected void onThumbUploaded(String thumbUrl) {
    }

    @Override
    protected String getPageCode() {
        // Each call logs an analytics page-view event as well as returning the page code.
        MobclickAgent.onEvent(getAppContext(), "article_detail_pv");
        return "article_detail_pv";
    }

    @Override
    public void menuListener(View view) {
        // The menu opens only after an article with at least one paragraph has loaded, since
        // collecting and sharing read from essay.
        if (essay != null && essay.getList() != null
                && essay.getList().size() != 0) {
            showArticleMenu();
        }
    }

    @Override
    public void menu2Listener(View view) {
        // The second title-bar icon toggles the danmu switch.
        toggleDanMu();
    }

    /**
     * 显示文章菜单
     */
    private void showArticleMenu() {

        // The indices are fixed whatever the labels say: 0 toggles the favourite, 1 shares and 2
        // reports the article.
        CommListDialog dialog = new CommListDialog(getActivity());
        dialog.setOnItemClickListener(new CommListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        onCollectClick();
                        break;

                    case 1:
                        showShareDialog();
                        break;
                    case 2:
                        openComplaint(articleId, null);
                        break;
                }
            }
        });
        // Only the first label depends on collected; onCollectClick reads collected again when
        // tapped.
        if (!collected) {
            dialog.setItems(new String[]{
                    "收藏文章", "分享文章", "举报文章"
            });
        } else {
            dialog.setItems(new String[]{
                    "取消收藏", "分享文章", "举报文章"
            });
        }
        dialog.show();
    }

    /**
     * 点击收藏
     */
    final void onCollectClick() {
        // When the page was opened from favourites, a confirmation dialog is shown first, because
        // removal closes the page. Otherwise the favourite toggles directly.
        if (fromClip) {
            if (!isPageDestroyed()) {
                // The menu is disabled until either dialog button is pressed, since the dialog is
                // not cancelable.
                titleBar.setMenuEnabled(false);
                obbelixDialog = new CommObbelixDialog(
                        getActivity(), null,
                        "是否从作文收藏中删除？", false);
                obbelixDialog.show();
                obbelixDialog.setCancelable(false);
                obbelixDialog.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        obbelixDialog.dismiss();
                        obbelixDialog = null;
                        titleBar.setMenuEnabled(true);
                        // A null comment together with type 1 removes the article favourite;
                        // onClipRemoved then returns the result and finishes because fromClip is
                        // set.
                        requestCommentFav(null, favId, 1);
                    }
                });

                obbelixDialog.setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        obbelixDialog.dismiss();
                        obbelixDialog = null;
                        titleBar.setMenuEnabled(true);

                    }
                });
            }
        } else {
            // 如果已经收藏，就取消
            if (collected) {
                // The removal uses favId from local storage or from a favourite added earlier on
                // this page.
                requestCommentFav(null, favId, 1);
            } else {
                fetchClipState(articleId);
            }
        }
    }

    /**
     * 显示分享界面
     */
    final void showShareDialog() {
        // Any share dialog still showing is cancelled before a new one is created, so only one
        // exists at a time.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
            shareDialog = null;
        }
        if (shareModel != null) {
            shareDialog = new BottomShareDialog(getActivity(), shareModel);
            shareDialog.setShowCancel(true);
            shareDialog.show();
        }
    }

    /**
     * 收藏文章
     */
    private void fetchClipState(String articleId) {
        // Adds the article to favourites. It uses the same endpoint as addCommentClip but sends no
        // pids.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("source", String.valueOf(sourceFrom));
        Listener<AddClipResponse> essayListener = new Listener<AddClipResponse>() {
            @Override
            public void onResponse(AddClipResponse result) {
                // Only on success is the returned favId stored and the local clip saved; a failure
                // leaves collected unchanged.
                if (result.isSuccess()) {
                    saveEssayClip(result.getFavIds());
                }
            }
        };
        ApiRequest essayRequest = new ApiRequest(
                UrlConfig.getUrl("comp_10006"), params,
                AddClipResponse.class, essayListener);
        RequestManager.getInstance(getAppContext()).add(
                essayRequest);
    }

    private void initViews(View view) {
        // 初始化标题
        initTitleBar();
        // The title bar is initialised first so both menu icons can be set, and the second one
        // starts selected when the saved switch is 1.
        titleBar.setMenuIcon(R.drawable.comm_result_more_selector);

        titleBar.setMenuIcon2(R.drawable.comp_danmu_switch);
        // 1 means danmu are on. toggleDanMu and syncDanMuSwitch read the same preference.
        int danMuSwitch = UserPrefs.getDanMuSwitch();
        titleBar.setMenu2Selected(danMuSwitch == 1);
        // While the first row is at the top, the danmu and send button are hidden; they come back
        // once it scrolls away. Only VISIBLE and INVISIBLE are switched, and the button is left
        // alone while the input panel is open.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到第一行时隐藏弹幕
                if (danMuView.getVisibility() == View.VISIBLE
                        && firstVisibleItem == 0) {
                    danMuView.setVisibility(View.INVISIBLE);
                    if (sendBottom.getVisibility() != View.VISIBLE) {
                        sendDanmuButton.setVisibility(View.INVISIBLE);
                    }
                } else if (danMuView.getVisibility() == View.INVISIBLE
                        && firstVisibleItem != 0) {
                    danMuView.setVisibility(View.VISIBLE);
                    if (sendBottom.getVisibility() != View.VISIBLE) {
                        sendDanmuButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Returning true consumes every group click, so groups never collapse or expand on tap. A
        // click that closes an open popup does nothing else, and group 0, the article, is never
        // replied to.
        commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (dismissPopup()) {
                    return true;
                }
                if (groupPosition > 0) {
                    replyToComments(groupPosition, comments.get(groupPosition), 2);
                }
                return true;
            }
        });
        // The adapter's send row opens the input in plain danmu mode.
        adapter.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyInput(false);
            }
        });
        // Child clicks follow the same rules as group clicks; article paragraphs (group 0) are
        // handled through their popup instead.
        commentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (dismissPopup()) {
                    return true;
                }
                // Only comment children, from group 1 on, open the reply menu.
                if (groupPosition > 0) {
                    CompComment comment = (CompComment) adapter.getChild(groupPosition,
                            childPosition);
                    replyToComment(groupPosition, childPosition, comment);
                }
                return true;
            }
        });
        adapter.setCommentPopup(new CompCommentAdapter.CommentPopup() {
            @Override
            public void onCommentPopup(View view, CompComment comment, int position) {
                showCommentPopup(view, comment, position);
            }
        });

        adapter.setClipAction(new CompCommentAdapter.ClipAction() {
            @Override
            public void saveClip(CompComment compComment, int position, String commentId) {
                // 收藏
                saveCommentClip(compComment, position, commentId);
            }
        });

        // 获取加载视图
        loadingView = (CommBeatLoadingView) view
                .findViewById(R.id.comp_loading_view);

        // 获取弹幕
        danMuView = (DanMuView) view.findViewById(R.id.comp_danmu);
        danMuView.setOnClickListener(this);

        // 弹幕发送按钮
        sendDanmuButton = view.findViewById(R.id.comp_send_danmu_button);
        sendDanmuButton.setOnClickListener(this);

        // 获取发送按钮
        sendButton = view.findViewById(R.id.comp_send_btn);
        sendButton.setOnClickListener(this);

        danmuMask = view.findViewById(R.id.comp_send_danmu_mask);
        // Tapping the dark mask outside the input closes the panel but keeps the draft.
        danmuMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏弹幕
                hideSendPanel();
            }
        });

        // 点击白色区域也隐藏弹幕
        sendBottom = view.findViewById(R.id.comp_send_bottom);
        sendBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏弹幕
                hideSendPanel();
            }
        });
        // The button starts disabled and is enabled by the watcher once text is typed.
        sendButton.setEnabled(false);
        commentEdit = (EditText) view.findViewById(R.id.comp_danmu_edit);
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The list receives the adapter, and the adapter is handed comments. The load and send
        // paths then mutate comments and call notifyDataSetChanged.
        commentList.setAdapter(adapter);
        adapter.setData(comments);
        commentList.setOnLoadMoreListener(this);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it is not attached to container.
        rootView = inflater.inflate(R.layout.comp_essay_detail, null);
        WrapExpandView wrapView = (WrapExpandView) rootView
                .findViewById(R.id.comp_wrap_view);
        // The comment list lives in its own layout, set as the front content of WrapExpandView,
        // with the footer layout as the back content.
        View compDetailList = inflater.inflate(R.layout.comp_detail_list, null);
        commentList = (CommLoadMoreExpandableListView) compDetailList
                .findViewById(R.id.comp_details_conments);
        // This fragment is registered as the wrap view's check listener, which is served by
        // isAtBottom.
        wrapView.setContent(compDetailList);
        commentList.setFootVisibility(View.GONE);

        View backView = inflater
                .inflate(R.layout.comp_detail_footer, null);

        wrapView.setBackContent(backView);
        wrapView.setChecklister(this);
        // 创建适配器
        adapter = new CompCommentAdapter(getAppContext(),
                commentList);
        // 初始化部分ui
        initViews(rootView);
        // The adapter and commentList must exist before initViews, which registers listeners on
        // both.
        startTime = System.currentTimeMillis();
        return rootView;
    }

    /**
     * 加载更多评论
     */
    @Override
    public void onLoadMore() {
        // Runs only while a cursor is pending. With cursor 0 the footer isn't restyled and no
        // request is sent.
        if (leftCursor != 0) {
            loadCommentPage(articleId);
            commentList.setLoadMoreBgColor(getResources().getColor(
                    R.color.view_bg_1));
            commentList.setLoadMoreTextColor(getResources().getColor(
                    R.color.send_tag_Text));
            commentList
                    .setLoadMoreTextSize(TypedValue.COMPLEX_UNIT_SP,
                            14.0F);
            // The footer is styled and labelled as loading; updateListState later hides it or
            // completes it.
            commentList.setLoadMoreText("正在加载中");
        }
    }

    /**
     * 发送评论
     *
     * @param checkLogin 是否需要检测资料完整性，主要用于点击发送后完善数据后再次上传评论
     * @param isReply    是否是回复
     */
    private void sendComment(boolean checkLogin, boolean isReply) {
        // checkLogin is true from the send button and false for the resend after the profile page,
        // so the profile check isn't repeated.
        EventTracker.track(new UserEvent("article_detail_comment_send"));
        // The reply path trims the raw text, while the danmu path trims a SpannableString copy of
        // it.
        if (isReply) {
            sendReply(commentEdit.getText().toString().trim(), articleId,
                    replyTarget.commentId, replyTarget.srcUid, replyTarget.level,
                    checkLogin);
        } else {
            // The article author's uid goes through as authorUid, with type 1, so onCommentAdded
            // inserts a new top-level group.
            sendDanMu(new SpannableString(commentEdit.getText()).toString()
                    .trim(), articleId, essay.getUid(),
                    1, checkLogin);
        }
    }

    /**
     * 回复评论
     */
    private void sendReply(final String comment, final String articleEventId,
                           final String commentId, final String dstUid, final int type,
                           boolean checkLogin) {
        // Blank or whitespace-only input is rejected before the profile check, so no profile page
        // opens for it.
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.show(getAppContext(), "请输入弹幕内容");
            return;
        } else if (checkLogin && !checkProfileComplete()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // comment_id is sent only when present, which makes the same endpoint usable without a
        // parent comment.
        if (!TextUtils.isEmpty(commentId)) {
            params.put("comment_id", commentId);
        }
        params.put("article_id", articleEventId);
        params.put("content", comment);
        params.put("source", String.valueOf(sourceFrom));
        ApiRequest replyRequest = new ApiRequest(UrlConfig
                .getUrl("comp_10022"), params, DanMuResponse.class,
                new Listener<DanMuResponse>() {

                    @Override
                    public void onResponse(DanMuResponse result) {
                        // A failed reply leaves the panel and draft as they are, so the user can
                        // retry.
                        if (result.isSuccess()) {
                            clearInput();
                            hideSendPanel();
                            // 这个结构转换为评论结构
                            onCommentAdded(result.comment_id, comment,
                                    articleEventId, commentId, dstUid, type);
                        }
                    }
                });
        RequestManager.getInstance(getAppContext()).add(replyRequest);
    }

    /**
     * 本地添加回复
     */
    protected void onCommentAdded(String id, String comment,
                                  String articleEventId, String commentId, String dstUid, int type) {
        // The flag makes back navigation return a non-null result intent.
        commentSent = true;
        // Types 2 and 3 append a child to the replied group; type 1 inserts a new top-level group.
        if (type >= 2) {
            addCommentLocal(id, comment, dstUid);
        } else {
            insertLocalComment(id, comment);
        }
        // Every successful send is also added as a danmu, whatever its type.
        addLocalDanMu(id, comment);
        adapter.notifyDataSetChanged();
    }

    /**
     * 本地添加弹幕
     */
    private void addLocalDanMu(String id, String comment) {
        // A new danmu is shown only after the danmu view has loaded its first page; otherwise only
        // the list changes.
        if (danMuView.isLoaded()) {
            DanMuItem item = new DanMuItem();
            item.setAvatar(UserInfo2.getProfile().getAvatar());
            item.setContent(comment);
            item.setErasePaint(danMuView.getmErasePaint());
            item.setCirclePaint(danMuView.getSelfCirclePaint());
            item.setTextPaint(danMuView.getmSecondPaint());
            item.setLevelPaint(danMuView.getGrayPaint());
            // Row 0 is kept for the user's own new danmu, and gray is used because a fresh comment
            // has no likes.
            item.setPosition(0, danMuView.getWidth(), danMuView.getHeight());
            danMuView.addDanMu(item);
        }
    }

    /**
     * 添加评论列表
     */
    private void insertLocalComment(String id, String comment) {
        // Group 1 is the isCurr local group when one was merged, and the total-count group then
        // sits at index 2; otherwise group 1 is the total-count group.
        CompComments mCurrent = comments.get(1);
        CompComments mSize;
        int pos;
        // The code assumes at least two groups, and three when group 1 is isCurr; onCommentsLoaded
        // has created them before the input can be used.
        if (mCurrent.isCurr) {
            pos = 2;
            mSize = comments.get(2);
        } else {
            pos = 1;
            mSize = mCurrent;
        }
        // A zero count means the empty-page placeholder, which is filled in place with this
        // comment and a total of 1.
        if (mSize.totalCount == 0) {
            mSize.totalCount = 1;
            mSize.article_id = articleId;
            mSize.content = comment;
            mSize.id = id;
            mSize.src_avatar = UserInfo2.getProfile().getAvatar();
            mSize.src_uid = UserInfo2.getUid();
            mSize.src_nick_name = UserInfo2.getNickName();
            mSize.src_phone = UserInfo2.getProfile().getPhoneNo();
        } else {
            // Otherwise a new group is inserted above the old count holder and takes over the
            // count flag. For example, a total of 57 becomes a new group showing 58, and the old
            // group stops showing the count.
            CompComments mNew = new CompComments();
            mNew.totalCount = mSize.totalCount + 1;
            mNew.article_id = articleId;
            mNew.content = comment;
            mNew.id = id;
            mNew.src_uid = UserInfo2.getUid();
            mNew.src_nick_name = UserInfo2.getNickName();
            mNew.src_avatar = UserInfo2.getProfile().getAvatar();
            mNew.src_phone = UserInfo2.getProfile().getPhoneNo();
            mNew.isTotalCount = true;
            // Only one group may carry isTotalCount, so the old holder loses it.
            mSize.isTotalCount = false;
            comments.add(pos, mNew);

        }
    }

    /**
     * 添加评论
     */
    private void addCommentLocal(String id, String comment, String archieveId) {
        // A child entry is built from the current user's profile plus the target's nickname, phone
        // and level from replyTarget.
        CompComment newCommnet = new CompComment();
        newCommnet.id = id;
        newCommnet.src_nick_name = UserInfo2.getNickName();
        newCommnet.src_phone = UserInfo2.getProfile().getPhoneNo();
        newCommnet.src_uid = UserInfo2.getUid();
        newCommnet.src_avatar = UserInfo2.getProfile().getAvatar();
        newCommnet.content = comment;
        // The parameter given as dstUid by onCommentAdded is stored as the destination uid.
        newCommnet.dst_uid = archieveId;
        newCommnet.comment_id = commentId;
        newCommnet.dst_nick_name = replyTarget.nickName;
        newCommnet.dst_phone = replyTarget.phone;
        newCommnet.level = replyTarget.level;
        // The reply is appended to the group that was tapped, so groupIndex has to still be valid
        // when the response arrives.
        comments.get(replyTarget.groupIndex).list.add(newCommnet);
        // With at least three groups the counts of groups 1 and 2 both rise, because either one
        // may be the count holder when group 1 is the local group; with two groups only group 1
        // rises.
        if (comments.size() >= 3) {
            comments.get(1).totalCount++;
            comments.get(2).totalCount++;
        } else {
            comments.get(1).totalCount++;
        }
    }

    /**
     * 发送弹幕
     *
     * @param checkLogin 是否需要检测资料完整性，主要用于点击发送后完善数据后再次上传弹幕
     */
    private void sendDanMu(String comment, final String articleId,
                           final String authorUid, final int type, boolean checkLogin) {
        // Empty text is rejected first, then the profile check can redirect; both return without
        // sending.
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.show(getAppContext(), "请输入弹幕内容");
            return;
        } else if (checkLogin && !checkProfileComplete()) {
            return;
        }
        // The parameter isn't final, so a final copy is made for the listener.
        final String mComment = comment;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("article_id", articleId);
        params.put("content", comment);
        params.put("source", String.valueOf(sourceFrom));
        ApiRequest danMuRequest = new ApiRequest(UrlConfig
                .getUrl("comp_10021"), params, DanMuResponse.class,
                new Listener<DanMuResponse>() {

                    @Override
                    public void onResponse(DanMuResponse result) {
                        if (result.isSuccess()) {
                            clearInput();
                            hideSendPanel();
                            // A null commentId and type 1 send the new comment into
                            // insertLocalComment.
                            onCommentAdded(result.comment_id, mComment,
                                    articleId, null, authorUid, type);
                        }
                    }
                });
        RequestManager.getInstance(getAppContext()).add(danMuRequest);
    }

    /**
     * 打开举报
     */
    protected void openComplaint(String articalId, String commentId) {
        // 如果评论id为空，那么就是文章的举报
        if (TextUtils.isEmpty(commentId)) {
            // With no comment id the article complaint page opens, keyed "articalId" with the
            // source.
            Bundle bundle = new Bundle();
            bundle.putString("articalId", articalId);
            bundle.putInt("artical_source_from", sourceFrom);
            openPage(CompComplaintFragment.class.getSimpleName(),
                    bundle, CoreAnim.slide);
        } else {
            // With a comment id the comment complaint page opens and also receives that id.
            Bundle bundle = new Bundle();
            bundle.putString("articalId", articalId);
            bundle.putString("commentId", commentId);
            bundle.putInt("artical_source_from", sourceFrom);
            openPage(
                    CompCommentComplaintFragment.class.getSimpleName(),
                    bundle, CoreAnim.slide);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that closes an open popup is consumed and triggers nothing else.
        int id = v.getId();
        // 先关闭弹出窗口
        if (!dismissPopup()) {
            // 显示弹幕键盘
            if (id == R.id.comp_send_danmu_button) {
                EventTracker.track(new UserEvent("article_detail_comment_click"));
                // 显示回复的界面
                showReplyInput(false);
            } else if (id == R.id.comp_send_btn) {
                // The profile check runs here; if it redirects, onFragmentResult resends using the
                // same replyMode.
                sendComment(true, replyMode);
            }
        }
    }

    /**
     * 切换弹幕开关
     */
    private void toggleDanMu() {
        // 获取当前的状态
        int status = UserPrefs.getDanMuSwitch();
        // The switch is read before flipping, so status == 0 below means the new state is on. For
        // example, a previous 1 becomes 0 and the icon is deselected.
        if (status == 1) {
            UserPrefs.setDanMuSwitch(0);
            EventTracker.track(new UserEvent("article_detail_barrageoff"));
        } else {
            UserPrefs.setDanMuSwitch(1);
            EventTracker.track(new UserEvent("article_detail_barrageon"));
        }
        // The icon updates, then syncDanMuSwitch starts or stops the view when it has loaded.
        titleBar.setMenu2Selected(status == 0);
        syncDanMuSwitch(danMuView);
    }

    /**
     * 同步弹幕开关状态
     * <p/>
     * 根据弹幕开关的状态，以此来决定是否显示弹幕
     *
     * @param danMuView 弹幕视图
     */
    private void syncDanMuSwitch(DanMuView danMuView) {
        // Before the first danmu page loads, nothing happens; showDanMuComments applies the switch
        // after that first fill.
        int bm = UserPrefs.getDanMuSwitch();
        if (bm == 1 && danMuView.isLoaded()) {
            danMuView.start();
        } else if (bm == 0 && danMuView.isLoaded()) {
            danMuView.stopAndReset(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The danmu view is reset when it is idle, each time the page comes back to the
        // foreground.
        danMuView.resetIfIdle();
    }

    /**
     * 完成并返回
     */
    private void finishWithResult() {
        // RESULT_OK is always set; the intent is non-null only when a comment was sent on this
        // page.
        Intent res = null;
        if (commentSent) {
            res = new Intent();
            setPageResult(Activity.RESULT_OK, res);
        } else {
            setPageResult(Activity.RESULT_OK, res);
        }
        finishPage();
    }

    @Override
    public void backListener(View view) {
        // dismiss popup if popped up
        if (!dismissPopup()) {
            // Back first closes an open popup; only a second press leaves the page.
            finishWithResult();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The order is: close the popup, then close the input panel, then set the result and let
        // the base class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissPopup()) {
                return true;
            }
            // 弹幕显示了，那么隐藏弹幕
            if (danmuMask.getVisibility() == View.VISIBLE) {
                // An open panel is closed without leaving, keeping the draft for the same target.
                hideSendPanel();
                return true;
            }
            // This mirrors finishWithResult, but the base onKeyDown does the finishing.
            if (commentSent) {
                Intent res = new Intent();
                setPageResult(Activity.RESULT_OK, res);
            } else {
                setPageResult(Activity.RESULT_OK, null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only a successful return from the profile page (request code 1) resends, with the
        // profile check turned off.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            sendComment(false, replyMode);
        }
    }

    /**
     * 隐藏弹出窗口
     */
    final boolean dismissPopup() {
        // 取消选中
        if (selectedView != null) {
            // The selected icon is cleared even when no popup is open.
            selectedView.setSelected(false);
        }
        // Returns true only when a popup was actually closed; callers use this to consume the
        // click or key that closed it.
        if (popupWindow != null) {
            popupPosition = -1;
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    /**
     * Icon highlighted for the open popup; dismissPopup deselects it.
     */
    private View selectedView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created here, and startDanMu and the danmu polling rely on it; they run
        // only after the delayed article load below.
        handler = new Handler();
        // 获取传值
        Bundle params = getArguments();
        // A "clip_bean" argument means the page was opened from favourites; in that case commentId
        // is not read, so no reply scroll happens.
        Parcelable parcelable = params.getParcelable("clip_bean");
        sourceFrom = params.getInt("artical_source_from", 0);
        // fromClip changes removal: confirming it returns the article id and closes the page.
        if (parcelable != null) {
            fromClip = true;
            Clip clip = (Clip) parcelable;
            articleId = clip.getArticleId();
            summary = clip.getSummary();
            // The favourite id is looked up locally by article id on both paths.
            favId = UserStateManager.getInstance().getFavId(articleId);
        } else {
            articleId = params.getString("articalId");
            commentId = params.getString("commentId");
            summary = params.getString("articalSummary");
            favId = UserStateManager.getInstance().getFavId(articleId);
        }
        // The adapter receives the id and source before any data arrives.
        adapter.setArticleId(articleId);
        adapter.setSource(sourceFrom);
        // 获取收藏信息
        if (fromClip) {
            // 如果是从收藏进来的，那么就是收藏了
            collected = true;
        } else {
            // Outside favourites, a locally known favId means the article is already collected.
            if (favId != null) {
                collected = true;
            } else {
                collected = false;
            }
        }
        // 获取文章数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The article is fetched 300 ms after creation, through handler, so onDestroyView
                // can cancel the request if the view goes first.
                loadEssayDetail(articleId);
            }
        }, 300);

    }

    /**
     * 点击收藏评论
     */
    private void addCommentClip(final int position,
                                final CompComment compComment) {
        // pids is the 1-based paragraph position, so position 2 sends "3". This matches the pid
        // that saveCommentClip stores.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("pids", String.valueOf(position + 1));
        params.put("source", String.valueOf(sourceFrom));
        Listener<AddClipResponse> essayListener = new Listener<AddClipResponse>() {
            @Override
            public void onResponse(AddClipResponse result) {
                // On success the paragraph is marked collected with the returned favId and also
                // saved as a local clip.
                if (result.isSuccess()) {
                    String newFavId = result.getFavIds();
                    favComment(compComment, newFavId);
                    saveCommentClip(compComment, position, newFavId);
                }
            }
        };
        ApiRequest essayRequest = new ApiRequest(UrlConfig
                .getUrl("comp_10006"), params,
                AddClipResponse.class, essayListener);
        RequestManager.getInstance(getAppContext()).add(
                essayRequest);
    }

    @Override
    public void onDestroyView() {
        // Removes the delayed article load, the danmu retry and any pending 30 s poll before the
        // view goes.
        handler.removeCallbacksAndMessages(null);
        danMuView.stopAndReset(true);
        if (!TextUtils.isEmpty(articleId)) {
            // Whole seconds, truncated; a stay under one second is 0 and isn't reported.
            long stayTime = (System.currentTimeMillis() - startTime) / 1000;
            if (stayTime > 0) {
                UserEvent event = new UserEvent("article_staytime");
                event.addEventArgs("v1", articleId);
                event.addEventArgs("v2", String.valueOf(stayTime));
                EventTracker.track(event);
            }
        }
        // Only a share dialog that is still showing is cancelled.
        dismissDialog(shareDialog);
        super.onDestroyView();
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog(Dialog dialog) {
        // A null or already hidden dialog is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
