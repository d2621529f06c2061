/*
 * Shows a social share's detail with a header image and a paged comment list, and lets the user
 * post text or image comments. onCreate takes the share id from the intent, loads the header image
 * and calls loadComments. Each response goes through bindDetail, which rebuilds the list on a
 * first-page load and appends on later pages; on the first page it also puts locally cached unsent
 * comments on top and queues them for upload again. Text comments go straight to the server
 * through sendComment; image comments are added to the list as local entries, saved to
 * CommentCacheManager and passed to CommentUploader through handler message 0x01. A receiver
 * registered in onCreate hears upload results and capture results and updates comments by aid,
 * sharing that list, animating and the views with the handler and the animation listeners on the
 * main thread.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbelix.util.BitmapUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity2;
import com.obbelix.bangbang.activity.camera.CameraRotateActivity;
import com.obbelix.bangbang.activity.camera.ImageCaptureActivity;
import com.obbelix.bangbang.activity.camera.ImagePublishRotateActivity;
import com.obbelix.bangbang.adapter.ShareCommentAdapter;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.CommentUploader;
import com.obbelix.bangbang.common.Constants;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.data.cache.CommentCacheManager;
import com.obbelix.bangbang.data.cache.SettingCacheManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.model.Comment;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.SettingBean;
import com.obbelix.bangbang.model.Share;
import com.obbelix.bangbang.model.ShareSocialDetail;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.views.DragContainerResizeView;
import com.obbelix.bangbang.views.FeedImageOverlay;
import com.obbelix.bangbang.views.ImageTouchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享详情页
 *
 */
