package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.collect.view.CollectSplitDrawerScrollView;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.views.CommAnswerHtmlView;
import com.obbelix.bangbang.comm.views.CommFeedImageOverlay;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

@SuppressLint({"ValidFragment", "ClickableViewAccessibility"})
public class CollectDetailPageFragment extends BaseFragment implements CommHtmlView.OnOverrideUrlLoadingListener {
    private TextView commentText;

    CommFeedImageOverlay imageOverlay;
    /**
     * 答案WebView
     */
    private CommAnswerHtmlView answerWebView;
    /**
     * 评论图片
     */
    private ImageView commentImage;
    /**
     * 题目图片
     */
    private ImageView titleImage;
    /**
     * 题目图片
     */
    private ImageView onlyImage;
    /**
     * 题目文字
     */
    private TextView titleText;

    private TextView titleText1;

    // Placeholder bitmap, decoded on first use by getEmptyBitmap and then reused.
    private Bitmap emptyBitmap;

    private View contentView;
    // Index of the item last rendered; showCollect skips a repeat render of the same index unless
    // forced.
    private Integer collectIndex = -1;
    /**
     * 经典解析
     */
    private TextView classicInfoText;
    private View classicView;
    private List<FeedCollect> collectList;
    CollectSplitDrawerScrollView scrollView;

    CollectDetailPageFragment.PageCallback listener;
    /**
     * Handler
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Feed Collect
     */
    FeedCollect currentCollect;
    /**
     * 当前位置
     */
    private int index;

    // Decodes the placeholder once and caches it; if decoding runs out of memory the error is
    // swallowed, null is returned and the next call tries again.
    private Bitmap getEmptyBitmap() {
        Bitmap result = null;
        if (emptyBitmap != null) {
            result = emptyBitmap;
        } else {
            try {
                emptyBitmap = BitmapUtil.decodeResource(getAppContext(), R.drawable.comm_respage_img_empty);
            } catch (OutOfMemoryError error) {
            }
            result = emptyBitmap;
        }
        return result;
    }

    // A null image falls back to the placeholder; if that is null too nothing is shown. Display is
    // posted to the main-thread handler, so this may be called from any thread.
    void showBitmap(Bitmap image) {
        if (image == null) {
            image = getEmptyBitmap();
        }

        if (image != null) {
            handler.post(new BitmapDisplayRunnable(this, image));
        }

    }

    // Types 0 and 4 share the text layout, 1 shows answer HTML with a top image, 2 is image only,
    // 3 is answer HTML without the image; any other type leaves the views as they were.
    private void renderCollect(FeedCollect collect) {
        switch (collect.getType()) {
            case 4:
            case 0:
                renderTextCollect(collect);
                break;
            case 1:
                renderAnswer(collect);
                break;
            case 2:
                renderImageCollect(collect);
                break;
            case 3:
                renderAnswerOnly(collect);
                break;
            default:
                break;
        }
    }

    // With showAll false the same index is not rendered twice. The index is recorded even when it
    // is outside the list, in which case nothing is rendered.
    private void showCollect(Integer pageIndex, boolean showAll) {
        if (!showAll && collectIndex == pageIndex) {
            return;
        }
        collectIndex = pageIndex;
        if (pageIndex < collectList.size()) {
            final FeedCollect collect = collectList.get(pageIndex);
            // The text is always set, but the row is shown only when both the classic id and title
            // are non-empty.
            classicInfoText.setText("查看 《"
                    + collect.getClzcLiterTitle() + " 》更多资料");
            if (!TextUtils.isEmpty(collect.getClzcLiterId())
                    && !TextUtils.isEmpty(collect.getClzcLiterTitle())) {
                classicView.setVisibility(View.VISIBLE);
                classicView.setOnClickListener(new ClassicClickListener(this, collect));
            } else {
                classicView.setVisibility(View.GONE);
            }
            renderCollect(collect);
        }
    }

