/*
 * Shows the result of a photo or keyword question search and the actions that follow from it.
 * initData picks the mode, then loads the feed detail from intent extras, saved state or
 * FeedDetailDao and shows either the captured image or the typed keywords. It starts a pending
 * image upload when needed, and feedReceiver listens for the upload and search broadcasts. Once a
 * detail with answers arrives, showDetail builds one FeedSearchFragment per answer behind a
 * ViewPager, with a tab strip in the title bar. The title-bar menus share, seek help, or collect
 * and uncollect the current answer, and the bottom buttons retake, retry, redo or open a live
 * session through API requests whose callbacks are handed this activity.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.util.BitmapUtils;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.AnswerPagerAdapter;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.data.dao.UploadTaskDao;
import com.obbelix.bangbang.activity.camera.CameraActivity;
import com.obbelix.bangbang.activity.camera.ImagePublishActivity;
import com.obbelix.bangbang.activity.feed.view.WrapFeedSearchView;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UploadHelper;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.live.ui.LiveFragment;
import com.obbelix.bangbang.model.FeedAnswer;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedCollectResult;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.LiveConfigBean;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.service.UploadService;
import com.obbelix.bangbang.share.BaseShareActivity;
import com.obbelix.bangbang.views.FeedImageOverlay;
import com.obbelix.bangbang.views.FeedLoadingView;
import com.obbelix.bangbang.views.FeedRedEnvelopeView;
import com.obbelix.bangbang.views.ImageTouchView;
import com.obbelix.bangbang.views.PagerSlidingTabStrip;
import com.obbelix.bangbang.views.RedEnvelopeAnimationView;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.views.ObbelixPopupMenu;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 拍照搜索结果页
 */
