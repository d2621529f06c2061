/*
 * Wraps a native real-time audio engine for one call: a static block loads its libraries, create()
 * builds the single live manager, and public methods such as connect, startHost, startPlayer and
 * the audio setters forward to native entry points, log each result and track each step through
 * Analytics. The engine calls back into three annotated methods on its own threads, and they hand
 * statistics, log lines and events to the main looper. There handleEvent updates the connect, host
 * and player state and notifies the Listener. Headset plug broadcasts and engine echo-control
 * events both choose between the headset and speaker settings of the current CallConfig. create,
 * connect and destroy throw unless called on the main thread, and destroy undoes what the
 * constructor, create and connect set up.
 */
package com.obbelix.rtc.oto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.au.util.CpuUtil;
import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.comm.AppUtils;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.live.LiveLog;
import com.obbelix.live.ResultCallback;
import com.obbelix.analytics.core.Analytics;
import com.obbelix.rtc.DontProguard;
import com.obbelix.rtc.NetworkStats;
import com.obbelix.rtc.RtcSettings;
import com.obbelix.rtc.RtcStatusListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Obbelix Rtc Manager
 */
public class ObbelixRtcManager {

    private static final String TAG = "ObbelixRtc";

    /**
     * Message codes for MainHandler: HANDLE_STATUS carries a NetworkStats object and HANDLE_LOG
     * carries a log string.
     */
    private static final int HANDLE_STATUS = 1;
    private static final int HANDLE_LOG = 2;

    /**
     * Values for hostState and playerState; this class assigns only NONE and STARTED to either
     * field.
     */
    public static final int HOST_PLAYER_STATUS_NONE = -1;

    public static final int HOST_PLAYER_STATUS_STARTED = 1;

    /**
     * Values for connectState. CONNECTED comes from a zero return of connect or from the connect
     * event, DISCONNECTING and KICKING come from the matching engine events, and disconnect() only
     * moves CONNECTING back to NONE.
     */
    public static final int CONNECT_STATUS_NONE = -1;

    public static final int CONNECT_STATUS_CONNECTING = 0;

    public static final int CONNECT_STATUS_CONNECTED = 1;

    public static final int CONNECT_STATUS_DISCONNECTING = -2;

    public static final int CONNECT_STATUS_KICKING = -3;

    static {
        // Runs once, when the class is loaded, so every library is loaded before any native method
        // of this class can be called; ObbelixRtc is loaded last.
        System.loadLibrary("prof");
        System.loadLibrary("wb_client");
        // On ARMv7 the Voe library is loaded through a symlink named libVoe.so under
        // files/libAlias that points at libVoe-v7a.so in the app's native library directory; in
        // every other case the plain Voe library is loaded by name.
        if (CpuUtil.isArmV7()) {
            Context appCtx = BangbangApplication.getInstance();
            ApplicationInfo ai = appCtx.getApplicationInfo();
            File destDir = new File(appCtx.getFilesDir(), "libAlias");
            if (!destDir.exists())
                //noinspection ResultOfMethodCallIgnored
                destDir.mkdirs();
            // The old link is deleted first because "ln -s" fails when the destination already
            // exists, which would make the load below fall back.
            File destFile = new File(destDir, "libVoe.so");
            //noinspection ResultOfMethodCallIgnored
            destFile.delete();
            File srcFile = new File(ai.nativeLibraryDir, "libVoe-v7a.so");
            if (srcFile.exists()) {
                // Starts at -1 so that an exception from exec or waitFor counts as a failed link;
                // only exit code 0 loads the linked file by its absolute path.
                int ret = -1;
                try {
                    Process p = Runtime.getRuntime().exec("ln -s " + srcFile.getAbsolutePath() + " " + destFile.getAbsolutePath());
                    ret = p.waitFor();
                } catch (Exception e) {
                }
                if (ret == 0) {
                    System.load(destFile.getAbsolutePath());
                } else {
                    System.loadLibrary("Voe");
                }
            } else {
                System.loadLibrary("Voe");
            }
        } else {
            System.loadLibrary("Voe");
        }

        System.loadLibrary("ObbelixRtc");
    }

    /**
     * The live manager. create() replaces it, and destroy() clears it, so destroy and the native
     * log callback both treat null as "already torn down".
     */
    static ObbelixRtcManager instance = null;

    /**
     * Guards the replace-and-create sequence in create(); destroy() itself synchronizes on the
     * manager object instead.
     */
    private static Object lock = new Object();

    public static boolean initialized = false;

    private Context context;

    private Listener listener;

    private RtcStatusListener statusListener;

    /**
     * One-shot callbacks keyed by event id. connect() stores its callback under
     * NET_CONNECT_NOTIFY, and handleEvent removes it when that event arrives.
     */
    public SparseArray<ResultCallback> pendingCallbacks = new SparseArray<>();

    /**
     * hostState and playerState start at NONE, so the first startHost and startPlayer calls reach
     * the engine.
     */
    private int connectState = CONNECT_STATUS_NONE, hostState = HOST_PLAYER_STATUS_NONE, playerState = HOST_PLAYER_STATUS_NONE;
    /**
     * Id of the stream being played, or -1 when no player is started; the two status checks use it
     * to decide whether to query the player too.
     */
    private int playerUid = -1;

