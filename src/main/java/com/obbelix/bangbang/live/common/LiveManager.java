/*
 * Drives one paid question-and-answer audio session for a student. It signs in to the live server,
 * submits the question as an order, waits while teachers grab it, opens a voice channel with the
 * assigned teacher, counts the lesson against the balance, and then ends or cancels the order.
 * Server events arrive through the listener methods. Timed steps run as numbered messages on a
 * private HandlerThread, and everything the screen must show is posted as numbered messages to the
 * supplied uiHandler. Most handlers check the shared status field and isActive() before acting.
 * The calls must run in order: create() signs in, a successful sign-in queues 200009 to submit the
 * question, and destroy() tears the session down and hands the log on.
 */
package com.obbelix.bangbang.live.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.obbelix.analytics.core.Analytics;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.CrashLogHandler;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.live.model.AssignOrderNotifyModel;
import com.obbelix.bangbang.live.model.BaseModel;
import com.obbelix.bangbang.live.model.EndLiveModel;
import com.obbelix.bangbang.live.model.KickoutReq;
import com.obbelix.bangbang.live.model.LiveNotifyModel;
import com.obbelix.bangbang.live.model.LoginRespModel;
import com.obbelix.bangbang.live.model.NotificationModel;
import com.obbelix.bangbang.live.model.OrderRespModel;
import com.obbelix.bangbang.live.model.PeerDisconnectNotifyModel;
import com.obbelix.bangbang.live.model.ServerPushMessageModel;
import com.obbelix.bangbang.live.model.ServerPushModel;
import com.obbelix.bangbang.live.model.StatusTipModel;
import com.obbelix.bangbang.live.model.TCBeginNotifyModel;
import com.obbelix.bangbang.live.model.TcCancelOrderNotifyModel;
import com.obbelix.bangbang.live.model.TeacherGrabModel;
import com.obbelix.bangbang.live.model.ToastTipModel;
import com.obbelix.bangbang.live.model.VoiceChannelRespModel;
import com.obbelix.bangbang.pay.model.PayOrderInfo;
import com.obbelix.comm.AppUtils;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ThreadUtil;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JsonUtils;
import com.obbelix.live.LiveController;
import com.obbelix.live.LiveLog;
import com.obbelix.live.LiveMediaControl;
import com.obbelix.rtc.RtcSettings;
import com.obbelix.rtc.RtcStatusListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 说明:直播管理类
 */
@SuppressLint("HandlerLeak")
public class LiveManager implements LiveEventListener, LiveMediaControl.NotifyListener {
    public static final String TAG = LiveManager.class.getSimpleName();
    /**
     * Receives the toast tips from showTip and checkAudioVolume; both skip the tip when this is
     * null.
     */
    LiveTipListener callback;
    public int pendingCount = 0;
    /**
     * The session's log. resetSessionState replaces it, and submitLogs or uploadCrashLog write it
     * out and set it to null, so a later submitLogs call writes nothing.
     */
    private LiveLog logger;
    Context context;
    // 直播session数据
    String orderId;
    /**
     * Filled from a successful sign-in answer; logout uses it, and it is the log key when no order
     * exists.
     */
    int userId;
    // 是否成功抢到单子
    private boolean teacherGrabbed = false;
    // 是否真正进入通话
    boolean inCall = false;
    private int tcId;
    /**
     * Written only through setStatus, so statusCallback sees every change.
     */
    LiveStatus status = LiveStatus.DEFAULT;
    /**
     * Saved by onDisconnect just before DISCONNECT is set, so that onReconnected can put the
     * session back where it was.
     */
    LiveStatus lastStatus = LiveStatus.DEFAULT;
    // 直播控制对象
    private LiveMediaControl mediaControl;

    boolean liveStarted = false;
    int callTime = 500;
    /**
     * When endLive or cancelOrder gets no answer, a delayed 10002 reaches the screen after this
     * many milliseconds.
     */
    private final int defaultTimeoutMs = 10 * 1000;

    int resetCount = 0;
    int retryCount = 0;
    /**
     * Incremented on each accepted question; resetSessionState does not zero it, so it counts
     * every ask made through this instance.
     */
    int waitCount = 0;

    /**
     * Wait limit for the 200000 counter, kept in step with autoCancelSec. A server push with
     * orderAutoCancel 300 during TC_WAIT sets it to 300000, and the counter cancels when arg1
     * reaches 300.
     */
    long autoCancelMs = 600 * 1000;
    long autoCancelSec = 600;
    int popupTime = 0;

    PayOrderInfo orderInfo;

    /**
     * Target of every screen message; setting it to null makes isActive() false.
     */
    Handler uiHandler = null;
    /**
     * Runs the 2000xx messages on this instance's own HandlerThread.
     */
    Handler innerHandler = null;
    /**
     * Last error code recorded by handleAudioError, endLive or cancelOrder; it is written into the
     * log's extra arguments.
     */
    private int errorCode = 0;

    /**
     * Held softly. onAudioLogin calls get() on it directly, so setAudioListener must be called
     * before a successful audio login.
     */
    private SoftReference<AudioListener> audioListenerRef;

    // 用户呼叫音频通道需要用到callId
    private String callId;

    /**
     * Created by VoiceChannelTask for each voice channel and set to null by destroyAudioServer;
     * several methods test it for null before use.
     */
    IAudioLive audioLive;

    /**
     * singleton
     */
    private static volatile LiveManager instance = null;

    /**
     * When set, its listener is attached to each new RtcAudioLive that VoiceChannelTask builds.
     */
    RtcProvider rtcProvider;

    private StatusCallback statusCallback;

    private LiveManager(Context context, PayOrderInfo payOrder, Handler uiHandler, LiveTipListener callback) {
        this.callback = callback;
        this.context = context;
        this.uiHandler = uiHandler;
        this.orderInfo = payOrder;
        // The inner thread must run before any server callback can post 2000xx messages to it.
        initInnerHandler();
        LiveLog.e("LiveManager created: hash = 0x" + Integer.toHexString(hashCode()));
        resetSessionState();
        mediaControl = new LiveMediaControl(this);
        logger = LiveLog.createInstance();
    }

    /**
     * Any earlier instance is destroyed before the new one is stored, so at most one is reachable
     * through getInstance(). The sign-in starts only then: its answer may come back at once and is
     * dropped unless isActive().
     */
    public static LiveManager create(Context context, PayOrderInfo payOrder, Handler uiHandler, LiveTipListener liveTipListener) {
        if (null != instance) {
            instance.destroy();
            instance = null;
        }
        instance = new LiveManager(context, payOrder, uiHandler, liveTipListener);
        instance.loginRtc();
        return instance;
    }

    public static LiveManager getInstance() {
        return instance;
    }

    /**
     * Each instance starts its own HandlerThread. The handler holds the manager, and destroy()
     * clears this queue with removeCallbacksAndMessages.
     */
    private void initInnerHandler() {
        HandlerThread handlerThread = new HandlerThread("LiveManager innerHandler");
        handlerThread.start();
        innerHandler = new LiveInnerHandler(this, handlerThread.getLooper());
    }

    /**
     * Checks that the static slot still holds this object. An older instance replaced by create()
     * reports inactive, and destroy() makes it false before its own cleanup runs.
     */
    final boolean isActive() {
        return instance == this && uiHandler != null;
    }