@SuppressLint("HandlerLeak")
public class FeedSearchActivity extends BaseShareActivity implements
        android.view.View.OnClickListener, WrapFeedSearchView.CheckLister,
        ObbelixPopupMenu.OnMenuItemClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
     * by these values alone, so each must stay distinct.
     */
    private static final int REQUEST_CAMERA = 1001;
    static final int REQUEST_SCHOOL = 1002;
    private static final int REQUEST_ANSWER = 1003;
    private static final int REQUEST_SHARE = 1004;
    private static final int REQUEST_LIVE_CONFIG = 1005;
    /**
     * Broadcast actions feedReceiver is registered for in onCreate, both globally and through
     * LocalBroadcastManager.
     */
    private static final String FEED_UPLOAD_PROGRESS = "com.obbelix.bangbang.broadcast.feed_upload_progress";
    private static final String FEED_UPLOAD_SUCCESS = "com.obbelix.bangbang.broadcast.feed_upload_success";
    private static final String FEED_UPLOAD_FAIL = "com.obbelix.bangbang.broadcast.feed_upload_faile";
    private static final String FEED_SEARCH_SUCCESS = "com.obbelix.bangbang.broadcast.feed_search_success";
    private static final String FEED_DELETE = "com.obbelix.bangbang.broadcast.feed_delete";
    /**
     * Bundle key under which onSaveInstanceState stores currentFeedDetail and onCreate reads it
     * back.
     */
    private static final String SAVE_INSTANCE_CUR_FEED_DETAIL = "save_instance_cur_feed_detail";
    RedEnvelopeController redEnvelopeController;
    FeedSearchFragment currentFragment;
    WrapFeedSearchView searchView;
    View researchLayout;
    TextView researchText;
    ImageView researchIcon;
    View liveLayout;
    View bottomLayout;
    LiveConfigBean liveConfig;
    private ViewPager answerViewPager;
    private AnswerPagerAdapter answerAdapter;
    FeedImageOverlay imageOverlay;
    TextView searchText;
    View topLayout;
    FeedLoadingView loadingView;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Set to true by showDetail when the detail carries at least one answer; the popup menu,
     * refreshButtons and the red envelope read it.
     */
    private boolean hasAnswers;
    /**
     * Derived in initData from whether the intent carried feed_keywords; it decides the back
     * target, the bottom buttons and whether title-bar menus are shown.
     */
    private int searchMode = 0;//0拍照搜索；1：文本搜索
    /**
     * True when the intent's from_history extra is set; it hides the research button and the
     * envelope, changes statistics values and makes back use the default behaviour.
     */
    private boolean fromHistory = false;
    private ObbelixPopupMenu popupMenu;
    private int tabTextColor;
    private int tabIndiTextColor;
    private int circleColor;
    private int bgColor;
    /**
     * Start of the current page-stay interval in milliseconds; reportPageStay measures t1 from it
     * and then resets it.
     */
    private long intervalStartTime;
    private long startTime;
    ImageTouchView detailImageView;
    /**
     * Runs the delayed ResultShowRunnable posted by showDetail.
     */
    Handler handler = new FeedSearchHandler(this);
    /**
     * Id of the feed whose image is being uploaded, set before an upload is started from initData
     * or the retry button.
     */
    String uploadFeedId;
    String feedId;
    FeedDetail currentFeedDetail;
    /**
     * Feed id handed to the next camera screen: null when openCamera is asked to reset, otherwise
     * the current feedId so the new photo joins this feed.
     */
    private String cameraFeedId;
    private String keywords;
    /**
     * Single receiver instance so that onDestroy can unregister exactly what onCreate registered.
     */
    private BroadcastReceiver feedReceiver = new FeedActionReceiver(this);
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Zero-based page whose stay time is being measured; reportPageStay reports it one-based and
     * then moves it to the new page.
     */
    private int lastAnswerIndex = 0;
    /**
     * One fragment per answer, rebuilt by showDetail; the same list object is passed to each new
     * AnswerPagerAdapter, so it is cleared rather than replaced.
     */
    List<FeedSearchFragment> fragments = new ArrayList<FeedSearchFragment>();
    // Where the red envelope was offered, for its statistics.
    private final String envelopeSource = "feed_search";

    /**
     * Height for the image area: the bitmap is scaled to screen width and capped at a quarter of
     * the screen height on screens up to 480 px, otherwise a third. For example, on a 1080x1920
     * screen a 2160x1440 bitmap gives scale 2 and height 720, which is capped to 640.
     */
    private int computeImageHeight(Bitmap bmp) {
        if (bmp == null)
            return 0;
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();
        if (imgWidth == 0 || imgHeight == 0)
            return 0;
        int screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());
        int screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());
        int maxHeight;
        // Null or zero-sized bitmaps have already returned 0, so the division below cannot hit a
        // zero width.
        if (screenHeight <= 480) {
            maxHeight = screenHeight / 4;
        } else {
            maxHeight = screenHeight / 3;
        }
        // Ratio of bitmap width to screen width; dividing the bitmap height by it keeps the aspect
        // ratio at full screen width.
        float scale = (float) imgWidth / (float) screenWidth;
        int calHeight = (int) (imgHeight / scale);

        if (calHeight > maxHeight) {
            calHeight = maxHeight;
        }
        return calHeight;
    }

    /**
     * Normalises a search result and writes it to FeedDetailDao. A null detail is replaced by the
     * stored row for feedId, or, if none exists, by a new failed-search detail with a fresh id. A
     * non-null detail takes its subject from its first answer. The keywords are always copied into
     * the text field, and the row is updated when one already existed for feedId, otherwise
     * inserted when the detail has an id.
     */
    FeedDetail resolveFeedDetail(FeedDetail detail, String keywords,
                                         String feedId) {
        // Looked up first because it both supplies the fallback detail and decides below between
        // update and insert.
        FeedDetail old = FeedDetailDao.getInstance()
                .getFeedDetail(feedId);
        if (detail == null) {
            if (old != null) {
                detail = old;
            } else {
                // A null feedId only happens for keyword searches with no stored feed, so an id is
                // generated to make the placeholder insertable.
                if (feedId == null) {
                    feedId = AppUrls.createFeedId();
                }
                detail = new FeedDetail();
                detail.setFid(feedId);
                // Creation time is stored in seconds, as a string.
                detail.setCreateTime(String.valueOf(TimeUtils.getCurrentTime() / 1000));
                detail.setStats("11");
                detail.setStatsDsc(getString(R.string.feed_search_error));
                detail.setSubject("subject_unknow");
            }
        } else {
            // With answers the first answer's subject is used for the whole feed; with none the
            // subject and description fall back to the no-result values.
            List<FeedAnswer> fas = detail.getAnswers();
            if (fas != null && fas.size() > 0) {
                detail.setSubject(fas.get(0).getSubject());
                detail.setStatsDsc("已搜到题目");
            } else {
                detail.setSubject("subject_unknow");
                detail.setStatsDsc(getString(R.string.feed_search_error));
            }
        }
        // Overwritten even when null, so a photo feed saved through here ends with whatever
        // keywords the caller passes.
        detail.setText(keywords);
        // The update is keyed by the caller's feedId, which may differ from the detail's own fid
        // when the server returned a different one.
        if (old != null) {
            FeedDetailDao.getInstance().updateFeedDetail(feedId, detail);
        } else {
            if (detail.getFid() != null)
                FeedDetailDao.getInstance().insertFeedDetail(detail);
        }
        return detail;
    }

    /**
     * Animates the top layout from the on-screen rectangle the image came from (l, t, r, b from
     * intent extras) into its place, over 600 ms. Rectangles with no height or width are ignored,
     * which covers the all-zero default when the extras are missing.
     */
    private void playFlyAnimation(Bitmap bmp, float l, float t, float r, float b) {
        // Guards against empty or inverted rectangles, e.g. the 0,0,0,0 defaults from loadImage.
        if (b <= t || r <= l) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int actionBarHeight = getResources().getDimensionPixelSize(
                R.dimen.actionbar_height);

        // Reduces to screenWidth - t; for example, with a 1080 px screen and t = 200 the layout
        // starts 880 px to the right.
        float xOffset = screenWidth - b + (b - t);
        float yOffset = l - actionBarHeight;
        // Source width relative to the screen. Below 1 the values swap: for r - l = 540 on a 1080
        // px screen, scaleX becomes 1 and scaleY 2, so the scale runs from 1 to 2 on both axes; at
        // 1.2 it runs from 1.2 down to 1.
        float scaleX = (r - l) / screenWidth;
        float scaleY;
        if (scaleX < 1) {
            scaleY = 1 / scaleX;
            scaleX = 1f;
        } else {
            scaleY = 1f;
        }
        // True makes the three animations share one interpolator.
        AnimationSet s = new AnimationSet(true);

        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, xOffset, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, yOffset, Animation.ABSOLUTE, 0f);
        ScaleAnimation scale = new ScaleAnimation(scaleX, scaleY, scaleX,
                scaleY, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        // Rotation pivots on the view's top-left corner, the same origin the scale uses.
        RotateAnimation rotate = new RotateAnimation(90f, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

        s.addAnimation(scale);
        s.addAnimation(rotate);
        s.addAnimation(translate);

        // The FlyAnimationListener receives this activity when the set starts and ends.
        s.setDuration(600l);

        s.setAnimationListener(new FlyAnimationListener(this));
        topLayout.startAnimation(s);
    }

    /**
     * Toggles the overflow menu: a second tap closes it. Items are built once on first show, so
     * the share entry exists only if answers were already present at that moment.
     */
    private void showPopupMenu(View v) {
        if (hidePopupIfShowing()) {
            return;
        }
        // Built lazily because hasAnswers is only known after showDetail has run.
        if (popupMenu.getMenuItems().size() == 0) {
            ArrayList<String> items = new ArrayList<String>();
            if (hasAnswers) {
                items.add("分享");
            }
            items.add("求助");
            popupMenu.setMenuItems(items);
            popupMenu.setOnObbelixPopupMenuClickListener(this);
        }
        popupMenu.show();
    }

    /**
     * Opens the share dialog for one answer with its fid, aid and subject; shared answers only get
     * a toast, and incomplete profiles get the complete-profile prompt instead. REQUEST_ANSWER
     * marks the answer as shared when the dialog returns OK.
     */
    private void shareAnswer(FeedAnswer answer) {
        if (answer != null) {
            // The shared flag is set in onActivityResult, so the same answer cannot be sent twice
            // in one session.
            if (answer.getShare()) {
                ToastUtil.show(this, R.string.already_shared);
            } else {
                if (UserSession.isProfileComplete()) {
                    Intent intent = new Intent(this,
                            ShareSubjectDialogActivity.class);
                    intent.putExtra("share_title", getString(R.string.share_auto));
                    intent.putExtra("fid", feedId);
                    intent.putExtra("aid", answer.getAid());
                    intent.putExtra("share_subject", answer.getSubject());
                    startActivityForResult(intent, REQUEST_ANSWER);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    showCompleteTips();

                }
            }
        }
    }

    /**
     * Records a successful collect in the local cache. It pairs the server result (favId, aid,
     * time, remark) with the answer on the page currently shown and the feed's image and domain,
     * then broadcasts feed_collect_changed with all_collects so other screens can reload. A null
     * result or no current answer does nothing.
     */
    void collectAnswer(FeedCollectResult result) {
        if (result != null) {
            FeedAnswer answer = currentAnswer();
            if (answer != null) {
                FeedCollect collect = new FeedCollect();
                collect.setAnswer(answer.getAnswer());
                collect.setQuestion(answer.getStemHtml());
                String subject = answer.getSubject();
                // A subject of "0" is stored as "6"; any other value is kept as is.
                collect.setSubject("0".equals(subject) ? "6"
                        : subject);
                collect.setFavId(result.getFavId());
                collect.setAid(result.getAid());
                collect.setCreateTime(result.getCreateTime());
                collect.setFid(feedId);
                collect.setRemark(result.getRemark());
                collect.setImg(currentFeedDetail.getImg());
                collect.setStatus(1);
                collect.setDomain(currentFeedDetail.getDomain());
                FeedCacheManager.getInstance().insertCollect(collect);
                // Sent with sendBroadcast, so receivers registered only through
                // LocalBroadcastManager do not get it.
                Intent intent = new Intent(
                        "com.obbelix.bangbang.broadcast.feed_collect_changed");
                intent.putExtra("all_collects", true);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Opens the seek-help share dialog for the whole feed. It is refused with a toast when the
     * detail already has a social flag or AppUrls remembers the feed as helped; both are set after
     * a successful REQUEST_SHARE.
     */
    private void shareFeed(FeedDetail detail) {
        if (detail != null) {
            // Two checks because hasSocial lives on this detail object while AppUrls keeps the
            // flag per feed id across screens.
            if (detail.getHasSocial() != 0 || AppUrls.isSeekHelped(detail.getFid())) {
                ToastUtil.show(this,
                        R.string.already_seek_help);
            } else {
                if (UserSession.isProfileComplete()) {
                    Intent intent = new Intent(this,
                            ShareSubjectDialogActivity.class);
                    intent.putExtra("share_title", getString(R.string.share_social));
                    intent.putExtra("fid", feedId);
                    startActivityForResult(intent, REQUEST_SHARE);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    showCompleteTips();
                }
            }
        }
    }

    /**
     * Makes detail current and rebuilds the answer pages. With answers it creates one fragment per
     * answer, resets the pager and tab strip, shows the menus in photo mode, syncs the collect
     * icon for page 0 and posts ResultShowRunnable 100 ms later with needReload. Without answers
     * it shows the no-result title and loading animation with NoResultCallback.
     */
    void showDetail(FeedDetail detail, boolean needReload) {
        if (detail != null) {
            // A change of status against the previously shown detail is announced so list screens
            // can refresh that feed; the first call, with no previous detail, sends nothing.
            if (detail != null && detail.getStats() != null
                    && currentFeedDetail != null
                    && !detail.getStats().equals(currentFeedDetail.getStats())) {
                Intent intent = new Intent(
                        "com.obbelix.bangbang.broadcast.feed_show_status_changed");
                intent.putExtra("feed_id", detail.getFid());
                sendBroadcast(intent);
            }
            currentFeedDetail = detail;
            List<FeedAnswer> fas = detail.getAnswers();
            if (fas != null && fas.size() > 0) {
                hasAnswers = true;
                answerViewPager.setVisibility(View.VISIBLE);
                titleBar.showCustomLayout();
                List<String> info = new ArrayList<String>();
                FeedAnswer answer = null;
                // Each page's content is the stem HTML followed directly by the answer HTML.
                for (int i = 0; i < fas.size(); i++) {
                    answer = fas.get(i);
                    info.add(new StringBuffer().append(answer.getStemHtml())
                            .append(answer.getAnswer()).toString());
                }

                // The fragment list is reused by the new adapter, so it must be cleared before
                // refilling or old pages would remain.
                fragments.clear();
                answerAdapter = new AnswerPagerAdapter(
                        getSupportFragmentManager(), fragments);
                FeedSearchFragment fragment = null;

                for (int i = 0; i < fas.size(); i++) {
                    fragment = new FeedSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("domain", detail.getDomain());
                    bundle.putString("content", info.get(i));
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
                // The first page is shown after setAdapter, so currentFragment starts at index 0;
                // isAtTop reads it.
                currentFragment = fragments.get(0);

                answerViewPager.setAdapter(answerAdapter);
                tabStrip.setViewPager(answerViewPager, false, null);
                tabStrip.updateTabs();
                titleBar.setTitleBarText(getString(R.string.feed_result_best));
                // Menus appear only for photo searches; keyword searches keep them hidden as
                // initData left them.
                if (searchMode == 0) {
                    titleBar.setMenuVisible(View.VISIBLE);
                    titleBar.setMenu2Visible(View.VISIBLE);
                }
                // The pager starts on page 0, so the collect icon must reflect the first answer.
                updateCollectState(0);
                ResultShowRunnable rsr = new ResultShowRunnable(this,
                        needReload);
                handler.postDelayed(rsr, 100);
            }

            // Only reached with hasAnswers still false, meaning no earlier call found answers
            // either.
            if (!hasAnswers) {
                if (searchMode == 0) {
                    titleBar.setMenuVisible(View.VISIBLE);
                    titleBar.setMenu2Visible(View.GONE);
                }
                titleBar.setTitleBarText("无结果");
                // For a status of "27" the overflow menu is hidden again after being shown above.
                if ("27".equals(detail.getStats())) {
                    titleBar.setMenuVisible(View.GONE);
                }
                loadingView.show(R.anim.respage_lose,
                        new NoResultCallback(this));
            }
        }
    }

    /**
     * Routes the live-session config: a closed or banned config shows its message in a cancelable
     * dialog, a hint shows it in a non-cancelable one, and only an open, unbanned, hint-free
     * config goes to openLiveOrBuy. A null config does nothing.
     */
    void handleLiveConfig(LiveConfigBean config) {
        if (config != null) {
            if (!config.isOpen()) {
                showResultDialog(config.getMsg(), true);
            } else {
                if (config.isBanned()) {
                    showResultDialog(config.getMsg(), true);
                } else if (config.isHint()) {
                    showResultDialog(config.getMsg(), false);
                } else {
                    openLiveOrBuy(config);
                }
            }
        }
    }

    /**
     * Shows the loading animation, hides the bottom bar and hands the task to UploadHelper;
     * progress and results come back through feedReceiver. A null task is ignored with nothing
     * changed.
     */
    private void uploadAndSearch(UploadImageTask task) {
        if (task != null) {
            if (loadingView != null) {
                loadingView.show(R.anim.respage_loading, null);
            }
            bottomLayout.setVisibility(View.GONE);
            titleBar.setTitleBarText(getString(R.string.feed_searching));
            UploadHelper.upload(task);
        }
    }

    /**
     * Sends the profile to the server with userId always present, nickName when not null and the
     * other fields only when non-empty, so blank values do not overwrite stored ones.
     * UpdateProfileCallback gets the profile object.
     */
    private void updateProfile(UserProfile profile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", profile.getUid());
        if (profile.getNickName() != null) {
            params.put("nickName", profile.getNickName());
        }
        if (StringUtils.isNotEmpty(profile.getSex())) {
            params.put("sex", profile.getSex());
        }
        if (StringUtils.isNotEmpty(profile.getBirthDate())) {
            params.put("birthDate", profile.getBirthDate());
        }
        if (StringUtils.isNotEmpty(profile.getSchoolId())) {
            params.put("schoolId", profile.getSchoolId());
        }
        if (StringUtils.isNotEmpty(profile.getGrade())) {
            params.put("grade", profile.getGrade());
        }
        if (StringUtils.isNotEmpty(profile.getClassName())) {
            params.put("className", profile.getClassName());
        }
        // The request is queued on the shared RequestManager; nothing here waits for it.
        ApiRequest apiRequest = new ApiRequest(
                ApiUrls.getUrl("1000012"),
                params, UserInfo.class, new UpdateProfileCallback(
                this, profile));
        RequestManager.getInstance(getApplicationContext()).add(apiRequest);
    }

    /**
     * Builds a dialog from a pipe-separated message. "Title|Body|OK" gives one positive button
     * "OK" and a dialog that closes on outside touch; "Title|Body|No|Yes" gives a negative "No"
     * with DialogCancelCallback and a positive "Yes". Fewer than three parts shows nothing, though
     * any open dialog is still dismissed. dialogInfo must not be null.
     */
    private void showResultDialog(String dialogInfo, boolean cancelable) {
        dismissDialog(false);
        // The argument to split is a regex, so the pipe is escaped; an unescaped pipe would split
        // between every character.
        String[] infos = dialogInfo.split("\\|");
        if (infos.length >= 3) {
            boolean outerCancel = false;
            if (infos.length == 3) {
                outerCancel = true;
            } else {
                outerCancel = false;
            }
            dialog = new ObbelixDialog(this, infos[0], infos[1],
                    outerCancel);
            dialog.show();
            if (outerCancel) {
                dialog.setPositiveText(infos[2]);
            } else {
                dialog.setNegativeSelected(false);
                dialog.setNegativeText(infos[2]);
                dialog.setNegativeListener(new DialogCancelCallback(
                        this));

                dialog.setPositiveText(infos[3]);
            }
            dialog.setPositiveSelected(true);
            dialog.setPositiveListener(new DialogConfirmCallback(this, cancelable));
        }

    }

    /**
     * Retakes the photo. With the system camera the target file path is saved through AccountUtil
     * first so onActivityResult can find the image when the result carries no data; this activity
     * stays open. With the in-app CameraActivity this activity finishes. reset decides whether the
     * next capture gets a new feed (null) or reuses feedId.
     */
    private void openCamera(boolean reset) {
        StatisticsUtil.onEvent(getApplicationContext(),
                "100153", null);
        // A user setting chooses between the system camera and the app's own camera screen.
        if (AccountUtil.isUseSystemCamera(getApplicationContext())) {
            String path = CacheUtils.newCameraFilePath(getApplicationContext());
            AccountUtil.setCameraImagePath(getApplicationContext(), path);
            Intent camera = ToastUtil.getSystemCameraIntent(getApplicationContext(),
                    path);
            // Launching the system camera may throw when no app can handle the intent; the error
            // broadcast is sent and cameraFeedId is left unchanged.
            try {
                startActivityForResult(camera, REQUEST_CAMERA);
                if (reset) {
                    cameraFeedId = null;
                } else {
                    cameraFeedId = feedId;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendBroadcast(new Intent(
                        "com.obbelix.bangbang.broadcast.open_system_camera_error"));
            }
        } else {
            Intent intent = new Intent(this,
                    CameraActivity.class);
            // Set before the extra is written, so the camera screen receives the same id stored
            // here.
            if (reset) {
                cameraFeedId = null;
            } else {
                cameraFeedId = feedId;
            }
            intent.putExtra("fid", cameraFeedId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Selects the collect icon when the local cache holds a collect for the answer at index. An
     * index past the end, or no answers, leaves it unselected. currentFeedDetail must be set.
     */
    void updateCollectState(int index) {
        List<FeedAnswer> answers = currentFeedDetail.getAnswers();
        FeedAnswer answer = null;
        if (answers != null && answers.size() > index) {
            answer = answers.get(index);
        }
        FeedCollect collect = null;
        if (answer != null) {
            collect = FeedCacheManager.getInstance().getCollectByAnswerId(answer.getAid());
        }
        if (collect == null) {
            titleBar.setMenu2Selected(false);
        } else {
            titleBar.setMenu2Selected(true);
        }
    }

    /**
     * Puts the bitmap into the overlay and sizes the top layout and the search view's bottom part
     * to the same computed height, so both stay aligned.
     */
    void showImage(Bitmap bmp) {
        imageOverlay.setBitmap(bmp);
        int imgHeight = computeImageHeight(bmp);
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        params.height = imgHeight;
        topLayout.setLayoutParams(params);
        searchView.setBottomHeight(imgHeight, true);
   }

    /**
     * Opens the live session page when the config allows it, otherwise the class purchase screen
     * with activity_from 1. The page gets the feed id, image url and src 1 when opened from
     * history, 0 otherwise.
     */
    void openLiveOrBuy(LiveConfigBean config) {
        if (config.canStartLive()) {
            Bundle live = new Bundle();
            if (fromHistory) {
                live.putInt("src", 1);
            } else {
                live.putInt("src", 0);
            }
            live.putString("fid", feedId);
            live.putString("img_url",
                    currentFeedDetail.getImg());
            Map<String, Object> extra = ExtraMap.create(LiveFragment.class);
            extra.put("balance", config.getBalance());
            extra.put("available_balance", config.getAvailableBalance());
            extra.put("is_first_order", config.isFirstOrder());
            // The live session is the LiveFragment page.
            Intent page = new Intent(this, CorePageActivity.class);
            // CorePageActivity reads switch_page to know which page to show, with no transition
            // animation.
            page.putExtra("switch_page", new CoreSwitchBean("LiveFragment", live, CoreAnim.none));
            startActivity(page);
        } else {
            Intent intent = new Intent(this, BuyClassActivity.class);
            intent.putExtra("activity_from", 1);
            startActivity(intent);
   }
   }

    /**
     * Reads the launch extras and sets up the first display. Keywords select text mode, which
     * shows them and either searches or shows a passed detail. Photo mode needs a detail from
     * extras or the DAO, or the activity finishes; it then loads the image and either uploads and
     * waits for broadcasts or shows the detail. It needs initViews to have run.
     */
    private void initData() {
        HashMap<String, Object> extras = IntentExtras
                .getData(getClass());

        if (extras != null) {
            currentFeedDetail = (FeedDetail) extras
                    .get("feed_detail");
        }
        // feed_id is only a lookup key here; in photo mode it is replaced below by the detail's
        // own fid.
        feedId = getIntent().getStringExtra("feed_id");
        keywords = getIntent().getStringExtra("feed_keywords");
        fromHistory = getIntent().getBooleanExtra("from_history", false);
        // Any non-null keywords, even empty, mean text mode.
        searchMode = keywords == null ? 0 : 1;
        titleBar.setMenuVisible(View.GONE);
        titleBar.setMenu2Visible(View.GONE);
        // Both menus were hidden just above; showDetail reveals them again only in photo mode.
        if (searchMode == 1) {
            showKeywords(keywords);
            if (currentFeedDetail == null) {
                searchKeywords(keywords);
            } else {
                showDetail(currentFeedDetail,false);
            }
        } else {
            // Extras take precedence; the database is used only when no detail was passed.
            if (currentFeedDetail == null && StringUtils.isNotEmpty(feedId)) {
                currentFeedDetail = FeedDetailDao.getInstance().getFeedDetail(feedId);
            }
            // A photo page cannot be shown without a detail, so the activity closes before
            // anything else is loaded.
            if (currentFeedDetail == null) {
                finish();
                return;
            }
            feedId = currentFeedDetail.getFid();
            loadImage(currentFeedDetail.getImg());
            // When an upload is needed the page waits in the loading state; the result arrives
            // later through feedReceiver rather than from this method.
            if (currentFeedDetail.needUpload()) {
                uploadFeedId = currentFeedDetail.getFid();
                if (!UploadService.isUploading(uploadFeedId)) {
                    UploadImageTask task = UploadTaskDao.getInstance()
                            .getTask(uploadFeedId);
                    if (!UploadService.isUploading(uploadFeedId)) {
                        uploadAndSearch(task);
                    }
                }
                // The loading state is shown even when UploadService reports an upload already
                // running, so a page reopened mid-upload waits for its broadcasts.
                if (loadingView != null) {
                    loadingView.show(R.anim.respage_loading, null);
                }
                bottomLayout.setVisibility(View.GONE);
                titleBar.setTitleBarText(getString(R.string.feed_searching));
            } else {
                showDetail(currentFeedDetail,false);
            }
        }

    }

    /**
     * Text mode shows the keywords in place of the image; KeywordPostRunnable is posted to the
     * view so it runs after the text has been laid out.
     */
    private void showKeywords(String keywords) {
        imageOverlay.setVisibility(View.GONE);
        searchText.setVisibility(View.VISIBLE);
        searchText.setText(keywords);
        searchText.post(new KeywordPostRunnable(this));
    }

    /**
     * Local paths are decoded right away, falling back to the empty-image drawable, then shown
     * with the fly-in animation from the rectangle in the img_ extras. Remote urls are loaded
     * through RequestManager, and ImageLoadCallback receives the url.
     */
    private void loadImage(String imgUrl) {
        imageOverlay.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);

        // Decision uses StringUtils.isLocalPath; anything else is treated as a url to download.
        if (StringUtils.isLocalPath(imgUrl)) {
            Bitmap bmp = BitmapUtils
                    .decodeFile(imgUrl);
            if (bmp == null) {
                bmp = BitmapUtils.decodeResource(
                        getApplicationContext(), R.drawable.respage_img_empty);
            }
            if (bmp != null) {
                showImage(bmp);
                // The extras are read in left, top, bottom, right order but passed as l, t, r, b.
                float l = getIntent().getFloatExtra("img_left", 0f);
                float t = getIntent().getFloatExtra("img_top", 0f);
                float b = getIntent().getFloatExtra("img_buttom", 0f);
                float r = getIntent().getFloatExtra("img_right", 0f);
                playFlyAnimation(bmp, l, t, r, b);
            }
        } else {
            // No fly animation is played for remote images from this path.
            RequestManager.getInstance(
                    getApplicationContext()).loadImage(imgUrl,
                    new ImageLoadCallback(this, imgUrl),
                    RequestManager.IMAGE_OPTIONS);
        }
    }

    /**
     * Finds and wires all views. The front content of the search view holds the answer pager and
     * the back content holds the image, keyword text and loading view. Order matters:
     * answerViewPager must exist before initTabsSystemTabTextView, whose applyTabColors sets its
     * background, and tabStrip must exist before the page-change listener is attached.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        initRedEnvelope();
        searchView = (WrapFeedSearchView) findViewById(R.id.feed_layout);
        searchView.setOnObbelixTouchLisenter(new TouchListener(this));

        // Inflated with a null parent because WrapFeedSearchView.setContent attaches the view
        // itself.
        View frontView = LayoutInflater.from(this).inflate(
                R.layout.feed_viewpager, null);
        searchView.setContent(frontView);
        View backView = LayoutInflater.from(this).inflate(
                R.layout.activity_feed_loading_part, null);
        searchView.setBackContent(backView);
        searchView.setChecklister(this);

        // Hidden until showDetail finds answers.
        answerViewPager = (ViewPager) frontView.findViewById(R.id.skin_answer_viewpager);
        answerViewPager.setVisibility(View.GONE);

        topLayout = backView.findViewById(R.id.skin_feed_search_top_layout);
        imageOverlay = (FeedImageOverlay) backView.findViewById(R.id.feed_search_imgview);
        searchText = (TextView) backView.findViewById(R.id.skin_feed_search_text);

        loadingView = (FeedLoadingView) backView
                .findViewById(R.id.feed_search_result_loading);
        bottomLayout = findViewById(R.id.skin_feed_search_buttom_layout);
        liveLayout = findViewById(R.id.skin_feed_search_buttom_live_layout);
        researchLayout = findViewById(R.id.skin_feed_search_buttom_research_layout);
        researchText = (TextView) findViewById(R.id.skin_feed_search_buttom_research_text);
        researchIcon = (ImageView) findViewById(R.id.skin_feed_search_buttom_research_icon);
        detailImageView = (ImageTouchView) findViewById(R.id.feed_search_result_image_detail);
        popupMenu = (ObbelixPopupMenu) findViewById(R.id.popup_menu);

        // Creates tabStrip; requireNonNull below fails fast if this call is ever moved after the
        // listener setup.
        initTabsSystemTabTextView();
        researchLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);

        imageOverlay.setOverlayListener(new OverlayListener(this));
        answerViewPager
                .setOnPageChangeListener(new AnswerPageChangeListener(this,
                        Objects.requireNonNull(tabStrip)));
    }

    /**
     * The controller gets the envelope container, its animation view and envelopeSource;
     * refreshButtons, onBackPressed and onDestroy drive it afterwards.
     */
    private void initRedEnvelope() {
        redEnvelopeController = new RedEnvelopeController(this,
                (FeedRedEnvelopeView) findViewById(R.id.red_contain),
                (RedEnvelopeAnimationView) findViewById(R.id.red_envelope_view),
                envelopeSource);
    }

    /**
     * Creates the tab strip in display-only mode, colours it from the skin fields and places it
     * centred in the title bar's custom area, hidden until showDetail has answers.
     */
    private void initTabsSystemTabTextView() {
        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setTextSize(14);
        tabStrip.setJustShow(true);
        applyTabColors();
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -1,
                Gravity.CENTER);
        titleBar.setCustomContent(tabStrip, params);
        titleBar.hideCustomLayout();
    }

    /**
     * Answer for the pager's current page, or null when there is no detail, the answer list is
     * empty or the page index is past the list.
     */
    private FeedAnswer currentAnswer() {
        FeedAnswer answer = null;
        if (currentFeedDetail != null) {
            List<FeedAnswer> aList = currentFeedDetail.getAnswers();
            if (aList != null && aList.size() != 0) {
                // The pager index is the answer index because showDetail adds one fragment per
                // answer in list order.
                int currentPage = answerViewPager.getCurrentItem();
                if (currentPage < aList.size()) {
                    answer = aList.get(currentPage);
                }
            }
        }
        return answer;
    }

    /**
     * Hides the loading view and plays the feed_detail_show animation on the pager;
     * DetailAnimationListener receives this activity.
     */
    final void playDetailAnimation() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.feed_detail_show);
        anim.setAnimationListener(new DetailAnimationListener(this));
        answerViewPager.startAnimation(anim);
    }

    /**
     * Sets the bottom bar. Text mode hides live and the envelope and sets the research button to
     * redo; photo mode shows the live button when the detail allows it, else sets the button to
     * retake. History hides the research button and envelope, the bar disappears when both buttons
     * are hidden, and the envelope is shown only for a fresh photo search with answers.
     */
    final void refreshButtons() {
        // The research button's label is also its action: onClick compares this text with the
        // string resources to decide what to do.
        if (searchMode == 1) {
            liveLayout.setVisibility(View.GONE);
            researchText.setText(R.string.feed_reset_to_redo);
            researchIcon.setVisibility(View.GONE);
            redEnvelopeController.hide();
        } else {
            // currentFeedDetail must be non-null in photo mode; statistics events differ by
            // whether the page came from history.
            if (currentFeedDetail.getLiveAble()) {
                liveLayout.setVisibility(View.VISIBLE);
                if (fromHistory) {
                    StatisticsUtil.onEvent(getApplicationContext(),
                            "100231", null);
                } else {
                    StatisticsUtil.onEvent(getApplicationContext(),
                            "100227", null);
                }
            } else {
                liveLayout.setVisibility(View.GONE);
                if (fromHistory) {
                    StatisticsUtil.onEvent(getApplicationContext(),
                            "100230", null);
                } else {
                    StatisticsUtil.onEvent(getApplicationContext(),
                            "100226", null);
                }
                // Only set when live is unavailable; otherwise the label keeps whatever text it
                // already had.
                researchText.setText(R.string.feed_reset_to_camera);
                researchIcon.setVisibility(View.VISIBLE);
            }
        }
        if (fromHistory) {
            redEnvelopeController.hide();
            researchLayout.setVisibility(View.GONE);
        } else {
            researchLayout.setVisibility(View.VISIBLE);
        }
        // Checks the visibility just set above, so the order of these assignments matters.
        if (researchLayout.getVisibility() == View.GONE && liveLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (!fromHistory && searchMode != 1 && hasAnswers) {
                redEnvelopeController.show(currentFeedDetail.getFid());
            }
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the live-session config with no parameters; LiveConfigCallback receives the
     * response.
     */
    private void fetchLiveConfig() {
        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl("1000112"),
                new HashMap<String, String>(),
                LiveConfigBean.class, new LiveConfigCallback(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * Releases the overlay's bitmap on destroy; safe to call before initViews because of the null
     * check.
     */
    private void recycleOverlay() {
        if (imageOverlay != null) {
            imageOverlay.clearBitmap();
        }
    }

    /**
     * Copies the skin colours into the tab strip and pager; the fields stay 0 until applySkin has
     * read them.
     */
    private void applyTabColors() {
        tabStrip.setTabIndiTextColor(tabIndiTextColor);
        tabStrip.setTextColor(tabTextColor);
        tabStrip.setCircleColor(circleColor);
        answerViewPager.setBackgroundColor(bgColor);
    }

    /**
     * Prompts to complete the profile before sharing; skipped while the activity is closing so no
     * dialog is attached to a finishing window. CompleteTipsCallback handles the positive button.
     */
    private void showCompleteTips() {
        if (!isClosing()) {
            dismissDialog(false);
            dialog = new ObbelixDialog(this, null,
                    getString(R.string.tips_feed_complete_msg), true);
            dialog.show();
            dialog.setPositiveListener(new CompleteTipsCallback(this));
            dialog.setPositiveText(getString(R.string.tips_go_now));
        }
    }

    /**
     * Reports how long the user stayed on the previous answer and moves the interval to page. For
     * example, after 5 seconds on the first answer and a swipe to the second, v1 is "1", t1 about
     * "5000" and lastAnswerIndex becomes 1. onDestroy calls it with the current page to close the
     * last interval.
     */
    protected void reportPageStay(int page) {
        Map<String, String> params = new HashMap<String, String>();
        // Read before lastAnswerIndex is overwritten on the next line, so v1 is the page just
        // left, one-based.
        params.put("v1", String.valueOf(lastAnswerIndex + 1));
        lastAnswerIndex = page;
        params.put("v2", fromHistory ? "2" : "1");
        // Elapsed time in milliseconds, after which the interval restarts.
        params.put("t1",
                String.valueOf(System.currentTimeMillis() - intervalStartTime));
        intervalStartTime = System.currentTimeMillis();
        params.put("fid", feedId);
        // startTime is formatted and then replaced, so each report carries the start of its own
        // interval.
        params.put("startTime", dateFormat.format(new Date(startTime)));
        startTime = TimeUtils.getCurrentTime();
        StatisticsUtil.onEvent(getApplicationContext(),
                "100107", params);
    }

    /**
     * Dispatches on the item label, the same strings showPopupMenu put in the menu.
     */
    @Override
    public void onMenuItemClick(int position, String menuText) {
        if ("分享".equals(menuText)) {
            shareAnswer(currentAnswer());
        } else if ("求助".equals(menuText)) {
            shareFeed(currentFeedDetail);
        }
    }

    /**
     * Asks the server to remove the collect with favId; CancelCollectCallback gets the view and
     * favId. A null favId sends nothing.
     */
    protected void cancelCollect(String favId, final View v) {
        if (favId != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("favId", favId);
            ApiRequest request = new ApiRequest(
                    ApiUrls.getUrl("1000043"),
                    params, FeedDetail.class, new CancelCollectCallback(
                    this, v, favId));
            RequestManager.getInstance(getApplicationContext()).add(
                    request);
        }
    }

    /**
     * Asks the server to collect answer aId in feed fId; CollectAnswerCallback receives aId along
     * with this activity.
     */
    public void collectAnswerRequest(String fId, String aId, String subject) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", fId);
        params.put("aid", aId);
        params.put("subject", subject);
        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl("1000040"),
                params, FeedCollectResult.class, new CollectAnswerCallback(
                this, aId));
        RequestManager.getInstance(getApplicationContext()).add(
                request);
    }

    /**
     * Returns true when it closed a visible popup, letting callers such as onBackPressed treat the
     * event as consumed.
     */
    public boolean hidePopupIfShowing() {
        if (popupMenu != null && popupMenu.isMenuVisible()) {
            popupMenu.hide();
            return true;
        }
        return false;
    }

    /**
     * Runs a keyword search; KeywordSearchCallback receives the keywords.
     */
    public void searchKeywords(String keywords) {
        BBLocation loc = AccountUtil.getLocation(getApplicationContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keywords", keywords);
        // An empty city is sent when no location is stored.
        params.put("city", loc == null ? "" : loc.getCity());
        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl("1000069"),
                params, FeedDetail.class, new KeywordSearchCallback(this,
                keywords));
        RequestManager.getInstance(getApplicationContext()).add(
                request);
    }

    /**
     * Delegates to the fragment on the current page; false before any fragment is attached.
     */
    @Override
    public boolean isAtTop() {
        if (currentFragment != null && currentFragment.isAdded()) {
            return currentFragment.isAtTop();
        }
        return false;
    }

    /**
     * After the base class applies the skin, picks the tab and background colours out of the skin
     * attributes by name; attributes with other names are ignored, and nothing changes when the
     * base reports no reset.
     */
    @Override
    public boolean applySkin() {
        boolean reset = super.applySkin();
        if (reset) {
            List<SkinAttr> attrs = getSkinAttrs();
            SkinManager sm = SkinManager.getInstance(getApplicationContext());
            for (SkinAttr attr : attrs) {
                if ("tabTextColor".equals(attr.name)) {
                    tabTextColor = sm.getColor(
                            attr.value);
                } else if ("tabIndiTextColor".equals(attr.name)) {
                    tabIndiTextColor = sm
                            .getColor(attr.value);
                } else if ("circleColor".equals(attr.name)) {
                    circleColor = sm.getColor(attr.value);
                } else if ("view_bg_1".equals(attr.name)) {
                    bgColor = sm.getColor(attr.value);
                }
            }
        }
        return reset;
    }

    /**
     * Toggles collect on the current answer, using the menu view's selected state as the current
     * state. Selected means cancel the cached collect; unselected means send a collect request
     * with subject "0" when the answer has none. Rapid repeat taps are dropped.
     */
    @Override
    public void menu2Listener(View menu2) {
        if (ToastUtil.isFastClick()) {
            return;
        }
        hidePopupIfShowing();
        FeedAnswer answer = currentAnswer();
        if (answer != null) {
            // If selected but the cache has no matching collect, nothing is sent.
            if (menu2.isSelected()) {
                FeedCollect collect = FeedCacheManager.getInstance()
                        .getCollectByAnswerId(answer.getAid());
                if (collect != null) {
                    cancelCollect(collect.getFavId(), menu2);
                }
            } else {
                collectAnswerRequest(currentFeedDetail.getFid(), answer.getAid(),
                        answer.getSubject() == null ? "0" : answer.getSubject());
            }
        }
    }

    @Override
    public void menuListener(View v) {
        showPopupMenu(v);
    }

    /**
     * Handles the results of the screens this activity starts, matched on the request codes above.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A system-camera capture opens ImagePublishActivity for the image and cameraFeedId and
        // closes this page; with no usable path it shows a tip instead.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                String imagePath = null;
                if (data != null) {
                    imagePath = data.getDataString();
                }
                // The result intent often has no data, so the path saved by openCamera is used and
                // cleared so a stale path is not reused.
                if (imagePath == null) {
                    imagePath = AccountUtil.getCameraImagePath(getApplicationContext());
                    AccountUtil.setCameraImagePath(getApplicationContext(), null);
                }
                if (StringUtils.isNotEmpty(imagePath)) {
                    Intent intent = new Intent(this, ImagePublishActivity.class);
                    intent.putExtra("pic_url", imagePath);
                    intent.putExtra("pic_type", 2);
                    intent.putExtra("fid", cameraFeedId);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(getApplicationContext(),
                            R.string.tips_user_system_camera);
                }
            }
        } else if (requestCode == REQUEST_SCHOOL) {
            // Merges the chosen school, grade and class into the stored profile, ignoring empty
            // values, then sends it to the server.
            if (resultCode == RESULT_OK && data != null) {
                School school = (School) data
                        .getSerializableExtra("extra_school");
                String gradeId = data
                        .getStringExtra("grade_id");
                String className = data
                        .getStringExtra("class_name");
                UserProfile up = UserSession.getProfile();
                if (school != null) {
                    if (StringUtils.isNotEmpty(school.getSchoolId())) {
                        up.setSchoolId(school.getSchoolId());
                    }
                    if (StringUtils.isNotEmpty(school.getSchoolName())) {
                        up.setSchoolName(school.getSchoolName());
                    }
                }
                if (StringUtils.isNotEmpty(gradeId)) {
                    up.setGrade(gradeId);
                }
                if (StringUtils.isNotEmpty(className)) {
                    up.setClassName(className);
                }
                // Nicknames over 10 characters are cut to their first 10 before upload; a
                // 12-character name keeps its first 10.
                String nickname = up.getNickName();
                if (StringUtils.isNotEmpty(nickname) && nickname.length() > 10) {
                    nickname = nickname.substring(0, 10);
                    up.setNickName(nickname);
                }
                updateProfile(up);
            }
        } else if (requestCode == REQUEST_ANSWER) {
            // Marks the answer on the current page as shared so shareAnswer refuses a second
            // share.
            if (resultCode == RESULT_OK) {
                FeedAnswer answer = currentAnswer();
                if (answer != null) {
                    answer.setShare(true);
                }
            }
        } else if (requestCode == REQUEST_SHARE) {
            // Recorded both on the detail and per feed id, the two flags shareFeed checks.
            if (resultCode == RESULT_OK) {
                currentFeedDetail.setHasSocial(1);
                AppUrls.setSeekHelped(currentFeedDetail.getFid());
            }
        } else if (requestCode == REQUEST_LIVE_CONFIG) {
            // Replays the stored liveConfig once the started screen returns OK.
            if (resultCode == RESULT_OK) {
                handleLiveConfig(liveConfig);
            }
        }
    }

    /**
     * Back closes layers from the top: the full-screen image, then the popup, then the red
     * envelope if it handles back. Only after that does it leave: fresh text searches go to
     * TextSearchActivity, fresh photo searches to the main screen with CLEAR_TOP, and history
     * pages use the default back.
     */
    @Override
    public void onBackPressed() {
        if (detailImageView != null
                && detailImageView.getVisibility() != View.GONE) {
            detailImageView.setVisibility(View.GONE);
        } else if (!hidePopupIfShowing()) {
            if (!redEnvelopeController.handleBack()) {
                if (searchMode == 1 && !fromHistory) {
                    startActivity(new Intent(this,
                            TextSearchActivity.class));
                    finish();
                } else {
                    if (!fromHistory) {
                        Intent intent = new Intent(this,
                                ObbelixMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Fast repeat taps are dropped and any open popup is closed before acting.
     */
    @Override
    public void onClick(View view) {
        if (ToastUtil.isFastClick()) {
            return;
        }
        hidePopupIfShowing();
        switch (view.getId()) {
            case R.id.skin_feed_search_buttom_research_layout:
                // The action is chosen by the label refreshButtons set: retake opens a new camera
                // capture, upload retries the stored task for this feed, redo clears the saved
                // search text and returns to text search.
                String text = researchText.getText().toString();
                if (getString(R.string.feed_reset_to_camera).equals(text)) {
                    openCamera(true);
                } else if (getString(R.string.feed_reset_to_upload).equals(text)) {
                    uploadFeedId = currentFeedDetail.getFid();
                    UploadImageTask image = UploadTaskDao.getInstance()
                            .getTask(uploadFeedId);
                    uploadAndSearch(image);
                } else if (getString(R.string.feed_reset_to_redo).equals(text)) {
                    AccountUtil.setSearchText(null);
                    startActivity(new Intent(this,
                            TextSearchActivity.class));
                    finish();
                }
                break;
            case R.id.skin_feed_search_buttom_live_layout:

                // Statistics source value is 3 from history, 1 otherwise; the live decision itself
                // waits for fetchLiveConfig's response.
                int src = fromHistory ? 3 : 1;
                Map<String, String> params = new HashMap<String, String>();
                params.put("v1", String.valueOf(src));
                StatisticsUtil.onEvent(getApplicationContext(),
                        "100196", params);
                fetchLiveConfig();
                break;
        }
    }

    /**
     * Restores the saved detail, registers feedReceiver, then builds views before data because
     * initData writes to them; the stay-time clocks start last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_search);
        // The restored detail is in place before initData runs, which uses it when the intent
        // extras supply none.
        if (savedInstanceState != null) {
            Serializable feed = savedInstanceState
                    .getSerializable(SAVE_INSTANCE_CUR_FEED_DETAIL);
            if (feed != null) {
                currentFeedDetail = (FeedDetail) feed;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(FEED_UPLOAD_PROGRESS);
        filter.addAction(FEED_UPLOAD_SUCCESS);
        filter.addAction(FEED_UPLOAD_FAIL);
        filter.addAction(FEED_SEARCH_SUCCESS);
        filter.addAction(FEED_DELETE);
        // Registered here and unregistered in onDestroy; the two calls must stay paired. The
        // upload's answers come as local broadcasts (ImageUploadManager).
        registerReceiver(feedReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(feedReceiver, filter);

        initViews();
        initData();
        // Both clocks start once setup is done, so reportPageStay measures from the first display.
        intervalStartTime = System.currentTimeMillis();
        startTime = TimeUtils.getCurrentTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //目前选中项
        reportPageStay(answerViewPager.getCurrentItem());
        unregisterReceiver(feedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(feedReceiver);
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
        redEnvelopeController.release();
        recycleOverlay();
    }

    /**
     * The whole detail is saved, so a recreated activity can show results without reloading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_INSTANCE_CUR_FEED_DETAIL,
                currentFeedDetail);
    }

    /**
     * Any touch that reaches the activity closes the popup first, then gets default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hidePopupIfShowing();
        return super.onTouchEvent(event);
    }
}