    /**
     * Starts with default settings and is replaced only by a ConnectParams that carries a non-null
     * CallConfig.
     */
    CallConfig callConfig = new CallConfig();

    /**
     * Bound to the main looper, so everything the engine threads post here runs on the main
     * thread, the same thread that connect and destroy require.
     */
    private Handler mainHandler = new MainHandler(this, Looper.getMainLooper());

    /**
     * -1 until the first headset broadcast; 1 selects the headset settings and any other value
     * selects the speaker settings. The plug broadcast is sticky, so registering the receiver
     * normally delivers the current state soon after.
     */
    int headsetState = -1;
    /**
     * Set by the echo-control event and reported as 1 or 0 by getHeadsetReady().
     */
    private boolean headsetReady = false;

    /**
     * Registered in the constructor and unregistered in destroy(); the instance check in destroy
     * keeps the unregister from running twice, which Android rejects with an exception.
     */
    private BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);

    /**
     * Event ids delivered through the native event callback and switched on in handleEvent.
     */
    public static final int NET_CONNECT_NOTIFY = 0;
    public static final int NET_DISCONNECT_NOTIFY = 1;
    public static final int NET_START_PLAY_NOTIFY = 2;
    public static final int NET_STOP_PLAY_NOTIFY = 3;
    public static final int NET_KICK_NOTIFY = 4;
    public static final int NET_OPEN_DTX_NOTIFY = 5;
    public static final int NET_CHANGE_CODEC_NOTIFY = 6;
    public static final int NET_TRY_RECONN_NOTIFY = 7;
    public static final int NET_TCP_NOTIFY = 9;
    public static final int NET_AECM_NOTIFY = 100;

    /**
     * Id of the last event handled, written on the main thread just before handleEvent runs.
     */
    int lastEventId = -1;

    /**
     * Inputs to getQualityLevel; packetLoss and roundTripTime are compared with fixed thresholds
     * there, and any nonzero reconnectCount raises the level.
     */
    int packetLoss = 0;
    int roundTripTime = 0;
    private int reconnectCount = 0;

    /**
     * Keeps the low 32 bits of an event parameter; for p = 0x0000000500000007 this returns 7.
     */
    private int getLow32(long x) {
        return (int) (~0L & x);
    }

    /**
     * Keeps the high 32 bits; for p = 0x0000000500000007 this returns 5.
     */
    private int getHigh32(long x) {
        return (int) ((x >>> 32) & ~0L);
    }

    /**
     * Gives readable names for the log in handleEvent; ids outside the known set log as "unknow
     * event".
     */
    private String eventName(int e) {
        switch (e) {
            case NET_CONNECT_NOTIFY:
                return "NET_CONNECT_NOTIFY";
            case NET_DISCONNECT_NOTIFY:
                return "NET_DISCONNECT_NOTIFY";
            case NET_START_PLAY_NOTIFY:
                return "NET_START_PLAY_NOTIFY";
            case NET_STOP_PLAY_NOTIFY:
                return "NET_STOP_PLAY_NOTIFY";
            case NET_KICK_NOTIFY:
                return "NET_KICK_NOTIFY";
            case NET_OPEN_DTX_NOTIFY:
                return "NET_OPEN_DTX_NOTIFY";
            case NET_CHANGE_CODEC_NOTIFY:
                return "NET_CHANGE_CODEC_NOTIFY";
            case NET_TRY_RECONN_NOTIFY:
                return "NET_TRY_RECONN_NOTIFY";
            case NET_TCP_NOTIFY:
                return "NET_TCP_NOTIFY";
            case NET_AECM_NOTIFY:
                return "NET_AECM_NOTIFY";
        }
        return "unknow event";
    }

    /**
     * Runs only on the main thread, through NativeEventRunnable, so the state fields it changes
     * are not changed concurrently by connect, the player methods or destroy.
     */
    private void handleEvent(int e, long p) {
        log("msg: " + eventName(e) + ", data = 0x" + Long.toHexString(p));
        ResultCallback callback;
        int streamId;
        switch (e) {
            case NET_CONNECT_NOTIFY:
                // Takes the callback that connect() stored, so it fires at most once per connect;
                // the high 32 bits of p are its result.
                callback = removeCallback(e);
                if (callback != null) {
                    callback.onResult(getHigh32(p));
                }
                HashMap<String, Object> connectMap = new HashMap<>();
                connectMap.put("step", 11001);
                connectMap.put("code", 0);
                HashMap<String, Object> connectMarkMap = new HashMap<>();
                connectMarkMap.put("ret", 0);
                connectMarkMap.put("ts", SystemClock.elapsedRealtime());
                connectMap.put("mark", connectMarkMap);
                Analytics.getInstance().track(connectMap);
                // Set here as well as in connect(), because connect sets CONNECTED only when the
                // native call returns 0.
                connectState = CONNECT_STATUS_CONNECTED;
                break;
            case NET_DISCONNECT_NOTIFY:
                // Host and player are stopped before the listener hears of the drop, so a listener
                // that reconnects at once finds both stopped; event code 1 means disconnect.
                connectState = CONNECT_STATUS_DISCONNECTING;
                stopHostAndPlayer();
                dispatchEvent(1, 0, "NET_DISCONNECT_NOTIFY");
                break;
            case NET_START_PLAY_NOTIFY:
                // The stream id is the low 32 bits. The listener gets code 3 with startPlayer's
                // result, which is -1 when a player is already running.
                streamId = getLow32(p);
                dispatchEvent(3, startPlayer(streamId), "NET_START_PLAY_NOTIFY");
                break;
            case NET_STOP_PLAY_NOTIFY:
                streamId = getLow32(p);
                stopPlayer(streamId);
                log("stop player, id: " + streamId);
                dispatchEvent(3, 0, "NET_STOP_PLAY_NOTIFY");
                break;
            case NET_KICK_NOTIFY:
                // Same teardown as a disconnect, but reported to the listener as event code 2.
                connectState = CONNECT_STATUS_KICKING;
                stopHostAndPlayer();
                dispatchEvent(2, 0, "NET_KICK_NOTIFY");
                break;
            case NET_OPEN_DTX_NOTIFY:
                break;
            case NET_CHANGE_CODEC_NOTIFY:
                // Steps the codec down: 103 goes to 114, 114 goes to 102, and any other codec
                // leaves the switch with packet combining on but no codec change and no analytics
                // record.
                int oldCodec = getCodec();
                setPacketCombine(true);
                if (oldCodec == 103) {
                    changeCodec(114);
                } else if (oldCodec == 114) {
                    changeCodec(102);
                } else {
                    break;
                }
                HashMap<String, Object> codecChangedMap = new HashMap<>();
                codecChangedMap.put("step", 11409);
                codecChangedMap.put("code", 0);
                HashMap<String, Object> codecChangedMarkMap = new HashMap<>();
                codecChangedMarkMap.put("codecFrom", oldCodec);
                codecChangedMarkMap.put("codecTo", getCodec());
                codecChangedMap.put("mark", codecChangedMarkMap);
                Analytics.getInstance().track(codecChangedMap);
                log("Codec Changed to: " + getCodec());
                break;
            case NET_TRY_RECONN_NOTIFY:
                // A low word of 1 means a reconnect is in progress and counts toward
                // getQualityLevel; 0 means it finished, and any other value is only logged.
                int state = getLow32(p);
                if (state == 1) {
                    reconnectCount++;
                }
                log("Reconnect State: " + (state == 0 ? "completed" : "connecting..."));

                break;
            case NET_AECM_NOTIFY:
                if (callConfig != null) {
                    RtcSettings configuration = callConfig.getSettings();
                    // Turns echo control on for both routes before applying the current one, so
                    // handleMediaState calls setAecmMode for whichever route is active.
                    configuration.getHeadsetState().setEnabled(true);
                    configuration.getSpeakerState().setEnabled(true);
                    handleMediaState(headsetState == 1 ? configuration.getHeadsetState() : configuration.getSpeakerState());
                    HashMap<String, Object> aecmChangedMap = new HashMap<>();
                    aecmChangedMap.put("step", 11407);
                    aecmChangedMap.put("code", 0);
                    HashMap<String, Object> aecmChangedMarkMap = new HashMap<>();
                    aecmChangedMarkMap.put("headsetStatus", headsetState);
                    aecmChangedMap.put("mark", aecmChangedMarkMap);
                    Analytics.getInstance().track(aecmChangedMap);
                    headsetReady = true;
                }
                break;
            case NET_TCP_NOTIFY:
                // The same reaction as a codec change away from 103, but applied unconditionally,
                // so codec 114 is set whatever the current codec is.
                setPacketCombine(true);
                changeCodec(114);
                HashMap<String, Object> tcpMap = new HashMap<>();
                tcpMap.put("step", 11408);
                tcpMap.put("code", 0);
                Analytics.getInstance().track(tcpMap);
                break;
        }
    }

    /**
     * Sets the echo canceller on or off with level 4, and only when it is on also sets the mobile
     * echo mode to the route's level with comfort noise off; a null route changes nothing.
     */
    private void handleMediaState(RtcSettings.RtcState type) {
        if (type != null) {
            setEcMode(type.isEnabled(), 4);
            if (type.isEnabled()) {
                setAecmMode(false, type.getLevel());
            }
        }
    }

    /**
     * Returns null when nothing is stored for the id, for example on a second connect event.
     */
    private ResultCallback removeCallback(int id) {
        ResultCallback callback = pendingCallbacks.get(id);
        if (callback != null) {
            pendingCallbacks.remove(id);
        }
        return callback;
    }

    /**
     * Checks the listener again because destroy() may clear it after the stats were posted but
     * before they run here.
     */
    private void notifyStatus(NetworkStats status) {
        if (statusListener != null) {
            statusListener.addPenStroke(status);
        }
    }

    /**
     * Grades a link as 3 (good), 2 or 1, or -1 when both inputs are missing. For loss 40 and rtt
     * 300 it returns 3; for loss 80 and rtt 300 it returns 2; for loss 150 it returns 1. If only
     * one input is negative, the other one decides.
     */
    private static int computeNetQuality(int loss, int srtt) {
        if (loss < 0 && srtt < 0) {
            return -1;
        }
        if (loss <= 100 && srtt <= 800) {
            if (loss <= 50 && srtt <= 500) {
                return 3;
            } else {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Reads the "loss" and "surround rtt" fields, with -1 for each one missing; text that is not a
     * JSON object, or a parse error, gives -1.
     */
    public static int parseNetQuality(String text) {
        try {
            JSONObject object = (JSONObject) new JSONTokener(text).nextValue();
            int loss = object.optInt("loss", -1);
            int srtt = object.optInt("surround rtt", -1);
            return computeNetQuality(loss, srtt);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Any exception is swallowed, so the result may hold only the keys put before the failure,
     * down to an empty object; sys_type is always 1.
     */
    public static String buildDeviceInfo(Context ctx) {
        JSONObject info = new JSONObject();
        try {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            int netType = NetWorkUtils.getNetworkInfoType(ctx);
            info.put("brand", brand);
            info.put("model", model);
            info.put("net_type", netType);
            info.put("sys_type", 1);
            info.put("ver", String.valueOf(AppUtils.getVersionCode(ctx)));
        } catch (Exception e) {
        }
        return info.toString();
    }

    public int getHeadsetReady() {
        return headsetReady ? 1 : 0;
    }

    /**
     * Listener event codes used in this class are 1 for disconnect, 2 for kick and 3 for player
     * start or stop.
     */
    final void dispatchEvent(int ev, int ret, String info) {
        if (listener != null) {
            listener.onEvent(ev, ret, info);
        }
    }

    /**
     * Called only from create() with the application context, so the receiver registered here is
     * tied to the application context.
     */
    private ObbelixRtcManager(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * The previous instance is destroyed before the new one is built, so only one manager keeps a
     * receiver and an initialized engine at a time.
     */
    public static ObbelixRtcManager create(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("Looper.myLooper() != Looper.getMainLooper()");
        synchronized (lock) {
            if (instance != null) {
                instance.destroy();
            }
            ObbelixRtcManager manager = new ObbelixRtcManager(context.getApplicationContext());
            // The native call taking the application context runs before initEngine on every new
            // manager.
            manager.fun_30eab24f4b00429e8cd7140da27da4d4(context.getApplicationContext());
            manager.initEngine();
            // Published only after initEngine, so the native log callback returns -1 until then;
            // the manager is returned even when initialization failed.
            instance = manager;
            return instance;
        }
    }

    // Called from native code with network statistics
    @DontProguard
    private void fun_1f49d228f228481386b3ca1eaa97fae1(int netState, int totalFlow, int remoteFlow, int packetLoss, int sendRate, int rtt) {
        // No stats object is built while no status listener is set.
        if (statusListener != null) {
            NetworkStats status = NetworkStats.of(netState, totalFlow, remoteFlow, packetLoss, sendRate, rtt);
            mainHandler.obtainMessage(HANDLE_STATUS, status).sendToTarget();
        }
    }

    // Called from native code to log a message
    @DontProguard
    private int fun_8b56c92769754adc8f8df86c43bdfca0(int level, String text) {
        // Returns -1 once the manager has been destroyed, so late engine logs are dropped.
        if (instance == null) {
            return -1;
        }
        // Level 0 lines reach the Listener through the main thread; every other level goes
        // straight to LiveLog on the calling thread.
        if (level == 0) {
            mainHandler.obtainMessage(HANDLE_LOG, text).sendToTarget();
        } else {
            LiveLog.e("wb_net", text);
        }
        return 0;
    }

    // Called from native code to deliver an event; handled on the main thread
    @DontProguard
    private int fun_b39f1a5f0b5e4fbeb0a236984f030161(final int e, final long p) {
        // Returns 0 at once; the event is handled later on the main thread, after any main-thread
        // work already running, such as connect().
        mainHandler.post(new NativeEventRunnable(this, e, p));
        return 0;
    }

    /**
     * The result goes into Analytics step 11350 as code 0 for success or 1 for failure, with the
     * raw value as the mark.
     */
    private int initEngine() {
        int ret = fun_20ad93113cd1412a8785dc48d6b52e1b();
        LiveLog.e(TAG, "obbelix rtc init , ret = " + ret);
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11350);
        if (ret == 0)
            map.put("code", 0);
        else
            map.put("code", 1);
        map.put("mark", ret);
        Analytics.getInstance().track(map);
        return ret;
    }

    /**
     * Pushes the current settings to the engine once the host has started: echo control for the
     * active route, DTX, gain, noise suppression and AGC, and then the time taken.
     */
    private void applyConfig() {
        if (callConfig != null) {
            long start = SystemClock.elapsedRealtime();
            RtcSettings config = callConfig.getSettings();
            handleMediaState(headsetState == 1 ? config.getHeadsetState() : config.getSpeakerState());
            enableDtx(config.isDtxEnabled() ? 1 : 0);
            setGain((float) config.getGain());
            int nsLevel = config.getNsLevel();
            // Clamps the noise suppression level to 0..6, so 9 becomes 6 and -2 becomes 0; the
            // clamped level is passed even when suppression is off.
            if (nsLevel < 0) {
                nsLevel = 0;
            }
            if (nsLevel > 6) {
                nsLevel = 6;
            }
            if (config.isNsEnabled())
                setNsMode(true, nsLevel);
            else
                setNsMode(false, nsLevel);
            if (config.isAgcEnabled())
                setAgcMode(true, 4);
            else
                setAgcMode(false, 4);
            HashMap<String, Object> map = new HashMap<>();
            map.put("step", 11357);
            map.put("code", 0);
            map.put("mark", config.toString());
            map.put("delay", SystemClock.elapsedRealtime() - start);
            Analytics.getInstance().track(map);
        }
    }

    /**
     * Does nothing and returns 0 when the host is already started. A negative engine result is
     * returned and leaves hostState unchanged, so a later call tries again.
     */
    public int startHost(int codecId) {
        if (hostState != HOST_PLAYER_STATUS_STARTED) {
            long start = SystemClock.elapsedRealtime();
            int nativeRet = fun_d254611bbcd44b96922614b52dd3b23f(codecId);
            HashMap<String, Object> map = new HashMap<>();
            map.put("step", 11352);
            if (nativeRet < 0)
                map.put("code", 1);
            else
                map.put("code", 0);
            map.put("mark", nativeRet);
            map.put("delay", SystemClock.elapsedRealtime() - start);
            Analytics.getInstance().track(map);
            LiveLog.e(TAG, "startHost,codec = " + codecId + ", ret = " + nativeRet);
            if (nativeRet < 0) {
                return nativeRet;
            }
            hostState = HOST_PLAYER_STATUS_STARTED;
            // Settings are applied only after a successful start, so a start that fails sends none
            // of them to the engine.
            applyConfig();
        }
        return 0;
    }

    /**
     * Must run on the main thread, which also keeps the connect event from being handled before
     * the callback is stored below.
     */
    public int connect(ConnectParams params, ResultCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("connect must call in main thread!!!");
        }
        // A null CallConfig keeps the previous settings, including the settings made active for
        // that call.
        if (params.callConfig != null) {
            this.callConfig = params.callConfig;
            RtcSettings.setActive(this.callConfig.getSettings());
        }
        // Sends the order, user, model and app version as a separate Analytics record before the
        // connect attempt.
        Analytics.getInstance()
                .put("order", params.order)
                .put("uid", UserInfo2.getUid())
                .put("model", ToastUtils.getModel())
                .put("appVer", AppUtils.getVersionCode(BangbangApplication.getInstance()))
                .send();
        int nativeRet = fun_d15564ff006a44fb91ef32e2f13e8626(params.appId, params.uid, params.token, params.nipMode, params.roomId,
                params.rtcRole, params.clientType, params.netType, params.order, params.extra);
        // Stored whatever the native result is; the callback fires only if a connect event
        // arrives.
        pendingCallbacks.put(NET_CONNECT_NOTIFY, callback);
        if (nativeRet == 0) {
            connectState = CONNECT_STATUS_CONNECTED;
        }
        LiveLog.e(TAG, "connectMedia, ret = " + nativeRet);
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11000);
        if (nativeRet == 0)
            map.put("code", 0);
        else
            map.put("code", 1);
        HashMap<String, Object> markMap = new HashMap<>();
        markMap.put("ret", nativeRet);
        markMap.put("ts", SystemClock.elapsedRealtime());
        map.put("mark", markMap);
        Analytics.getInstance().track(map);
        return nativeRet;
    }

    public int setGain(float gain) {
        return fun_be8473803f8c46beb0fb1ca2880caa4f(gain);
    }

    public int setPacketCombine(boolean enable) {
        int op = enable ? 1 : 0;
        int ret = fun_ec16b08e52fc4321a26dd727247220bf(op);
        LiveLog.e(TAG, "enablePacketCombine, op = " + op + ", ret = " + ret);
        return ret;
    }

    public int setEcMode(boolean enableEc, int level) {
        int ret = fun_f8379feaf56946ddada6e8e9196d08b9(enableEc, level);
        LiveLog.e(TAG, "setEcMode, enable = " + enableEc + ", mode = " + level + ", ret = " + ret);
        return ret;
    }

    public void setStatusListener(RtcStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void log(String msg) {
        LiveLog.e(TAG, msg);
        if (listener != null) {
            listener.onLog(msg);
        }
    }

    public interface Listener {

        void onEvent(int ev, int err, String msg);

        void onLog(String msg);

    }

    /**
     * Takes the worse of a loss grade and an RTT grade, from 1 to 5. With packetLoss 25 (grade 2)
     * and roundTripTime 350 (grade 4) the level is 4; any reconnect lifts it to at least 4.
     */
    public int getQualityLevel() {
        int netLevel = (packetLoss < 10 ? 1 : packetLoss < 30 ? 2 : packetLoss < 50 ? 3 : packetLoss < 80 ? 4 : 5);
        int rttLevel = (roundTripTime < 100 ? 1 : roundTripTime < 200 ? 2 : roundTripTime < 300 ? 3 : roundTripTime < 500 ? 4 : 5);
        int level = Math.max(netLevel, rttLevel);
        if (reconnectCount != 0) {
            return Math.max(level, 4);
        }
        return level;
    }

    /**
     * start player
     */
    public int startPlayer(int playId) {
        // Only one player at a time: a second start returns -1 without calling the engine.
        if (playerState == HOST_PLAYER_STATUS_STARTED) {
            LiveLog.e(TAG, "startPlayer, mPlayerStatus == HOST_PLAYER_STATUS_STARTED");
            return -1;
        }
        long start = SystemClock.elapsedRealtime();
        int nativeRet = fun_f3096a34050e4d0d984d1cb43e4b4d69(playId);
        LiveLog.e(TAG, "startPlayer, uid = " + playId + ", ret = " + nativeRet);
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11351);
        if (nativeRet < 0)
            map.put("code", 1);
        else
            map.put("code", 0);
        map.put("mark", nativeRet);
        map.put("delay", SystemClock.elapsedRealtime() - start);
        Analytics.getInstance().track(map);
        // Any non-negative engine result counts as started; the player id is kept for stopPlayer
        // and the status checks, and the gain is applied again.
        if (nativeRet >= 0) {
            playerState = HOST_PLAYER_STATUS_STARTED;
            playerUid = playId;
            setGain((float) callConfig.getSettings().getGain());
        }
        return nativeRet;
    }

    public int setAecmMode(boolean enableCng, int mode) {
        int ret = fun_188c75f4a0c34b59909a4c4f0960ff36(enableCng, mode);
        LiveLog.e(TAG, "setAecmMode, enableCng = " + enableCng + ", mode = " + mode + ", ret = " + ret);
        return ret;
    }

    /**
     * Synchronized on this manager; it must run on the main thread like create(). It returns 0
     * without doing anything once the static instance is null.
     */
    public synchronized int destroy() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("destory must call in main thread!!!");
        }
        if (instance == null) {
            return 0;
        }
        // The instance and both listeners are cleared first, so callbacks that are still queued
        // neither log through the old listener nor notify it.
        instance = null;
        setListener(null);
        setStatusListener(null);
        stopHostAndPlayer();
        disconnect();
        // Unregistered before the engine is shut down, so no later plug event reaches
        // handleMediaState.
        context.unregisterReceiver(headsetReceiver);
        int ret = fun_a23bb29e60414d74bee7ca5c168b3154();
        RtcSettings.setActive(null);
        LiveLog.e(TAG, "obbelix rtc destory , ret = " + ret);
        return ret;
    }

    /**
     * Returns 0 without calling the engine when no player is running; the given id is passed as
     * is, even if it differs from playerUid.
     */
    public int stopPlayer(int playId) {
        int nativeRet = 0;
        if (playerState != HOST_PLAYER_STATUS_NONE) {
            long start = SystemClock.elapsedRealtime();
            nativeRet = fun_73928b49344c4b2f9724d47625a6ba79(playId);
            HashMap<String, Object> map = new HashMap<>();
            map.put("step", 11354);
            if (nativeRet == 0)
                map.put("code", 0);
            else
                map.put("code", 3);
            map.put("mark", nativeRet);
            map.put("delay", SystemClock.elapsedRealtime() - start);
            Analytics.getInstance().track(map);

            LiveLog.e(TAG, "stopPlayer, uid = " + playId + ", ret = " + nativeRet);
            // Resetting playerUid to -1 makes the status checks stop querying a player.
            if (playerState == HOST_PLAYER_STATUS_STARTED) {
                playerState = HOST_PLAYER_STATUS_NONE;
                playerUid = -1;
            }
        }
        return nativeRet;
    }

    public int setNsMode(boolean enabled, int mode) {
        int ret = fun_d8641062ce80400695d2f51adac44dd2(enabled, mode);
        LiveLog.e(TAG, "setNsMode, enable = " + enabled + ", mode = " + mode + ", ret = " + ret);
        return ret;
    }

    /**
     * Always calls the engine, whatever the connection state, and records step 11500 with code 0
     * or 3.
     */
    public int disconnect() {
        int nativeRet = fun_8bec990f94ea4265b11ff9e3ac88b4a2();
        if (connectState == CONNECT_STATUS_CONNECTING) {
            connectState = CONNECT_STATUS_NONE;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11500);
        if (nativeRet == 0)
            map.put("code", 0);
        else
            map.put("code", 3);
        map.put("mark", nativeRet);
        Analytics.getInstance().track(map);
        return nativeRet;
    }

    public int enableDtx(int op) {
        int ret = fun_8ff506b417714fc8bccd4f7be98d7972(op);
        LiveLog.e(TAG, "enableDTX, op = " + op + ", ret = " + ret);
        return ret;
    }

    /**
     * Stops only what is running, so both can be called again after a disconnect or a kick without
     * extra engine calls.
     */
    private void stopHostAndPlayer() {
        if (hostState == HOST_PLAYER_STATUS_STARTED) {
            stopHost();
        }
        if (playerState == HOST_PLAYER_STATUS_STARTED) {
            stopPlayer(playerUid);
        }
    }

    public int setAgcMode(boolean enabled, int level) {
        return fun_51df6b5e6f9d4adba67603172e1baa86(enabled, level);
    }

    /**
     * Starts the host with the codec from the current settings and returns startHost's result, so
     * it is 0 when the host is already running.
     */
    public int getDelay() {
        return startHost(callConfig.getSettings().getCodec());
    }

    public int changeCodec(int codecId) {
        int ret = fun_1585c1c1f56b4da291231a576a492c6a(codecId);
        LiveLog.e(TAG, "changeCodec, id = " + codecId + ", ret = " + ret);
        return ret;
    }

    /**
     * Calls the engine even when the host is not marked as started; only a started host is reset
     * to NONE.
     */
    public int stopHost() {
        long start = SystemClock.elapsedRealtime();
        int nativeRet = fun_75f0e240a43c4008a092c2cddac47925();
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11353);
        if (nativeRet == 0)
            map.put("code", 0);
        else
            map.put("code", 3);
        map.put("mark", nativeRet);
        map.put("delay", SystemClock.elapsedRealtime() - start);
        Analytics.getInstance().track(map);
        LiveLog.e(TAG, "stopHost, ret = " + nativeRet);
        if (hostState == HOST_PLAYER_STATUS_STARTED) {
            hostState = HOST_PLAYER_STATUS_NONE;
        }
        return nativeRet;
    }

    // Called from native code to report an event given as JSON
    @DontProguard
    public void fun_84a85e5312a94351921ace55dc484e79(int type, String message) {
        // A message that is not valid JSON is printed and dropped without an Analytics record.
        try {
            JSONObject map = new JSONObject(message);
            Analytics.getInstance().track(type, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Always queries the engine once, and queries the player as well only while playerUid is at
     * least 0. It returns -1 if either result is negative, otherwise 0.
     */
    public int checkRecvStatus() {
        long start = SystemClock.elapsedRealtime();
        int ret1 = fun_47c51b7752814046bb2eed3f671904ed();
        int ret2 = 0;
        if (playerUid >= 0) {
            ret2 = fun_d7f19b1e76d74b608c7990d5fe11927a(playerUid);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11355);
        if (ret1 >= 0 && ret2 >= 0)
            map.put("code", 3);
        else
            map.put("code", 0);
        HashMap<String, Object> mark = new HashMap<>();
        mark.put("ret1", ret1);
        mark.put("ret2", ret2);
        map.put("mark", mark);
        map.put("delay", SystemClock.elapsedRealtime() - start);
        Analytics.getInstance().track(map);
        if (ret1 < 0 || ret2 < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Same shape as checkRecvStatus, with the send-side engine calls and Analytics step 11356.
     */
    public int checkSendStatus() {
        long start = SystemClock.elapsedRealtime();
        int ret1 = fun_c91106d775454a059bd103fcd0f0a381();
        int ret2 = 0;
        if (playerUid >= 0) {
            ret2 = fun_1c74f36bd03342449dc9ef952952435d(playerUid);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", 11356);
        if (ret1 >= 0 && ret2 >= 0)
            map.put("code", 3);
        else
            map.put("code", 0);
        HashMap<String, Object> mark = new HashMap<>();
        mark.put("ret1", ret1);
        mark.put("ret2", ret2);
        map.put("mark", mark);
        map.put("delay", SystemClock.elapsedRealtime() - start);
        Analytics.getInstance().track(map);
        if (ret1 < 0 || ret2 < 0) {
            return -1;
        }
        return 0;
    }

    public int getCodec() {
        return fun_338eb6e27663466ea1d8d9e14b1f891f();
    }

    /**
     * The engine writes the version into the first slot of the array; a nonzero return gives
     * "unavailable".
     */
    public String getVersion() {
        String[] ver = new String[1];
        if (fun_4594b721c282497495f0dd177396a293(ver) != 0) {
            return "unavailable";
        }
        return ver[0];
    }

    /**
     * Native entry points, bound from the libraries loaded in the static block; the public
     * wrappers above pass their arguments through unchanged.
     */
    private native int fun_126762be912d45dfa4b5934a8e4037c3(boolean[] enable, int[] mode);

    private native int fun_1585c1c1f56b4da291231a576a492c6a(int id);

    private native int fun_188c75f4a0c34b59909a4c4f0960ff36(boolean enableCng, int mode);

    private native boolean fun_194730bcd16f4332ae14e18ad8c0882b();

    private native int fun_1c74f36bd03342449dc9ef952952435d(int playId);

    private native int fun_20ad93113cd1412a8785dc48d6b52e1b();

    private native boolean fun_2aec8ee0146d4b82a487a212e651612d();

    private native int fun_30eab24f4b00429e8cd7140da27da4d4(Context appCtx);

    private native int fun_338eb6e27663466ea1d8d9e14b1f891f();

    private native int fun_393cc3f26234447090fc6de09fde0a9c(boolean enable);

    private native int fun_4594b721c282497495f0dd177396a293(String[] out);

    private native int fun_47c51b7752814046bb2eed3f671904ed();

    private native int fun_4d93da73f10844e1a345279e46422eba(boolean enable, int mode);

    private native int fun_51df6b5e6f9d4adba67603172e1baa86(boolean enable, int level);

    private native int fun_5b6fb78ca77e49fda3a1405803a92931(boolean[] enable, int[] mode);

    private native int fun_7321baef07744d0f949507598417c583(boolean[] enable, int[] mode);

    private native int fun_73928b49344c4b2f9724d47625a6ba79(int playId);

    private native int fun_75f0e240a43c4008a092c2cddac47925();

    private native boolean fun_84ec6bd1e2ce4e10bd3dea2d8451a9da();

    private native int fun_86dfce2fdab04f658f3aa5e6d7fbfcd0(boolean[] enable, int[] mode);

    private native int fun_8bec990f94ea4265b11ff9e3ac88b4a2();

    private native int fun_8ff506b417714fc8bccd4f7be98d7972(int op);

    private native int fun_9215b5098e6c4b92afb5f0007818f468(boolean[] enable, int[] mode);

    private native int fun_a23bb29e60414d74bee7ca5c168b3154();

    private native float fun_a42aec23fb8843bb97e9f68a2ba73947();

    private native int fun_be8473803f8c46beb0fb1ca2880caa4f(float gain);

    private native int fun_c91106d775454a059bd103fcd0f0a381();

    private native int fun_d15564ff006a44fb91ef32e2f13e8626(int appId, int uid, String token, int nipMode, String roomid, int role,
                                     int clientType, int netType, String order, byte[] configuration);

    private native int fun_d254611bbcd44b96922614b52dd3b23f(int codecId);

    private native int fun_d7f19b1e76d74b608c7990d5fe11927a(int playId);

    private native int fun_d8641062ce80400695d2f51adac44dd2(boolean enable, int mode);

    private native int fun_ec16b08e52fc4321a26dd727247220bf(int op);

    private native int fun_f3096a34050e4d0d984d1cb43e4b4d69(int playId);

    private native int fun_f8347ac5efce4f579e29e6fa6a2878b7(boolean[] enable, int[] mode);

    private native int fun_f8379feaf56946ddada6e8e9196d08b9(boolean enable, int level);

    private native int fun_f9f13ea56ef748f78c1da39c0d5a2607(boolean enable, int mode);

    /**
     * The settings a call connects with.
     */
    public static class CallConfig {
        /**
         * Final, so a CallConfig always holds the settings it was built with; connect swaps the
         * whole CallConfig instead.
         */
        private final RtcSettings settings;

        public CallConfig() {
            this(new RtcSettings());
        }

        public CallConfig(RtcSettings settings) {
            this.settings = settings;
        }

        public RtcSettings getSettings() {
            return settings;
        }
    }

    /**
     * What connect() hands to the engine: the app, the user and the room, the token the server
     * gave for them, and the order the call belongs to.
     */
    public static class ConnectParams {
        public int appId;
        public int uid;
        public String roomId;
        public String token;
        public int nipMode;
        public int rtcRole;
        public int clientType;
        public int netType;
        public String order;
        public byte[] extra;
        /** Null keeps the settings of the last call. */
        public CallConfig callConfig;
    }

    /**
     * Records whether a headset is plugged in and applies that route's echo control.
     */
    static class HeadsetPlugReceiver extends BroadcastReceiver {
        private final ObbelixRtcManager manager;

        HeadsetPlugReceiver(ObbelixRtcManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A missing extra reads as 0 and so selects the speaker settings.
                manager.headsetState = intent.getIntExtra("state", 0);
                manager.log("headset state: " + manager.headsetState);
                // Runs on the main thread, so handleMediaState is not called concurrently with the
                // echo-control event handler.
                RtcSettings settings = manager.callConfig == null ? null : manager.callConfig.getSettings();
                if (settings != null) {
                    manager.handleMediaState(manager.headsetState == 1 ? settings.getHeadsetState() : settings.getSpeakerState());
                }
            }
        }
    }

    /**
     * Hands pen strokes to the board and engine log lines to the log, on the main thread.
     */
    static class MainHandler extends Handler {
        private final ObbelixRtcManager manager;

        MainHandler(ObbelixRtcManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages with any other code are ignored.
            if (msg.what == HANDLE_STATUS) {
                manager.notifyStatus((NetworkStats) msg.obj);
            } else if (msg.what == HANDLE_LOG) {
                manager.log((String) msg.obj);
            }
        }
    }

    /**
     * Handles one engine event on the main thread.
     */
    static class NativeEventRunnable implements Runnable {
        private final ObbelixRtcManager manager;
        private final int event;
        private final long param;

        NativeEventRunnable(ObbelixRtcManager manager, int event, long param) {
            this.manager = manager;
            this.event = event;
            this.param = param;
        }

        @Override
        public void run() {
            // Stored before handling, so lastEventId is already this event while handleEvent runs.
            manager.lastEventId = event;
            manager.handleEvent(event, param);
        }
    }
}
