/*
 * Runs the student's screen for one live tutoring session, from a microphone check through the
 * lesson to the exit. onActivityCreated registers the upload, headset and connectivity receivers,
 * reads and validates the arguments, then starts the check. Once the microphone records, a pending
 * question picture is uploaded first, and resumeLive builds the order data and hands it to the
 * LiveManager singleton through startLive. LiveManager reports back through LiveHandler messages
 * on the main looper and through LiveStatusCallback, which switch the screen between a message
 * view with a hint button and the board: the gallery of question images, the drawing view and the
 * call panel. Images, the image index, the prompt flag and the board's pages sit in the static
 * LiveImageCache, so a recreated instance can rebuild its gallery and board. The page is popped
 * only in finishAndExit, after destroyViewSession has stopped the service, listeners, checker and
 * session.
 */
package com.obbelix.bangbang.live.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import android.content.DialogInterface;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.comm.model.FeedSearchResult;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.bangbang.live.model.BaseModel;
import com.obbelix.bangbang.live.model.KickoutReq;
import com.obbelix.bangbang.net.ResponseListener;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.rtc.RtcStatusListener;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.ui.CameraPublishFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.comm.utils.FileUtils;
import com.obbelix.bangbang.comm.views.CommCircleFlowIndicator;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.comm.views.CommObbelixTitleBarView;
import com.obbelix.bangbang.comm.views.CommObbelixWebViewDialog;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.CorePageFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.live.adapter.LiveImageAdapter;
import com.obbelix.bangbang.live.common.AudioMonitor;
import com.obbelix.bangbang.live.common.KeepAliveService;
import com.obbelix.bangbang.live.common.LiveImageCache;
import com.obbelix.bangbang.live.common.LiveManager;
import com.obbelix.bangbang.live.common.LiveTools;
import com.obbelix.bangbang.live.model.LiveCloseModel;
import com.obbelix.bangbang.live.model.LiveImage;
import com.obbelix.bangbang.live.model.LiveMessage;
import com.obbelix.bangbang.live.model.StemBean;
import com.obbelix.bangbang.live.views.LiveMessageView;
import com.obbelix.bangbang.live.views.PanelView;
import com.obbelix.bangbang.live.views.ScreenDrawView;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.pay.model.PayOrderInfo;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.live.AudioChecker;
import com.obbelix.live.AudioSoundListener;
import com.obbelix.live.LiveLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the page base class, it is the click listener for the panel and the bottom button, and
 * the audio listener that LiveManager and AudioMonitor call back.
 */
