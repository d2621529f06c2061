/*
 * Shows the answers to one question search and keeps the title bar, the bottom buttons and an
 * optional promotional envelope in step with the search's progress. A search can start from typed
 * keywords, a photo bitmap or a stored history entry. onActivityCreated picks the path: keywords
 * go to a network search, a bitmap is shown while an upload runs elsewhere and reports back
 * through broadcasts, and history entries are read from the local feed database. Most paths meet
 * in showResult, which fills the answer pager or shows a retry state. The receiver, the network
 * callbacks and the click handlers share feedId, uploadTaskId, feedDetail and searchMode, and
 * searchMode must be set before the head view is first built because getResultView reads it only
 * once.
 */
package com.obbelix.bangbang.feed.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.callback.IndexListener;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.ui.CameraTextSearchFragment;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.bangbang.feed.FeedResources;
import com.obbelix.bangbang.feed.model.FeedCollectResult;
import com.obbelix.bangbang.feed.model.FeedRedEnvBean;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements IndexListener so the tab strip placed in the title bar reports page changes through
 * onPositionSelected, and View.OnClickListener for the two bottom-bar buttons bound in initViews.
 */
public class FeedSearchResultFragment extends BaseLiveFragment implements View.OnClickListener, IndexListener {
    private static final String TAG = FeedSearchResultFragment.class.getSimpleName();
    private View bottomLayout;
    /**
     * Id of the feed whose answers are shown; replaced by the server id when a matching
     * search-success broadcast arrives, and saved in onSaveInstanceState so a restored page can
     * reload the detail from the database.
     */
    private String feedId;
    private FeedAnswerPager answerPager;
    private FeedDetail feedDetail;
    /**
     * True when the page was opened from the history list; then the stored detail is loaded
     * instead of searching, the re-search button stays hidden, and analytics events carry the
     * history origin.
     */
    private boolean fromHistory = false;
    // Message 2 slides the red envelope back after it has been shown for a while
    @SuppressLint("HandlerLeak")
    private Handler redEnvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (FeedSearchResultFragment.this.redEnvView != null && StringUtil.isNotBlank(FeedSearchResultFragment.this.redEnvUrl)) {
                        FeedSearchResultFragment.this.animateRedEnv(FeedSearchResultFragment.this.redEnvView, FeedSearchResultFragment.this.redEnvUrl, false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private ImageView redEnvView;
    private View liveLayout;
    private FeedSearchHeadView resultView;
    private View researchLayout;
    private TextView researchText;
    private RelativeLayout searchRootLayout;
    /**
     * 0 for a picture search and 1 for a keyword search, chosen in onActivityCreated or
     * handleDetail and read by the title bar, the bottom bar, the back button and the head view's
     * constructor.
     */
    private int searchMode = 0;
    /**
     * Moment the answers were first displayed, taken from DateUtil.getCurObbelixTime; reportBrowse
     * subtracts it from the current time to send how long the page was viewed.
     */
    private long startTime;
    /**
     * Id of the upload task whose broadcasts this page reacts to; it equals the feed id for a
     * fresh picture search or a history entry still needing upload, and stays null for keyword
     * searches so upload broadcasts are ignored there.
     */
    private String uploadTaskId;
    /**
     * True while the envelope is in, or moving to, its slid-out position; it is set at the start
     * of each animation, so it reflects the target position rather than the finished one.
     */
    private boolean redEnvExpanded;
    /**
     * Set when the user taps a collapsed envelope so the animation update listener opens the web
     * page once the slide-out reaches its end; cleared after the page opens. While it is set,
     * animateRedEnv does not schedule the automatic slide-back.
     */
    private boolean pendingWebOpen;
    /**
     * Strong reference to the latest collect-state callback; CollectCheckTask holds its listener
     * only weakly, so without this field the callback could be garbage collected before the check
     * finishes and the result would be lost.
     */
    private CollectStateListener collectStateListener;
    private CommPagerSlidingTabStrip tabStrip;
    /**
     * Link opened by the envelope; the handler reads it together with redEnvView to slide the
     * envelope back.
     */
    private String redEnvUrl;
    /**
     * Formats startTime as local date and time for the browse analytics event.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Handles the three broadcasts registered in onCreateView and ignores all of them once the
     * fragment is detached or destroyed. Each action only acts when its task id or feed id matches
     * this page, so other searches finishing at the same time leave this page untouched.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FeedSearchResultFragment.this.isAdded() && !FeedSearchResultFragment.this.isPageDestroyed()) {
                // Upload failure for this task: the head shows the error text and both bars switch
                // to state 3, which offers a single retry-upload button.
                if (intent.getAction().equals("com.obbelix.bangbang.broadcast.feed_upload_faile")) {
                    String task_id = intent.getStringExtra("upload_task_id");
                    if (FeedSearchResultFragment.this.uploadTaskId != null && FeedSearchResultFragment.this.uploadTaskId.equals(task_id)) {
                        FeedSearchResultFragment.this.getResultView().showErrorText(intent.getStringExtra("upload_error_msg"));
                        FeedSearchResultFragment.this.updateTitleBar(3);
                        FeedSearchResultFragment.this.updateBottomBar(3);
                        UserEvent userEvent = new UserEvent("result_unfound_pv");
                        userEvent.addEventArgs("reason", "failure");
                        UserEventHandler.addEvent(userEvent);
                    }
                } else if (intent.getAction().equals("com.obbelix.bangbang.broadcast.feed_search_success")) {
                    String fid = intent.getStringExtra("upload_new_id");
                    String task_id = intent.getStringExtra("upload_task_id");
                    // onClick decides what the bottom button does by comparing its text, so from
                    // here the button means retake photo.
                    FeedSearchResultFragment.this.researchText.setText(FeedResources.Strings.feed_reset_to_camera);
                    // With a task id the broadcast belongs to an upload, and a match adopts the
                    // new server feed id; without one, the broadcast is matched against the
                    // current feed id instead. Both branches reload the detail from the database.
                    if (task_id != null) {
                        if (FeedSearchResultFragment.this.uploadTaskId != null && FeedSearchResultFragment.this.uploadTaskId.equals(task_id)) {
                            FeedSearchResultFragment.this.feedId = fid;
                            FeedDetail detail = FeedDBHelper.getInstance().find(fid);
                            if (detail != null) {
                                // isNew true makes showResult also request the envelope
                                // configuration.
                                FeedSearchResultFragment.this.showResult(detail, true);
                                ImageView imageView = FeedSearchResultFragment.this.getResultView().getImageView();
                                if (imageView != null) {
                                    // The head image view is tagged, keyed by its own view id,
                                    // with the stored image address of the detail.
                                    imageView.setTag(imageView.getId(), detail.getImg());
                                }
                            }
                        }
                    } else if (FeedSearchResultFragment.this.feedId != null && FeedSearchResultFragment.this.feedId.equals(fid)) {
                        FeedDetail detail2 = FeedDBHelper.getInstance().find(fid);
                        if (detail2 != null) {
                            FeedSearchResultFragment.this.showResult(detail2, true);
                            ImageView imageView = FeedSearchResultFragment.this.getResultView().getImageView();
                            if (imageView != null) {
                                imageView.setTag(imageView.getId(), detail2.getImg());
                            }
                        }
                    }
                } else if (intent.getAction().equals("com.obbelix.bangbang.broadcast.live_feed_image_failed")) {
                    // Failure of a live feed image for this task: the message is shown as a toast
                    // and the page is left.
                    String upload_task_id = intent.getStringExtra("upload_task_id");
                    if (FeedSearchResultFragment.this.uploadTaskId != null && FeedSearchResultFragment.this.uploadTaskId.equals(upload_task_id)) {
                        String error_msg = intent.getStringExtra("upload_error_msg");
                        APPUtil.showToast(error_msg);
                        FeedSearchResultFragment.this.popToBack();
                    }
                }
            }
        }
    };

    /**
     * Event with no payload; its subscriber below logs a feedback click and opens the feedback
     * dialog.
     */
    public static class FeedbackClickEvent {
    }

    /**
     * Looks up in the local collect database whether the answer at the index passed to execute has
     * been collected, and hands the result to the listener in onPostExecute. A null list or an
     * index at or beyond the list size yields false.
     */
    private static class CollectCheckTask extends MultiThreadAsyncTask<Integer, Integer, Boolean> {
        List<FeedAnswer> answers;
        WeakReference<CollectStateListener> listenerRef;

        CollectCheckTask(List<FeedAnswer> answers, CollectStateListener listener) {
            this.listenerRef = new WeakReference<>(listener);
            this.answers = answers;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            int currTask = params[0];
            FeedAnswer answer = null;
            if (!(this.answers == null || this.answers.size() <= currTask)) {
                answer = this.answers.get(currTask);
            }
            if (answer != null) {
                return Boolean.valueOf(CollectDBHelper.getInstance().findByAid(answer.getAid()) != null);
            } else {
                return Boolean.valueOf(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The weak reference lets a finished task skip its callback when the listener is no
            // longer held by the fragment.
            CollectStateListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onCollectStateChanged(result);
            }
        }
    }

    /**
     * Callback from CollectCheckTask; the implementation in checkCollected sets the selected state
     * of the collect menu button.
     */
    interface CollectStateListener {
        void onCollectStateChanged(boolean hasCollect);
    }

    /**
     * EventBus request to open another page; type 1, 2 or 3 chooses the page in onEventMainThread
     * and any other value is ignored.
     */
    public static class OpenPageEvent {
        int type;
        Bundle bundle;

        public OpenPageEvent(int type, Bundle bundle) {
            this.type = type;
            this.bundle = bundle;
        }
    }

    @Override
    protected boolean isFeedSearchResult() {
        return true;
    }

    /**
     * Only runs when enable is 1 and both addresses are non-blank. The envelope image is loaded
     * first, and the view is only added in onLoadingComplete while the page is still alive, so
     * nothing is shown unless loading completes.
     */
    private void loadRedEnvImage(int enable, String imageUrl, final String url) {
        if (enable == 1 && StringUtil.isNotBlank(imageUrl) && StringUtil.isNotBlank(url)) {
            ObbelixImageLoader.getInstance(getApplicationContext()).loadImage(imageUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!FeedSearchResultFragment.this.isPageDestroyed()) {
                        FeedSearchResultFragment.this.addRedEnvView(loadedImage, url);
                    }
                }
            });
        }
    }