    /**
     * Removes any pending 10002, the delayed fallback that endLive or cancelOrder queued, so the
     * screen receives this 10002 carrying the end model instead of an empty one later.
     */
    private void sendEndLiveMessage(EndLiveModel liveEndResp) {
        if (isActive()) {
            inCall = false;
            uiHandler.removeMessages(10002);
            Message msg = uiHandler.obtainMessage(10002);
            msg.obj = liveEndResp;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Passing null makes isActive() false, which stops every guarded method from posting to the
     * screen.
     */
    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setRtcProvider(RtcProvider rtcProvider) {
        this.rtcProvider = rtcProvider;
    }

    /**
     * Only a SoftReference is kept, so the caller must hold the listener itself for as long as
     * audio may sign in.
     */
    public void setAudioListener(AudioListener audioListener) {
        audioListenerRef = new SoftReference<AudioListener>(audioListener);
    }

    /**
     * The stored token is passed through StringUtils.decode before use, and a null token goes on
     * as null. The answer travels through LoginRespCallback and then RtcLoginCallback, which
     * queues 200009 when the code is 0.
     */
    private void loginRtc() {
        final String userName = UserInfo2.getUserName();
        String token = UserInfo2.getToken();
        if (token != null) {
            token = StringUtils.decode(token);
        }
        final String appKey = UrlConfig.getAppKey();
        final int appID = UrlConfig.getAppId();
        loginMediaControl(appKey, appID, userName, token, new RtcLoginCallback(this, appKey, appID));
    }

    /**
     * Adds the device type and a device description built by LiveTools to the credentials.
     * LoginRespCallback parses the answer into LoginRespModel, records userId, and then reports to
     * the given LoginCallback.
     */
    private void loginMediaControl(String appKey, int appID, String userName, String token, final LoginCallback callback) {
        if (mediaControl == null) {
            throw new RuntimeException("mLiveMediaControl is null");
        }
        String deviceTypeStr = String.valueOf(AppUtils.getDeviceType(context));
        String did = LiveTools.buildDeviceInfo(context);
        mediaControl.login(appKey, appID, userName, token, 2, deviceTypeStr, did, 8, "xbj", new LoginRespCallback(this, LoginRespModel.class, callback));
    }

    /**
     * Called by the constructor and by askAgain. orderId, tcId, errorCode, waitCount and audioLive
     * are left alone, so a new ask keeps the old values until the server replaces them.
     */
    private void resetSessionState() {
        // 状态初始化
        setStatus(LiveStatus.DEFAULT);
        /**
         * 日志处理
         */
        logger = LiveLog.createInstance();
        teacherGrabbed = false;
        inCall = false;
        liveStarted = false;
        callTime = 500;
        resetCount = 0;
        retryCount = 0;
        grabCount = 0;
    }

    /**
     * The audio reference is dropped on the calling thread, while writing and uploading the log
     * runs on the ThreadUtil pool.
     */
    private void releaseSession() {
        destroyAudioServer();
        ThreadUtil.execute(new ReleaseSessionTask(this));
    }

    /**
     * 10002 is removed before 10001 is sent, so a pending end timeout cannot reach the screen
     * after the session has closed.
     */
    private void closeLiveSession() {
        if (isActive()) {
            inCall = false;
            destroyAudioServer();
            uiHandler.removeMessages(10002);
            uiHandler.sendEmptyMessage(10001);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns null when the manager was created without an order.
     */
    public String getImageUrl() {
        return orderInfo == null ? null : orderInfo.getImgUrl();
    }

    public LiveStatus getStatus() {
        return status;
    }

    /**
     * Runs statusCallback on the calling thread, which may be the inner thread, a server callback
     * thread or the pool. Repeating the same value, such as TC_FILTER in onTeacherGrab, still
     * fires the callback.
     */
    private void setStatus(LiveStatus status) {
        this.status = status;
        if (statusCallback != null) {
            statusCallback.onStatusChanged(status);
        }
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public boolean isLiveStarted() {
        return liveStarted;
    }

    public int getTcId() {
        return tcId;
    }

    /**
     * VoiceChannelTask calls this after setting audioLive, which must be non-null here. The
     * waiting tone is released first, and callId is stored for onAudioLogin. The login result
     * comes back through onAudioLogin, which joins the channel named by callId.
     */
    final void connectAudioServer(String callId, String connArg1, String connArg2, String connArg3) {
        LiveLog.e("connectAudioServer,connArg1:" + connArg1 + ",connArg2:" + connArg2 + ",connArg3:" + connArg3);
        releaseAudioAsync();
        this.callId = callId;
        audioLive.login(connArg1, String.valueOf(connArg2), connArg3);
    }

    /**
     * Reached only from onAudioLogin after a successful audio login.
     */
    private void callAudioServer(String callId) {
        if (audioLive == null) {
            throw new RuntimeException("mAudioLive is null");
        }
        LiveLog.e("callAudioServer,callId:" + callId);
        audioLive.joinChannel(callId);
    }

    /**
     * Synchronized on the manager, the same lock that ReleaseAudioTask and PlaySoundTask take.
     * After the first call audioLive is null, so later calls only log.
     */
    final synchronized void destroyAudioServer() {
        LiveLog.e("destoryAudioServer start");
        if (null != audioLive) {
            audioLive.stopHeartbeat();
        }
        audioLive = null;
        LiveLog.e("destoryAudioServer end");
    }

    /**
     * Clearing instance first makes isActive() false for everything that follows, including server
     * callbacks already on their way.
     */
    public void destroy() {
        instance = null;
        LiveLog.e("LiveManager destory start");
        closeLiveSession();
        releaseAudioAsync();
        uiHandler.removeMessages(10000);
        innerHandler.removeCallbacksAndMessages(null);
        if (mediaControl != null) {
            // While disconnected, the control is destroyed at once. Otherwise a logout is sent,
            // and LogoutCallback destroys the control when any answer arrives.
            if (LiveStatus.DISCONNECT.compareTo(getStatus()) == 0) {
                destroyMediaControl();
            } else {
                mediaControl.logout(userId, new LogoutCallback(this, BaseModel.class));
            }
        }
        releaseSession();
        LiveLog.e("LiveManager destory end");
    }

    final void destroyMediaControl() {
        LiveLog.e("mLiveMediaControl destory start");
        if (mediaControl != null) {
            mediaControl.destory();
        }
        LiveLog.e("mLiveMediaControl destory finsh");
    }

    /**
     * Sends 200002 at once. Each run reschedules itself one second later, but only while the
     * session is active and LIVEING.
     */
    public void startLiveTimer() {
        innerHandler.sendEmptyMessage(200002);
    }

    /**
     * Does nothing once instance is null; the tip is shown only while isActive().
     */
    @Override
    public void onReconnecting() {
        if (instance != null) {
            setStatus(LiveStatus.RECONNECTING);
            showTip("\u7f51\u7edc\u5f02\u5e38\uff0c\u6b63\u5728\u91cd\u8fde...", -1L, true);
        }
    }

    /**
     * Posts 10018 without checking uiHandler or isActive(). lastStatus is saved before DISCONNECT
     * replaces it.
     */
    @Override
    public void onDisconnect(BaseModel reason) {
        Message msg = Message.obtain();
        msg.what = 10018;
        msg.obj = reason;
        uiHandler.sendMessage(msg);
        lastStatus = getStatus();
        setStatus(LiveStatus.DISCONNECT);
    }

    /**
     * Puts back the status saved on disconnect. A session that was waiting restarts its counter
     * from arg1 0 after one second, so a wait that had used 400 of 600 seconds gets the full limit
     * again. A session that was linked re-runs 200007. The tip is skipped only while the audio
     * link reports RECONNECTING.
     */
    @Override
    public void onReconnected() {
        if (instance != null) {
            LiveLog.e("\u91cd\u8fde\u6210\u529f");
            setStatus(lastStatus);
            if (LiveStatus.TC_WAIT.compareTo(lastStatus) == 0) {
                innerHandler.sendEmptyMessageDelayed(200000, 1000L);
            } else if (LiveStatus.TC_LINKED.compareTo(lastStatus) == 0) {
                innerHandler.sendEmptyMessage(200007);
            }

            if (audioLive == null) {
                showTip("\u91cd\u8fde\u6210\u529f\uff0c\u5feb\u53bb\u800d\u5427", 3000L, true);
            } else if (IAudioLive.AudioStatus.RECONNECTING.compareTo(audioLive.getStatus()) != 0) {
                showTip("\u91cd\u8fde\u6210\u529f\uff0c\u5feb\u53bb\u800d\u5427", 3000L, true);
            }
        }
    }

    /**
     * Forwards the kick-out request to the screen as 10017 with the model in obj.
     */
    @Override
    public void onKickout(KickoutReq kickout) {
        if (instance != null) {
            Message msg = Message.obtain();
            msg.what = 10017;
            msg.obj = kickout;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Tips are always of the connection type. The log line is written even when the tip is
     * suppressed because the manager is inactive or callback is null.
     */
    private void showTip(String msg, long duration, boolean log) {
        if (log) {
            LiveLog.e(msg);
        }
        if (isActive() && callback != null) {
            ToastTipModel tip = new ToastTipModel(ToastTipModel.TYPE_CONNECTION, msg);
            callback.onTip(tip, duration);
        }
    }

    /**
     * Posts the tip as 10007; nothing is posted once the manager is inactive.
     */
    private void sendStatusMessage(final StatusTipModel tip) {
        if (isActive()) {
            Message msg = uiHandler.obtainMessage(10007);
            msg.obj = tip;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Only operId "selfV2" goes on to VoiceChannelTask on the pool. Any other value is logged, and
     * the call goes no further.
     */
    private void onVoiceChannelCreated(VoiceChannelRespModel model) {
        if ("selfV2".equals(model.getOperId())) {
            ThreadUtil.submit(new VoiceChannelTask(this, model));
        } else {
            LiveLog.e("ERROR!!!, Only ObbelixRtc is supported!");
        }
    }

    /**
     * Posts free text to the screen as 12001, logging it first when asked.
     */
    private void sendTextMessage(String text, boolean log) {
        if (log) {
            LiveLog.e(text);
        }
        if (isActive()) {
            Message msg = uiHandler.obtainMessage(12001);
            msg.obj = text;
            uiHandler.sendMessage(msg);
        }
    }

    private void sendErrorMessage(int type, ErrorInfo error) {
        // error must be non-null. Pending 200007, 200006 and 200000 are cancelled even when
        // inactive. A null message falls back to a default text.
        LiveLog.e(error.message);
        innerHandler.removeMessages(200007);
        innerHandler.removeMessages(200006);
        innerHandler.removeMessages(200000);
        if (isActive()) {
            if (inCall) {
            }
            // Every caller shown passes 10003 as the type, so the screen receives the failure tip
            // under that code.
            Drawable icon = context.getResources().getDrawable(R.drawable.live_speaking_cancel);
            String msg = error.message == null ? "\u4e0e\u670d\u52a1\u5668\u8fde\u63a5\u5df2\u65ad\u5f00" : error.message;
            StatusTipModel tip = new StatusTipModel(msg, icon, "");
            Message message = uiHandler.obtainMessage(type);
            message.obj = tip;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * src 0, 1 and 4 are sent as picture questions, and 2, 3 and 5 as text questions. Any other
     * src sends nothing, so no answer arrives and no wait starts.
     */
    private void submitQuestion(PayOrderInfo order) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            if (order == null) {
                sendErrorMessage(10003, new ErrorInfo(-115, "\u53c2\u6570\u4e3a\u7a7a\uff0c\u521b\u5efa\u8ba2\u5355\u5931\u8d25"));
                return;
            }
            SubmitQuestionCallback l = new SubmitQuestionCallback(this, OrderRespModel.class);
            if (order.getSrc() == 0 || order.getSrc() == 1 || order.getSrc() == 4) {
                mediaControl.submitImgQuestion(order, l);
            } else if (order.getSrc() == 2 || order.getSrc() == 3 || order.getSrc() == 5) {
                mediaControl.submitTextQuestion(order, l);
            }
        }
    }

    /**
     * resultCode 0 means signed in; any other value is shown as an error with resultMsg.
     */
    interface LoginCallback {
        void onResult(int resultCode, String resultMsg);
    }

    /**
     * Compared with compareTo(...) == 0, which is plain equality, so the declaration order carries
     * no meaning for the code shown. The normal path is DEFAULT, TC_WAIT, TC_FILTER, TC_LINKED,
     * LIVEING, and then END or CANCEL.
     */
    public enum LiveStatus {
        DEFAULT,// 默认状态
        TC_WAIT,// 等待老师抢单
        TC_FILTER,// 筛选老师
        TC_LINKED,// 选中唯一老师
        LIVEING,// 讲解中

        PAUSE,
        CANCEL,
        END,
        RECONNECTING,
        DISCONNECT
    }

    /**
     * Supplies the RTC status listener that VoiceChannelTask attaches to each new audio link.
     */
    public interface RtcProvider {
        RtcStatusListener getRtc();
    }

    /**
     * onAudioLogin passes 0 when RtcSettings reports type 3, and 1 when it reports type 0 or when
     * there are no settings.
     */
    public interface AudioListener {
        void onAudioMode(int mode);
    }

    /**
     * Hears each change of the session's status, on the thread that makes it.
     */
    public interface StatusCallback {
        void onStatusChanged(LiveStatus status);
    }

    /**
     * code is what the screen's tip is built for; sendErrorMessage logs message and needs this
     * object to be non-null.
     */
    public static class ErrorInfo {
        public int code;
        public String message;

        public ErrorInfo() {
        }

        public ErrorInfo(int errorCode, String errorMsg) {
            code = errorCode;
            message = errorMsg;
        }
    }

    /**
     * errorCode is the internal 22xx code that is stored and sent to the server, while connCode is
     * what the screen later receives in ErrorInfo. During LIVEING the lesson is ended (event type
     * 2); in any other status the order is cancelled (type 1). For example, a failed audio call
     * while TC_LINKED sets CANCEL, sends stCancelOrder with 2203, and the answer shows the failure
     * with code -111.
     */
    private void handleAudioError(int errorCode, int connCode, String errorMsg) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }

            this.errorCode = errorCode;
            innerHandler.removeMessages(200001);
            innerHandler.removeMessages(200000);
            innerHandler.removeMessages(200006);
            LiveLog.e("\u97f3\u9891\u9519\u8bef\uff0c\u53d6\u6d88\u8ba2\u5355, code\uff1d" + connCode + ",text=" + errorMsg);
            int error_type = 1;
            if (LiveStatus.LIVEING.compareTo(getStatus()) == 0) {
                error_type = 2;
                setStatus(LiveStatus.END);
                mediaControl.stEndExplain(orderId, errorCode, errorMsg, new AudioErrorEndCallback(this, OrderRespModel.class, connCode));
            } else {
                setStatus(LiveStatus.CANCEL);
                mediaControl.stCancelOrder(orderId, errorCode, errorMsg, new AudioErrorCancelCallback(this, OrderRespModel.class, connCode));
            }
            UserEvent event = new UserEvent("live_abnormal");
            event.addEventArgs("v1", orderId);
            event.addEventArgs("v2", String.valueOf(error_type));
            EventTracker.track(event);
        }
    }

    /**
     * A ratio at or below 0.5 shows a five-second volume tip and sends an analytics report. The
     * tracking event is sent on every call, so a ratio of exactly 0.5 both shows the tip and is
     * tracked as "50.0".
     */
    private void checkAudioVolume(LiveTools.StreamType type) {
        // 检查系统音量是否达到要求
        float volume = LiveTools.getVolumeRatio(context, type);
        LiveLog.e("\u5f53\u524d\u97f3\u91cf\uff1a" + volume + ", type = " + type.ordinal());
        if (volume <= 0.5 && callback != null) {
            ToastTipModel tip = new ToastTipModel(ToastTipModel.TYPE_VOLUME, "\u8bbe\u5907\u97f3\u91cf\u8fc7\u4f4e\uff0c\u5efa\u8bae\u8c03\u8282");
            callback.onTip(tip, 5000L);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("step", 11402);
            params.put("code", 3);
            HashMap<String, Object> mark = new HashMap<String, Object>();
            mark.put("scale", volume);
            mark.put("type", type.ordinal());
            params.put("mark", mark);
            Analytics.getInstance().report(params);
        }
        UserEvent event = new UserEvent("live_audio_volume");
        event.addEventArgs("v1", String.valueOf(volume * 100));
        event.addEventArgs("v2", orderId);
        EventTracker.track(event);
    }

    /**
     * Only logs; the call counts as connected once onAudioCall reports code 1.
     */
    @Override
    public void onAudioConnected() {
        LiveLog.e("\u4e0e\u8001\u5e08\u97f3\u9891\u8fde\u63a5\u6210\u529f\uff0c\u53ef\u4ee5\u6b63\u5e38\u901a\u8bdd\u4e86");
    }

    /**
     * Code 1 means the call reached the channel. On any other code the order is first ended or
     * cancelled through handleAudioError, and stEnterRoom is still sent with 1 and the reason; the
     * local errorCode here does not touch the field.
     */
    @Override
    public void onAudioCall(int code, String reason) {
        int errorCode = 1;
        if (code == 1) {
            LiveLog.e("\u547c\u53eb\u6210\u529f\uff0c\u4e0e\u97f3\u9891\u901a\u9053\u8fde\u63a5\u6210\u529f");
            errorCode = 0;
        } else {
            handleAudioError(2203, -111, reason);
            // 汇报rtc出错
            UrlConfig.report("rtc_audio_check", null);
        }
        mediaControl.stEnterRoom(orderId, errorCode, reason, new EnterRoomCallback(this, OrderRespModel.class));
    }

    /**
     * The audio mode, the one-second volume check on the matching stream, and the channel join
     * happen only while the listener is still held. A settings type other than 3 or 0 skips the
     * mode and the check but still joins. A failed login ends or cancels the order with 2202.
     */
    @Override
    public void onAudioLogin(int code, String reason) {
        if (code == 1) {
            AudioListener listener = audioListenerRef.get();
            if (listener != null) {
                RtcSettings settings = RtcSettings.getInstance();
                if (settings != null) {
                    if (settings.getType() == 3) {
                        listener.onAudioMode(0);
                        innerHandler.sendEmptyMessageDelayed(200004, 1000L);
                    } else if (settings.getType() == 0) {
                        listener.onAudioMode(1);
                        innerHandler.sendEmptyMessageDelayed(200005, 1000L);
                    }
                } else {
                    listener.onAudioMode(1);
                    innerHandler.sendEmptyMessageDelayed(200005, 1000L);
                }
                callAudioServer(callId);
            }
        } else {
            handleAudioError(2202, -111, reason);
        }
    }

    /**
     * aecmFlag and netQuality default to "0" and are read from the audio link's extra info when it
     * exists. The log is uploaded only when CrashLogHandler returns a path. The logger is
     * destroyed and set to null, so a second call writes nothing.
     */
    public void submitLogs() {
        LiveLog.e("submitLogs start");
        if (logger != null) {
            String logKey = orderId;
            if (logKey == null) {
                LiveLog.e("orderId is null,log key is userId");
                logKey = "" + userId;
            }
            String aecmFlag = "0";
            String netQuality = "0";
            String errorCodeString = String.valueOf(errorCode);
            if (audioLive != null) {
                HashMap<String, String> statusMap = audioLive.getExtraInfo();
                if (statusMap != null) {
                    if (statusMap.get("netQuality") != null) {
                        netQuality = statusMap.get("netQuality");
                    }
                    aecmFlag = statusMap.get("tcEnableAecm");
                    if (aecmFlag == null) {
                        aecmFlag = "0";
                    }
                }
            }
            String[] extraInfo = buildLogArgs(logKey, aecmFlag, netQuality, errorCodeString);
            String newLogPath = CrashLogHandler.writeLog(TextUtils.join("\n", logger.getLogs()), 3, "RTC_1v1", extraInfo);
            if (newLogPath != null) {
                CrashLogHandler.uploadLogFile(newLogPath, DateFormatter.now());
            }
            if (null != logger) {
                logger.destory();
                logger = null;
            }
        }
        LiveLog.e("submitLogs end");
    }

    /**
     * The order differs from the parameters: error comes third and netQuality fourth.
     * buildLogArgs("77", "1", "3", "2204") returns {"77", "1", "2204", "3"}.
     */
    public String[] buildLogArgs(String orderId, String aecmFlag, String netQuality, String error) {
        return new String[]{
                orderId,
                aecmFlag,
                error,
                netQuality
        };
    }

    /**
     * Ignored until a teacher is assigned (inCall). Codes 1001, 1002 and 1003 map to 2204, 2206
     * and 2207 with -113; 1004 maps to 2205 with -112; other codes are dropped.
     */
    @Override
    public void onAudioError(int code, String reason) {
        if (!inCall) {
            return;
        }
        switch (code) {
            case 1001:
                handleAudioError(2204, -113, reason);
                break;
            case 1002:
                handleAudioError(2206, -113, reason);
                break;
            case 1003:
                handleAudioError(2207, -113, reason);
                break;
            case 1004:
                handleAudioError(2205, -112, reason);
                break;
            default:
                break;
        }
    }

    /**
     * The log is submitted before resetSessionState, because the reset puts a fresh logger in
     * place and the old session's lines would be lost. 200009 then resubmits the same orderInfo on
     * the inner thread.
     */
    public void askAgain() {
        destroyAudioServer();
        submitLogs();
        resetSessionState();
        LiveLog.e("\u5b66\u751f\u91cd\u65b0\u63d0\u95ee\u4e86");
        innerHandler.sendEmptyMessage(200009);
    }

    /**
     * A missing or failed model is dropped, leaving any queued 10002 timeout to reach the screen.
     */
    @Override
    public void onEndLive(EndLiveModel endLiveModel) {
        if (endLiveModel != null && endLiveModel.isSuccess()) {
            sendEndLiveMessage(endLiveModel);
        }
    }

    /**
     * Only type 1 is handled. A parse failure or a push without a wait reward returns silently.
     * The wait limit changes only during TC_WAIT: an orderAutoCancel of 120 sets autoCancelMs to
     * 120000, and 200006 restarts the count from zero. The popup is posted in every status.
     */
    @Override
    public void onServerPush(ServerPushModel serverPush) {
        if (serverPush == null || serverPush.getType() != 1) {
            return;
        }
        ServerPushMessageModel push = null;
        try {
            push = JsonUtils.fromJson(serverPush.getMsg(), ServerPushMessageModel.class);
        } catch (JSONFormatExcetion e) {
            e.printStackTrace();
        }
        if (push == null) {
            return;
        }
        ServerPushMessageModel.RewardInfo reward = push.getRewardForWait();
        if (reward == null) {
            return;
        }
        String title = reward.getPopupTitle();
        String content = reward.getPopupContent();
        String button = reward.getPopupButton();
        int totalTime = push.getOrderAutoCancel();
        int popupTime = reward.getPopupTime();
        if (LiveStatus.TC_WAIT.compareTo(status) == 0) {
            this.popupTime = popupTime;
            this.autoCancelSec = totalTime;
            autoCancelMs = totalTime * 1000;
            innerHandler.sendEmptyMessage(200006);
        }
        // 手动通知给屏幕弹窗
        Bundle data = new Bundle();
        data.putString("popupTitle", title);
        data.putString("popupContent", content);
        data.putString("popupButton", button);
        Message message = uiHandler.obtainMessage(10013);
        message.setData(data);
        uiHandler.sendMessage(message);
    }

    /**
     * On the main thread the report runs on the pool while this thread blocks on the latch; on any
     * other thread it is sent inline. The logger is detached, and its file is written only while
     * an audio link exists. aecmFlag then gains a prefix, so a tcEnableAecm of "1" in a native
     * crash becomes "dead#jni1".
     */
    public void uploadCrashLog(String error, boolean isJni) {
        if (logger != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("step", 11401);
            params.put("code", 1);
            HashMap<String, Object> mark = new HashMap<String, Object>();
            mark.put("info", error);
            mark.put("type", isJni ? "jni" : "java");
            params.put("mark", mark);
            if (Looper.myLooper() == Looper.getMainLooper()) {// 判断当前线程是否是主线程
                final CountDownLatch latch = new CountDownLatch(1);
                ThreadUtil.execute(new CrashReportTask(this, params, latch));
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Analytics.getInstance().reportNow(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LiveLog oldLogger = logger;
            logger = null;
            String logKey = orderId;
            if (logKey == null) {
                LiveLog.e("orderId is null,log key is userId");
                logKey = String.valueOf(userId);
            }
            String aecmFlag = "0";
            String netQuality = "0";
            String errorCodeString = String.valueOf(errorCode);
            if (audioLive != null) {
                HashMap<String, String> statusMap = audioLive.getExtraInfo();
                if (statusMap != null) {
                    if (statusMap.get("netQuality") != null) {
                        netQuality = statusMap.get("netQuality");
                    }
                    aecmFlag = statusMap.get("tcEnableAecm");
                    if (aecmFlag == null) {
                        aecmFlag = "0";
                    }
                }
                aecmFlag = "dead#" + (isJni ? "jni" : "java") + aecmFlag;
                String[] extraInfo = buildLogArgs(logKey, aecmFlag, netQuality, errorCodeString);
                LiveLog.e("============================================================\n");
                LiveLog.e("CRASH", error);
                LiveLog.e("============================================================\n");
                CrashLogHandler.writeLog(TextUtils.join("\n", oldLogger.getLogs()), 3, "RTC_1v1", extraInfo);
                oldLogger.destory();
                // 稍作等待，让日志处理完成
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the waiting tone, cancels every wait and linking message, and starts the lesson ticker
     * one second after recording the start time. 11002 tells the screen the lesson has begun.
     */
    @Override
    public void onTcBeginExplain(TCBeginNotifyModel bindLiveInfo) {
        if (isActive()) {
            LiveController.getInstance().stopWaiting();
            innerHandler.removeMessages(200001);
            innerHandler.removeMessages(200000);
            innerHandler.removeMessages(200006);
            innerHandler.removeMessages(200007);
            liveStarted = true;
            setStatus(LiveStatus.LIVEING);
            orderInfo.setLiveStartTime(DateFormatter.now());
            innerHandler.sendEmptyMessageDelayed(200002, 1000L);
            uiHandler.sendEmptyMessage(11002);
        }
    }

    /**
     * The wait messages are cancelled even when the notification is null. Code 0 links the
     * teacher, posts 10010, and runs 200007 after 200 ms. Any other code ends or cancels the order
     * with 2209.
     */
    @Override
    public void onNotification(NotificationModel notification) {
        innerHandler.removeMessages(200000);
        innerHandler.removeMessages(200001);
        innerHandler.removeMessages(200006);
        if (notification != null) {
            if (notification.getCode() == 0) {
                // 开始讲解
                setStatus(LiveStatus.TC_LINKED);
                uiHandler.sendEmptyMessage(10010);
                UserEvent userEvent = new UserEvent("live_review_pv");
                EventTracker.track(userEvent);
                innerHandler.sendEmptyMessageDelayed(200007, 200L);
            } else {
                // 连接不上老师
                handleAudioError(2209, -112, notification.getMsg());
            }
        } else {
            LiveLog.e("impossible code branch");
        }
    }

    /**
     * The lesson ticker is stopped first, so no further 10000 ticks or balance checks run while
     * the end request is pending. ed becomes the recorded errorCode.
     */
    public void endLive(boolean isStudentEnd, int ed, String imgUrl) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            errorCode = ed;
            innerHandler.removeMessages(200002);
            // A delayed 10002 is queued for defaultTimeoutMs (10 s) before the request goes out;
            // closeLiveSession, sendEndLiveMessage and onPeerDisconnect remove it.
            uiHandler.sendEmptyMessageDelayed(10002, defaultTimeoutMs);
            mediaControl.stEndExplain(orderId, ed, imgUrl, new EndLiveCallback(this, EndLiveModel.class,
                    isStudentEnd));
        }
    }

    /**
     * canceledBy is recorded as errorCode. The default CancelOrderCallback closes the session on
     * any answer, which also removes the 10002 fallback queued here.
     */
    public void cancelOrder(int canceledBy, String userId) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            errorCode = canceledBy;
            uiHandler.sendEmptyMessageDelayed(10002, defaultTimeoutMs);
            mediaControl.stCancelOrder(orderId, canceledBy, userId, new CancelOrderCallback(this, OrderRespModel.class));
        }
    }

    /**
     * Not guarded by isActive(). ERROR_GRADE falls through to ERROR_COURSE, so both show the
     * switching tip. TC_EXCEPTION and unknown reasons show the teacher-left tip, and ERROR_SUBJECT
     * sends the cancel reason as an error.
     */
    @Override
    public void onTcCancelOrder(TcCancelOrderNotifyModel cancelNotify) {
        setStatus(LiveStatus.CANCEL);
        inCall = false;
        innerHandler.removeMessages(200001);
        innerHandler.removeMessages(200000);
        innerHandler.removeMessages(200006);
        destroyAudioServer();
        if (cancelNotify != null) {
            switch (cancelNotify.getReason()) {
                case TcCancelOrderNotifyModel.ERROR_SUBJECT:
                    sendErrorMessage(10003, new ErrorInfo(-101, cancelNotify.getCancelReason()));
                    break;
                case TcCancelOrderNotifyModel.ERROR_GRADE:

                case TcCancelOrderNotifyModel.ERROR_COURSE:
                    showSwitchingTeacher();
                    break;
                case TcCancelOrderNotifyModel.TC_EXCEPTION:
                    showTeacherLeft();
                    break;
                default:
                    showTeacherLeft();
                    break;
            }
        } else {
            sendErrorMessage(10003, new ErrorInfo(-101, "\u8001\u5e08\u5df2\u53d6\u6d88\u7b54\u7591"));
        }
    }

    /**
     * Posts 10005 with the sending text and a subtitle, after cancelling the wait and linking
     * messages.
     */
    private void showSwitchingTeacher() {
        innerHandler.removeMessages(200007);
        innerHandler.removeMessages(200006);
        innerHandler.removeMessages(200000);
        String text = context.getString(R.string.live_question_sending);
        Drawable icon = context.getResources().getDrawable(R.drawable.live_speaking_default);
        StatusTipModel tip = new StatusTipModel(text, icon, "\u6b63\u5728\u4e3a\u4f60\u5207\u6362\u8001\u5e08");
        Message msg = uiHandler.obtainMessage(10005);
        msg.obj = tip;
        uiHandler.sendMessage(msg);
    }

    /**
     * Posts 11003 after cancelling the wait and linking messages.
     */
    private void showTeacherLeft() {
        innerHandler.removeMessages(200007);
        innerHandler.removeMessages(200006);
        innerHandler.removeMessages(200000);
        Drawable icon = context.getResources().getDrawable(R.drawable.live_speaking_cancel);
        StatusTipModel tip = new StatusTipModel("\u8001\u5e08\u610f\u5916\u9000\u51fa<br>\u7ae5\u978b\u53ef\u4ee5\u66f4\u6362\u8001\u5e08\u518d\u6b21\u63d0\u95ee\u54e6", icon, "");
        Message msg = uiHandler.obtainMessage(11003);
        msg.obj = tip;
        uiHandler.sendMessage(msg);
    }

    /**
     * The first grab during TC_WAIT moves to TC_FILTER and stops the waiting tone. Each grab in
     * TC_FILTER, including that first one, counts, vibrates, cancels the wait counter, and posts
     * 200001; the third grab shows a count of 3. With the counter cancelled, no auto-cancel fires
     * while teachers are being filtered.
     */
    @Override
    public void onTeacherGrab(TeacherGrabModel arg0) {
        if (LiveStatus.TC_WAIT.compareTo(getStatus()) == 0) {
            setStatus(LiveStatus.TC_FILTER);
            LiveController.getInstance().stopWaiting();
            teacherGrabbed = true;
        }
        if (LiveStatus.TC_FILTER.compareTo(getStatus()) == 0) {
            grabCount++;
            LiveLog.e("\u7b2c" + grabCount + "\u4e2a\u8001\u5e08\u62a2\u5355");
            setStatus(LiveStatus.TC_FILTER);
            vibrate();
            innerHandler.removeMessages(200000);
            innerHandler.removeMessages(200001);
            innerHandler.removeMessages(200006);
            innerHandler.sendEmptyMessage(200001);
        }
    }

    /**
     * Zeroed by resetSessionState and read by 200001 for the tip text.
     */
    int grabCount = 0;

    /**
     * A successful assignment marks the call as started, which enables onAudioError, and requests
     * a voice channel for the teacher. A failed or missing notice stops the grab tips and shows
     * that teachers are busy.
     */
    @Override
    public void onAssignOrder(AssignOrderNotifyModel assignNotify) {
        if (isActive()) {
            if (assignNotify != null && assignNotify.isSuccess()) {
                inCall = true;
                tcId = assignNotify.getTcId();
                uiHandler.sendEmptyMessage(10015);
                mediaControl.createVoiceChannel(assignNotify.getOrderNo(), assignNotify.getTcId(), new CreateVoiceChannelCallback(this,
                        VoiceChannelRespModel.class));
            } else {
                innerHandler.removeMessages(200001);
                innerHandler.removeMessages(200006);
                showTeachersBusy();
            }
        }
    }

    /**
     * Posts 10008 and also releases the waiting tone, since no teacher will answer this order.
     */
    final void showTeachersBusy() {
        innerHandler.removeMessages(200007);
        innerHandler.removeMessages(200006);
        innerHandler.removeMessages(200000);
        Drawable icon = context.getResources().getDrawable(R.drawable.live_speaking_cancel);
        StatusTipModel tip = new StatusTipModel("\u8001\u5e08\u4eec\u6b63\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", icon, "");
        Message msg = uiHandler.obtainMessage(10008);
        msg.obj = tip;
        uiHandler.sendMessage(msg);
        releaseAudioAsync();
    }

    /**
     * Not guarded by isActive(). Closes the call and the session (10001), drops any end timeout,
     * and also posts the teacher-left code 11003 without a tip object.
     */
    @Override
    public void onPeerDisconnect(PeerDisconnectNotifyModel arg0) {
        LiveLog.e("\u8001\u5e08\u7aef\u610f\u5916\u9000\u51fa\u4e86");
        inCall = false;
        setStatus(LiveStatus.DISCONNECT);
        destroyAudioServer();
        uiHandler.removeMessages(10002);
        uiHandler.sendEmptyMessage(10001);
        innerHandler.removeMessages(200000);
        innerHandler.removeMessages(200001);
        uiHandler.sendEmptyMessage(11003);
    }

    @Override
    public void onTeacherGrab(LiveNotifyModel arg0) {

    }

    /**
     * The answer is handled by AddQuestionImgCallback, which only reacts to a failure.
     */
    public void addQuestionImage(String imgUrl) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            mediaControl.addQuestionImg(imgUrl, orderId, new AddQuestionImgCallback(this, OrderRespModel.class));
        }
    }

    /**
     * The audio link is released at once. PAUSE is set only when the server agrees.
     */
    public void suspendLive() {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            mediaControl.stSuspendExplain(orderId, new SuspendExplainCallback(this, OrderRespModel.class));
            if (audioLive != null) {
                audioLive.release();
            }
        }
    }

    /**
     * The heartbeat restarts at once. LIVEING returns only if the server agrees and the status is
     * still PAUSE.
     */
    public void recoverLive() {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            mediaControl.stRecoverExplain(orderId, new RecoverExplainCallback(this, OrderRespModel.class));
            if (audioLive != null) {
                audioLive.startHeartbeat();
            }
        }
    }

    /**
     * Runs ReleaseAudioTask on the pool, so stopping the tone never blocks the caller.
     */
    final void releaseAudioAsync() {
        ThreadUtil.execute(new ReleaseAudioTask(this));
    }

    /**
     * Media volume read after the tone starts; ReleaseAudioTask restores it only when it is above
     * 0.
     */
    int originalVolume = 0;
    SoundPool soundPool;
    MediaPlayer mediaPlayer;
    /**
     * Stream returned by SoundPool.play, kept so ReleaseAudioTask can stop the looping tone.
     */
    int streamId;


    /**
     * On API 18 a looping MediaPlayer plays the tone. Elsewhere the tone is loaded into a
     * SoundPool, and PlaySoundTask starts it one second later on the UI thread, which gives the
     * load time to finish. Must be called with a live uiHandler.
     */
    final void playRingtone() {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        if (Build.VERSION.SDK_INT == 18) {
            mediaPlayer = MediaPlayer.create(context, R.raw.sounds_arpeggio);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(context, R.raw.sounds_arpeggio, 1);
            uiHandler.postDelayed(new PlaySoundTask(this), 1000);
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Pattern {0, 500} vibrates once for 500 ms, and -1 means no repeat.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0, 500}, -1);
    }

    /**
     * The session's timers and steps, on the manager's own thread: 200009 sends the question,
     * 200000 counts the wait for a teacher (arg1 seconds so far), 200006 counts it again under a
     * new limit, 200001 tells how many teachers grab the order, 200007 ends the wait once a
     * teacher is linked, 200002 counts the lesson against the balance, 200004 and 200005 check
     * the volume of the media and the call stream.
     */
    static class LiveInnerHandler extends Handler {
        /**
         * Held strongly; every case reads and writes the manager's fields from this thread.
         */
        private final LiveManager manager;

        LiveInnerHandler(LiveManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        /**
         * Messages are numbered cases; codes not listed are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            LiveManager m = manager;
            switch (msg.what) {
                case 200009:
                    m.submitQuestion(m.orderInfo);
                    break;
                case 200000:
                    // The count stops quietly once the manager is inactive or the status leaves
                    // TC_WAIT, so a grab, link or cancel ends it through status alone.
                    if (m.isActive() && LiveStatus.TC_WAIT.compareTo(m.status) == 0) {
                        // With the default limit of 600000 ms, the run with arg1 600 cancels: 600
                        // * 1000 >= 600000. closeSession false keeps the busy tip posted just
                        // before on the screen.
                        if (msg.arg1 * 1000L >= m.autoCancelMs) {
                            LiveLog.e("no teacher took the order in " + msg.arg1 + "s");
                            m.setStatus(LiveStatus.CANCEL);
                            m.showTeachersBusy();
                            m.mediaControl.stCancelOrder(m.orderId, 2003, "wait timeout",
                                    new CancelOrderCallback(m, OrderRespModel.class, false));
                        } else {
                            sendMessageDelayed(obtainMessage(200000, msg.arg1 + 1, 0), 1000L);
                        }
                    }
                    break;
                case 200006:
                    // Drops the running count and restarts at arg1 0 under the current
                    // autoCancelMs.
                    removeMessages(200000);
                    sendEmptyMessage(200000);
                    break;
                case 200001:
                    if (LiveStatus.TC_FILTER.compareTo(m.status) == 0) {
                        Drawable icon = m.context.getResources().getDrawable(R.drawable.live_speaking_default);
                        m.sendStatusMessage(new StatusTipModel(m.context.getString(R.string.live_question_sending),
                                icon, m.grabCount + "\u4f4d\u8001\u5e08\u6b63\u5728\u62a2\u7b54"));
                    }
                    break;
                case 200007:
                    LiveController.getInstance().stopWaiting();
                    m.vibrate();
                    break;
                case 200002:
                    // Zero or less balance ends the lesson with 2004. Otherwise a 10000 tick
                    // carries the live time, plus a "hit" text once the balance is at or below
                    // BALANCE_LIMIT_TIME. Removing 200002 before rescheduling folds the chains
                    // from startLiveTimer and onTcBeginExplain into one.
                    if (m.isActive() && LiveStatus.LIVEING.compareTo(m.status) == 0) {
                        long surplus = m.orderInfo.getSurplusBalance();
                        if (surplus <= 0) {
                            m.endLive(false, 2004, "balance used up");
                        } else {
                            Message tick = m.uiHandler.obtainMessage(10000, m.orderInfo.getLiveTimeHit());
                            if (surplus <= PayOrderInfo.BALANCE_LIMIT_TIME) {
                                Bundle data = new Bundle();
                                data.putString("hit", m.orderInfo.getHit(surplus));
                                tick.setData(data);
                            }
                            m.uiHandler.sendMessage(tick);
                            removeMessages(200002);
                            sendEmptyMessageDelayed(200002, 1000L);
                        }
                    }
                    break;
                case 200004:
                    m.checkAudioVolume(LiveTools.StreamType.STREAM_MUSIC);
                    break;
                case 200005:
                    m.checkAudioVolume(LiveTools.StreamType.STREAM_VOICE_CALL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Signed in to the live server: the question goes out; otherwise the screen shows why not.
     */
    static class RtcLoginCallback implements LoginCallback {
        private final LiveManager manager;
        private final String appKey;
        private final int appId;

        RtcLoginCallback(LiveManager manager, String appKey, int appId) {
            this.manager = manager;
            this.appKey = appKey;
            this.appId = appId;
        }

        /**
         * Code 0 queues 200009 so the question is submitted on the inner thread; any other code
         * reaches the screen as 10003.
         */
        @Override
        public void onResult(int resultCode, String resultMsg) {
            LiveLog.e("login app " + appId + "/" + appKey + ": " + resultCode + " " + resultMsg);
            if (resultCode == 0) {
                manager.innerHandler.sendEmptyMessage(200009);
            } else {
                manager.sendErrorMessage(10003, new ErrorInfo(resultCode, resultMsg));
            }
        }
    }

    /**
     * The live server's answer to the sign-in: 0 and the user's id, or the failure.
     */
    static class LoginRespCallback extends LiveMediaControl.TypedResponseCallback<LoginRespModel> {
        private final LiveManager manager;
        private final LoginCallback callback;

        LoginRespCallback(LiveManager manager, Class<LoginRespModel> responseClass, LoginCallback callback) {
            super(responseClass);
            this.manager = manager;
            this.callback = callback;
        }

        /**
         * A null answer becomes -1 with a connect-failure text. userId is stored before the
         * callback, so the submission that follows can rely on it.
         */
        @Override
        public void onParsed(LoginRespModel response) {
            if (response == null) {
                callback.onResult(-1, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
            } else if (response.isSuccess()) {
                manager.userId = response.getUserId();
                callback.onResult(0, null);
            } else {
                callback.onResult(response.getCode(), response.getErrorMsg());
            }
        }
    }

    /** Hands the session's log on when the session is released. */
    static class ReleaseSessionTask implements Runnable {
        private final LiveManager manager;

        ReleaseSessionTask(LiveManager manager) {
            this.manager = manager;
        }

        /**
         * Runs on the pool from releaseSession; submitLogs does nothing if the logger was already
         * written.
         */
        @Override
        public void run() {
            manager.submitLogs();
        }
    }

    /** Signed out of the live server: its control is destroyed. */
    static class LogoutCallback extends LiveMediaControl.TypedResponseCallback<BaseModel> {
        private final LiveManager manager;

        LogoutCallback(LiveManager manager, Class<BaseModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * The control is destroyed whatever the answer says.
         */
        @Override
        public void onParsed(BaseModel response) {
            manager.destroyMediaControl();
        }
    }

    /**
     * A voice channel was made for the order: the call signs in to the channel's room and then
     * calls the teacher.
     */
    static class VoiceChannelTask implements Runnable {
        private final LiveManager manager;
        private final VoiceChannelRespModel model;

        VoiceChannelTask(LiveManager manager, VoiceChannelRespModel model) {
            this.manager = manager;
            this.model = model;
        }

        /**
         * Runs later on the pool, so it checks isActive() again. audioLive must be set before
         * connectAudioServer, which signs in through it. The teacher's room user becomes callId
         * for the later join.
         */
        @Override
        public void run() {
            LiveManager m = manager;
            if (!m.isActive()) {
                return;
            }
            IAudioLive audio = new RtcAudioLive(m.context, m, m.orderId);
            if (m.rtcProvider != null) {
                audio.setEventListener(m.rtcProvider.getRtc());
            }
            m.audioLive = audio;
            m.connectAudioServer(model.getRoomTcUser(), String.valueOf(model.getRoomId()),
                    model.getRoomUser(), model.getToken());
        }
    }

    /**
     * The question was taken as an order: the wait for a teacher begins, with the waiting tone.
     */
    static class SubmitQuestionCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        private final LiveManager manager;

        SubmitQuestionCallback(LiveManager manager, Class<OrderRespModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * Not guarded by isActive(). TC_WAIT is set before 200000 is sent, because the counter
         * stops unless the status is TC_WAIT. The waiting callback passed to LiveController
         * releases the tone. A null or failed answer shows 10003 with -1 or the server's code.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            final LiveManager m = manager;
            if (response != null && response.isSuccess()) {
                m.orderId = response.getOrderNo();
                m.waitCount++;
                m.setStatus(LiveStatus.TC_WAIT);
                m.playRingtone();
                LiveController.getInstance().startWaiting(new Runnable() {
                    @Override
                    public void run() {
                        m.releaseAudioAsync();
                    }
                });
                Drawable icon = m.context.getResources().getDrawable(R.drawable.live_speaking_default);
                m.sendStatusMessage(new StatusTipModel(m.context.getString(R.string.live_question_sending), icon,
                        "\u6b63\u5728\u4e3a\u4f60\u5bfb\u627e\u8001\u5e08"));
                m.innerHandler.sendEmptyMessage(200000);
            } else {
                m.sendErrorMessage(10003, new ErrorInfo(response == null ? -1 : response.getCode(),
                        response == null ? null : response.getErrorMsg()));
            }
        }
    }

    /**
     * The order was ended or cancelled after an audio failure: the call is torn down and the
     * screen shows the failure.
     */
    static class AudioErrorEndCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        final LiveManager manager;
        final int connCode;

        AudioErrorEndCallback(LiveManager manager, Class<OrderRespModel> responseClass, int connCode) {
            super(responseClass);
            this.manager = manager;
            this.connCode = connCode;
        }

        /**
         * Whatever the answer, the audio link is dropped and the screen gets connCode with a fixed
         * failure text.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            manager.destroyAudioServer();
            manager.sendErrorMessage(10003, new ErrorInfo(connCode,
                    "\u4e0e\u8001\u5e08\u7684\u901a\u8bdd\u8fde\u63a5\u5931\u8d25"));
        }
    }

    /**
     * Same behaviour as its parent; only the type tells the cancel path from the end path.
     */
    static class AudioErrorCancelCallback extends AudioErrorEndCallback {

        AudioErrorCancelCallback(LiveManager manager, Class<OrderRespModel> responseClass, int connCode) {
            super(manager, responseClass, connCode);
        }
    }

    /** The server's answer to entering the teacher's room; a refusal ends the call. */
    static class EnterRoomCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        private final LiveManager manager;

        EnterRoomCallback(LiveManager manager, Class<OrderRespModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * A successful answer changes nothing; a refusal or no answer drops the audio and shows
         * the error.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            if (response == null || !response.isSuccess()) {
                LiveLog.e("enter room refused: " + (response == null ? null : response.getErrorMsg()));
                manager.destroyAudioServer();
                manager.sendErrorMessage(10003, new ErrorInfo(response == null ? -1 : response.getCode(),
                        response == null ? null : response.getErrorMsg()));
            }
        }
    }

    /** Sends a crash report off the main thread, and lets the waiting thread go. */
    static class CrashReportTask implements Runnable {
        private final HashMap<String, Object> params;
        private final CountDownLatch latch;

        CrashReportTask(LiveManager manager, HashMap<String, Object> params, CountDownLatch latch) {
            this.params = params;
            this.latch = latch;
        }

        /**
         * countDown sits in finally, so the main thread blocked in uploadCrashLog is released even
         * when reportNow throws.
         */
        @Override
        public void run() {
            try {
                Analytics.getInstance().reportNow(params);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
        }
    }

    /**
     * The lesson was ended: the screen goes on to the rating. Without an answer, a lesson the
     * student ended still closes; one the manager ended shows the failure.
     */
    static class EndLiveCallback extends LiveMediaControl.TypedResponseCallback<EndLiveModel> {
        private final LiveManager manager;
        private final boolean isStudentEnd;

        EndLiveCallback(LiveManager manager, Class<EndLiveModel> responseClass, boolean isStudentEnd) {
            super(responseClass);
            this.manager = manager;
            this.isStudentEnd = isStudentEnd;
        }

        /**
         * The audio link is dropped first in every case. Success goes through sendEndLiveMessage,
         * which replaces the pending 10002 timeout with one carrying the model.
         */
        @Override
        public void onParsed(EndLiveModel response) {
            manager.destroyAudioServer();
            if (response != null && response.isSuccess()) {
                manager.sendEndLiveMessage(response);
            } else if (isStudentEnd) {
                manager.closeLiveSession();
            } else {
                manager.sendErrorMessage(10003, new ErrorInfo(response == null ? -1 : response.getCode(),
                        response == null ? null : response.getErrorMsg()));
            }
        }
    }

    /** The order was cancelled; the session closes unless the screen stays to ask again. */
    static class CancelOrderCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        private final LiveManager manager;
        private final boolean closeSession;

        CancelOrderCallback(LiveManager manager, Class<OrderRespModel> responseClass) {
            this(manager, responseClass, true);
        }

        CancelOrderCallback(LiveManager manager, Class<OrderRespModel> responseClass, boolean closeSession) {
            super(responseClass);
            this.manager = manager;
            this.closeSession = closeSession;
        }

        /**
         * The result is only logged; the session closes whenever closeSession is set, even on
         * failure.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            LiveLog.e("order cancelled: " + (response != null && response.isSuccess()));
            if (closeSession) {
                manager.closeLiveSession();
            }
        }
    }

    /** A voice channel for the assigned teacher; without one the order ends as an audio error. */
    static class CreateVoiceChannelCallback extends LiveMediaControl.TypedResponseCallback<VoiceChannelRespModel> {
        private final LiveManager manager;

        CreateVoiceChannelCallback(LiveManager manager, Class<VoiceChannelRespModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * Any failure is treated as an audio error 2201 shown with -110, which ends or cancels the
         * order depending on the status.
         */
        @Override
        public void onParsed(VoiceChannelRespModel response) {
            if (response != null && response.isSuccess()) {
                manager.onVoiceChannelCreated(response);
            } else {
                manager.handleAudioError(2201, -110, response == null ? null : response.getErrorMsg());
            }
        }
    }

    /** A picture added during the lesson reached the teacher, or the student is told it did not. */
    static class AddQuestionImgCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        private final LiveManager manager;

        AddQuestionImgCallback(LiveManager manager, Class<OrderRespModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * Only a failure is shown, as a three-second connection tip.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            if (response == null || !response.isSuccess()) {
                manager.showTip("\u56fe\u7247\u53d1\u9001\u5931\u8d25", 3000L, true);
            }
        }
    }

    /** The lesson is paused (a phone call); the teacher waits. */
    static class SuspendExplainCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        private final LiveManager manager;

        SuspendExplainCallback(LiveManager manager, Class<OrderRespModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * Without a successful answer the status is left as it was.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            if (response != null && response.isSuccess()) {
                manager.setStatus(LiveStatus.PAUSE);
            }
        }
    }

    /** The paused lesson goes on. */
    static class RecoverExplainCallback extends LiveMediaControl.TypedResponseCallback<OrderRespModel> {
        private final LiveManager manager;

        RecoverExplainCallback(LiveManager manager, Class<OrderRespModel> responseClass) {
            super(responseClass);
            this.manager = manager;
        }

        /**
         * Checking for PAUSE keeps a status changed in the meantime, such as END, from being
         * overwritten.
         */
        @Override
        public void onParsed(OrderRespModel response) {
            if (response != null && response.isSuccess() && LiveStatus.PAUSE.compareTo(manager.getStatus()) == 0) {
                manager.setStatus(LiveStatus.LIVEING);
            }
        }
    }

    /** Stops and frees the waiting tone, and puts the media volume back. */
    static class ReleaseAudioTask implements Runnable {
        private final LiveManager manager;

        ReleaseAudioTask(LiveManager manager) {
            this.manager = manager;
        }

        /**
         * Holds the manager's lock while freeing the players, so PlaySoundTask cannot start a pool
         * that is being released; a late PlaySoundTask finds soundPool null. The saved media
         * volume is restored afterwards, outside the lock.
         */
        @Override
        public void run() {
            LiveManager m = manager;
            synchronized (m) {
                if (m.mediaPlayer != null) {
                    m.mediaPlayer.stop();
                    m.mediaPlayer.release();
                    m.mediaPlayer = null;
                }
                if (m.soundPool != null) {
                    m.soundPool.stop(m.streamId);
                    m.soundPool.release();
                    m.soundPool = null;
                }
            }
            AudioManager audioManager = (AudioManager) m.context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && m.originalVolume > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m.originalVolume, 0);
            }
        }
    }

    /** Plays the loaded waiting tone in a loop. */
    static class PlaySoundTask implements Runnable {
        private final LiveManager manager;

        PlaySoundTask(LiveManager manager) {
            this.manager = manager;
        }

        /**
         * A loop value of -1 repeats the sound until stop; streamId is saved for ReleaseAudioTask.
         */
        @Override
        public void run() {
            LiveManager m = manager;
            synchronized (m) {
                if (m.soundPool != null) {
                    m.streamId = m.soundPool.play(1, 1f, 1f, 1, -1, 1f);
                }
            }
        }
    }
}
