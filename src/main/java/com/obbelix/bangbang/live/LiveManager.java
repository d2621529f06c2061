/*
 * Runs one live audio help session for a submitted question, from host login through teacher
 * assignment, the voice call and the end or cancel of the order. The constructor picks a random
 * control host and logs in through LiveMediaControl. After that, notices from the control server
 * (assignment, grab, begin, cancel, end, disconnect) and from the audio object move the LiveStatus
 * state along. Progress reaches the UI as numbered messages on the UI Handler, while delayed steps
 * are queued on the internal LiveHandler under 2000xx codes that most paths remove before changing
 * state. One static instance is kept: create() destroys the previous one, and isActive() turns
 * most entry points into no-ops for any other manager.
 */
package com.obbelix.bangbang.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.LogUploader;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.live.model.AssignOrderNotifyModel;
import com.obbelix.bangbang.live.model.BaseModel;
import com.obbelix.bangbang.live.model.EndLiveModel;
import com.obbelix.bangbang.live.model.LoginRespModel;
import com.obbelix.bangbang.live.model.NotificationModel;
import com.obbelix.bangbang.live.model.OrderRespModel;
import com.obbelix.bangbang.live.model.PeerDisconnectNotifyModel;
import com.obbelix.bangbang.live.model.ServerPushMessageModel;
import com.obbelix.bangbang.live.model.ServerPushModel;
import com.obbelix.bangbang.live.model.TCBeginNotifyModel;
import com.obbelix.bangbang.live.model.TcCancelOrderNotifyModel;
import com.obbelix.bangbang.live.model.TeacherGrabModel;
import com.obbelix.bangbang.live.model.TeacherPushModel;
import com.obbelix.bangbang.live.model.VoiceChannelRespModel;
import com.obbelix.bangbang.model.ConfigParamList;
import com.obbelix.bangbang.model.LiveControlConfig;
import com.obbelix.bangbang.model.OrderInfo;
import com.obbelix.bangbang.model.PromptInfo;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.live.LiveLibrary;
import com.obbelix.live.LiveLog;
import com.obbelix.live.LiveMediaControl;
import com.obbelix.live.LiveTimer;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.utils.ThreadUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class LiveManager implements AudioLiveBase.IAudioEvent, LiveLog.LiveLogListener, LiveMediaControl.MediaControlListener {

    /**
     * Per-session log collector whose listener is this manager; submitLogs uploads it, destroys it
     * and sets it to null, and reAsk replaces it with a new instance.
     */
    private LiveLog logger;

    /**
     * Receives showTip calls for the low-volume warning and for network error text.
     */
    private LiveAudioHelper callback;

    /**
     * Volatile so that a read from another thread sees the latest assignment; it is the only
     * manager that isActive() accepts.
     */
    private volatile static LiveManager instance = null;

    public static final String TAG;

    static {
        // Runs once when the class is initialized, so the library is loaded before any instance is
        // built or TAG is read.
        LiveLibrary.load();
        TAG = LiveManager.class.getSimpleName();
    }

    private LiveManager(Context context, OrderInfo mOrderInfo, Handler mUIHandler, LiveAudioHelper callback) {
        this.callback = callback;
        this.context = context;
        this.uiHandler = mUIHandler;
        this.orderInfo = mOrderInfo;
        if (orderInfo != null) {
            // courseId stays 0 when no order is given.
            courseId = orderInfo.getAvailableBalance();
        }
        LiveLog.e("LiveManager created: hash = 0x" + Integer.toHexString(hashCode()));
        // Starts from DEFAULT with all flags and counters cleared before any connection is made.
        resetState();
        // Must be built before connectHost below, because login() throws when mediaControl is
        // null.
        mediaControl = new LiveMediaControl(this);
        logger = LiveLog.createInstance();
        logger.setLiveLogListener(this);
        // Asynchronous request for the timeInterval and maxTimeDelay settings; ConfigCallback
        // handles the reply, so the constructor does not wait for it.
        requestConfig();
        // With no config or an empty host list, no login is attempted and the manager stays in
        // DEFAULT.
        LiveControlConfig config = AccountUtil.getLiveControlConfig();
        if (config != null) {
            List<LiveControlConfig.LiveControlHost> list = config.getHosts();
            if (list != null && !list.isEmpty()) {
                int count = list.size();
                String token = UserSession.getToken();
                String userId = UserSession.getUserId();
                if (userId != null) {
                    // The encoded user id is what login() receives as its encuid argument.
                    userId = StringUtils.encode(userId);
                }
                Random r = new Random();
                // The result is in [0, count): with 3 hosts, it is 0, 1 or 2.
                int index = r.nextInt(count);
                LiveLog.e("随机服务器 count = " + count + ",index：" + index);
                // The random index is passed both as the starting index and as the count argument,
                // and the session token goes into connectHost's orderId parameter.
                connectHost(list, index, index, token, userId);
            }
        }

    }

    /**
     * Runs LogUploadTask on a ThreadUtils worker so the caller is not blocked; onDisconnect and
     * reLogin use it.
     */
    private void scheduleLogUpload() {
        ThreadUtils.execute(new LogUploadTask(this));
    }

    /**
     * Only a "self" voice channel stores channelId; the "shengwang" path sets it to null, so no
     * ChannelCloseTask runs for that channel type.
     */
    final void notifyChannelAsync() {
        if (channelId != null) {
            ThreadUtils.execute(new ChannelCloseTask(this));
        }
    }

    /**
     * The old instance is destroyed before the new one is built, so the old one already fails
     * isActive() when the new constructor starts its login.
     */
    public static LiveManager create(Context context, OrderInfo orderInfo, Handler uiHandler, LiveAudioHelper callback) {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        instance = new LiveManager(context, orderInfo, uiHandler, callback);
        return instance;
    }

    /**
     * Status checks elsewhere use compareTo(...) == 0, which for enum constants is the same as an
     * equality test.
     */
    public enum LiveStatus {
        DEFAULT, TC_WAIT, TC_FILTER, TC_LINKED, LIVEING, PAUSE, CANCEL, END, RECONNECTING,DISCONNECT
    }

    /**
     * UI线程的Handler
     */
    Handler uiHandler;

    private final int sessionTimeout = 10000;
    /**
     * 等待时长(毫秒)
     */
    long waitTimeoutMillis = 10 * 60 * 1000;
    /**
     * 等待时长(秒)
     */
    long waitTimeoutSeconds = 600;

    /**
     * pollInterval, linkState and retryCount are set back to these starting values by resetState,
     * both at construction and on reAsk.
     */
    int pollInterval = 500;
    int linkState = 0;
    int retryCount = 0;
    /**
     * 开始讲解的时间点
     */
    long liveStartTime = 0;
    int waitCount = 0;
    /**
     * Time of the latest disconnect, recorded by onDisconnect when it switches to DISCONNECT.
     */
    long disconnectTime = 0;

    /**
     * 抢单的次数
     */
    int grabCount = 0;
    private final int connectTimeout = 3000;
    private final int ackTimeout = 30000;
    /**
     * 订单ID
     */
    String orderId;

    /**
     * Set from the assignment notice and returned by getTeacherId.
     */
    private int assignId;

    /**
     * 直播过程状态
     */
    LiveStatus status = LiveStatus.DEFAULT;// 默认初始状态
    /**
     * Status saved by onDisconnect just before it switches to DISCONNECT; for example, LIVEING is
     * kept here while status becomes DISCONNECT.
     */
    LiveStatus previousStatus;
    /**
     * Holds the ip passed to the latest login() call.
     */
    String loginToken = null;
    /**
     * Non-null only after a "self" channel connects; notifyChannelAsync checks it.
     */
    String channelId = null;
    /**
     * 是否有老师抢单
     */
    private boolean teacherGrabbed = false;
    /**
     * 是否被分配给老师
     */
    boolean orderAssigned = false;
    /**
     * 老师是否已开始讲解
     */
    boolean liveStarted = false;
    private final int maxLiveSeconds = 120;
    /**
     * Updated from a server push only while waiting in TC_WAIT.
     */
    int rewardPoints = 0;
    public int selectedIndex = 0;
    int lastSelected = -1;
    /**
     * 用户的userId
     */
    int userId;
    int[] statistics = new int[]{0, 0, 0, 0, 0};

    /**
     * 重试间隔,毫秒
     */
    int retryDelay = 2000;

    int heartbeatSeconds = 600;

    int courseId;

    /**
     * Created by connectVoiceChannel through AudioLiveFactory; it is null until then, and
     * callAudioServer throws in that case.
     */
    IAudioLive audioLive;
    /**
     * Stored by connectAudioServer and used by onCallResult to join the room once the audio login
     * succeeds.
     */
    String callId;

    /**
     * 界面上下文
     */
    Context context;
    /**
     * Used only by the Android 4.3 ringtone path; other versions use soundPool.
     */
    private MediaPlayer mediaPlayer;
    OrderInfo orderInfo;

    /**
     * soundId is the stream that stopRingtone stops before releasing the pool.
     */
    SoundPool soundPool;
    int soundId;
    /**
     * Music stream volume read by playRingtone and written back by stopRingtone.
     */
    private int originalVolume = 0;

    /**
     * Internal handler for delayed steps; code across the class removes its messages by number to
     * cancel queued steps.
     */
    Handler handler = new LiveHandler(this);
    /**
     * Called without a null check in connectVoiceChannel, so it must be set before a voice channel
     * is created; it gets 0 for "self" and 1 for "shengwang".
     */
    private ChannelTypeListener channelListener;
    /**
     * Optional; when set, its AudioConfig is given to each new audio object.
     */
    private AudioConfigProvider audioConfigProvider;
    /**
     * Set to null by destroyMediaControl; the methods that need it throw a RuntimeException when
     * it is null after isActive() passes.
     */
    private LiveMediaControl mediaControl;

    /**
     * Closes the order after an audio failure, and only for the active manager. During LIVEING it
     * ends the explanation (closeType 2, status END); in any other status it cancels the order
     * (closeType 1, status CANCEL). For example, an audio error while waiting for a teacher gives
     * CANCEL, stCancelOrder and event 100253 with v2 = "1". The status is set before the request
     * is sent, so a later onDisconnect sees CANCEL or END and calls cancelLive instead of
     * reconnecting.
     */
    private void handleAudioError(int liveReason, int audioErrorCode, String audioErrorMsg) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Queued steps are removed so none of them runs while the order is being closed.
            handler.removeMessages(200001);
            handler.removeMessages(200000);
            handler.removeMessages(200006);
            handler.removeMessages(200008);
            LiveLog.e("音频错误，取消订单, code＝" + audioErrorCode + ",text=" + audioErrorMsg);
            int closeType;
            if (LiveStatus.LIVEING.compareTo(getStatus()) == 0) {
                closeType = 2;
                setStatus(LiveStatus.END);
                // 200003 is the message onDisconnect posts; it is removed here so it does not run
                // after the close.
                handler.removeMessages(200003);
                mediaControl.stEndExplain(orderId, liveReason, audioErrorMsg, new EndExplainCallback(this, OrderRespModel.class, audioErrorCode));
            } else {
                closeType = 1;
                setStatus(LiveStatus.CANCEL);
                handler.removeMessages(200003);
                mediaControl.stCancelOrder(orderId, liveReason, audioErrorMsg, new CancelCallback(this, OrderRespModel.class, audioErrorCode));
            }
            Map<String, String> map = new HashMap<>();
            map.put("v1", orderId);
            map.put("v2", String.valueOf(closeType));
            StatisticsUtil.onEvent(context, "100253", map);
        }
    }

    /**
     * errorInfo must not be null, since its message is logged first. Pending steps are cleared
     * even for an inactive manager, but the prompt with the cancel icon goes to the UI under
     * msgType only for the active one.
     */
    private void showError(int msgType, ErrorInfo errorInfo) {
        LiveLog.e(errorInfo.message);
        handler.removeMessages(200007);
        handler.removeMessages(200006);
        handler.removeMessages(200000);
        handler.removeMessages(200008);

        if (isActive()) {
            if (orderAssigned) {
            }
            Drawable icon = context.getResources().getDrawable(R.drawable.speaking_cancel);
            // A null server message falls back to the default disconnection text.
            String text = (errorInfo.message == null) ? "与服务器连接已断开" : errorInfo.message;
            PromptInfo info = new PromptInfo(text, icon, "");
            Message msg = uiHandler.obtainMessage(msgType);
            msg.obj = info;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Plain assignment with no listener; other code reads the value through getStatus.
     */
    private void setStatus(LiveStatus value) {
        status = value;
    }

    /**
     * Warns when the stream volume ratio is at most 0.5 and always reports it as a percentage. For
     * example, a ratio of 0.4 sends v1 = "40.0" and shows tip 1001 with 5000 as its last argument.
     */
    private void checkVolume(LiveTools.StreamType streamType) {
        float volume = LiveTools.getVolumeRatio(context, streamType);
        LiveLog.e("当前音量：" + volume);
        if (volume <= 0.5) {
            callback.showTip(1001, "设备音量过低，建议调节", 2, 5000);
        }
        Map<String, String> map = new HashMap<>();
        map.put("v1", String.valueOf(volume * 100.0F));
        map.put("v2", orderId);
        StatisticsUtil.onEvent(context, "100280", map);
    }

    /**
     * Chooses the audio backend from the server's channel type. "self" uses factory type 1, keeps
     * the channel id and logs in with the channel id, app id and token. "shengwang" uses type 4,
     * clears channelId and logs in with the server address and token. Any other type creates
     * nothing, so audioLive stays as it was.
     */
    private void connectVoiceChannel(VoiceChannelRespModel model) {
        if ("self".equals(model.getChannelType())) {
            channelListener.onChannelType(0);
            handler.sendEmptyMessageDelayed(200004, 1000);
            if (NetworkUtils.getInstance().isConnected()) {
                ToastUtil.show(context, "连接问吧音频");
            }
            LiveLog.e("连接问吧音频");
            audioLive = AudioLiveFactory.create(context, 1, userId, orderId, this);
            if (audioConfigProvider != null) {
                // The listener is applied right after creation and before connectAudioServer, so
                // it is in place before login starts.
                audioLive.setListener(audioConfigProvider.provide());
            }
            channelId = model.getChannelId();
            connectAudioServer(String.valueOf(model.getCallId()), model.getChannelId(), String.valueOf(model.getAppId()), model.getToken());
        } else if ("shengwang".equals(model.getChannelType())) {
            channelListener.onChannelType(1);
            handler.sendEmptyMessageDelayed(200005, 1000);
            if (NetworkUtils.getInstance().isConnected()) {
                ToastUtil.show(context, "连接声网音频");
            }
            LiveLog.e("连接声网音频");
            channelId = null;
            audioLive = AudioLiveFactory.create(context, 4, userId, orderId, this);
            if (audioConfigProvider != null) {
                audioLive.setListener(audioConfigProvider.provide());
            }
            connectAudioServer(String.valueOf(model.getCallId()), model.getServerAddress(), model.getToken(), null);
        }
    }

    /**
     * src 0 or 1 submits an image question and src 2 a text question; any other src value submits
     * nothing. info must not be null.
     */
    private void submitQuestion(OrderInfo info) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            SubmitQuestionCallback callback = new SubmitQuestionCallback(this, OrderRespModel.class);
            if (info.getSrc() == 0 || info.getSrc() == 1) {
                mediaControl.submitImgQuestion(info, callback);
            } else if (info.getSrc() == 2) {
                mediaControl.submitTextQuestion(info, callback);
            }
        }
    }

    /**
     * Sends the prompt to the UI as message 10007, and only for the active manager.
     */
    private void postUiMessage(PromptInfo info) {
        if (isActive()) {
            Message msg = uiHandler.obtainMessage(10007);
            msg.obj = info;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Gets the outcome of a control-server login, passed on through LoginResponseCallback.
     */
    interface LoginCallback {
        void onResult(int code, String msg);
    }

    /**
     * 登录直播控制服务器
     */
    private void login(String ip, int port, String orderId, String encuid, LoginCallback callback) {
        if (mediaControl == null) {
            throw new RuntimeException("mLiveMediaControl is null");
        }
        // loginToken holds the host ip, not a token.
        loginToken = ip;
        // Removes any 200003 still queued from an earlier disconnect before a new login starts.
        handler.removeMessages(200003);
        // User type 2 and login type 1 are fixed values sent with every login from this manager.
        int actualUserType = 2;
        String versionCode = String.valueOf(ToastUtil.getVersionCode(context));
        String deviceInfo = LiveTools.getDeviceInfoJson(context);
        int loginType = 1;
        mediaControl.login(
                ip, port,
                orderId, encuid, actualUserType,
                versionCode, deviceInfo, loginType,
                new LoginResponseCallback(this, LoginRespModel.class, callback));
    }

    /**
     * Stops the ringtone before audio connects, and stores callId for onCallResult. connArg2 goes
     * through String.valueOf, so a null value becomes the text "null", while connArg3 is passed as
     * it is.
     */
    private void connectAudioServer(String callId, String connArg1, String connArg2, String connArg3) {
        LiveLog.e("connectAudioServer,connArg1:" + connArg1 + ",connArg2:" + connArg2 + ",connArg3:" + connArg3);
        stopRingtone();
        this.callId = callId;
        audioLive.login(connArg1, String.valueOf(connArg2), connArg3);
    }

    /**
     * The tip text travels as the obj of UI message 12001; logging is optional, but the post
     * happens only for the active manager.
     */
    private void sendTipMessage(String tip, boolean showLog) {

        if (showLog) {
            LiveLog.e(tip);
        }
        if (isActive()) {
            Message msg = uiHandler.obtainMessage(12001);
            msg.obj = tip;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * index must lie within the list. A null entry at that index skips the login, and no other
     * host is tried from here. ReconnectHostCallback gets the index, list, count and credentials
     * for its handling of the login result.
     */
    private void connectHost(List<LiveControlConfig.LiveControlHost> list, int index, int count, String orderId, String encuid) {
        LiveControlConfig.LiveControlHost host = list.get(index);
        if (host != null) {
            login(host.getIp(), host.getPort(), orderId, encuid, new ReconnectHostCallback(this, index, list, count, orderId, encuid));
        }
    }

    /**
     * Clears orderAssigned before passing the end model to the UI as message 10002.
     */
    private void handleEndLive(EndLiveModel result) {
        if (isActive()) {
            orderAssigned = false;
            Message msg = uiHandler.obtainMessage(10002);
            msg.obj = result;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Posts 12003 with no payload and shows the text through callback.showTip with tip id 1000.
     */
    private void notifyError(String msg, boolean showLog) {
        if (showLog) {
            LiveLog.e(msg);
        }
        if (isActive()) {
            Message networkConnectErr = uiHandler.obtainMessage(12003);
            uiHandler.sendMessage(networkConnectErr);
            callback.showTip(1000, msg, 1);
        }
    }

    /**
     * Returns null after destroy() and before the first create().
     */
    public static LiveManager getInstance() {
        return instance;
    }

    /**
     * 呼叫音频服务器
     */
    private void callAudioServer(String connId) {
        if (audioLive == null) {
            throw new RuntimeException("mAudioLive is null");
        }
        LiveLog.e("callAudioServer,callId:" + connId);
        // Joins the room with the call id stored by connectAudioServer.
        audioLive.joinRoom(connId);
    }

    /**
     * Checks that the static instance is this object. After destroy() clears it, every
     * isActive() guard becomes a no-op. A manager that create() has replaced no longer reports
     * active once the new instance exists.
     */
    final boolean isActive() {
        return (instance == this && uiHandler != null);
    }

    /**
     * Unlike showError, this posts to the UI without an isActive() check.
     */
    private void showTeacherLeft() {
        handler.removeMessages(200007);
        handler.removeMessages(200006);
        handler.removeMessages(200000);
        handler.removeMessages(200008);
        Drawable icon = context.getResources().getDrawable(R.drawable.speaking_cancel);
        PromptInfo info = new PromptInfo("老师意外退出了，" + "小豹豹去检查一下", icon, "");
        Message msg = uiHandler.obtainMessage(11003);
        msg.obj = info;
        uiHandler.sendMessage(msg);
    }

    /**
     * Prompt 10005 pairs the question-sending text with a second "switching teacher" line and the
     * default icon.
     */
    private void showSwitchingTeacher() {
        handler.removeMessages(200007);
        handler.removeMessages(200006);
        handler.removeMessages(200000);
        handler.removeMessages(200008);
        String text = context.getString(R.string.live_question_sending);
        Drawable icon = context.getResources().getDrawable(R.drawable.speaking_default);
        PromptInfo info = new PromptInfo(text, icon, "正在为你切换老师");
        Message msg = uiHandler.obtainMessage(10005);
        msg.obj = info;
        uiHandler.sendMessage(msg);
    }

    /**
     * Besides prompt 10008, it also stops the ringtone, since no teacher will answer.
     */
    final void showTeachersBusy() {
        handler.removeMessages(200007);
        handler.removeMessages(200006);
        handler.removeMessages(200000);
        handler.removeMessages(200008);
        Drawable icon = context.getResources().getDrawable(R.drawable.speaking_cancel);
        PromptInfo info = new PromptInfo("老师们正忙，请稍后再试", icon, "");
        Message msg = uiHandler.obtainMessage(10008);
        msg.obj = info;
        uiHandler.sendMessage(msg);
        stopRingtone();
    }

    private void requestConfig() {
        HashMap<String, String> map = new HashMap<>();
        // The keys are sent as a JSON array written inside one string parameter.
        map.put("keys", "[\"timeInterval\",\"maxTimeDelay\"]");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000092"), map, ConfigParamList.class, new ConfigCallback(this));
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Resets only status, flags and counters; orderId, channelId, audioLive and the logger are
     * left as they are.
     */
    private void resetState() {
        setStatus(LiveStatus.DEFAULT);
        teacherGrabbed = false;
        orderAssigned = false;
        liveStarted = false;
        pollInterval = 500;
        linkState = 0;
        retryCount = 0;
        grabCount = 0;
    }

    /**
     * Packs and uploads the collected logs under the order id, or under the user id when there is
     * no order yet. A null pack result skips the upload. The logger is destroyed and set to null,
     * so a second call only logs the start and end lines.
     */
    final void submitLogs() {
        LiveLog.e("submitLogs start");
        if (logger != null) {
            String orderId = this.orderId;
            if (orderId == null) {
                LiveLog.e("orderId is null,log key is userId");
                orderId = String.valueOf(userId);
            }
            String logFile = LogUploader.pack(logger.getLogs(), 2, orderId);
            if (logFile != null) {
                LogUploader.upload(logFile, TimeUtils.currentTimeMillis());
            }
            logger.destory();
            logger = null;
        }
        LiveLog.e("submitLogs end");
    }

    /**
     * After this, every method that checks mediaControl throws until a new manager is created.
     */
    final void destroyMediaControl() {
        LiveLog.e("mLiveMediaControl destory start");
        if (mediaControl != null) {
            mediaControl.destory();
            mediaControl = null;
        }
        LiveLog.e("mLiveMediaControl destory finsh");
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 500} with repeat -1 vibrates at once for 500 ms, one time.
        vibrator.vibrate(new long[]{0, 500}, -1);
    }

    /**
     * On API 18 (JELLY_BEAN_MR2) a looping MediaPlayer plays the sound. On other versions a
     * SoundPool loads it, and RingtoneRepeatTask is posted to the UI handler 1 s later. The
     * current music volume is saved so stopRingtone can restore it.
     */
    final void playRingtone() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mediaPlayer = MediaPlayer.create(context, R.raw.sounds_arpeggio);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(context, R.raw.sounds_arpeggio, 1);
            uiHandler.postDelayed(new RingtoneRepeatTask(this), 1000);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Each branch releases its player, sets the field to null and restores the saved music volume,
     * so a second call does nothing.
     */
    final void stopRingtone() {
        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool = null;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Synchronized on this manager so two callers never run logout at the same time; audioLive is
     * not cleared, so later calls call logout again.
     */
    final synchronized void destroyAudioServer() {
        LiveLog.e("destoryAudioServer stop");
        if (audioLive != null) {
            audioLive.logout();
        }
    }

    /**
     * Removes the 10002 that endLive or cancelOrder queued 10 s ahead, and tells the UI at once
     * with 10001.
     */
    final void cancelLive() {
        if (isActive()) {
            orderAssigned = false;
            destroyAudioServer();
            uiHandler.removeMessages(10002);
            uiHandler.sendEmptyMessage(10001);
            handler.removeMessages(200000);
            handler.removeMessages(200001);
            handler.removeMessages(200006);
            stopRingtone();
        }
    }

    @Override
    public void onAudioConnected() {
        LiveLog.e("与老师音频连接成功，可以正常通话了");
    }

    @Override
    public void onCallResult(int result, String error) {
        // Result 1 queues 200008 after retryDelay (2000 ms by default) and joins the room with the
        // stored callId; any other result closes the order with reason 2202 and code -111.
        if (result == 1) {
            handler.sendEmptyMessageDelayed(200008, retryDelay);
            callAudioServer(callId);
        } else {
            handleAudioError(2202, -111, error);
        }
    }

    public void setAudioConfigProvider(AudioConfigProvider provider) {
        this.audioConfigProvider = provider;
    }

    public void setChannelListener(ChannelTypeListener listener) {
        channelListener = listener;
    }

    @Override
    public void onAssignOrder(AssignOrderNotifyModel notify) {
        if (isActive()) {
            if (notify.isAssigned()) {
                orderAssigned = true;
                assignId = notify.getAssignId();
                mediaControl
                        .createVoiceChannel(notify.getRoomId(), notify.getAssignId(),
                                new VoiceChannelCallback(this, VoiceChannelRespModel.class));
            } else {
                handler.removeMessages(200001);
                handler.removeMessages(200006);
                //分配订单失败,老师们在忙，提示用户稍后再试
                showTeachersBusy();
            }
        }
    }

    /**
     * A repeated disconnect while already in DISCONNECT is ignored. If the order is already CANCEL
     * or END, it only cleans up through cancelLive. Otherwise it starts a log upload, records the
     * time and previous status, switches to DISCONNECT and posts 200003 at once.
     */
    @Override
    public void onDisconnect(BaseModel result) {
        if (LiveStatus.DISCONNECT.compareTo(getStatus()) != 0) {
            if (LiveStatus.CANCEL.compareTo(getStatus()) == 0 || LiveStatus.END.compareTo(getStatus()) == 0) {
                cancelLive();
            } else {
                scheduleLogUpload();
                disconnectTime = TimeUtils.currentTimeMillis();
                previousStatus = getStatus();
                setStatus(LiveStatus.DISCONNECT);
                handler.removeMessages(200000);
                handler.sendEmptyMessage(200003);
            }
        }
    }

    @Override
    public void onEndLive(EndLiveModel result) {
        // Ignored unless the model is present and reports the live session as ended.
        if (result != null && result.isEnded()) {
            handleEndLive(result);
        }
    }

    @Override
    public void onNotification(NotificationModel notify) {
        handler.removeMessages(200000);
        handler.removeMessages(200001);
        handler.removeMessages(200006);
        if (notify != null) {
            if (notify.getResult() == 0) {
                setStatus(LiveStatus.TC_LINKED);
                uiHandler.sendEmptyMessage(10010);
                handler.sendEmptyMessageDelayed(200007, 200);
            } else {
                handleAudioError(2209, -112, "创建音频连接失败");
            }
        } else {
            LiveLog.e("impossible code branch");//never run to here
        }
    }

    @Override
    public void onPeerDisconnect(PeerDisconnectNotifyModel peerDisconnect) {
    }

    @Override
    public void onServerPush(ServerPushModel serverPush) {
        if (serverPush != null && serverPush.getType() == 1) {
            ServerPushMessageModel message = JsonParser.getInstance().parse(serverPush.getData(), ServerPushMessageModel.class);
            if (message != null) {
                ServerPushMessageModel.RewardInfo reward = message.getRewardInfo();
                if (reward != null) {
                    String popupTitle = reward.getPopupTitle();
                    String popupContent = reward.getPopupContent();
                    String popupButton = reward.getPopupButton();
                    int waitSeconds = message.getWaitSeconds();
                    int points = reward.getPoints();
                    if (LiveStatus.TC_WAIT.compareTo(status) == 0) {
                        rewardPoints = points;
                        waitTimeoutSeconds = waitSeconds;
                        waitTimeoutMillis = waitSeconds * 1000;
                        handler.sendEmptyMessage(200006);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("popupTitle", popupTitle);
                    bundle.putString("popupContent", popupContent);
                    bundle.putString("popupButton", popupButton);
                    Message msg = uiHandler.obtainMessage(10013);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onLiveBegin(TCBeginNotifyModel liveStart) {
        if (isActive()) {
            LiveTimer.getInstance().stop();
            handler.removeMessages(200001);
            handler.removeMessages(200000);
            handler.removeMessages(200006);
            handler.removeMessages(200007);
            liveStarted = true;
            setStatus(LiveStatus.LIVEING);
            liveStartTime = TimeUtils.currentTimeMillis();
            handler.sendEmptyMessageDelayed(200002, 1000);
            uiHandler.sendEmptyMessage(11002);
        }
    }

    @Override
    public void onCancelOrder(TcCancelOrderNotifyModel notify) {
        setStatus(LiveStatus.CANCEL);
        orderAssigned = false;
        handler.removeMessages(200001);
        handler.removeMessages(200000);
        handler.removeMessages(200006);
        destroyAudioServer();
        if (notify != null) {
            if (1 == notify.getCancelType()) {
                showError(10003, new ErrorInfo(-101, notify.getMessage()));
            } else if (2 == notify.getCancelType() || 4 == notify.getCancelType()) {
                showSwitchingTeacher();
            } else if (3 == notify.getCancelType()) {
                showTeacherLeft();
            } else {
                showTeacherLeft();
            }
        } else {
            showError(10003, new ErrorInfo(-101, "老师已取消答疑"));
        }
    }

    @Override
    public void onTeacherGrab(TeacherGrabModel notify) {
        if (LiveStatus.TC_WAIT.compareTo(getStatus()) == 0) {
            setStatus(LiveStatus.TC_FILTER);
            LiveTimer.getInstance().stop();
            teacherGrabbed = true;
        }
        if (LiveStatus.TC_FILTER.compareTo(getStatus()) == 0) {
            grabCount++;
            LiveLog.e("第" + grabCount + "个老师抢单");
            setStatus(LiveStatus.TC_FILTER);
            vibrate();
            handler.removeMessages(200000);
            handler.removeMessages(200001);
            handler.removeMessages(200006);
            handler.sendEmptyMessage(200001);
        }
    }

    @Override
    public void onTeacherPush(TeacherPushModel notify) {
        LiveLog.e("notifyTeacherPushOrder ========================");
    }

    @Override
    public void onAudioEnd(String reason) {
        LiveLog.e("音频通话结束，reason=" + reason);
    }

    @Override
    public void onAudioMessage(String message) {
        // The message is handled by AudioMessageTask on a worker thread, not on the caller's
        // thread.
        ThreadUtils.execute(new AudioMessageTask(this, message));
    }

    @Override
    public void onAudioClosed(int result, String msg) {
        LiveLog.e("destoryAudioServer " + msg);
    }

    public interface AudioConfigProvider {
        AudioConfig provide();
    }

    public interface ChannelTypeListener {
        void onChannelType(int type);
    }

    /**
     * Code and text of a failure; showError reads only the message.
     */
    public static class ErrorInfo {
        public int code;
        public String message;

        public ErrorInfo() {
        }

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * 10002 is queued 10 s ahead, and cancelLive removes it if it runs first. sendBlackboardNotify
     * is passed to EndLiveCallback, which handles the reply.
     */
    public void endLive(boolean sendBlackboardNotify, int liveReason, String exception) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            uiHandler.sendEmptyMessageDelayed(10002, 10 * 1000);
            mediaControl.stEndExplain(orderId, liveReason, exception, new EndLiveCallback(this, EndLiveModel.class, sendBlackboardNotify));
        }
    }

    /**
     * Clears the state flags, replaces the logger with a new instance and submits the same
     * orderInfo again.
     */
    public void reAsk() {
        resetState();
        if (logger != null) {
            logger.destory();
            logger = null;
        }
        logger = LiveLog.createInstance();
        LiveLog.e("学生重新提问了");
        submitQuestion(orderInfo);
    }

    @Override
    public void onCallConnected(int result, String error) {
        int resultCode = 1;
        if (result == 1) { //回调成功
            LiveLog.e("呼叫成功，与音频通道连接成功");
            resultCode = 0;
        } else {
            handleAudioError(2203, -111, error);
        }
        mediaControl.stEnterRoom(orderId, resultCode, error, new EnterRoomCallback(this, OrderRespModel.class));
    }

    @Override
    public void onAudioErrorCode(int code, String result) {
        // Applies only after assignment. Codes 1001, 1002 and 1003 map to reasons 2204, 2206 and
        // 2207 with code -113, and 1004 maps to 2205 with -112; any other code is ignored.
        if (orderAssigned) {
            switch (code) {
                case 1001:
                    handleAudioError(2204, -113, result);
                    break;
                case 1002:
                    handleAudioError(2206, -113, result);
                    break;
                case 1003:
                    handleAudioError(2207, -113, result);
                    break;
                case 1004:
                    handleAudioError(2205, -112, result);
                    break;
            }
        }
    }

    public void addQuestionImage(String image) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Attaches the image to the current order; QuestionImageCallback handles the reply.
            mediaControl.addQuestionImg(image, orderId, new QuestionImageCallback(this, OrderRespModel.class));
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public LiveLog getLiveLog() {
        return logger;
    }

    public void cancelOrder(int liveReason, String exception) {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Same 10 s delayed 10002 as endLive, followed by the cancel request.
            uiHandler.sendEmptyMessageDelayed(10002, 10 * 1000);
            mediaControl.stCancelOrder(orderId, liveReason, exception, new CancelOrderCallback(this, OrderRespModel.class));
        }
    }

    public String getOrderTitle() {
        // Returns the order's image URL, or null when no order was given.
        return orderInfo == null ? null : orderInfo.getImgUrl();
    }

    public LiveStatus getStatus() {
        return status;
    }

    public boolean isLiveStarted() {
        return liveStarted;
    }

    /**
     * Returns the assignment id from onAssignOrder, or 0 before any assignment.
     */
    public int getTeacherId() {
        return assignId;
    }

    public void destroy() {
        // The instance is cleared first, so isActive() is false for the rest of teardown and for
        // any callback that arrives later.
        instance = null;
        LiveLog.e("LiveManager destory start");
        stopRingtone();
        uiHandler.removeMessages(10000);
        handler.removeMessages(200003);
        handler.removeMessages(200000);
        handler.removeMessages(200001);
        handler.removeMessages(200002);
        handler.removeMessages(200006);
        handler.removeMessages(200004);
        destroyAudioServer();
        if (mediaControl != null) {
            // After a disconnect the control connection is torn down directly; otherwise a logout
            // request is sent and LogoutCallback handles its reply.
            if (LiveStatus.DISCONNECT.compareTo(getStatus()) == 0) {
                destroyMediaControl();
            } else {
                mediaControl.logout(userId, new LogoutCallback(this, BaseModel.class));
            }
        }
        // The remaining cleanup runs in DestroyTask on a worker thread.
        ThreadUtils.execute(new DestroyTask(this));
        LiveLog.e("LiveManager destory end");
    }

    public void suspendExplain() {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Only the active manager sends the suspend request, and SuspendCallback handles the
            // reply.
            mediaControl.stSuspendExplain(orderId, new SuspendCallback(this, OrderRespModel.class));
        }
    }

    public void recoverExplain() {
        if (isActive()) {
            if (mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Only the active manager sends the resume request, and RecoverCallback handles the
            // reply.
            mediaControl.stRecoverExplain(orderId, new RecoverCallback(this, OrderRespModel.class));
        }
    }

    public void reLogin() {
        // RECONNECTING is set before the request, and the UI gets the reconnecting notice through
        // notifyError; logs are uploaded in the background after the relogin request is sent.
        setStatus(LiveStatus.RECONNECTING);
        notifyError("网络异常，正在重连...", true);
        mediaControl.relogin(new ReloginCallback(this, LoginRespModel.class));
        scheduleLogUpload();
    }
}