public class LiveFragment extends BaseTitleBarFragment implements View.OnClickListener,
        LiveManager.AudioListener, AudioMonitor.Listener {
    public static final String TAG = LiveFragment.class.getSimpleName();
    /**
     * Null before onCreateView and again after onDestroyView, so handler messages, receivers and
     * runnables check it before touching any widget.
     */
    LiveFragmentViews views;
    /** The message view, shown again whenever a state with a hint button replaces the board. */
    private View hintView;
    Context context;
    /**
     * The gallery's data, handed to LiveImageAdapter, keyed by page position from 0 upward.
     * showImage rebuilds it from LiveImageCache.images, and the update methods look entries up by
     * index 0 to size-1.
     */
    Map<Integer, LiveImage> images;
    /**
     * Set to the current time when message 11002 arrives; resetLive puts it back to -1.
     */
    public long startTime;
    /**
     * Epoch milliseconds of the last reward popup, or -1 after resetLive.
     */
    public long lastPopupTime;
    /**
     * True while AudioChecker reports progress, false again once it detects sound, fails or the
     * live is reset.
     */
    public boolean checkingAudio;
    /**
     * Set by hangUp in the TC_LINKED state when the cancel-page preference is 1; finishLive then
     * opens LiveSTCancelFragment before leaving.
     */
    public boolean teacherLinked;
    /**
     * Fields marked SaveWithFragment are put back by restoreAnnotatedFields when initArguments
     * gets a saved state; fid is the picture question's id and, when set, also names the board.
     */
    @CorePageFragment.SaveWithFragment
    String fid;
    /**
     * Filled from LiveManager by LiveStatusCallback.update and used for board uploads, added
     * photos and the rating and cancel pages.
     */
    @CorePageFragment.SaveWithFragment
    String orderId;
    @CorePageFragment.SaveWithFragment
    String imgUrl;
    /**
     * Selects the question kind: 0, 1 and 4 take fid and imgUrl as a picture, any other value
     * takes answerId and fetches the question text; resetLive only accepts 2, 3 and 5 for the text
     * case.
     */
    @CorePageFragment.SaveWithFragment
    private int src;
    /**
     * 题目的科目id
     */
    @CorePageFragment.SaveWithFragment
    private int subject;
    /**
     * The linked teacher's id, copied from LiveManager.getTcId on every status change.
     */
    @CorePageFragment.SaveWithFragment
    int teacherId;
    /**
     * 下载问题图片的答案id
     */
    @CorePageFragment.SaveWithFragment
    String answerId;
    /**
     * Once true, finishAndExit pops the page, and the audio listeners, the close runnable and
     * message 10001 ignore further events.
     */
    boolean finished;
    private LiveImageAdapter adapter;
    private AudioMonitor audioMonitor;
    @CorePageFragment.SaveWithFragment
    UploadImageTask uploadTask;
    /**
     * Stream the hardware volume keys control; onAudioMode switches it and onActivityCreated
     * applies it first.
     */
    private int volumeStream = AudioManager.STREAM_MUSIC;
    /**
     * 帐户余额
     */
    @CorePageFragment.SaveWithFragment
    private int balance = -1;
    /**
     * 可答疑时间，单位是秒
     */
    @CorePageFragment.SaveWithFragment
    private int availableBalance = -1;
    /**
     * balance and availableBalance above start at -1, meaning the ExtraMap bag gave no value;
     * availableBalance of 0 or less makes initArguments leave the page at once.
     */
    @CorePageFragment.SaveWithFragment
    private int balanceType = 0;
    @CorePageFragment.SaveWithFragment
    private boolean firstOrder = false;
    /**
     * question and domain stay null until the arguments or a getStem response fill them; fetchStem
     * only requests when either is null.
     */
    @CorePageFragment.SaveWithFragment
    String question = null;
    @CorePageFragment.SaveWithFragment
    String domain = null;
    /**
     * The last prompt text; resumeLive shows it again only while LiveImageCache.promptShown is
     * still true.
     */
    @CorePageFragment.SaveWithFragment
    private String promptText;
    /**
     * The stage reported by reportExitEvent: DEFAULT during the microphone check, then set by a
     * detected sound, resetLive, LiveStatusCallback and messages 10003 and 10008.
     */
    LiveEventState eventState = LiveEventState.DEFAULT;
    private CommObbelixWebViewDialog audioGuideDialog;
    /**
     * Registered with LocalBroadcastManager in onActivityCreated; onDestroyView unregisters it and
     * sets it to null so a second teardown skips it.
     */
    private BroadcastReceiver uploadReceiver = new LiveUploadReceiver(this);

    /**
     * Registered on the context for headset and connectivity broadcasts; destroyViewSession
     * unregisters it and nulls it, so only the first teardown unregisters.
     */
    private BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);

    /**
     * Listens for call state and signal strength from resumeLive on; destroyViewSession stops it
     * and nulls the field.
     */
    private PhoneStateListener phoneStateListener = new CallStateListener(this);

    AudioSoundListener audioSoundListener = new AudioCheckSoundListener(this);
    /**
     * Bound to the main looper, so LiveManager's messages and the status callback's posts run on
     * the UI thread; destroyViewSession removes every pending message and runnable.
     */
    Handler handler = new LiveHandler(this, Looper.getMainLooper());


    /**
     * 显示录音引导
     */
    final void showAudioGuide() {
        // The dialog is built once and shown again on later calls; dismissAudioGuide drops it so
        // the next call builds a fresh one.
        if (isActivityAttached()) {
            EventTracker.track(new UserEvent("audio_permission_guide_pv"));
            if (audioGuideDialog == null) {
                // Brand and model fill the two %s slots; if String.format throws, the url keeps
                // its unfilled placeholders.
                String url = UrlConfig.getBaseUrl() + "h5/audioAuth.html?brand=%s&model=%s";
                String brand = Build.MANUFACTURER;
                String model = Build.MODEL;

                try {
                    url = String.format(url, brand, model);
                } catch (Exception ex) {
                    //ignore
                }

                LiveLog.e("AudioErrorGuideActivity url:" + url);

                if (isActivityAttached()) {
                    audioGuideDialog = new CommObbelixWebViewDialog(getActivity(), null, url, false);
                    // Closing the guide reruns the microphone check through
                    // AudioGuideDismissListener, as long as the page is resumed and not finished.
                    audioGuideDialog.setOnDismissListener(new AudioGuideDismissListener(this));
                }
            }
            audioGuideDialog.show();
        }
    }

    /**
     * dismiss(false) runs only on a showing dialog, but the reference is dropped in every case so
     * no stale dialog is reused.
     */
    private void dismissAudioGuide() {
        if (isAudioGuideShowing()) {
            audioGuideDialog.dismiss(false);
        }
        audioGuideDialog = null;
    }

    /**
     * The static flag is cleared as well, so a recreated fragment's resumeLive does not bring the
     * prompt back.
     */
    final void hidePrompt() {
        // clear prompt
        LiveImageCache.promptShown = false;
        if (views != null) {
            views.promptView.setVisibility(View.GONE);
        }
    }

    private boolean isAudioGuideShowing() {
        return audioGuideDialog != null && audioGuideDialog.isShowing();
    }

    /**
     * The value read at rtc_audio_check is the one AudioCheckSoundListener reports as 1 after
     * sound is detected; with it, the check is skipped and the screen goes straight to the upload
     * or the session.
     */
    private void startCheckAudioDevice() {
        LiveLog.e("===============startCheckAudioDevice");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The headset state is only logged and does not change the check.
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        LiveLog.e("耳机是否插入：" + isWiredHeadsetOn);

        String audio_check_result = UrlConfig.getValue("rtc_audio_check");

        if ("1".equals(audio_check_result)) {
            LiveLog.e("already checked, skip check audio device");
            if (uploadTask != null) {
                sendUploadingMessage(uploadTask);
            } else {
                resumeLive();
            }
        } else {
            views.messageView.setCenterImageDrawable(getResources().getDrawable(
                    R.drawable.live_speaking_default));
            views.messageView.setTopTitleText(getResString(R.string.live_record_check_failure_toast));
            views.messageView.setBottomTitleText("");
            // Stopping before starting discards any earlier run, so only this listener receives
            // progress and results.
            AudioChecker.getInstance().stop();
            AudioChecker.getInstance().start(audioSoundListener);
        }
    }

    /**
     * Restarts the question on the same session after the hint button asks again: state back to
     * check-complete, timers at -1, gallery rebuilt around the question entry.
     */
    final void resetLive() {
        eventState = LiveEventState.AUDIO_CHECK_COMPLETE;
        startTime = -1;
        lastPopupTime = -1;
        checkingAudio = false;

        LiveManager liveMgr = LiveManager.getInstance();
        if (liveMgr != null) {
            // The map is cleared and the adapter told before showImage refills it from
            // LiveImageCache.images plus the question entry.
            images.clear();
            adapter.notifyDataSetChanged();
            if (src == 0 || src == 1 || src == 4) {
                showImage(new LiveImage(fid, liveMgr.getImageUrl(), 0));
            } else if (src == 2 || src == 3 || src == 5) {
                // Without the question text the entry is shown empty and fetchStem requests it;
                // with both fields it is shown ready at once.
                if (question == null || domain == null) {
                    showImage(new LiveImage(answerId, null, null, 4));
                    fetchStem();
                } else {
                    showImage(new LiveImage(answerId, question, domain, 6));
                }
            } else {
                // An unknown src only shows a toast; the checker is still stopped and the session
                // still asked again.
                ToastUtils.showToast(context, getResString(R.string.live_invalidate));
            }
            AudioChecker.getInstance().stop();
            // ResetLiveRunnable runs one second later, points LiveManager at this handler again
            // and calls askAgain.
            handler.postDelayed(new ResetLiveRunnable(this), 1000);
        }
    }

    /**
     * A started lesson first uploads the board's drawings; FinishLiveUploadCallback then opens the
     * rating page and exits. Without a started lesson it exits at once, through the cancel page
     * when teacherLinked is set.
     */
    final void finishLive() {
        LiveLog.e("finshLive 被调用");
        LiveManager liveMgr = LiveManager.getInstance();
        if (liveMgr != null && liveMgr.isLiveStarted()) {
            sendScreenDraws(new FinishLiveUploadCallback(this));
        } else {
            cancelLoadingDialog();
            if (teacherLinked) {
                if (isActivityAttached()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("live_uid", UserInfo2.getUid());
                    bundle.putString("live_orderid", liveMgr.getOrderId());
                    bundle.putInt("live_teacherid", liveMgr.getTcId());
                    startPageFull(LiveSTCancelFragment.class.getSimpleName(), bundle, CoreAnim.slide, false, true);
                    finished = true;
                    finishAndExit();
                }
            } else {
                finished = true;
                finishAndExit();
            }
        }
    }

    /**
     * Teardown always runs; the page is popped only when finished is already true.
     */
    final void finishAndExit() {
        destroyViewSession();
        if (finished) {
            popPage();
        }
    }

    /**
     * Synchronized so that two teardowns do not interleave; the null checks on the receiver and
     * listener make a second call skip those steps.
     */
    private synchronized void destroyViewSession() {
        dismissAudioGuide();
        LiveLog.e("==================== destoryViewSession =============================");
        Intent service = new Intent(context, KeepAliveService.class);
        context.stopService(service);// stop Service
        handler.removeCallbacksAndMessages(null);
        // LiveImageCache is static, so clearing the images and the index here keeps the next
        // session from starting with this one's pictures.
        LiveImageCache.images.clear();
        LiveImageCache.imageIndex = 0;

        if (views != null && views.screenView != null) {
            views.screenView.clearPages();
        }

        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneStateListener != null) {
            // A mask of 0 is PhoneStateListener.LISTEN_NONE, which stops all callbacks for this
            // listener.
            tm.listen(phoneStateListener, 0);
            phoneStateListener = null;
        }

        AudioChecker.getInstance().stop();

        if (audioMonitor != null) {
            audioMonitor.release();
        }


        // The session itself is released last, after messages, receivers, the checker and the
        // monitor are stopped.
        LiveManager liveMgr = LiveManager.getInstance();
        if (liveMgr != null) {
            // 释放LiveManager
            liveMgr.destroy();
        }

    }

    /**
     * 上报用户事件
     */
    private void reportExitEvent() {
        // Maps the current stage to one exit event; it runs each time an exit dialog is shown and
        // when the hint button leads to a hang-up, so one exit can report twice.
        switch (eventState) {
            case DEFAULT:
                EventTracker.track(new UserEvent("live_audio_check_back"));
                break;
            case AUDIO_CHECK_COMPLETE:
                EventTracker.track(new UserEvent("live_connecting_return_click"));
                break;
            case WAIT_FOR_TC:
                EventTracker.track(new UserEvent("live_wait_for_teacher_back"));
                break;
            case AUDIO_CONNECT_STARTED:
                EventTracker.track(new UserEvent("live_connecting_return"));
                break;
            case AUDIO_CONNECT_FAILED:
                EventTracker.track(new UserEvent("live_failure_return"));
                break;
            case NO_TC:
                EventTracker.track(new UserEvent("live_no_answer_return"));
                break;
            default:
                //nothing
                break;
        }
    }


    /**
     * The dialog goes to the base page through setObbelixDialog before it is returned, so
     * cancelDialog can reach it later.
     */
    private CommObbelixDialog createDialog(Activity activity, String title, String subTitle,
                                         boolean isConfirmStyle) {
        CommObbelixDialog ret = new CommObbelixDialog(activity, title, subTitle, isConfirmStyle);
        setObbelixDialog(ret);
        return ret;

    }

    /**
     * Goes through context, which onActivityCreated sets, so it must not be called before that.
     */
    private Object getSystemService(String name) {
        return context.getSystemService(name);
    }


    /**
     * 显示激励弹窗
     */
    private void showInspirePopup(Message msg) {
        // The time is recorded before msg is checked, so even an empty message moves
        // lastPopupTime.
        lastPopupTime = new Date().getTime();
        if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String title = bundle.getString("popupTitle");
                String subTitle = bundle.getString("popupContent");
                String btnText = bundle.getString("popupButton");
                // Any dialog still open is cancelled first, so only the popup remains; it shows
                // one confirm button whose listener only tracks the click and dismisses.
                cancelDialog(false);
                EventTracker.track(new UserEvent("live_inspire_pv"));
                if (isActivityAttached()) {
                    CommObbelixDialog dialog = createDialog(getActivity(), title, subTitle, true);
                    if (dialog != null) {
                        dialog.show();
                        dialog.showSingleButton(true);
                        dialog.setRightButtonText(btnText);
                        dialog.setDrawableTop(R.drawable.live_alert_view_ticket);
                        dialog.setRightListener(new InspireConfirmListener(this));
                    }
                }
            }
        }
    }

    /**
     * 发送正在上传的消息
     */
    private void sendUploadingMessage(UploadImageTask uploadBean) {
        // A null task does nothing; otherwise the sending message shows and the search-image
        // upload starts. LiveUploadReceiver handles the feed upload results: success stores fid
        // and imgUrl and calls resumeLive, failure shows the retry hint.
        if (uploadBean != null) {
            showMessage(new LiveMessage(getResString(
                    R.string.live_message_sending), getResources().getDrawable(
                    R.drawable.live_speaking_default), ""));
            ImageUploadManager.uploadSearchImage(context, uploadBean);
        }
    }

    /**
     * 发送草稿板中的涂鸦
     *
     * @param uploadFinishCallback 发送完毕的回调
     */
    private void sendScreenDraws(LiveTools.UploadFinishCallback uploadFinishCallback) {
        // A null callback means nothing is sent; a null page list calls onComplete at once, so
        // finishing never waits on an empty board.
        if (uploadFinishCallback != null) {
            List<String> bitmapPathList = views.screenView.getDrawBitmaps();
            if (bitmapPathList == null) {
                uploadFinishCallback.onComplete();
            } else {
                LiveTools.uploadPagesWithCallback(context, orderId, bitmapPathList,
                        uploadFinishCallback);
            }
        }
    }

    /**
     * showImage, show image in gallery
     */
    private synchronized void showImage(LiveImage image) {
        // Rebuilds the local map from the global cache and adds the image only if neither holds
        // it. For example, with the cache at keys 0 and 1 and imageIndex 2, a new picture lands at
        // key 2 in both maps, the index becomes 3, the indicator shows 3 dots and page 2 is marked
        // current.
        images.clear();
        boolean isNewImage = false;
        boolean isNewGlobalImage = false;
        if (image != null) {
            images.putAll(LiveImageCache.images);
            isNewImage = isNewImage(image);
            isNewGlobalImage = isNewGlobalImage(image);
            if (isNewImage) {
                images.put(LiveImageCache.imageIndex, image);
            }
            if (isNewGlobalImage) {
                LiveImageCache.images.put(LiveImageCache.imageIndex, image);
            }
            // The index only advances when the image went into both maps, so a picture already
            // known keeps the next key free.
            if (isNewImage && isNewGlobalImage) {
                LiveImageCache.imageIndex++;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (views != null) {
                views.flowIndicator.setViewFlow(images.size());
                setCurrentPage(images.size() - 1);
                // GalleryScrollRunnable scrolls to the last page a second later, reading the map
                // size at that time.
                views.viewPager.postDelayed(new GalleryScrollRunnable(this), 1000);
            }
        }
    }

    /**
     * A null message is ignored; views must still be set, because there is no check here.
     */
    private void showMessage(LiveMessage message) {
        if (message != null) {
            views.messageView.setTopTitleText(message.getTopTitle());
            views.messageView.setCenterImageDrawable(message.getCenterImage());
            views.messageView.setBottomTitleText(message.getBottomTitle());
        }
    }

    /**
     * 底部多按钮状态
     */
    private void showMessageWithHint(LiveMessage message, String buttonText) {
        // update hint status
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }

        // Lays out the hint state: board, drawing view, panel, connection bar and prompt hidden,
        // message view and bottom button shown. The label set here is what onBottomButtonClick
        // compares later.
        views.galleryLayout.setVisibility(View.GONE);
        showMessage(message);
        views.bottomLayout.setVisibility(View.VISIBLE);
        views.bottomButton.setText(buttonText);
        views.screenView.setVisibility(View.INVISIBLE);
        views.connectionStatus.setVisibility(View.GONE);
        views.messageView.hidePassTime();
        views.panelView.setVisibility(View.GONE);
        hidePrompt();
    }


    /**
     * When a session already exists, it is kept and only repointed at this handler, so a recreated
     * page joins the running session; the audio listener and status callback are replaced on every
     * call.
     */
    private void startLive(PayOrderInfo payOrderInfo) {
        LiveManager manager = LiveManager.getInstance();
        if (manager == null) {
            manager = LiveManager.create(context, payOrderInfo, handler, audioMonitor);
        } else {
            manager.setHandler(handler);
        }
        manager.setAudioListener(this);

        manager.setStatusCallback(new LiveStatusCallback(this));
        LiveLog.e("可答疑时长为：" + availableBalance + "s");

    }

    /**
     * Scans keys 0 to size-1 for an entry whose fid is taskId and passes status and progress to
     * the adapter; taskId must be non-null, and no match leaves the gallery untouched.
     */
    private void updateItemStatus(String taskId, int status, int neededHighlight) {
        int position = -1;
        for (int i = 0, l = images.size(); i < l; i++) {
            LiveImage image = images.get(i);
            if (image != null) {
                String fid = image.getFid();
                if (taskId.equals(fid)) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1 && adapter != null) {
            adapter.updateStatus(position, status, neededHighlight);
        }
    }

    /**
     * Only picture entries are matched, by fid; the status is set only when it differs, the path
     * always. The adapter is notified even when nothing matched, and only a match also refreshes
     * its page.
     */
    private void updateImagePath(String taskId, String imgPath, int status) {
        if (taskId == null || images == null) {
            return;
        }
        int position = -1;
        for (int i = 0, l = images.size(); i < l; i++) {
            LiveImage image = images.get(i);
            if (image != null && image.getType() == LiveImage.QUESTION_TYPE_IMG) {
                String fid = image.getFid();
                if (taskId.equals(fid)) {
                    if (image.getStatus() != status) {
                        image.setStatus(status);
                    }
                    image.setImgPath(imgPath);
                    position = i;
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (position != -1) {
                adapter.refresh(position);
            }
        }
    }

    /**
     * 更新题目状态
     */
    private void updateQuestionStatus(String taskId, String question, String domain, int status) {
        // Matches only text entries, by aid, and writes the question and domain even when they are
        // null. adapter is used without a check, so callers must run while views, and with them
        // the adapter, are still set.
        if (taskId == null || images == null) {
            return;
        }
        int position = -1;
        for (int i = 0, l = images.size(); i < l; i++) {
            LiveImage image = images.get(i);
            if (image != null && image.getType() == LiveImage.QUESTION_TYPE_TEXT) {
                String aid = image.getAid();
                if (taskId.equals(aid)) {
                    if (image.getStatus() != status) {
                        image.setStatus(status);
                    }
                    image.setQuestion(question);
                    image.setDomain(domain);
                    position = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (position != -1) {
            adapter.refresh(position);
        }
    }


    /**
     * 显示对话框
     */
    private void showConfirmDialog(String title, String subTitle, String noText, String yesText,
                                   boolean isConfirmStyle) {
        // The exit event is reported each time the dialog opens. The right button hangs up through
        // ExitConfirmListener, the left one only tracks the cancel and closes. The dialog cannot
        // be cancelled by the back key or an outside touch.
        if (isActivityAttached()) {
            cancelDialog(false);
            reportExitEvent();
            if (isActivityAttached()) {
                CommObbelixDialog dialog = createDialog(getActivity(), title, subTitle,
                        isConfirmStyle);
                if (dialog != null) {
                    dialog.show();
                    // The confirm style shows a single button; the other style shows both and
                    // makes the left one clickable.
                    if (isConfirmStyle) {
                        dialog.showSingleButton(true);
                    } else {
                        dialog.setLeftButtonClickcable(true);
                        dialog.showSingleButton(false);
                    }
                    dialog.setLeftButtonText(noText);
                    dialog.setRightButtonText(yesText);
                    dialog.setCancelable(false);
                    dialog.setRightListener(new ExitConfirmListener(this));
                }
                dialog.setLeftListener(new ExitCancelListener(this));
            }

        }
    }

    /**
     * Needs context, which is set in onActivityCreated.
     */
    private String getResString(int id) {
        return context.getString(id);
    }

    /**
     * hintView is set to the message view here, so the hint states can show it again after
     * showBoard or resumeLive hid it.
     */
    private void initView() {
        rootView = View.inflate(getActivity(), R.layout.live_fragment, null);
        views = new LiveFragmentViews(rootView);
        hintView = views.messageView;
        initTitleBar();
    }

    /**
     * Marks the entry with status 0 and progress 0, then hands the task to
     * ImageUploadManager.uploadLiveImage; the upload broadcasts then move the entry on through
     * LiveUploadReceiver.
     */
    private void cancelUpload(UploadImageTask uploadBean) {
        if (uploadBean != null) {
            updateItemStatus(uploadBean.getTaskId(), 0, 0);
            ImageUploadManager.uploadLiveImage(context, uploadBean);
        }
    }

    /**
     * The text is kept in promptText, which is saved with the fragment, and the static flag is
     * set, so resumeLive can restore the prompt on a new instance. The text is read as HTML.
     */
    private void showPrompt(String prompt) {
        promptText = prompt;
        LiveImageCache.promptShown = true;
        if (views != null) {
            views.promptView.setVisibility(View.VISIBLE);

            views.promptView.setText(Html.fromHtml(prompt));
        }
    }

    /**
     * The path is stored in preferences before launch, so onActivityResult can fall back to it
     * when the camera returns no data.
     */
    private void openCamera(boolean needWatch) {
        String photoPath = FileUtils.createCameraPhotoPath(context);
        Intent intent = ToastUtils.getCameraIntent(context, photoPath);

        try {

            UserPrefs.setCameraPhotoPath(context, photoPath);
            startActivityForResult(intent, 1);
            // With needWatch, message 105 fires three seconds later; LiveHandler only shows its
            // toast if the page is still resumed, meaning the camera never came to the front.
            if (needWatch) {
                handler.sendEmptyMessageDelayed(105, 3 * 1000);
            }
        } catch (Exception e) {
            // If the launch throws, the same message goes out at once.
            handler.sendEmptyMessage(105);
        }
    }

    /**
     * Compares against the local map: an entry with an aid matches by aid, an entry without one
     * matches by image path. An entry with neither ends the scan with true. For example, with one
     * entry of path a and no aid, a new image with path a gives false and one with path b gives
     * true.
     */
    private boolean isNewImage(LiveImage image) {
        Collection<LiveImage> imageList = images.values();
        if (imageList.size() > 0) {
            for (LiveImage img : imageList) {
                String aid = img.getAid();
                String imgPath = img.getImgPath();
                if (TextUtils.isEmpty(aid)) {
                    if (TextUtils.isEmpty(imgPath)) {
                        return true;
                    } else if (imgPath.equals(image.getImgPath())) {
                        return false;
                    }
                } else if (aid.equals(image.getAid())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A saved state restores the annotated fields; otherwise the arguments and the ExtraMap bag
     * fill them. images is always new, and the checks below run in both cases.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreAnnotatedFields(savedInstanceState);
        } else {
            Bundle arguments = getArguments();
            src = arguments.getInt("src");
            fid = arguments.getString("fid");
            imgUrl = arguments.getString("img_url");
            uploadTask = (UploadImageTask) arguments.getSerializable("upload_bean");
            subject = arguments.getInt("subject", -1);
            answerId = arguments.getString("answer_id");
            question = arguments.getString("question");
            domain = arguments.getString("domain");
            // The bag's values are cast straight to int and boolean, so they must be stored as
            // Integer and Boolean.
            Map bag = ExtraMap.getBag(LiveFragment.class);
            Object balanceObj = bag.get("balance");
            if (balanceObj != null) {
                balance = (int) balanceObj;
            }

            Object availableBalanceObj = bag.get("available_balance");
            if (availableBalanceObj != null) {
                availableBalance = (int) availableBalanceObj;
            }

            Object balanceTypeObj = bag.get("balance_type");
            if (balanceTypeObj != null) {
                balanceType = (int) balanceTypeObj;
            }

            Object firstOrderObj = bag.get("is_first_order");
            if (firstOrderObj != null) {
                firstOrder = (boolean) firstOrderObj;
            }
        }

        images = new HashMap<>();

        // src 0 and 1 need both fid and imgUrl; src 4 needs nothing; any other src needs answerId.
        // For example, src 2 with no answer_id shows the toast and leaves.
        if (!(src == 0 || src == 1)) {
            if (src != 4 && answerId == null) {
                ToastUtils.showToast(context, getResString(R.string.live_params_wrong));
                finished = true;
                finishAndExit();
                return;
            }
        } else if (fid == null || imgUrl == null) {
            ToastUtils.showToast(context, getResString(R.string.live_params_wrong));
            finished = true;
            finishAndExit();
            return;
        }

        // Also runs after a restore; a bag without available_balance leaves -1 and ends the page
        // here. Callers check finished before going on.
        if (availableBalance <= 0) {
            LiveLog.e("mAvailableBalance = " + availableBalance);
            finished = true;
            finishAndExit();
        }
    }

    /**
     * Same matching rule as isNewImage, applied to the static LiveImageCache.images instead of the
     * page's own map.
     */
    private boolean isNewGlobalImage(LiveImage image) {
        Collection<LiveImage> imageList = LiveImageCache.images.values();
        if (imageList.size() > 0) {
            for (LiveImage img : imageList) {
                String aid = img.getAid();
                String imgPath = img.getImgPath();
                if (TextUtils.isEmpty(aid)) {
                    if (TextUtils.isEmpty(imgPath)) {
                        return true;
                    } else if (imgPath.equals(image.getImgPath())) {
                        return false;
                    }
                } else if (aid.equals(image.getAid())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The active dot uses a fixed color and the inactive ones the app's white.
     */
    private void initColors() {
        views.flowIndicator.setActiveColor(Color.parseColor("#7ED4FF"));
        views.flowIndicator.setInactiveColor(getResources().getColor(R.color.white));
    }

    private void setCurrentPage(int position) {
        views.flowIndicator.onSwitched(position);
    }

    /**
     * The panel's folder, hang-up and camera buttons and the bottom button all route through
     * onClick.
     */
    private void bindListeners() {
        views.panelView.setPanelClickListener(this);
        views.bottomButton.setOnClickListener(this);
        views.viewPager.addOnPageChangeListener(new GalleryPageChangeListener(this));
    }

    /**
     * A started lesson asks before ending it. Otherwise, with the hint button showing, the exit is
     * immediate; in any other state a dialog asks whether to keep waiting for a teacher.
     */
    private void confirmExit() {
        LiveManager manager = LiveManager.getInstance();
        if (manager != null && manager.isLiveStarted()) {
            showConfirmDialog(getResString(R.string.live_dialog_exit_title_1),
                    getResString(R.string.live_dialog_exit_subtitle_1),
                    getResString(R.string.live_btn_cancel),
                    getResString(R.string.live_btn_finish), false);
        } else {
            if (views.bottomLayout.getVisibility() == View.VISIBLE) {
                LiveLog.e("buttomBtn text is " + views.bottomButton.getText().toString());
                hangUp(getResString(R.string.live_exit_info_for_media_control_1));
            } else {
                showConfirmDialog(getResString(R.string.live_dialog_exit_title_2),
                        getResString(R.string.live_dialog_exit_subtitle_2),
                        getResString(R.string.live_btn_wait),
                        getResString(R.string.live_btn_connect_faile), false);

            }
        }

    }

    /**
     * 为数字着色
     */
    final SpannableString highlightDigits(String description) {
        // Colors everything from the first digit to the last, including what lies between. For
        // example, in "left 5 min 30 s" the first digit is at index 5, the last at 12, so the span
        // covers 5 to 13 exclusive, "5 min 30". A string without digits, or an empty one, gets no
        // span, and null returns null.
        SpannableString desc = null;
        if (description != null) {
            desc = new SpannableString(description);
            int length = description.length();
            int start = 0, end = length - 1;

            // 第一个数字的位置
            while (start < length && (description.charAt(start) < '0' || description.charAt(start) > '9')) {
                start++;
            }
            // 最后一个数字的位置
            while (end > 0 && (description.charAt(end) < '0' || description.charAt(end) > '9')) {
                end--;
            }

            if (start <= end) {
                desc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.te_text_hint)), start, end + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return desc;
    }

    /**
     * 切换实时通话面板
     */
    private void togglePanel() {
        // LiveManager.getInstance must not be null here; the click is tracked only while the
        // lesson runs, but the panel toggles in every state.
        if (LiveManager.getInstance().isLiveStarted()) {
            MobclickAgent.onEvent(context, "live_actionbar_click");
            EventTracker.track(new UserEvent("live_actionbar_click"));
        }

        if (views.panelView.isOpen()) {
            views.panelView.close();
        } else {
            views.panelView.open();
        }
    }

    /**
     * 点击挂断
     */
    private void onHangupClick() {
        // The event tells whether the hang-up came during the lesson or before it; the
        // confirmation then follows confirmExit's rules.
        if (LiveManager.getInstance().isLiveStarted()) {
            EventTracker.track(new UserEvent("live_answer_hangup_click"));
        } else {
            EventTracker.track(new UserEvent("live_review_hangup_click"));
        }
        confirmExit();
    }

    /**
     * 主动挂机
     *
     * @param ipString 挂机原因
     */
    final void hangUp(String ipString) {
        // Without a session the page exits at once. Otherwise the status decides: ended,
        // cancelled, reconnecting or disconnected sessions finish directly, waiting and linked
        // ones cancel the order, running or paused ones end the lesson, and any other status
        // exits. The loading dialog is cancelled by the messages that later finish the page.
        LiveManager liveMgr = LiveManager.getInstance();
        if (liveMgr == null) {
            finished = true;
            finishAndExit();
        } else {
            if (LiveManager.LiveStatus.CANCEL.compareTo(liveMgr.getStatus()) == 0
                    || LiveManager.LiveStatus.END.compareTo(liveMgr.getStatus()) == 0
                    || LiveManager.LiveStatus.RECONNECTING.compareTo(liveMgr.getStatus()) == 0
                    || LiveManager.LiveStatus.DISCONNECT.compareTo(liveMgr.getStatus()) == 0) {
                // cancel viewSession
                finishLive();
            } else {
                switch (liveMgr.getStatus()) {
                    case TC_WAIT:
                    case TC_FILTER:
                        // cancel order
                        showLoadingDialog(getResString(R.string.live_handle_data));
                        liveMgr.cancelOrder(2001, ipString);
                        break;
                    case TC_LINKED:
                        showLoadingDialog(getResString(R.string.live_handle_data));
                        liveMgr.cancelOrder(2001, ipString); // cancel order
                        // With this flag, finishLive later opens the cancel page instead of
                        // leaving directly.
                        if (UserPrefs.getShowCancelPageFlag() == 1) {
                            teacherLinked = true;
                        }
                        break;
                    case LIVEING:
                    case PAUSE:
                        showLoadingDialog(getResString(R.string.live_handle_data));
                        liveMgr.endLive(true, 2002, ipString);
                        break;
                    default:
                        // cancel viewSession
                        finished = true;
                        finishAndExit();
                        break;
                }
            }
        }


    }

    // 点击相机按钮
    private void addPhoto() {
        // The event tells whether the photo was added during the lesson or before it.
        if (LiveManager.getInstance().isLiveStarted()) {
            EventTracker.track(new UserEvent("live_answer_add_photo_click"));
        } else {
            EventTracker.track(new UserEvent("live_review_add_photo_click"));
        }
        // The gallery holds at most 10 entries; at 10 or more only a toast shows.
        if (images.size() >= 10) {
            ToastUtils.showToast(context, getResString(R.string.live_questions_reach_limit));
        } else {
            // The publish type and order id are set before either camera opens, so the publish
            // flow treats the photo as an added live image; onActivityResult sets the type back to
            // -1 when no picture comes back.
            PublishHelper.setPublishType(PublishHelper.PUBLISH_TYPE_LIVE_ADD_IMAGE);
            PublishHelper.setLiveOrderId(orderId);
            if (UserPrefs.isUseSystemCamera(context)) {
                openCamera(true);
            } else {
                Bundle arguments = new Bundle();
                arguments.putInt("multi_camera_index", 0);
                arguments.putBoolean("multi_camera_should_show_index", true);
                startPageFull(CameraMultiFragment.class.getSimpleName(), arguments, CoreAnim.present, true, true);
            }
        }
    }

    /**
     * 关闭直播或者换老师
     */
    private void onBottomButtonClick() {
        // The label compared here is the one showMessageWithHint set. The first two labels restart
        // on the same session through resetLive, the third retries the question picture while a
        // task is pending, and any other label reports the exit and hangs up. The bottom layout is
        // hidden in every branch.
        String buttomBtnString = views.bottomButton.getText().toString();
        if ("重新提问".equals(buttomBtnString) || "更换老师".equals(buttomBtnString)) {
            if ("重新提问".equals(buttomBtnString)) {
                EventTracker.track(new UserEvent("live_no_answer_restart"));
            }
            // The title menu is hidden and the message view set to the sending state before
            // resetLive rebuilds the gallery.
            views.titleBar.setMenuVisible(View.GONE);

            // update hint status
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }

            views.galleryLayout.setVisibility(View.GONE);
            views.panelView.setVisibility(View.GONE);
            views.messageView.setCenterImageDrawable(getResources().getDrawable(
                    R.drawable.live_speaking_default));
            views.messageView.setBottomTitleText("");
            views.messageView.setTopTitleText(getResString(R.string.live_questions_sending));
            views.promptView.setVisibility(View.GONE);
            views.screenView.setVisibility(View.INVISIBLE);
            resetLive();
        } else if ("重新发题".equals(buttomBtnString) && uploadTask != null) {
            sendUploadingMessage(uploadTask);
        } else {
            LiveLog.e("click cancel btn exitLive");
            reportExitEvent();
            hangUp(getResString(R.string.live_exit_info_for_media_control_3));
        }
        views.bottomLayout.setVisibility(View.GONE);
    }


    final boolean isActivityAttached() {
        return getActivity() != null;
    }

    /**
     * Builds the order data from the picture or the answer id, depending on src, shows the
     * question entry, starts listening for calls, lays out the screen from the session's status,
     * and finally starts or rejoins the session.
     */
    final void resumeLive() {
        LiveManager manager = LiveManager.getInstance();
        PayOrderInfo payInfo;
        if (src == 0 || src == 1 || src == 4) {
            payInfo = new PayOrderInfo(src, fid, imgUrl, firstOrder, balance,
                    availableBalance, balanceType);
            showImage(new LiveImage(fid, imgUrl, 0));
        } else {
            payInfo = new PayOrderInfo(src, answerId, firstOrder, balance,
                    availableBalance, balanceType);
            // For answer questions the entry starts without text and fetchStem fills it; when
            // question and domain are already known, fetchStem marks it ready without a request.
            showImage(new LiveImage(answerId, null, null, 4));
            // 未获取到题目，则从后台重新获取
            fetchStem();
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From here, a call while the lesson runs suspends it and hanging up recovers it, through
        // CallStateListener.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (manager == null) {
            views.messageView.setCenterImageDrawable(getResources().getDrawable(
                    R.drawable.live_speaking_default));
            views.messageView.setTopTitleText(getResString(R.string.live_question_sending));
            views.messageView.setBottomTitleText("");
            views.bottomLayout.setVisibility(View.GONE);
        } else if (manager.getStatus() == LiveManager.LiveStatus.LIVEING
                || manager.getStatus() == LiveManager.LiveStatus.TC_LINKED) {
            views.messageView.setVisibility(View.GONE);
            views.bottomLayout.setVisibility(View.GONE);
            views.galleryLayout.setVisibility(View.VISIBLE);
            views.screenView.setVisibility(View.VISIBLE);
            views.panelView.setVisibility(View.VISIBLE);

            // The timer restarts only for a running lesson, not for one whose teacher is linked
            // but has not begun.
            if (LiveManager.getInstance().getStatus() == LiveManager.LiveStatus.LIVEING) {
                manager.startLiveTimer();
            }

            // show prompt
            if (!TextUtils.isEmpty(promptText) && LiveImageCache.promptShown) {
                showPrompt(promptText);
            } else {
                // clear prompt
                hidePrompt();
            }

        } else {
            views.messageView.setVisibility(View.VISIBLE);
            views.bottomLayout.setVisibility(View.GONE);
            views.galleryLayout.setVisibility(View.GONE);
            views.screenView.setVisibility(View.GONE);
            views.panelView.setVisibility(View.GONE);
        }
        startLive(payInfo);
    }

    /**
     * Requests the question text for answerId, with subject, which is -1 when the argument was
     * missing; StemResponseListener writes the result into the text entry.
     */
    final void fetchStem() {
        if (question == null || domain == null) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("subjectId", String.valueOf(subject));
            reqParams.put("aid", answerId);

            ApiRequest liveReq = new ApiRequest(UrlConfig.getBaseUrl() + "live/getStem",
                    reqParams, StemBean.class, new StemResponseListener(this));
            RequestManager.getInstance(context).add(liveReq);
        } else {
            updateQuestionStatus(answerId, question, domain, 6);
        }
    }

    /**
     * 选择音频输出流
     */
    @Override
    public void onAudioMode(int state) {
        // State 0 selects the music stream and 1 the voice call stream; other values keep the
        // current one, which is still reapplied.
        if (isActivityAttached()) {
            if (state == 0) {
                volumeStream = AudioManager.STREAM_MUSIC;
            } else if (state == 1) {
                volumeStream = AudioManager.STREAM_VOICE_CALL;
            }
            getActivity().setVolumeControlStream(volumeStream);
        }
    }

    /**
     * Request 3 is the publish page opened from onActivityResult; an OK result opens the system
     * camera again, watched. Request 2 is the cancel page opened by menuListener; a complaint made
     * there disables the title menu.
     */
    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                openCamera(true);
            }
        } else if (requestCode == 2) {
            //直播结束页面跳转过来，更新UI
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("live_complained", false)) {
                    views.titleBar.setMenuEnabled(false);
                }
            }
        }
    }

    /**
     * Can be called from any thread: the work runs on the UI thread in LiveCloseRunnable, and
     * nothing is posted once the activity is gone.
     */
    @Override
    public void onLiveClose(final LiveCloseModel closeModel) {
        if (isActivityAttached()) {
            getActivity().runOnUiThread(new LiveCloseRunnable(this, closeModel));
        }
    }

    /**
     * Back is always consumed. With the audio guide open it leaves at once without a dialog;
     * otherwise it goes through backListener to the exit confirmation. Other keys are passed on.
     */
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAudioGuideShowing()) {
                finished = true;
                finishAndExit();
            } else {
                backListener(null);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * The bundle must hold the task under upload_bean; the entry is shown first and the upload
     * then started through cancelUpload.
     */
    public void addUploadedImage(Bundle bundle) {
        if (bundle != null) {
            UploadImageTask uploadBean = (UploadImageTask) bundle
                    .getSerializable("upload_bean");
            if (uploadBean != null) {
                LiveImage image = new LiveImage(uploadBean.getTaskId(),
                        uploadBean.getImagePath(), 2);
                image.setUploadTask(uploadBean);
                showImage(image);
                cancelUpload(uploadBean);
            }
        }
    }

    /**
     * Each call also sends the page view to MobclickAgent.
     */
    @Override
    protected String getPageCode() {
        MobclickAgent.onEvent(context, "live_pv");
        return "live_pv";
    }

    @Override
    public void backListener(View v) {
        EventTracker.track(new UserEvent("live_backpressed"));
        confirmExit();
    }

    /**
     * The cancel page opens for result 2 and finished is set before finishLive, so a started
     * lesson still uploads its board and then rates, and an idle one leaves at once.
     */
    @Override
    public void menuListener(View v) {
        Bundle arguments = new Bundle();
        arguments.putString("live_uid", UserInfo2.getUid());
        arguments.putInt("live_teacherid", teacherId);
        arguments.putString("live_orderid", orderId);
        startPageForResultFlag(true, LiveTCCancelFragment.class.getSimpleName(), arguments, CoreAnim.slide, 2);
        finished = true;
        finishLive();
    }

    /**
     * context is set first, because getSystemService, getResString and the receivers need it.
     * audioMonitor is created before the check starts, since an already-passed check goes straight
     * through resumeLive to LiveManager.create, which takes it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getPageContext();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setVolumeControlStream(volumeStream);

        // start Service
        Intent service = new Intent(context, KeepAliveService.class);
        context.startService(service);

        // upload receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.live_add_image_upload_progress");
        filter.addAction("com.obbelix.bangbang.broadcast.live_add_image_upload_success");
        filter.addAction("com.obbelix.bangbang.broadcast.live_add_image_upload_faile");
        filter.addAction("com.obbelix.bangbang.broadcast.live_feed_upload_faile");
        filter.addAction("com.obbelix.bangbang.broadcast.live_feed_upload_success");
        LocalBroadcastManager.getInstance(context).registerReceiver(uploadReceiver, filter);

        // audio filter
        IntentFilter filterAudio = new IntentFilter();
        filterAudio.addAction(Intent.ACTION_HEADSET_PLUG);
        filterAudio.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(headsetReceiver, filterAudio);

        // init params
        initArguments(savedInstanceState);
        // When the arguments failed, the page has already been torn down, so nothing else is set
        // up.
        if (finished) {
            return;
        }
        initColors();
        bindListeners();
        adapter = new LiveImageAdapter(getChildFragmentManager(), images);
        views.viewPager.setAdapter(adapter);

        // 开始监控
        audioMonitor = new AudioMonitor();
        audioMonitor.setListener(this);

        // Posted so the board runs after layout; ScreenViewPostRunnable gives up if the board
        // still has no size.
        views.screenView.post(new ScreenViewPostRunnable(this));

        // start
        startCheckAudioDevice();
    }

    /**
     * Request 1 comes from openCamera. The result's data string is preferred. When it is null, the
     * path saved before launch is used and then cleared, so a later result cannot reuse a stale
     * path. Cancelling or getting an invalid path clears the publish type set up in addPhoto.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            String picPath;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    picPath = data.getDataString();
                } else {
                    picPath = null;
                }

                // The saved path is cleared as soon as it is read.
                if (picPath == null) {
                    picPath = UserPrefs.getCameraPhotoPath(context);
                    UserPrefs.setCameraPhotoPath(context, null);
                }

                if (StringUtils.isValid(picPath)) {
                    Bundle arguments = new Bundle();
                    arguments.putString("pic_url", picPath);
                    arguments.putInt("pic_type", 2);
                    // Request code 3 brings the publish page's result back through
                    // onResultReceived.
                    startPageForResultFlag(true, CameraPublishFragment.class.getSimpleName(), arguments, CoreAnim.slide, 3);
                } else {
                    ToastUtils.showToast(context, getResString(R.string.tips_user_system_camera));
                    PublishHelper.setPublishType(-1);
                }
            } else {
                PublishHelper.setPublishType(-1);
            }
        }
    }

    /**
     * Routes by view id; ids other than the four buttons are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_panel_folder:
                togglePanel();
                break;
            case R.id.live_buttom_cancel:
                onHangupClick();
                break;
            case R.id.live_buttom_camera:
                addPhoto();
                break;
            case R.id.live_bottom_btn:
                onBottomButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * rootView is the base page's field; initView fills it and builds the views holder before it
     * is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        LiveLog.e("==================== LiveFragment onDestroy =============================");
        super.onDestroy();
    }

    /**
     * Only view-bound parts go here: the guide, the board's views, views and adapter, and the
     * upload receiver. The session and the other listeners are released in destroyViewSession.
     */
    @Override
    public void onDestroyView() {
        LiveLog.e("==================== LiveFragment onDestroyView =============================");
        dismissAudioGuide();
        views.screenView.clearViews();
        views = null;
        adapter = null;
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    uploadReceiver);
            uploadReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LiveLog.e("==================== LiveFragment onDetach =============================");
        super.onDetach();
    }

    @Override
    public void onPause() {
        LiveLog.e("==================== LiveFragment onPause =============================");
        super.onPause();
    }

    @Override
    public void onResume() {
        LiveLog.e("==================== LiveFragment onResume =============================");
        super.onResume();
    }

    /**
     * The stages an exit can happen in, each mapped to its own event by reportExitEvent.
     */
    public enum LiveEventState {DEFAULT, AUDIO_CHECK_COMPLETE, WAIT_FOR_TC, AUDIO_CONNECT_STARTED, AUDIO_CONNECT_FAILED, NO_TC}

    /**
     * Looks up every widget of the layout once, so the rest of the page reaches them through
     * views.
     */
    class LiveFragmentViews {
        public CommObbelixTitleBarView titleBar;
        public View galleryLayout;
        public ViewPager viewPager;
        public TextView promptView;
        public LiveMessageView messageView;
        public ScreenDrawView screenView;
        public CommCircleFlowIndicator flowIndicator;
        public TextView connectionStatus;
        public View bottomLayout;
        public Button bottomButton;
        public PanelView panelView;

        public LiveFragmentViews(View rootView) {
            super();
            titleBar = (CommObbelixTitleBarView) rootView.findViewById(R.id.comm_titlebar);
            galleryLayout = rootView.findViewById(R.id.live_gallery_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.live_viewpager);
            promptView = (TextView) rootView.findViewById(R.id.live_prompt_message);
            messageView = (LiveMessageView) rootView.findViewById(R.id.live_message_view);
            screenView = (ScreenDrawView) rootView.findViewById(R.id.live_screenView);
            flowIndicator = (CommCircleFlowIndicator) rootView
                    .findViewById(R.id.live_gallery_flow_indicator);
            connectionStatus = (TextView) rootView.findViewById(R.id.live_connection_status);
            bottomLayout = rootView.findViewById(R.id.live_bottom_layout);
            bottomButton = (Button) rootView.findViewById(R.id.live_bottom_btn);
            panelView = (PanelView) rootView.findViewById(R.id.live_buttom_panel);
        }

    }

    /**
     * The session's messages to the screen (see LiveManager): 10000 the lesson's time, 10001 the
     * session closed, 10002 the lesson ended, 10003 a failure, 10005, 10007 and 10015 states,
     * 10008 no teacher free, 10010 a teacher linked, 10013 the reward popup, 10017 and 10018 the
     * session closed from outside, 11002 the lesson began, 11003 the teacher left, 12001 a text,
     * and 105 the camera watch.
     */
    static class LiveHandler extends Handler {
        /**
         * Holds the fragment for the handler's lifetime; destroyViewSession removes pending
         * messages, so none run after teardown.
         */
        private final LiveFragment fragment;

        LiveHandler(LiveFragment fragment, Looper looper) {
            super(looper);
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            LiveFragment f = fragment;
            // Messages that arrive after the view is gone or the activity detached are dropped.
            if (f.views == null || !f.isActivityAttached()) {
                return;
            }
            switch (msg.what) {
                case 10000:
                    // obj carries the time text; an optional hit string in the data bundle also
                    // shows as the prompt.
                    f.views.panelView.setTime((String) msg.obj);
                    String hit = msg.getData().getString("hit");
                    if (hit != null) {
                        f.showPrompt(hit);
                    }
                    break;
                case 10001:
                    // A session the screen destroyed itself is gone from LiveManager already.
                    if (!f.finished && LiveManager.getInstance() != null) {
                        f.cancelLoadingDialog();
                        f.finishLive();
                    }
                    break;
                case 10002:
                    f.cancelLoadingDialog();
                    // finished is set before finishLive, so the page pops even when the board
                    // upload runs first.
                    f.finished = true;
                    f.finishLive();
                    break;
                case 10003:
                    f.cancelLoadingDialog();
                    // The stage is set before the hint state shows, so a following exit reports
                    // the failure.
                    f.eventState = LiveEventState.AUDIO_CONNECT_FAILED;
                    f.showMessageWithHint((LiveMessage) msg.obj, "\u91cd\u65b0\u63d0\u95ee");
                    break;
                case 10008:
                    f.eventState = LiveEventState.NO_TC;
                    f.showMessageWithHint((LiveMessage) msg.obj, "\u91cd\u65b0\u63d0\u95ee");
                    break;
                case 11003:
                    // Falls back to a built-in message with the cancel picture when obj is not a
                    // LiveMessage.
                    LiveMessage left = msg.obj instanceof LiveMessage ? (LiveMessage) msg.obj
                            : new LiveMessage("\u8001\u5e08\u610f\u5916\u9000\u51fa",
                            f.getResources().getDrawable(R.drawable.live_speaking_cancel), "");
                    f.showMessageWithHint(left, "\u66f4\u6362\u8001\u5e08");
                    break;
                case 10005:
                case 10007:
                    // The board is hidden first, then the session's message fills the message
                    // view.
                    f.showBoard(false);
                    f.showMessage((LiveMessage) msg.obj);
                    break;
                case 10015:
                    f.showMessage(new LiveMessage("\u8001\u5e08\u5df2\u63a5\u5355",
                            f.getResources().getDrawable(R.drawable.live_speaking_default),
                            "\u6b63\u5728\u8fde\u63a5\u8bed\u97f3\u2026"));
                    break;
                case 10010:
                    f.showBoard(true);
                    break;
                case 11002:
                    // The lesson's start time is stamped when this message arrives, then the board
                    // shows.
                    f.startTime = System.currentTimeMillis();
                    EventTracker.track(new UserEvent("live_answer_pv"));
                    f.showBoard(true);
                    break;
                case 10013:
                    f.showInspirePopup(msg);
                    break;
                case 10017:
                    // A null request or reason passes a null message, and LiveCloseRunnable then
                    // shows its default text.
                    KickoutReq kickout = (KickoutReq) msg.obj;
                    f.onLiveClose(new LiveCloseModel(kickout == null ? null : kickout.getMsg()));
                    break;
                case 10018:
                    BaseModel reason = (BaseModel) msg.obj;
                    f.onLiveClose(new LiveCloseModel(reason == null ? null : reason.getErrorMsg()));
                    break;
                case 12001:
                    ToastUtils.showToast(f.context, (String) msg.obj);
                    break;
                case 105:
                    // Still in front: the system camera did not open.
                    if (f.isResumed()) {
                        ToastUtils.showToast(f.context, R.string.tips_open_syscamera_faile);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** The board (gallery, drawing, panel) in place of the message view, or back. */
    final void showBoard(boolean board) {
        // INVISIBLE, unlike GONE, keeps the drawing view measured and laid out while it is hidden.
        views.messageView.setVisibility(board ? View.GONE : View.VISIBLE);
        views.bottomLayout.setVisibility(View.GONE);
        views.galleryLayout.setVisibility(board ? View.VISIBLE : View.GONE);
        views.screenView.setVisibility(board ? View.VISIBLE : View.INVISIBLE);
        views.panelView.setVisibility(board ? View.VISIBLE : View.GONE);
    }

    /**
     * The uploads of the session: a picture added during the lesson (shown while it uploads, sent
     * to the teacher once up), and the question's own picture, after which the session starts.
     */
    static class LiveUploadReceiver extends BroadcastReceiver {
        /**
         * Registered only with LocalBroadcastManager, so it receives the app's own upload
         * broadcasts.
         */
        private final LiveFragment fragment;

        LiveUploadReceiver(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LiveFragment f = fragment;
            // Broadcasts after the view or map is gone are ignored.
            if (f.views == null || f.images == null) {
                return;
            }
            String action = intent.getAction();
            String taskId = intent.getStringExtra("upload_task_id");
            if ("com.obbelix.bangbang.broadcast.live_add_image_upload_progress".equals(action)) {
                // A progress event for a task not yet in the gallery loads it from
                // UploadTaskDBHelper and adds it, so an upload keeps its entry even when the page
                // was recreated.
                if (!f.hasImage(taskId)) {
                    UploadImageTask task = UploadTaskDBHelper.getInstance().find(taskId);
                    if (task != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("upload_bean", task);
                        f.addUploadedImage(bundle);
                    }
                }
                // Progress defaults to 0 when the extra is missing.
                f.updateItemStatus(taskId, LiveImage.UPLOAD_ING, intent.getIntExtra("upload_progress", 0));
            } else if ("com.obbelix.bangbang.broadcast.live_add_image_upload_success".equals(action)) {
                f.updateItemStatus(taskId, LiveImage.UPLOAD_SUCCESS, 0);
                LiveManager manager = LiveManager.getInstance();
                if (manager != null) {
                    // The uploaded picture's url goes to the session only while one exists.
                    manager.addQuestionImage(intent.getStringExtra("img_url"));
                }
            } else if ("com.obbelix.bangbang.broadcast.live_add_image_upload_faile".equals(action)) {
                f.updateItemStatus(taskId, LiveImage.UPLOAD_FAILE, 0);
            } else if ("com.obbelix.bangbang.broadcast.live_feed_upload_success".equals(action)) {
                FeedSearchResult result = (FeedSearchResult) intent.getSerializableExtra("live_feed_bean");
                // Clearing uploadTask means a later microphone check goes straight to resumeLive
                // instead of uploading again.
                if (result != null && result.isSuccess()) {
                    f.fid = result.getFid();
                    f.imgUrl = result.getImgUrl();
                    f.uploadTask = null;
                    f.resumeLive();
                } else {
                    f.showQuestionUploadFailed();
                }
            } else if ("com.obbelix.bangbang.broadcast.live_feed_upload_faile".equals(action)) {
                f.showQuestionUploadFailed();
            }
        }
    }

    /**
     * A null taskId matches nothing and returns false.
     */
    final boolean hasImage(String taskId) {
        for (LiveImage image : images.values()) {
            if (taskId != null && taskId.equals(image.getFid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the failure message with the cancel picture and a hint button, in the same layout as
     * the other hint states.
     */
    final void showQuestionUploadFailed() {
        showMessageWithHint(new LiveMessage(getResString(R.string.live_upload_fail),
                getResources().getDrawable(R.drawable.live_speaking_cancel), ""), "\u91cd\u65b0\u53d1\u9898");
    }

    /** Shows when the network goes and comes back; logs the headset. */
    static class HeadsetReceiver extends BroadcastReceiver {
        /**
         * Registered on the context for headset plugs and connectivity changes; destroyViewSession
         * unregisters it.
         */
        private final LiveFragment fragment;

        HeadsetReceiver(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The plug state is only logged, with 0 when the extra is missing.
                LiveLog.e("headset state: " + intent.getIntExtra("state", 0));
            } else if (fragment.views != null) {
                // Any non-headset broadcast rechecks the network; the connection bar shows while
                // it is down and hides once it is back.
                boolean connected = NetWorkUtils.checkNetWork(context);
                fragment.views.connectionStatus.setVisibility(connected ? View.GONE : View.VISIBLE);
            }
        }
    }

    /** A phone call pauses the lesson; hanging up lets it go on. */
    static class CallStateListener extends PhoneStateListener {
        /**
         * Ignores calls when there is no session or no activity.
         */
        private final LiveFragment fragment;

        CallStateListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            LiveManager manager = LiveManager.getInstance();
            if (manager == null || !fragment.isActivityAttached()) {
                return;
            }
            // Idle only recovers a paused lesson; ringing or off-hook only suspends a running one,
            // so a call while waiting for a teacher changes nothing.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (manager.getStatus() == LiveManager.LiveStatus.PAUSE) {
                    manager.recoverLive();
                }
            } else if (manager.getStatus() == LiveManager.LiveStatus.LIVEING) {
                manager.suspendLive();
            }
        }
    }

    /**
     * The microphone check: once it records, the session starts (or the question's picture goes
     * up first); when it cannot, the guide to the recording permission shows.
     */
    static class AudioCheckSoundListener implements AudioSoundListener {
        /**
         * Calls come from AudioChecker; each result clears checkingAudio before anything else.
         */
        private final LiveFragment fragment;

        AudioCheckSoundListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgress(int value) {
            // The progress value is shown with a percent sign under the message.
            fragment.checkingAudio = true;
            if (fragment.views != null) {
                fragment.views.messageView.setBottomTitleText(value + "%");
            }
        }

        @Override
        public void onSoundDetected(long orderId) {
            LiveFragment f = fragment;
            f.checkingAudio = false;
            // A result after the view is gone or the page finished is dropped.
            if (f.views == null || f.finished) {
                return;
            }
            // Reports the key that startCheckAudioDevice reads, so later checks can skip the
            // microphone test.
            UrlConfig.report("rtc_audio_check", "1");
            f.eventState = LiveEventState.AUDIO_CHECK_COMPLETE;
            if (f.uploadTask != null) {
                f.sendUploadingMessage(f.uploadTask);
            } else {
                f.resumeLive();
            }
        }

        @Override
        public void onError(long orderId, Status error, int value) {
            fragment.checkingAudio = false;
            UserEvent event = new UserEvent("live_audio_check_fail");
            // The failure's enum name goes with the event as v1; the guide shows only while the
            // page is still active.
            event.addEventArgs("v1", error.name());
            EventTracker.track(event);
            if (fragment.views != null && !fragment.finished) {
                fragment.showAudioGuide();
            }
        }
    }

    /** Once the guide is closed by the student, the microphone is checked again. */
    static class AudioGuideDismissListener implements DialogInterface.OnDismissListener {
        /**
         * Listens on the audio guide dialog that showAudioGuide creates.
         */
        private final LiveFragment fragment;

        AudioGuideDismissListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only a resumed, unfinished page with views checks again, so closing the guide while
            // leaving starts nothing.
            if (fragment.isResumed() && !fragment.finished && fragment.views != null) {
                fragment.startCheckAudioDevice();
            }
        }
    }

    /** Asks again, on the same session. */
    static class ResetLiveRunnable implements Runnable {
        /**
         * Posted with a one-second delay by resetLive; destroyViewSession removes it if the page
         * leaves first.
         */
        private final LiveFragment fragment;

        ResetLiveRunnable(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            LiveManager manager = LiveManager.getInstance();
            if (manager != null && fragment.views != null) {
                // The handler is set again before askAgain, so the new request's messages reach
                // this page.
                manager.setHandler(fragment.handler);
                manager.askAgain();
            }
        }
    }

    /** The board's pages are up: the lesson is rated, and the session closes. */
    static class FinishLiveUploadCallback implements LiveTools.UploadFinishCallback {
        /**
         * Passed to sendScreenDraws by finishLive when the lesson had started.
         */
        private final LiveFragment fragment;

        FinishLiveUploadCallback(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(Object... objects) {
            LiveFragment f = fragment;
            f.cancelLoadingDialog();
            if (f.isActivityAttached()) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", f.orderId);
                bundle.putInt("techer_uid", f.teacherId);
                f.startPageFull(LiveRatingFragment.class.getSimpleName(), bundle, CoreAnim.slide, false, true);
            }
            // finished is set even without an activity, so the teardown still pops the page.
            f.finished = true;
            f.finishAndExit();
        }
    }

    /**
     * Dismisses the reward popup after tracking the click; the held fragment is not used.
     */
    static class InspireConfirmListener implements DialogInterface.OnClickListener {
        private final LiveFragment fragment;

        InspireConfirmListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventTracker.track(new UserEvent("live_inspire_click"));
            dialog.dismiss();
        }
    }

    /** The student confirms leaving: the call is hung up. */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Hangs up with the same reason string as a direct exit from the hint state.
         */
        private final LiveFragment fragment;

        ExitConfirmListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            fragment.hangUp(fragment.getResString(R.string.live_exit_info_for_media_control_1));
        }
    }

    /** The student stays. */
    static class ExitCancelListener implements DialogInterface.OnClickListener {
        /**
         * Closes the exit dialog and leaves the session as it is.
         */
        private final LiveFragment fragment;

        ExitCancelListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventTracker.track(new UserEvent("live_exit_cancel"));
            dialog.dismiss();
        }
    }

    /**
     * Keeps the flow indicator on the page the student swiped to, while views exist.
     */
    static class GalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final LiveFragment fragment;

        GalleryPageChangeListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageSelected(int position) {
            if (fragment.views != null) {
                fragment.setCurrentPage(position);
            }
        }
    }

    /** Shows the newest image. */
    static class GalleryScrollRunnable implements Runnable {
        /**
         * Posted by showImage; the map size is read when it runs, not when it was posted.
         */
        private final LiveFragment fragment;

        GalleryScrollRunnable(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // With an empty map there is nothing to scroll to.
            if (fragment.views != null && fragment.images.size() > 0) {
                fragment.views.viewPager.setCurrentItem(fragment.images.size() - 1, true);
            }
        }
    }

    /** Tells why the session was closed, and leaves. */
    static class LiveCloseRunnable implements Runnable {
        /**
         * Created by onLiveClose with the model built from the close message.
         */
        private final LiveFragment fragment;
        private final LiveCloseModel closeModel;

        LiveCloseRunnable(LiveFragment fragment, LiveCloseModel closeModel) {
            this.fragment = fragment;
            this.closeModel = closeModel;
        }

        @Override
        public void run() {
            LiveFragment f = fragment;
            // A page that is already leaving gets no toast and no second teardown.
            if (f.finished || f.views == null) {
                return;
            }
            // A null model or an empty message falls back to a built-in text.
            String message = closeModel == null ? null : closeModel.getMessage();
            ToastUtils.showToast(f.context, TextUtils.isEmpty(message)
                    ? "\u4e0e\u670d\u52a1\u5668\u8fde\u63a5\u5df2\u65ad\u5f00" : message);
            f.finished = true;
            f.finishAndExit();
        }
    }

    /**
     * Once the board is laid out, its pages are made (or the pages of the session put back), and
     * it is handed to the session for the teacher's strokes.
     */
    static class ScreenViewPostRunnable implements Runnable {
        /**
         * Posted from onActivityCreated so it runs once the board has been through layout.
         */
        private final LiveFragment fragment;

        ScreenViewPostRunnable(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            LiveFragment f = fragment;
            if (f.views == null) {
                return;
            }
            ScreenDrawView board = f.views.screenView;
            // A board with no size is skipped.
            if (board.getWidth() == 0 || board.getHeight() == 0) {
                LiveLog.e("board not laid out");
                return;
            }
            // The board is named after fid, or answerId when fid is null, so a reloaded page finds
            // the same board.
            String boardId = "live_" + (f.fid != null ? f.fid : f.answerId);
            // Empty static page holders mean a fresh board is loaded; otherwise the pages kept
            // from an earlier instance are bound to this view.
            if (LiveImageCache.pageHolders.isEmpty()) {
                board.loadBoard(boardId);
            } else {
                board.rebindPages(boardId);
            }
        }
    }

    /**
     * Follows the session: its order and teacher, the stage that exit events report, and the
     * board that takes the teacher's strokes.
     */
    static class LiveStatusCallback implements LiveManager.StatusCallback, LiveManager.RtcProvider {
        /**
         * Set on the session in startLive; it also serves as the RTC provider once the first
         * status arrives.
         */
        private final LiveFragment fragment;

        LiveStatusCallback(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStatusChanged(final LiveManager.LiveStatus status) {
            // Status changes can arrive on any thread, so update runs through the main handler.
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    update(status);
                }
            });
        }

        /**
         * Each change copies the order and teacher ids and registers this object as the RTC
         * provider; only waiting, linked and running statuses move the exit stage.
         */
        final void update(LiveManager.LiveStatus status) {
            LiveFragment f = fragment;
            LiveManager manager = LiveManager.getInstance();
            if (manager != null) {
                f.orderId = manager.getOrderId();
                f.teacherId = manager.getTcId();
                manager.setRtcProvider(this);
            }
            switch (status) {
                case TC_WAIT:
                case TC_FILTER:
                    f.eventState = LiveEventState.WAIT_FOR_TC;
                    break;
                case TC_LINKED:
                case LIVEING:
                    f.eventState = LiveEventState.AUDIO_CONNECT_STARTED;
                    break;
                default:
                    break;
            }
        }

        @Override
        public RtcStatusListener getRtc() {
            // Hands the drawing view to the session as its RTC listener, or null once the view is
            // destroyed.
            return fragment.views == null ? null : fragment.views.screenView;
        }
    }

    /** The question of an answer: its text shows once it is fetched, or the page tells it failed. */
    static class StemResponseListener implements ResponseListener<StemBean> {
        /**
         * Receives the answer to the request fetchStem sends.
         */
        private final LiveFragment fragment;

        StemResponseListener(LiveFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(StemBean response) {
            LiveFragment f = fragment;
            // A response after the view is gone is dropped, which also keeps updateQuestionStatus
            // from reaching a null adapter.
            if (f.views == null) {
                return;
            }
            // A failed or empty response marks the text entry failed and clears its question and
            // domain.
            if (response != null && response.isSuccess()) {
                f.question = response.getQuestion();
                f.domain = response.getDomain();
                f.updateQuestionStatus(f.answerId, f.question, f.domain, LiveImage.DOWNLOAD_SUCCESS);
            } else {
                f.updateQuestionStatus(f.answerId, null, null, LiveImage.DOWNLOAD_FAILE);
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (fragment.views != null) {
                fragment.updateQuestionStatus(fragment.answerId, null, null, LiveImage.DOWNLOAD_FAILE);
            }
        }
    }
}