    // Scales the bitmap to screen width and caps the result at half the screen height. On a
    // 1080x1920 screen a 540x800 bitmap gives scale 0.5, height 1600, capped to 960; a 1080x600
    // bitmap gives 600. A zero width or height gives 0.
    int computeImageHeight(Bitmap bitmap) {
        int realWidth = bitmap.getWidth();
        int realHeight = bitmap.getHeight();
        int imageHeight = 0;
        if (realWidth == 0 || realHeight == 0) {
            imageHeight = 0;
        } else {
            int displayWidth = ScreenUtils.getScreenWidth(BangbangApplication.getInstance());
            imageHeight = ScreenUtils.getScreenHeight(BangbangApplication.getInstance()) / 2;
            float scale = (float) realWidth / displayWidth;
            int tempHeight = (int) (realHeight / scale);
            if (tempHeight <= imageHeight) {
                imageHeight = tempHeight;
            }
        }
        return imageHeight;
    }

    /**
     * 渲染文字收藏
     */
    private void renderTextCollect(FeedCollect collect) {
        // Hides the image overlay and the answer view; comment text, comment image and title image
        // each show only when the item has that value.
        imageOverlay.setVisibility(View.GONE);
        answerWebView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        onlyImage.setVisibility(View.GONE);
        //留言文字
        if (StringUtils.isNotEmpty(collect.getCommentText())) {
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(collect.getCommentText());
        } else {
            commentText.setVisibility(View.GONE);
        }
        //留言图片
        if (StringUtils.isNotEmpty(collect.getCommentImg())) {
            commentImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getAppContext()).displayImage(collect.getCommentImg(), commentImage);
            commentImage.setOnClickListener(new CommentImageClickListener(this));
        } else {
            commentImage.setVisibility(View.GONE);
        }
        //题目图片
        if (StringUtils.isNotEmpty(collect.getImg())) {
            titleImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getAppContext()).displayImage(collect.getImg(), titleImage);
            titleImage.setOnClickListener(new TitleImageClickListener(this));
        } else {
            titleImage.setVisibility(View.GONE);
        }

        titleText.setVisibility(View.VISIBLE);
        titleText1.setVisibility(View.VISIBLE);
    }

    /**
     * 渲染答案
     */
    private void renderAnswer(FeedCollect collect) {
        // Question, answer and image are read from currentCollect; only the domain comes from the
        // argument.
        loadTopImage(currentCollect.getImg());
        // Question HTML is built first and the answer HTML is appended after it, then loaded with
        // the item's domain.
        String answer = ImageArgUtils.buildQuestionHtml(collect.getDomain(), currentCollect.getQuestion());
        answer += currentCollect.getAnswer();
        answerWebView.setVisibility(View.VISIBLE);
        answerWebView.loadContent(answer, collect.getDomain());
        contentView.setVisibility(View.GONE);
    }

    /**
     * 渲染答案
     */
    private void renderAnswerOnly(FeedCollect collect) {
        // Same HTML as renderAnswer but without the top image, so the overlay is hidden.
        imageOverlay.setVisibility(View.GONE);
        String answer = ImageArgUtils.buildQuestionHtml(collect.getDomain(), currentCollect.getQuestion());
        answer += currentCollect.getAnswer();
        answerWebView.setVisibility(View.VISIBLE);
        answerWebView.loadContent(answer, collect.getDomain());
        contentView.setVisibility(View.GONE);
    }

    /**
     * 渲染图片收藏
     */
    private void renderImageCollect(FeedCollect collect) {
        // Hides every other part so only the single image and the second title line show inside
        // contentView.
        imageOverlay.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        commentText.setVisibility(View.GONE);
        answerWebView.setVisibility(View.GONE);
        commentImage.setVisibility(View.GONE);
        titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        titleText1.setVisibility(View.VISIBLE);
        //题目图片
        onlyImage.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(getAppContext()).displayImage(collect.getImg(), onlyImage);
        onlyImage.setOnClickListener(new OnlyImageClickListener(this));
    }

    // Resizing of the overlay is turned off before loading; the loaded image is handled by
    // TopImageLoadListener.
    private void loadTopImage(String url) {
        imageOverlay.setReSizeAnable(false);
        ImageLoader.getInstance(getAppContext()).loadImage(url, new TopImageLoadListener(this));
    }

    public void setListener(CollectDetailPageFragment.PageCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        boolean hasHandled = false;
        // Only handled while attached; the work is posted to the web view so it runs after this
        // callback returns, and true reports the URL as handled.
        if (isAdded() && url.startsWith("obbelix://xunbajun?subject")) {
            answerWebView.post(new SubjectLinkRunnable(this, url));
            hasHandled = true;
        }
        return hasHandled;
    }

    /**
     * 打开对应的单科链接
     */
    protected void openSubjectLink(String url) {
        // Reads the "subject" and "point" query values; both must be non-empty, and the request is
        // sent only when a listener is set.
        if (isAdded()) {
            Uri uri = Uri.parse(url);
            CollectCenterBean content = new CollectCenterBean();
            content.setSubject(uri.getQueryParameter("subject"));
            content.setPointName(uri.getQueryParameter("point"));

            if (StringUtils.isNotEmpty(content.getSubject())
                    && StringUtils.isNotEmpty(content.getPointName())) {
                Bundle args = new Bundle();
                args.putParcelable("content", content);
                if (listener != null) {
                    listener.openCenterDetail(args);
                }
            }
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must hold "index", "data" and "collectIndex"; collectIndex preloads the
        // last-rendered marker.
        index = getArguments().getInt("index");
        collectList = (List<FeedCollect>) getArguments().getSerializable("data");
        collectIndex = getArguments().getInt("collectIndex");
        currentCollect = collectList.get(index);
        // If either text is empty, both question and answer are copied from the cached item with
        // the same favId into the item object in the list.
        if (StringUtils.isEmpty(currentCollect.getAnswer())
                || StringUtils.isEmpty(currentCollect.getQuestion())) {
            FeedCollect collect = CacheManager.getInstance()
                    .getCollect(currentCollect
                            .getFavId());
            currentCollect.setAnswer(collect.getAnswer());
            currentCollect.setQuestion(collect.getQuestion());
        }

        // Forced render, since the preloaded collectIndex may already equal index.
        showCollect(index, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        rootView = View.inflate(getAppContext(), R.layout.collect_detail_page_fragment,
                null);
        scrollView = (CollectSplitDrawerScrollView) rootView
                .findViewById(R.id.collect_detail_content_sv);
        imageOverlay = (CommFeedImageOverlay) rootView
                .findViewById(R.id.feed_drag_top_img);
        // 答案
        answerWebView = (CommAnswerHtmlView) rootView
                .findViewById(R.id.collect_detail_content_webview);
        // Transparent background.
        answerWebView.setBackgroundColor(0);
        onlyImage = (ImageView) rootView
                .findViewById(R.id.collect_detail_content_only_iv);
        titleText = (TextView) rootView.findViewById(R.id.collect_message_title_tv);
        titleText1 = (TextView) rootView.findViewById(R.id.collect_message_title1_tv);
        contentView = rootView.findViewById(R.id.collect_detail_content_view);
        // 文字留言
        commentText = (TextView) rootView.findViewById(R.id.collect_message_tv);
        // 留言图片
        commentImage = (ImageView) rootView
                .findViewById(R.id.collect_detail_content_iv);
        titleImage = (ImageView) rootView.findViewById(R.id.collect_detail_title_iv);
        classicView = rootView.findViewById(R.id.collect_top_classic);
        classicInfoText = (TextView) rootView.findViewById(R.id.collect_top_classic_info);
        // 回答长按监听
        answerWebView
                .setOnLongClickListener(new AnswerLongClickListener(this));

        answerWebView.setOverrideUrlLoadingListener(this);

        imageOverlay.setOnTouchListener(new OverlayTouchListener(this));
        // Decoded separately from the emptyBitmap cache; the overlay background is set only if
        // decoding succeeds.
        Bitmap bitmap = BitmapUtil.decodeResource(getAppContext(),
                R.drawable.comm_respage_img_empty);
        if (bitmap != null) {
            imageOverlay.setBgBmp(bitmap);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The web view is detached from its parent before destroy and the field is cleared, so
        // later code sees null.
        if (answerWebView != null && !isDetached()) {
            ViewGroup viewGroup = (ViewGroup) answerWebView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(answerWebView);
            }
            answerWebView.destroy();
            answerWebView = null;
        }
    }

    // Runs on the main thread and toggles the answer view's show state.
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventEngMajorShowed(CommAnswerHtmlView.EngMajorShowedEvent event) {
        answerWebView.changeShowState();
    }

    /**
     * 收藏详情Page的回调
     */
    public interface PageCallback {
        /**
         * The host shows the image in its full-screen touch view.
         */
        void onImageClick(ImageArg imageArg);

        void openCenterDetail(Bundle args);

        void openGuWenDetail(Bundle args);
    }

}