public class ShareSocialDetailActivity extends BaseActivity2 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /* 发布评论部分 */
    private EditText commentInput;
    private Button submitButton;
    Button cameraButton;
    /**
     * Shows the thumbnail of a picked comment image; its tag holds the image file path, read when
     * the comment is submitted or the preview opens.
     */
    ImageView commentImageView;
    ImageTouchView touchImageView; // 图片触摸放大
    /**
     * Bottom preview panel for the picked image, slid in by showUploadImg and out by
     * hideUploadImg.
     */
    View uploadImgLayout; // 评论上传图片布局
    ImageView uploadImgView; // 评论图片预览
    /**
     * Made visible by handler message 0x04, which is sent when a capture broadcast carries no
     * image url.
     */
    View imgOptLayout; // 评论图片状态布局

    /* 分享信息 */
    ShareSocialDetail detail;
    // 评论列表中最后一项的aid
    private String lastAid;

    /**
     * 用户点击重新拍摄时置为true
     */
    private boolean rephotoPending = false;

    /* 评论列表部分 */
    PullToRefreshListView commentListView;
    ShareCommentAdapter commentAdapter = null;
    /**
     * Single backing list for the adapter: local unsent comments first, then server comments in
     * response order; each change is followed by notifyDataSetChanged.
     */
    List<Comment> comments = new ArrayList<Comment>();

    /**
     * How many entries at the head of comments came from the local cache in the last first-page
     * load; subtracted so paging compares only server comments with the server total.
     */
    private int localCommentCount = 0; // 本地评论数
    /**
     * Skin colors and drawables collected by applySkin, keyed by attribute name; handed to the
     * adapter in onCreate.
     */
    private HashMap<String, Object> skinValues = new HashMap<String, Object>();
    /**
     * True while a preview show or hide animation runs; showUploadImg and hideUploadImg both
     * return at once while it is set, so a second animation cannot start over the first.
     */
    boolean animating = false;

    /* Top头图部分 */
    FeedImageOverlay imageOverlay;
    DragContainerResizeView dragContainer;

    /**
     * Share id used for every comment request; taken from "share_sid" and replaced by the share
     * bean's sid when a bean is present.
     */
    String shareId;

    /**
     * Main-thread message hub, also given to the comment adapter: 0x01 uploads a comment, 0x02
     * hides the preview and then opens the camera, 0x03 hides the zoom view, 0x04 hides it and
     * shows the image option row.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    Comment comment = (Comment) msg.obj;
                    uploadComment(comment);
                    break;

                case 0x02:
                    // The hide animation needs a live window, so a finishing page skips it.
                    if (!isFinishing()) {
                        hideUploadImg(false, true);
                    }
                    break;

                case 0x03: {
                    if (touchImageView != null && touchImageView.getVisibility() != View.GONE) {
                        touchImageView.setVisibility(View.GONE);
                    }
                }
                break;

                case 0x04: {
                    if (touchImageView != null && touchImageView.getVisibility() != View.GONE) {
                        touchImageView.setVisibility(View.GONE);
                    }
                    imgOptLayout.setVisibility(View.VISIBLE);
                }
                break;

                default:
                    break;
            }
        }

    };

    /**
     * 提交评论
     */
    private void uploadComment(Comment comment) {
        // Hands the comment to CommentUploader as a task keyed by the comment's aid, with its
        // image path and with sid, aid and text as form fields; the result comes back as the
        // upload success or failure broadcast.
        String userId = UserSession.getUserId();
        Map<String, String> paramPair = new HashMap<String, String>();
        paramPair.put("sid", comment.getSid());
        paramPair.put("aid", comment.getAid());
        paramPair.put("text", comment.getText());
        CommentUploader.submit(CommentUploader.createTask(comment.getAid(), userId, comment.getImg(),
                ApiUrls.getUploadUrl("1000034"), paramPair));
    }

    /**
     * Applies one page of the comment response. isFromHead true means first page: the list is
     * cleared and the locally cached comments for this sid are put back on top. Later pages only
     * append.
     */
    private void bindDetail(ShareSocialDetail detail, boolean isFromHead) {
        if (detail == null) {
            return;
        }
        this.detail = detail;

        // The send bar stays hidden from onCreate until the first detail arrives, so no comment
        // can be submitted before detail holds a sid.
        findViewById(R.id.skin_share_social_send_comment_layout).setVisibility(View.VISIBLE);
        // Sent for every page, later pages included, so listeners get the newest detail.
        sendShareChangedBroadcast();

        dragContainer.setDragViewVisibility(View.VISIBLE);
        commentAdapter.setDetail(detail);
        if (isFromHead) {
            comments.clear();
        }

        List<Comment> respCommList = detail.getComments();
        if (respCommList != null && respCommList.size() > 0) {
            // The last comment's aid is the cursor for the next page, passed by onPullUpToRefresh
            // as lastAid.
            Comment comment = respCommList.get(respCommList.size() - 1);
            if (comment != null) {
                lastAid = comment.getAid();
            }
            comments.addAll(respCommList);
        }

        /* 拼接本地评论 */
        if (isFromHead) {
            List<Comment> localCommentList = CommentCacheManager.getInstance().getComments(detail.getSid());
            if (localCommentList != null && localCommentList.size() > 0) {
                localCommentCount = localCommentList.size();
                // Local comments go in at index 0 ahead of the server ones, and postLocalComments
                // queues each for upload again.
                comments.addAll(0, localCommentList);
                postLocalComments(localCommentList);
            } else {
                localCommentCount = 0;
            }
        }

        commentAdapter.notifyDataSetChanged();
        // Example: 2 local and 20 server comments loaded, server total 35: 22 - 2 = 20 < 35, so
        // pulling from the end loads more; at 35 of 35 paging is turned off.
        int respCommCount = comments.size() - localCommentCount;
        if (respCommCount < detail.getCommentCount()) {
            commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        setTitleText(detail.getQuestion());
    }

    /**
     * 作用：发送未成功评论
     *
     * @param localComments 未成功评论集合
     */
    private void postLocalComments(final List<Comment> localComments) {
        if (localComments == null || localComments.size() == 0) {
            return;
        }

        // The loop runs in a posted runnable, so the uploads are queued after the current
        // bindDetail and list refresh have finished.
        handler.post(new Runnable() {

            @Override
            public void run() {
                int size = localComments.size();
                Message msg = null;
                // The loop walks from the end down to index 0. With 3 cached comments, entries 2,
                // 1 and 0 are sent.
                for (int i = localComments.size() - 1; i >= 0; i--) {
                    if (size == 0) {
                        break;
                    }

                    // Each comment becomes its own 0x01 message, so uploadComment runs once per
                    // entry on the handler.
                    msg = handler.obtainMessage(0x01);
                    msg.obj = localComments.get(i);
                    handler.sendMessage(msg);

                    size--;
                }
            }
        });
    }

    /**
     * Slides the preview panel out; the CancelUpload listener then hides the panel and, per the
     * flags, clears the picked image (needRemove) or opens the camera (isRephoto). Ignored while
     * another preview animation runs.
     */
    private void hideUploadImg(boolean needRemove, boolean isRephoto) {
        if (animating) {
            return;
        }

        Animation exitAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.share_social_upload_img_hide);
        exitAnim.setAnimationListener(new CancelUpload(needRemove, isRephoto));
        uploadImgLayout.startAnimation(exitAnim);
    }

    /**
     * 发送分享信息改变广播
     */
    private void sendShareChangedBroadcast() {
        // share_type 0 marks this broadcast as coming from the social detail page; the extra is
        // the whole current detail.
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.share_changed");
        intent.putExtra("share_bean", detail);
        intent.putExtra("share_type", 0);
        sendBroadcast(intent);
    }

    private void loadDetailImage(String url) {
        // 关闭缩放
        imageOverlay.setReSizeAnable(false);
        RequestManager.getInstance(getApplicationContext()).loadImage(url, new ImageListener() {

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Only the request url is passed on, and only when non-empty; the overlay receives
                // the address rather than the response's bitmap.
                String str = response.getRequestUrl();
                if (StringUtils.isNotEmpty(str)) {
                    imageOverlay.setImageUrl(str);
                }
            }

            // Errors leave the default empty-page bitmap set in onCreate.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, RequestManager.DEFAULT_IMAGE_SIZE);
    }

    /**
     * 显示评论上传图片
     */
    private void showUploadImg() {
        // Opens the preview panel for the image whose path is in commentImageView's tag; if the
        // path does not decode, the panel still shows with uploadImgView left unchanged.
        if (animating) {
            return;
        }

        String uploadImgPath = (String) commentImageView.getTag();
        if (StringUtils.isNotEmpty(uploadImgPath)) {
            Bitmap bitmap = BitmapUtils.loadBitmap(uploadImgPath);
            if (bitmap != null) {
                uploadImgView.setImageBitmap(bitmap);
            }
        }
        // 显示底部预览栏
        uploadImgLayout.setVisibility(View.VISIBLE);
        Animation moveAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.share_social_upload_img_show);
        // Start and end set and clear animating, the guard shared with hideUploadImg.
        moveAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

        });
        uploadImgLayout.startAnimation(moveAnim);
    }

    /**
     * 打开拍照
     */
    final void openCamera() {
        // 游客身份，直接调用系统相机
        if (AccountUtil.isGuest(getApplicationContext())) {
            // Guests go to the system camera; others open CameraRotateActivity with
            // take_carema_from 1, the same value onActivityResult passes on to
            // ImagePublishRotateActivity.
            startSystemCamera();
        } else {
            Intent cameraIntent = new Intent(this, CameraRotateActivity.class);
            cameraIntent.putExtra("take_carema_from", 1);
            startActivity(cameraIntent);
        }
    }

    /**
     * bindDetail only ever enables pulling from the end, so this is left empty.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Posts a text-only comment; on success the list is reloaded from the first page so the new
     * comment shows up from the server.
     */
    public void sendComment(final String shareId, String comment) {
        ApiRequest request = null;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String url = ApiUrls.getUrl("1000058");
        paramsMap.put("sid", shareId);
        paramsMap.put("text", comment);
        request = new ApiRequest(url, paramsMap, FeedDetail.class,
                new ResponseListener<FeedDetail>(getApplicationContext()) {
                    @Override
                    public void handleResponse(FeedDetail response) {
                        super.handleResponse(response);
                        if (response != null) {
                            ToastUtil.show(ShareSocialDetailActivity.this, R.string.share_comment_success);
                            // A null lastAid makes the response a first-page load, so bindDetail
                            // clears and rebuilds the list.
                            loadComments(shareId, null);
                        } else {
                            ToastUtil.show(ShareSocialDetailActivity.this, R.string.share_comment_fail);
                        }
                    }

                    @Override
                    public void reportError(VolleyError arg0) {
                        super.reportError(arg0);
                        ToastUtil.show(ShareSocialDetailActivity.this, R.string.share_comment_fail);
                    }
                });

        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Continues from the last server comment's aid recorded by bindDetail.
        loadComments(shareId, lastAid);
    }

    /**
     * Loads one page of the share's detail and comments; lastAid null asks for the first page,
     * otherwise for the page after that aid.
     */
    public void loadComments(String shareId, final String lastAid) {
        ApiRequest request = null;
        String url = ApiUrls.getUrl("1000055");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sid", shareId);
        if (lastAid != null) {
            paramsMap.put("lastAid", lastAid);
        }

        request = new ApiRequest(url, paramsMap, ShareSocialDetail.class,
                new ResponseListener<ShareSocialDetail>(getApplicationContext()) {
                    @Override
                    public void handleResponse(ShareSocialDetail response) {
                        super.handleResponse(response);
                        // The pull-to-refresh spinner is stopped before any check, so it also ends
                        // on null responses.
                        commentListView.onRefreshComplete();
                        if (response != null) {
                            boolean isFromHead = lastAid == null;
                            // A response with no question while
                            // ImageCaptureActivity.isImgUrlSetted is true is dropped and the flag
                            // cleared, so the current list is kept for that one response.
                            if (response.getQuestion() == null && ImageCaptureActivity.isImgUrlSetted) {
                                ImageCaptureActivity.isImgUrlSetted = false;
                            } else {
                                bindDetail(response, isFromHead);
                            }
                        }
                    }

                    @Override
                    public void reportError(VolleyError arg0) {
                        super.reportError(arg0);
                        // On error only a toast shows; the list keeps what it had.
                        ToastUtil.show(ShareSocialDetailActivity.this, R.string.share_loading_fail);
                    }
                });
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * 主题设置
     */
    @Override
    public boolean applySkin() {
        // Skin values are only collected when the base class applied the skin.
        boolean result = super.applySkin();
        if (!result) {
            return false;
        }

        // 换肤
        SkinManager manager = SkinManager.getInstance(getApplicationContext());
        List<SkinAttr> attrs = getSkinAttrs();
        // Only the seven listed attribute names are stored: colors for text and item background,
        // and drawables for the upload progress bar, comment background and collect button; any
        // other attribute is skipped.
        for (SkinAttr attr : attrs) {
            if ("te_text_segment".equals(attr.attrName)) {
                skinValues.put(attr.attrName, manager.getColor(attr.attrValue));
            } else if ("te_text_title".equals(attr.attrName)) {
                // 标题
                skinValues.put(attr.attrName, manager.getColor(attr.attrValue));
            } else if ("item_bg_normal".equals(attr.attrName)) {
                skinValues.put(attr.attrName, manager.getColor(attr.attrValue));
            } else if ("te_text_hint".equals(attr.attrName)) {
                skinValues.put(attr.attrName, manager.getColor(attr.attrValue));
            } else if ("img_uploading_progressbar".equals(attr.attrName)) {
                skinValues.put(attr.attrName, manager.getDrawable(attr.attrValue));
            } else if ("comment_item_bg".equals(attr.attrName)) {
                skinValues.put(attr.attrName, manager.getDrawable(attr.attrValue));
            } else if ("collect_button_selector".equals(attr.attrName)) {
                skinValues.put(attr.attrName, manager.getDrawable(attr.attrValue));
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles result 2001: the image path comes from the returned data string, or else from
        // the camera path saved in AccountUtil.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                String imagePath = null;
                if (data != null) {
                    imagePath = data.getDataString();
                }

                // 返回数据为空时使用保存的拍照路径
                if (imagePath == null) {
                    imagePath = AccountUtil.getCameraPath(getApplicationContext());
                    // The saved path is cleared after use, so a later result cannot pick up the
                    // same photo.
                    AccountUtil.setCameraPath(getApplicationContext(), null); // 清空保存的路径
                }

                // The image goes on to ImagePublishRotateActivity with take_carema_from 1; an
                // empty path shows the system-camera tip instead.
                if (StringUtils.isNotEmpty(imagePath)) {
                    Intent intent = new Intent(this, ImagePublishRotateActivity.class);
                    intent.putExtra("pic_url", imagePath);
                    intent.putExtra("take_carema_from", 1);
                    startActivity(intent);
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.tips_user_system_camera);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays first: the zoom view, then the preview panel; only when neither
        // shows does the page close.
        if (touchImageView != null && touchImageView.getVisibility() != View.GONE) {
            touchImageView.setVisibility(View.GONE);
            return;
        }

        if (uploadImgLayout != null && uploadImgLayout.getVisibility() != View.GONE) {
            hideUploadImg(false, false);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Tapping the preview panel hides it and keeps the picked image.
            case R.id.share_social_detail_upload_img_layout:
                hideUploadImg(false, false);
                break;

            case R.id.share_social_detail_upload_img_rephoto:
                // Recorded so onSaveInstanceState keeps the picked image if the page is rebuilt
                // while the camera is open.
                rephotoPending = true;
                hideUploadImg(false, true);
                break;

            case R.id.share_social_detail_upload_img_del:
                // Delete hides the panel, removes the picked image and restores the camera button.
                hideUploadImg(true, false);
                break;

            case R.id.skin_share_social_send_comment_submit:
                String comment = commentInput.getText().toString();
                // A visible thumbnail means an image comment; the thumbnail is cleared either way,
                // and the comment is only built when both the path and detail exist. Text may be
                // empty here, unlike text-only comments.
                if (commentImageView.getVisibility() == View.VISIBLE) {
                    String imagePath = (String) commentImageView.getTag();
                    commentImageView.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.VISIBLE);

                    if (imagePath != null && detail != null) {
                        Comment commentTemp = new Comment();
                        commentTemp.setImg(imagePath);
                        UserProfile item = UserSession.getProfile();
                        if (item != null) {
                            commentTemp.setNickName(item.getNickName());
                            commentTemp.setAvatar(item.getAvatar());
                        }

                        // A locally made aid links this entry to the upload broadcasts and to the
                        // cache.
                        commentTemp.setAid(CommentUploader.generateAid());
                        commentTemp.setSid(detail.getSid());
                        commentTemp.setLocal(true);
                        commentTemp.setLikedCount(0);
                        commentTemp.setText(comment);
                        // Milliseconds become whole seconds, e.g. 12,345 ms gives 12.
                        commentTemp.setCreateTime(TimeUtils.currentTimeMillis() / 1000l);
                        commentTemp.setUserName(UserSession.getUserName());

                        // New image comments go to index 0. The upload failure broadcast removes
                        // the entry with the matching aid.
                        comments.add(0, commentTemp); // 列表头部添加
                        commentAdapter.notifyDataSetChanged();
                        // 保存到数据库
                        CommentCacheManager.getInstance().save(commentTemp);

                        Message msg = handler.obtainMessage(0x01);
                        msg.obj = commentTemp;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Text-only comments must be non-empty; the input keeps its text when this
                    // returns.
                    if (StringUtils.isEmpty(comment)) {
                        ToastUtil.show(getApplicationContext(), R.string.share_comment_null);
                        return;
                    }

                    sendComment(detail.getSid(), comment);
                }
                // Cleared for both kinds of comment, then the keyboard is closed.
                commentInput.setText("");

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

            case R.id.skin_share_social_send_comment_camera:
                // 游客身份，直接调用系统相机
                if (AccountUtil.isGuest(getApplicationContext())) {
                    startSystemCamera();
                } else {
                    intent = new Intent(this, CameraRotateActivity.class);
                    intent.putExtra("take_carema_from", 1);
                    startActivity(intent);
                }
                break;

            case R.id.share_social_send_comment_img:
                showUploadImg();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_social_detail);

        // The receiver is registered before the early finish check; onDestroy unregisters it in
        // both cases.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.share_comment_img");
        filter.addAction("com.obbelix.bangbang.broadcast.share_comment_upload_success");
        filter.addAction("com.obbelix.bangbang.broadcast.share_comment_upload_faile");
        registerReceiver(shareReceiver, filter);

        shareId = getIntent().getStringExtra("share_sid");
        Share share = (Share) getIntent().getSerializableExtra("share_bean");
        // Either the share id or a share bean is needed; with neither there is nothing to load.
        if (shareId == null && share == null) {
            finish();
            return;
        }
        dragContainer = (DragContainerResizeView) findViewById(R.id.share_social_detail_drag_layout);
        // Without immersive mode the container drops its padding.
        if (!ToastUtil.isImmersiveSupported()) {
            dragContainer.setPadding(0, 0, 0, 0);
        }
        imageOverlay = (FeedImageOverlay) findViewById(R.id.drag_top_img);
        // Hidden until bindDetail shows it after the first detail response.
        findViewById(R.id.skin_share_social_send_comment_layout).setVisibility(View.GONE);

        commentListView = (PullToRefreshListView) findViewById(R.id.skin_share_social_detail_comment_listview);
        commentInput = (EditText) findViewById(R.id.skin_share_social_send_comment_text);
        submitButton = (Button) findViewById(R.id.skin_share_social_send_comment_submit);
        cameraButton = (Button) findViewById(R.id.skin_share_social_send_comment_camera);
        commentImageView = (ImageView) findViewById(R.id.share_social_send_comment_img);
        touchImageView = (ImageTouchView) findViewById(R.id.share_social_detail_touch_image);
        uploadImgLayout = findViewById(R.id.share_social_detail_upload_img_layout);
        uploadImgView = (ImageView) findViewById(R.id.share_social_detail_upload_img);
        imgOptLayout = findViewById(R.id.share_social_detail_img_opt_layout);
        // 重新拍摄
        findViewById(R.id.share_social_detail_upload_img_rephoto).setOnClickListener(this);
        // 取消评论图片
        findViewById(R.id.share_social_detail_upload_img_del).setOnClickListener(this);

        // 设置默认分享预览图
        Bitmap bitmap = BitmapUtils.decodeResource(getApplicationContext(), R.drawable.respage_img_empty);
        if (bitmap != null) {
            imageOverlay.setBitmap(bitmap);
        }

        // The drag view stays hidden until bindDetail.
        dragContainer.setDragViewVisibility(View.GONE);
        submitButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        commentImageView.setOnClickListener(this);
        commentListView.setOnRefreshListener(this);
        uploadImgLayout.setOnClickListener(this);

        // A bean's sid wins over "share_sid", and only a bean supplies an image for the header.
        if (share != null) {
            shareId = share.getSid();
            loadDetailImage(share.getImg());
        }
        commentAdapter = new ShareCommentAdapter(this, comments, handler);
        commentAdapter.setSkinValues(skinValues);
        commentListView.setAdapter(commentAdapter);

        // On restore, the typed text comes from the bundle; when a rephoto was pending, the picked
        // image path is read from the saved setting, decoded at 100 by 100 and shown as the
        // thumbnail.
        if (savedInstanceState != null) {
            boolean hasPic = savedInstanceState.getBoolean("state_key_pic_has");
            String editText = savedInstanceState.getString("state_key_text");
            if (StringUtils.isNotEmpty(editText)) {
                commentInput.setText(editText);
            }
            if (hasPic) {
                SettingCacheManager cache = SettingCacheManager.getInstance();
                SettingBean setting = cache.getSetting(Constants.SHARE_COMMENT_IMAGE_KEY);
                if (setting != null) {
                    String imagePath = setting.getValue();
                    if (StringUtils.isNotEmpty(imagePath)) {
                        Bitmap bmp = BitmapUtils.decodeScaled(imagePath, 100F, 100F);
                        if (bmp != null) {
                            commentImageView.setTag(imagePath);
                            commentImageView.setImageBitmap(bmp);
                            commentImageView.setVisibility(View.VISIBLE);
                            cameraButton.setVisibility(View.GONE);
                        }
                    }

                    // 处理之后，重置图片路径
                    setting.setValue("");
                    cache.updateSetting(setting);
                }
            }
        }

        // Always starts from the first page.
        loadComments(shareId, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the top of onCreate.
        unregisterReceiver(shareReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String editText = commentInput.getText().toString();
        // Only rephotoPending is saved as "has picture"; onCreate then restores the image from the
        // setting store, not from the bundle.
        outState.putBoolean("state_key_pic_has", rephotoPending);
        outState.putString("state_key_text", editText);
    }

    // 取消上传
    class CancelUpload implements AnimationListener {

        /**
         * When true, the picked image is removed after the panel hides.
         */
        private boolean needRemove;
        /**
         * When true, the camera opens once the hide animation ends.
         */
        private boolean needTakeCamera;

        public CancelUpload(boolean needRemove, boolean needTakeCamera) {
            this.needRemove = needRemove;
            this.needTakeCamera = needTakeCamera;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleared first, so showUploadImg and hideUploadImg accept calls again.
            animating = false;
            // 再拍一张
            if (needTakeCamera) {
                openCamera();
            }

            uploadImgLayout.setVisibility(View.GONE);
            if (needRemove) {
                commentImageView.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

    }

    /**
     * Matches upload results to comments by the aid in CommentUploader.AID_KEY: success marks the
     * first match as no longer local, and failure shows a toast before removing a match. A capture
     * broadcast sends 0x03 when it carries an image url and 0x04 otherwise.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            if ("com.obbelix.bangbang.broadcast.share_comment_upload_success".equals(intent.getAction())) {
                String aid = intent.getStringExtra(CommentUploader.AID_KEY);
                // A missing aid cannot be matched, so nothing changes.
                if (!StringUtils.isNotEmpty(aid)) {
                    return;
                }

                int size = comments.size();
                for (int i = 0; i < size; i++) {
                    Comment comment = comments.get(i);
                    if (aid.equals(comment.getAid())) {
                        comment.setLocal(false);
                        break;
                    }
                }
                commentAdapter.notifyDataSetChanged();
            } else if ("com.obbelix.bangbang.broadcast.share_comment_upload_faile".equals(intent.getAction())) {
                // A finishing page shows no toast and leaves the list as it is.
                if (isFinishing()) {
                    return;
                }

                // FAILE_KEY true means a network failure and picks the no-network toast; otherwise
                // the generic failure toast shows.
                boolean errorNetwork = intent.getBooleanExtra(CommentUploader.FAILE_KEY, false);
                if (errorNetwork) {
                    ToastUtil.show(ShareSocialDetailActivity.this, R.string.tips_no_network);
                } else {
                    ToastUtil.show(ShareSocialDetailActivity.this, R.string.share_comment_fail);
                }
                // Removes the entry whose aid matches the failed upload.
                String aid = intent.getStringExtra(CommentUploader.AID_KEY);
                if (StringUtils.isNotEmpty(aid)) {
                    for (int i = 0; i < comments.size(); i++) {
                        if (aid.equals(comments.get(i).getAid())) {
                            // Only the first match is removed; the loop stops right after the
                            // removal.
                            comments.remove(i);
                            commentAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if ("com.obbelix.bangbang.broadcast.share_comment_img".equals(intent.getAction())) {

                String imgUrl = intent.getStringExtra(ImageCaptureActivity.COMMENT_IMG);

                Message msg = null;
                if (StringUtils.isNotEmpty(imgUrl)) {
                    msg = handler.obtainMessage(0x03);
                } else {
                    msg = handler.obtainMessage(0x04);
                }
                handler.sendMessage(msg);
            }
        }
    };
}