    /**
     * Shows the captured picture in the head and, once the head has measured its size, plays the
     * fly animation when the arguments carry a non-zero img_orient. The four edge floats come from
     * the same arguments and default to 0; a zero or missing orientation skips the animation.
     */
    private void showBitmapResult(final Bitmap feedBitmap) {
        getResultView().applyBitmap(feedBitmap, new FeedSearchHeadView.SizeCallback() {
            @Override
            public void onSizeReady(Bitmap feedBitmap, int headHeight) {
                Bundle bundle = FeedSearchResultFragment.this.getArguments();
                int clipAngle = bundle.getInt("img_orient", 0);
                if (clipAngle != 0) {
                    float left = bundle.getFloat("img_left", 0.0f);
                    float top = bundle.getFloat("img_top", 0.0f);
                    float right = bundle.getFloat("img_right", 0.0f);
                    float bottom = bundle.getFloat("img_buttom", 0.0f);
                    FeedSearchResultFragment.this.getResultView().playFlyAnimation(feedBitmap, headHeight, clipAngle, left, top, right, bottom);
                }
            }
        });
    }

    /**
     * Builds a 56 dp square envelope aligned to the parent's bottom and right (rules 12 and 11 are
     * ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT), 118 dp above the bottom, with a right margin of
     * -33 dp so its right edge starts 33 dp past the screen edge. After the -45 dp slide its right
     * edge sits 12 dp inside the screen (45 - 33). A null bitmap adds nothing; searchRootLayout
     * must already be bound by onCreateView.
     */
    private void addRedEnvView(Bitmap bitmap, final String url) {
        if (bitmap != null) {
            this.redEnvUrl = url;
            this.redEnvView = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(APPUtil.dpToPx(getApplicationContext(), 56.0f), APPUtil.dpToPx(getApplicationContext(), 56.0f));
            lp.addRule(12);
            lp.addRule(11);
            lp.setMargins(0, 0, APPUtil.dpToPx(getApplicationContext(), -33.0f), APPUtil.dpToPx(getApplicationContext(), 118.0f));
            this.redEnvView.setLayoutParams(lp);
            this.redEnvView.setImageBitmap(bitmap);
            // A tap on an expanded envelope opens the link right away; a tap on a collapsed one
            // slides it out and leaves pendingWebOpen set, so the update listener in animateRedEnv
            // opens the link when the slide ends.
            this.redEnvView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (redEnvExpanded) {
                        pendingWebOpen = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", url);
                        FeedSearchResultFragment.this.gotoPage(CommWebFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
                        FeedSearchResultFragment.this.pendingWebOpen = false;
                        return;
                    }
                    FeedSearchResultFragment.this.pendingWebOpen = true;
                    FeedSearchResultFragment.this.animateRedEnv(FeedSearchResultFragment.this.redEnvView, url, true);
                }
            });
            this.searchRootLayout.addView(this.redEnvView);
            UserEventHandler.addEvent(new UserEvent("result_sbook_pv"));
            // This first slide-out runs with pendingWebOpen false, so animateRedEnv also schedules
            // the automatic slide-back after 3000 ms.
            animateRedEnv(this.redEnvView, url, true);
        }
    }

    /**
     * Makes a whole row, found by btnId inside parent, toggle its check box; the toggle then fires
     * the box's change listener, which updates the submit button.
     */
    private void bindCheckRow(final View parent, int btnId, final CheckBox box) {
        parent.findViewById(btnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.setChecked(!box.isChecked());
            }
        });
    }

    /**
     * Opening animates translationX from 0 to -45 dp; closing animates from -44 dp to 1 px, close
     * to the resting place. The update listener compares each frame with the opening end value, so
     * it fires on the last frame of an opening animation and only opens the link when a tap is
     * pending.
     */
    private void animateRedEnv(final ImageView imageView, final String imageUrl, boolean isOpen) {
        this.redEnvExpanded = isOpen;
        float to1 = isOpen ? 0.0f : -APPUtil.dpToPx(getApplicationContext(), 44.0f);
        float to2 = isOpen ? -APPUtil.dpToPx(getApplicationContext(), 45.0f) : 1.0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationX", to1, to2);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Opens the page once the envelope has fully slid out after a tap
                if (((Float) animation.getAnimatedValue()).floatValue() == (-APPUtil.dpToPx(FeedSearchResultFragment.this.getApplicationContext(), 45.0f)) && FeedSearchResultFragment.this.pendingWebOpen) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", imageUrl);
                    FeedSearchResultFragment.this.gotoPage(CommWebFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
                    FeedSearchResultFragment.this.pendingWebOpen = false;
                }
            }
        });
        animator.start();
        // Only an expansion that was not caused by a tap arms the automatic slide-back, and any
        // queued message 2 is removed first so at most one is waiting.
        if (this.redEnvExpanded && !this.pendingWebOpen) {
            this.redEnvHandler.removeMessages(2);
            this.redEnvHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    /**
     * Routes a detail read from the database: null leaves the page, a detail with text is shown as
     * a keyword search, and an image detail loads its picture into the head and then either
     * restarts its pending upload or shows the stored answers. searchMode is set before
     * getResultView so a head created here gets the right mode.
     */
    private void handleDetail(FeedDetail detail) {
        if (detail == null) {
            popToBack();
        } else if (detail.getText() != null) {
            this.searchMode = 1;
            getResultView().setHeadText(detail.getText());
            showResult(detail, false);
            refreshAnswers();
        } else {
            this.searchMode = 0;
            // The pager's top offset is applied again once the image's real height is known.
            getResultView().loadHeadImage(detail.getImg(), new FeedSearchHeadView.SizeCallback() {
                @Override
                public void onSizeReady(Bitmap feedBitmap, int headHeight) {
                    FeedSearchResultFragment.this.refreshAnswers();
                }
            });
            // A detail still waiting for upload shows no answers here; its results arrive later
            // through the receiver, matched on uploadTaskId, which is set to the feed id.
            if (detail.isNeedUpload()) {
                this.uploadTaskId = detail.getFid();
                retryUpload(this.uploadTaskId);
                return;
            }
            showResult(detail, false);
        }
    }

    /**
     * Stores the detail, then fills the pager (title state 2) when it has answers or shows the
     * retry state (state 4) when it has none. With answers it also links the tab strip to the
     * pager, starts the viewing timer and checks the collect state of the first answer; only
     * details passed with isNew, from the receiver, also request the envelope configuration.
     */
    private void showResult(FeedDetail detail, boolean isNew) {
        this.feedDetail = detail;
        this.feedId = detail.getFid();
        // The bottom bar is set to state 2 before the branch; on no result it is set again to 4,
        // which updateBottomBar handles the same way.
        updateBottomBar(2);
        List<FeedAnswer> validAnswers = getValidAnswers(detail);
        if (validAnswers != null) {
            updateTitleBar(2);
            getResultView().stopLoading();
            // Offsets the pager by the head's current height so the answers start below the head.
            getAnswerPager().setPage(getResultView().getHeadHeight());
            getAnswerPager().setAnswers(validAnswers, detail.getFid(), detail.getDomain(), detail.getClzcLiterId(), detail.getClzcLiterTitle());
            if (this.tabStrip != null && isAdded()) {
                this.tabStrip.setViewPager(getAnswerPager().getPager(), false, null);
            }
            this.startTime = DateUtil.getCurObbelixTime();
            checkCollected(0);
            if (isNew) {
                loadRedEnvConfig();
                return;
            }
            return;
        }
        updateTitleBar(4);
        updateBottomBar(4);
        // For status "27" the first title menu is hidden too, overriding what updateTitleBar(4)
        // has just set.
        if ("27".equals(detail.getStats())) {
            this.obbelixTitleBarView.setMenuVisible(8);
        }
        getResultView().showRetry(detail.getStatsDsc());
        UserEvent userEvent = new UserEvent("result_unfound_pv");
        userEvent.addEventArgs("reason", "noresult");
        UserEventHandler.addEvent(userEvent);
    }

    /**
     * Writes a local copy of a successful collect into the collect database, combining the
     * server's favourite id, answer id and time with the current answer's texts and the detail's
     * image, domain and class fields. A null response or no current answer saves nothing. An
     * answer whose subject is "0" is saved with "6"; any other value, null included, is kept as it
     * is.
     */
    private void saveCollect(FeedCollectResult response, String pointName, String pointSubjectName) {
        if (response != null) {
            FeedAnswer answer = getCurrentAnswer();
            if (answer != null) {
                String subject = answer.getSubject();
                String localSubject;
                if ("0".equals(subject)) {
                    localSubject = "6";
                } else {
                    localSubject = subject;
                }
                FeedCollect collect = new FeedCollect();
                collect.setAnswer(answer.getAnswer());
                collect.setQuestion(answer.getStem_html());
                collect.setSubject(localSubject);
                collect.setCreateTime(response.getCreateTime());
                collect.setFavId(response.getFavId());
                collect.setFid(this.feedId);
                collect.setAid(response.getAid());
                // feedDetail is non-null here because getCurrentAnswer returns null when there is
                // no detail.
                collect.setImg(this.feedDetail.getImg());
                collect.setType(1);
                collect.setDomain(this.feedDetail.getDomain());
                collect.setLivable(this.feedDetail.isLiveAble());
                collect.setClzcLiterId(this.feedDetail.getClzcLiterId());
                collect.setClzcLiterTitle(this.feedDetail.getClzcLiterTitle());
                collect.setPointName(pointName);
                collect.setPointSubjectName(pointSubjectName);
                CollectDBHelper.getInstance().save(collect);
                UserEventHandler.addEvent(new UserEvent("result_favour_click"));
            }
        }
    }

    /**
     * true gives the re-search button the style used when it is the only bottom action; false
     * gives the style used when it sits next to the live button.
     */
    private void setResearchStyle(boolean isGreen) {
        Context ctx = getApplicationContext();
        if (isGreen) {
            this.researchLayout.setBackgroundResource(FeedResources.Drawable2.comm_bg_btn);
            this.researchText.setTextColor(ctx.getResources().getColor(FeedResources.Colors.button_text_normal_1));
            return;
        }
        this.researchLayout.setBackgroundResource(FeedResources.Drawable2.pay_bg_buy_class_grid_item_selector);
        this.researchText.setTextColor(ctx.getResources().getColor(FeedResources.Colors.te_text_segment_1));
    }

    /**
     * Returns the detail's own answer list when it has at least one entry and null otherwise;
     * showResult treats null as the no-result case.
     */
    private List<FeedAnswer> getValidAnswers(FeedDetail detail) {
        List<FeedAnswer> answers = detail.getAnswers();
        if (answers != null && answers.size() > 0) {
            List<String> uiAnswerHashCode = new ArrayList<>();
            for (FeedAnswer answer : answers) {
                uiAnswerHashCode.add(new StringBuffer().append(answer.getStem_html()).append(answer.getAnswer()).toString());
            }
        } else {
            answers = null;
        }
        return answers;
    }

    /**
     * Aligns the pager under the head again after the head height changes, such as when an image
     * has finished loading.
     */
    private void refreshAnswers() {
        getAnswerPager().setPage(getResultView().getHeadHeight());
    }

    /**
     * Reads the stored detail for fid in doInBackground and hands it to handleDetail in
     * onPostExecute unless the page has been destroyed in the meantime. A missing detail reaches
     * handleDetail as null and the page is popped.
     */
    private void loadDetailAsync(final String fid) {
        new MultiThreadAsyncTask<String, Void, FeedDetail>() {
            @Override
            protected FeedDetail doInBackground(String... params) {
                if (params.length == 0) {
                    return null;
                }
                return FeedDBHelper.getInstance().find(params[0]);
            }

            @Override
            protected void onPostExecute(FeedDetail result) {
                onDetailLoaded(result);
            }

            private void onDetailLoaded(FeedDetail detail) {
                if (!FeedSearchResultFragment.this.isPageDestroyed()) {
                    FeedSearchResultFragment.this.handleDetail(detail);
                }
            }
        }.execute(fid);
    }

    /**
     * Fills subject and status text before saving a server result, so a later history visit can
     * reload it: no answers gives subject "subject_unknow" with the search error text, otherwise
     * the first answer's subject with the status-1 text. The same object is returned for
     * showResult.
     */
    private FeedDetail prepareAndSaveDetail(FeedDetail detail) {
        List<FeedAnswer> answerList = detail.getAnswers();
        if (answerList == null || answerList.size() <= 0) {
            detail.setSubject("subject_unknow");
            detail.setStatsDsc(getStringRes(FeedResources.Strings.feed_search_error));
        } else {
            detail.setSubject(answerList.get(0).getSubject());
            detail.setStatsDsc(getStringRes(FeedResources.Strings.feed_detail_status_1));
        }
        FeedDBHelper.getInstance().save(detail);
        return detail;
    }

    /**
     * Puts both bars into state 1, which hides the bottom bar and the title menus and shows the
     * searching title, and starts the head's loading display.
     */
    private void startSearching() {
        updateTitleBar(1);
        updateBottomBar(1);
        getResultView().startLoading();
    }

    /**
     * The state numbers follow the callers: 1 searching, 2 answers shown, 3 upload failed, 4 no
     * result. Menus are only turned on in picture mode, so a keyword search keeps what state 1
     * set, and state 2 leaves the title text unchanged.
     */
    private void updateTitleBar(int state) {
        this.obbelixTitleBarView.setVisibility(View.VISIBLE);
        switch (state) {
            case 1:
                this.obbelixTitleBarView.setMenuVisible(8);
                this.obbelixTitleBarView.setMenu2Visible(8);
                this.obbelixTitleBarView.setTitleBarText(getStringRes(FeedResources.Strings.feed_searching));
                return;
            case 2:
                if (this.searchMode == 0) {
                    this.obbelixTitleBarView.setMenuVisible(0);
                    this.obbelixTitleBarView.setMenu2Visible(0);
                    return;
                }
                return;
            case 3:
                this.obbelixTitleBarView.setTitleBarText(getStringRes(FeedResources.Strings.feed_upload_fail));
                return;
            case 4:
                this.obbelixTitleBarView.setTitleBarText(getStringRes(FeedResources.Strings.feed_search_no_result));
                if (this.searchMode == 0) {
                    this.obbelixTitleBarView.setMenuVisible(0);
                    // Menu 2, which menu2Listener uses for collecting, stays hidden when there is
                    // no result.
                    this.obbelixTitleBarView.setMenu2Visible(8);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Restarts the upload stored under uploadTaskId and switches the page to searching; if the
     * task is no longer in the database nothing changes, not even the bars. The outcome comes back
     * through the receiver.
     */
    private void retryUpload(String uploadTaskId) {
        UploadImageTask task = UploadTaskDBHelper.getInstance().find(uploadTaskId);
        if (task != null) {
            ImageUploadManager.uploadSearchImage(getApplicationContext(), task);
            startSearching();
        }
    }

    /**
     * Binds the bottom-bar views and starts the bar in state 1, hidden, so no button shows before
     * a result is known; rootView must already be inflated.
     */
    private void initViews() {
        this.bottomLayout = this.rootView.findViewById(FeedResources.Id.feed_search_buttom_layout);
        this.liveLayout = this.rootView.findViewById(FeedResources.Id.feed_search_buttom_live_layout);
        this.researchLayout = this.rootView.findViewById(FeedResources.Id.feed_search_buttom_research_layout);
        this.researchText = (TextView) this.rootView.findViewById(FeedResources.Id.feed_search_buttom_research_text);
        this.liveLayout.setOnClickListener(this);
        this.researchLayout.setOnClickListener(this);
        updateBottomBar(1);
    }

    /**
     * State 1 hides the bar; states 2 and 4 choose buttons by search mode and by whether the
     * detail allows live help; state 3 shows only a retry-upload button. For example a history
     * entry whose detail is not live-able hides both buttons, so the whole bar is hidden.
     */
    private void updateBottomBar(int state) {
        UserEvent userEvent;
        switch (state) {
            case 1:
                this.bottomLayout.setVisibility(View.GONE);
                return;
            case 2:
            case 4:
                if (this.searchMode == 1) {
                    this.liveLayout.setVisibility(View.GONE);
                    setResearchStyle(true);
                    // The button text doubles as its action: onClick compares it with these same
                    // strings.
                    this.researchText.setText(FeedResources.Strings.feed_reset_to_redo);
                } else if (this.feedDetail == null || !this.feedDetail.isLiveAble()) {
                    this.liveLayout.setVisibility(View.GONE);
                    setResearchStyle(true);
                    this.researchText.setText(FeedResources.Strings.feed_reset_to_camera);
                } else {
                    String eventValue;
                    this.liveLayout.setVisibility(View.VISIBLE);
                    // The live button being shown is logged every time the bar is updated with it
                    // visible.
                    userEvent = new UserEvent("live_button_show");
                    String eventKey = "origin";
                    if (this.fromHistory) {
                        eventValue = "history_result_pv";
                    } else {
                        eventValue = "search_result_pv";
                    }
                    userEvent.addEventArgs(eventKey, eventValue);
                    UserEventHandler.addEvent(userEvent);
                    setResearchStyle(false);
                }
                // History pages never offer the re-search button.
                this.researchLayout.setVisibility(this.fromHistory ? View.GONE : View.VISIBLE);
                if (this.researchLayout.getVisibility() == View.GONE && this.liveLayout.getVisibility() == View.GONE) {
                    this.bottomLayout.setVisibility(View.GONE);
                    return;
                } else {
                    this.bottomLayout.setVisibility(View.VISIBLE);
                    return;
                }
            case 3:
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.liveLayout.setVisibility(View.GONE);
                this.researchLayout.setVisibility(View.VISIBLE);
                setResearchStyle(true);
                this.researchText.setText(FeedResources.Strings.feed_reset_to_upload);
                return;
            default:
                return;
        }
    }

    /**
     * Created on first use with the searchMode value at that moment and kept afterwards, so a
     * later change of searchMode does not reach an existing head; the fragment's view must already
     * exist.
     */
    private FeedSearchHeadView getResultView() {
        if (this.resultView == null) {
            this.resultView = new FeedSearchHeadView((ViewGroup) getView(), getApplicationContext(), this.searchMode);
        }
        return this.resultView;
    }

    /**
     * Logs one browse record for the answer at currIndex: v1 is the one-based position, v2 is 2
     * for history and 1 otherwise, t1 is the time since startTime. For example index 0 on a fresh
     * search gives v1 "1" and v2 "1".
     */
    private void reportBrowse(int currIndex) {
        UserEvent userEvent = new UserEvent("result_browse");
        userEvent.addEventArgs("v1", String.valueOf(currIndex + 1));
        userEvent.addEventArgs("v2", this.fromHistory ? "2" : "1");
        userEvent.addEventArgs("t1", String.valueOf(DateUtil.getCurObbelixTime() - this.startTime));
        userEvent.addEventArgs("fid", this.feedId);
        userEvent.addEventArgs("startTime", this.dateFormat.format(new Date(this.startTime)));
        FeedAnswer currAnswer = getCurrentAnswer();
        if (currAnswer != null) {
            userEvent.addEventArgs("aid", currAnswer.getAid());
        }
        UserEventHandler.addEvent(userEvent);
    }

    /**
     * Creates the title tab strip just before the pager on first use so showResult can connect
     * them; the strip is skipped if the fragment is not attached at that moment, and later calls
     * do not try again.
     */
    private FeedAnswerPager getAnswerPager() {
        if (this.answerPager == null) {
            initTabStrip();
            this.answerPager = new FeedAnswerPager(getApplicationContext(), (ViewGroup) this.rootView);
        }
        return this.answerPager;
    }

    /**
     * Starts a database check for the answer at currTask and sets the collect menu's selected
     * state from the result. Each call installs a new listener in the field, replacing the
     * previous one; feedDetail must already be set.
     */
    private void checkCollected(int currTask) {
        this.collectStateListener = new CollectStateListener() {
            @Override
            public void onCollectStateChanged(boolean hasCollect) {
                FeedSearchResultFragment.this.obbelixTitleBarView.setMenu2Selected(hasCollect);
            }
        };
        new CollectCheckTask(this.feedDetail.getAnswers(), this.collectStateListener).execute(currTask);
    }

    /**
     * Configures the strip and places it in the title bar's center; the layout parameters are
     * WRAP_CONTENT wide and MATCH_PARENT high with Gravity.LEFT (-2, -1, 3), pushed 40 dp in from
     * the left. Page changes reach onPositionSelected through setTabSelectedListener.
     */
    private void initTabStrip() {
        if (isAdded() && !isPageDestroyed()) {
            Resources res = getApplicationContext().getResources();
            this.tabStrip = new CommPagerSlidingTabStrip(getApplicationContext());
            this.tabStrip.setTextSize(14);
            this.tabStrip.setJustShow(true);
            this.tabStrip.setType(1);
            this.tabStrip.setTabIndiTextColor(res.getColor(FeedResources.Colors.view_bg_3));
            this.tabStrip.setTextColor(res.getColor(FeedResources.Colors.te_text_title_1));
            this.tabStrip.setCircleColor(res.getColor(FeedResources.Colors.button_bg_normal_1));
            this.tabStrip.setTabPaddingLeftRight(APPUtil.dpToPx(getApplicationContext(), 5.0f));
            this.tabStrip.setTabSelectedListener(this);
            FrameLayout.LayoutParams customCenterLp = new FrameLayout.LayoutParams(-2, -1, 3);
            customCenterLp.setMargins(APPUtil.dpToPx(getApplicationContext(), 40.0f), 0, 0, 0);
            this.obbelixTitleBarView.setCustomCenterView(this.tabStrip, customCenterLp);
            this.obbelixTitleBarView.showCustomCenterView();
        }
    }

    /**
     * Sends the checked option mask for the answer on the pager's current page while a loading
     * dialog is shown. On success it marks that answer as fed back, refreshes its page's button
     * and writes the whole detail back to the feed database; otherwise it shows the server or
     * exception message.
     */
    private void submitFeedback(int checked) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", this.feedId);
        params.put("docid", this.feedDetail.getAnswers().get(getAnswerPager().getCurrentIndex()).getAid());
        params.put("option", String.valueOf(checked));
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("feed_10020"), params, new ObbelixResponse<BBObject>() {
            @Override
            public void onStart() {
                FeedSearchResultFragment.this.showLoadingDialog();
            }

            @Override
            public void onResponse(BBObject response) {
                if (!FeedSearchResultFragment.this.isPageDestroyed() && response != null) {
                    if (response.isSuccess()) {
                        FeedSearchResultFragment.this.feedDetail.getAnswers().get(FeedSearchResultFragment.this.getAnswerPager().getCurrentIndex()).setFeedbacked(true);
                        FeedSearchResultView resultView = FeedSearchResultFragment.this.getAnswerPager().getCurrentAnswerPage();
                        if (resultView != null) {
                            resultView.updateFeedbackButton();
                        }
                        FeedDBHelper.getInstance().update(FeedSearchResultFragment.this.feedId, FeedSearchResultFragment.this.feedDetail);
                        UserEventHandler.addEvent(new UserEvent("result_suggest_send_click"));
                        return;
                    }
                    APPUtil.showToast(response.getMsg());
                }
            }

            @Override
            public void onFinish() {
                FeedSearchResultFragment.this.cancelLoadingDialog();
            }

            @Override
            public void onExcepetion(String msg) {
                if (!FeedSearchResultFragment.this.isPageDestroyed()) {
                    APPUtil.showToast(msg);
                }
            }
        }));
    }

    /**
     * Returns the answer on the pager's current page, or null when there is no detail, no answers,
     * or the index is not below the list size. Calling it creates the pager if it does not exist
     * yet.
     */
    private FeedAnswer getCurrentAnswer() {
        FeedAnswer answer = null;
        if (this.feedDetail != null) {
            List<FeedAnswer> answers = this.feedDetail.getAnswers();
            if (answers != null && answers.size() != 0) {
                BBLog.d(TAG, "getCurFeedAnswer");
                int index = getAnswerPager().getCurrentIndex();
                if (index < answers.size()) {
                    answer = answers.get(index);
                }
            }
        }
        return answer;
    }

    /**
     * Builds the three-option feedback dialog, doing nothing without an activity. The submit
     * button starts disabled, and each row toggles its box.
     */
    private void showFeedbackDialog() {
        if (getActivity() != null) {
            this.obbelixDialog = new CommObbelixDialog(getActivity(), "", FeedResources.Layout.feed_view_feedback_dialog, true);
            this.obbelixDialog.show();
            this.obbelixDialog.hideTitle();
            this.obbelixDialog.setRightButtonClickcable(false);
            View contentView = this.obbelixDialog.getCustomView();
            final CheckBox checkBox1 = (CheckBox) contentView.findViewById(FeedResources.Id.feed_ck_button_1);
            final CheckBox checkBox2 = (CheckBox) contentView.findViewById(FeedResources.Id.feed_ck_button_2);
            final CheckBox checkBox3 = (CheckBox) contentView.findViewById(FeedResources.Id.feed_ck_button_3);
            // Submit is only enabled while at least one option is checked
            CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean anyChecked = checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked();
                    FeedSearchResultFragment.this.obbelixDialog.setRightButtonClickcable(anyChecked);
                }
            };
            checkBox1.setOnCheckedChangeListener(checkChangeListener);
            checkBox2.setOnCheckedChangeListener(checkChangeListener);
            checkBox3.setOnCheckedChangeListener(checkChangeListener);
            bindCheckRow(contentView, FeedResources.Id.feed_ck_1, checkBox1);
            bindCheckRow(contentView, FeedResources.Id.feed_ck_2, checkBox2);
            bindCheckRow(contentView, FeedResources.Id.feed_ck_3, checkBox3);
            this.obbelixDialog.setRightButtonText(getStringRes(FeedResources.Strings.feed_result_feedback_btn_submit));
            this.obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Checked options are sent as a bit mask
                    int state = 0;
                    // For example options one and three give 1 | 4 = 5, and all three give 7.
                    if (checkBox1.isChecked()) {
                        state = 1;
                    }
                    if (checkBox2.isChecked()) {
                        state |= 2;
                    }
                    if (checkBox3.isChecked()) {
                        state |= 4;
                    }
                    FeedSearchResultFragment.this.submitFeedback(state);
                }
            });
            // Dismissing the dialog logs a cancel event.
            this.obbelixDialog.setDialogDismiss(new CommObbelixDialog.OnEventBack() {
                @Override
                public void setOnEventBack() {
                    UserEventHandler.addEvent(new UserEvent("result_suggest_cancle_click"));
                }
            });
        }
    }

    /**
     * Starts a new photo either by broadcasting a request for the system camera or by opening the
     * in-app multi camera at index 1, depending on the saved camera setting, then finishes this
     * activity in both cases.
     */
    private void retakePhoto() {
        if (ObbelixSetting.getSystemCameraStatus()) {
            Intent it = new Intent("com.obbelix.bangbang.broadcast.open_system_camera");
            it.putExtra("system_camera_faile_tip", false);
            sendBroadcast(it);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("multi_camera_index", 1);
            gotoPage(CameraMultiFragment.class.getSimpleName(), bundle, CoreAnim.fade, true);
        }
        finishActivity();
    }

    /**
     * Fetches the envelope configuration; only a successful response on a live page continues to
     * loadRedEnvImage, and errors are dropped without a message.
     */
    protected void loadRedEnvConfig() {
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("feed_10021"), null, new ObbelixResponse<FeedRedEnvBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(FeedRedEnvBean response) {
                if (!FeedSearchResultFragment.this.isPageDestroyed() && response != null && response.isSuccess()) {
                    FeedSearchResultFragment.this.loadRedEnvImage(response.getEnabled(), response.getImg(), response.getUrl());
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onExcepetion(String msg) {
            }
        }));
    }

    @Override
    public void onPositionSelected(int position) {
        if (isAdded() && !isPageDestroyed()) {
            FeedSearchResultView page = this.answerPager.getCurrentAnswerPage();
            FeedSearchResultView currentAnswerPage = page;
            if (page != null) {
                currentAnswerPage.scrollToTop();
            }
            checkCollected(position);
            reportBrowse(position);
        }
    }

    /**
     * Sends the keywords and the saved city name, or an empty city when no location is saved. Any
     * response on a live page keeps the keywords as its text, shows the server message when
     * unsuccessful, and is saved by prepareAndSaveDetail and displayed; an exception builds an
     * unsaved local detail instead.
     */
    public void loadSearchResult(final String keywords) {
        String city;
        BBLocation location = ObbelixSetting.getLocation();
        HashMap<String, String> param = new HashMap<>();
        param.put("keywords", keywords);
        if (location == null) {
            city = "";
        } else {
            city = location.getCityName();
        }
        param.put("city", city);
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("feed_10010"), param, new ObbelixResponse<FeedDetail>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(FeedDetail response) {
                if (!FeedSearchResultFragment.this.isPageDestroyed() && response != null) {
                    response.setText(keywords);
                    if (!response.isSuccess()) {
                        APPUtil.showToast(response.getMsg());
                    }
                    FeedSearchResultFragment.this.showResult(FeedSearchResultFragment.this.prepareAndSaveDetail(response), false);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onExcepetion(String msg) {
                if (!FeedSearchResultFragment.this.isPageDestroyed()) {
                    APPUtil.showToast(msg);
                    // Show a local failed result so the page still has something to display
                    FeedDetail detail = new FeedDetail();
                    // The local detail gets a locally made id, status "11", the search error text
                    // and no answers, so showResult takes the no-result path.
                    detail.setFid(FeedUtils.getLocaleFeedId());
                    detail.setCreateTime(String.valueOf(DateUtil.getCurObbelixTime() / 1000));
                    detail.setStats("11");
                    detail.setStatsDsc(FeedSearchResultFragment.this.getStringRes(FeedResources.Strings.feed_search_error));
                    detail.setSubject("subject_unknow");
                    detail.setText(keywords);
                    FeedSearchResultFragment.this.showResult(detail, false);
                }
            }
        }));
    }

    /**
     * Removes a collect on the server by favourite id, keeping the button v disabled while the
     * request runs; success deselects it and deletes the local row. A null favId does nothing.
     */
    protected void cancelCollect(final String favId, final View v) {
        if (favId != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("favId", favId);
            ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("fav_10004"), param, new ObbelixResponse<FeedDetail>() {
                @Override
                public void onStart() {
                    v.setEnabled(false);
                }

                @Override
                public void onResponse(FeedDetail response) {
                    if (!FeedSearchResultFragment.this.isPageDestroyed() && response != null) {
                        if (response.isSuccess()) {
                            APPUtil.showToast(FeedSearchResultFragment.this.getStringRes(FeedResources.Strings.cancel_collect));
                            v.setSelected(false);
                            CollectDBHelper.getInstance().delete(favId);
                            UserEventHandler.addEvent(new UserEvent("result_favour_cancel_click"));
                        } else {
                            APPUtil.showToast(response.getMsg());
                        }
                        v.setEnabled(true);
                    }
                }

                @Override
                public void onFinish() {
                    v.setEnabled(true);
                }

                @Override
                public void onExcepetion(String msg) {
                    if (!FeedSearchResultFragment.this.isPageDestroyed()) {
                        APPUtil.showToast(msg);
                    }
                }
            }));
        }
    }

    /**
     * Collects an answer on the server. Class and point fields are only sent when the detail has a
     * non-empty clzcLiterId, and null point names are left out. The collect button is disabled
     * during the request; success selects it and saves a local copy through saveCollect, while
     * failure deselects it.
     */
    public void collectAnswer(String fid, final String aid, String subject, final String pointName, final String pointSubjectName) {
        HashMap<String, String> param = new HashMap<>();
        param.put("fid", fid);
        param.put("aid", aid);
        param.put("subject", subject);
        if (!(this.feedDetail == null || TextUtils.isEmpty(this.feedDetail.getClzcLiterId()))) {
            if (pointName != null) {
                param.put("pointName", pointName);
            }
            if (pointSubjectName != null) {
                param.put("pointSubjectName", pointSubjectName);
            }
            param.put("clzcId", this.feedDetail.getClzcLiterId());
            param.put("clzcTitle", this.feedDetail.getClzcLiterTitle());
        }
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("fav_10001"), param, new ObbelixResponse<FeedCollectResult>() {
            @Override
            public void onStart() {
                FeedSearchResultFragment.this.obbelixTitleBarView.setMenu2Enabled(false);
            }

            @Override
            public void onResponse(FeedCollectResult response) {
                if (!FeedSearchResultFragment.this.isPageDestroyed() && response != null) {
                    if (response.isSuccess()) {
                        APPUtil.showToast(FeedSearchResultFragment.this.getStringRes(FeedResources.Strings.collect_success));
                        FeedSearchResultFragment.this.obbelixTitleBarView.setMenu2Selected(true);
                        // The answer id is put on the response because saveCollect reads it from
                        // there.
                        response.setAid(aid);
                        FeedSearchResultFragment.this.saveCollect(response, pointName, pointSubjectName);
                    } else {
                        APPUtil.showToast(response.getMsg());
                        FeedSearchResultFragment.this.obbelixTitleBarView.setMenu2Selected(false);
                    }
                }
            }

            @Override
            public void onFinish() {
                FeedSearchResultFragment.this.obbelixTitleBarView.setMenu2Enabled(true);
            }

            @Override
            public void onExcepetion(String msg) {
                if (!FeedSearchResultFragment.this.isPageDestroyed()) {
                    APPUtil.showToast(msg);
                }
            }
        }));
    }

    public String getStringRes(int resId) {
        return getApplicationContext().getString(resId);
    }

    @Override
    public void backListener(View v) {
        super.backListener(v);
        UserEventHandler.addEvent(new UserEvent("result_back_click"));
        if (this.searchMode == 1 && !this.fromHistory) {
            gotoPage(CameraTextSearchFragment.class.getSimpleName(), null, CoreAnim.slide, true);
        }
        finishActivity();
    }

    @Override
    protected void checkLiveResult(LiveConfigBean liveConfigBean) {
        if (liveConfigBean.isOpenNextOrder()) {
            Bundle bundle = new Bundle();
            bundle.putInt("src", this.fromHistory ? 1 : 0);
            bundle.putString("fid", this.feedId);
            bundle.putString("img_url", this.feedDetail.getImg());
            openPage("LiveFragment", bundle, CoreAnim.none, true, true);
            return;
        }
        startToBuyClassPage(1);
    }

    @Override
    protected String getPageCode() {
        MobclickAgent.onEvent(getApplicationContext(), "result_pv");
        return "result_pv";
    }

    @Override
    public void menu2Listener(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            FeedAnswer answer = getCurrentAnswer();
            if (answer != null) {
                if (v.isSelected()) {
                    FeedCollect collect = CollectDBHelper.getInstance().findByAid(answer.getAid());
                    if (collect != null) {
                        cancelCollect(collect.getFavId(), v);
                        return;
                    }
                    return;
                }
                String subject = answer.getSubject();
                if (subject == null) {
                    subject = "0";
                }
                collectAnswer(this.feedDetail.getFid(), answer.getAid(), subject, answer.getPointName(), answer.getPointSubjectName());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        String keywords = null;
        super.onActivityCreated(savedInstanceState);
        Bitmap feedBitmap = null;
        // Only the feed id and the history flag come back from saved state; the keywords stay in
        // the arguments.
        if (savedInstanceState != null) {
            this.feedId = savedInstanceState.getString("feed_id");
            this.fromHistory = savedInstanceState.getBoolean("from_history");
            keywords = getArguments().getString("feed_keywords");
        } else {
            HashMap<String, Object> paramMap = ParamHelper.acceptParams(getClass().getName());
            if (paramMap != null) {
                feedBitmap = (Bitmap) paramMap.get("feed_img_bmp");
            }
            Bundle arguments = getArguments();
            this.feedId = arguments.getString("feed_id");
            keywords = arguments.getString("feed_keywords");
            this.fromHistory = arguments.getBoolean("from_history", false);
        }
        // History pages, and a restored picture search, whose bitmap is gone, read the stored
        // detail. Otherwise keywords take priority over an image bitmap.
        if (this.fromHistory || savedInstanceState != null && keywords == null) {
            loadDetailAsync(this.feedId);
        } else {
            // Keywords take precedence; a fresh start with neither keywords nor bitmap still
            // enters the searching state without starting any load.
            if (keywords != null) {
                this.searchMode = 1;
                getResultView().setHeadText(keywords);
                loadSearchResult(keywords);
            } else if (feedBitmap != null) {
                this.searchMode = 0;
                // A fresh picture search uses the feed id as the upload task id, so upload
                // broadcasts for it are matched.
                this.uploadTaskId = this.feedId;
                showBitmapResult(feedBitmap);
            }
            startSearching();
        }
    }

    @Override
    public void openCamera(String path) {
    }

    @Override
    public void scanCode(String text) {
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            UserEvent userEvent;
            int id = v.getId();
            if (id == FeedResources.Id.feed_search_buttom_research_layout) {
                // The button text tells which action the bottom button currently stands for
                String researchStr = this.researchText.getText().toString();
                if (getStringRes(FeedResources.Strings.feed_reset_to_camera).equals(researchStr)) {
                    UserEventHandler.addEvent(new UserEvent("result_take_another_click"));
                    retakePhoto();
                } else if (getStringRes(FeedResources.Strings.feed_reset_to_upload).equals(researchStr)) {
                    retryUpload(this.uploadTaskId);
                } else if (getStringRes(FeedResources.Strings.feed_reset_to_redo).equals(researchStr)) {
                    // The text search redo clears the saved draft and closes the page.
                    ObbelixSetting.saveTextSearchDraft(null);
                    finishActivity();
                }
            } else if (id == FeedResources.Id.feed_search_buttom_live_layout && !ViewUtil.isFastDoubleClick(1500)) {
                String eventKey;
                String eventValue;
                Map<String, String> params = new HashMap<>();
                eventKey = "v1";
                if (this.fromHistory) {
                    eventValue = "3";
                } else {
                    eventValue = "1";
                }
                params.put(eventKey, eventValue);
                MobclickAgent.onEvent(getApplicationContext(), "history_feed_live_click", params);
                userEvent = new UserEvent("live_button_click");
                eventKey = "origin";
                if (this.fromHistory) {
                    eventValue = "history_result_pv";
                } else {
                    eventValue = "search_result_pv";
                }
                userEvent.addEventArgs(eventKey, eventValue);
                UserEventHandler.addEvent(userEvent);
                checkLive(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.feed_upload_faile");
        filter.addAction("com.obbelix.bangbang.broadcast.feed_search_success");
        filter.addAction("com.obbelix.bangbang.broadcast.live_feed_image_failed");
        registerReceiver(this.resultReceiver, filter);
        this.rootView = inflater.inflate(FeedResources.Layout.feed_search_result_layout, null);
        initTitleBar();
        initViews();
        this.searchRootLayout = (RelativeLayout) this.rootView.findViewById(FeedResources.Id.feed_search_root_layout);
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
            this.searchRootLayout.setLayerType(1, null);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.redEnvHandler.removeCallbacksAndMessages(null);
        if (this.answerPager != null) {
            int index = this.answerPager.getCurrentIndex();
            if (index != -1) {
                reportBrowse(index);
            }
            this.answerPager.notifyDataChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(this.resultReceiver);
    }

    @Subscribe
    public void onEventMainThread(OpenPageEvent product) {
        Bundle bundle = product.bundle;
        switch (product.type) {
            case 1:
                openPage("GuWenDetailFragment", bundle, CoreAnim.fade, true);
                return;
            case 2:
                openPage("CollectCenterDetailMainFragment", bundle, CoreAnim.slide, true, true);
                return;
            case 3:
                openPage("PaySubmitOrderFragment", bundle, CoreAnim.slide, true, true);
                return;
            default:
                return;
        }
    }

    @Subscribe
    public void onEventMainThread(FeedbackClickEvent product) {
        UserEventHandler.addEvent(new UserEvent("result_suggest_click"));
        showFeedbackDialog();
    }

    @Subscribe
    public void onEventMainThread(FeedSearchResultView.RenderDoneEvent product) {
        getResultView().removeLoading();
        getAnswerPager().clearSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.redEnvExpanded) {
            this.redEnvHandler.removeMessages(2);
            this.redEnvHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("feed_id", this.feedId);
        outState.putBoolean("from_history", this.fromHistory);
    }
}
