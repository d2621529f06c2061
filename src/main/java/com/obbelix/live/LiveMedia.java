/*
 * Wraps a native live-session library behind a singleton that tracks server, room, host and player
 * state and makes the native calls in the order those states allow. Public requests such as
 * connectServer, enterRoom, enableHost, exitRoom and destory are queued as runnables on one
 * background HandlerThread, so their state checks and native calls run one after another. Each
 * result goes back to the caller's ResultCallback on the main looper. Notifications passed to
 * JNI_notify are handled on that same background thread, and client events go out through
 * sendEventToClient on the main looper. Pen drawing events are forwarded to a pen callback object
 * that also supplies the board size.
 */
package com.obbelix.live;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import com.obbelix.bangbang.live.AudioConfig;
import com.obbelix.bangbang.live.DrawEvent;

public class LiveMedia {
	
    private static final String TAG = "LiveUtil";

    /**
     * Bit flags combined into the stream masks hostAVP, playerAVP and playerAVPInit; a player is
     * created with audio and pen, 0x1 | 0x4 = 0x5.
     */
    private final int TYPE_MASK_AUDIO = 0x1;
    private final int TYPE_MASK_VIDEO = 0x2;
    private final int TYPE_MASK_PEN = 0x4;

    /**
     * Event types handed to LiveCallback.onEvent through sendEventToClient.
     */
    public static final int EVENT_LIVE_DESTORY = 1;
    public static final int EVENT_HOST_STATUS_CHANGED = 2;
    public static final int EVENT_PLAYER_STATUS_CHANGED = 3;
    public static final int EVENT_STATUS_TC_LEAVE = 4;
    public static final int EVENT_PLAYER_ERROR = 5;
    public static final int EVENT_LIVE_OFFLINE = 6;

    /**
     * Volatile so the unsynchronized first read in getInstance sees a fully published instance.
     */
    private static volatile LiveMedia self  = null;
    private final int              LIVE_STATE_ERROR = -2;
    private Object                 hostHandle = null;
    /**
     * Stream mask the player got at creation; playerAVP starts equal to it and loses the bit of
     * any stream whose start fails. destoryInternal resets both to 0.
     */
    private int                    playerAVPInit = 0;
    private Object                 playerHandle = null;
    /**
     * Id of the current player, -1 when none; set only after createPlayer succeeds and reset by
     * destoryInternal.
     */
    int                            playerId = -1;
    private int                    playerAVP = 0;
    private LiveCallback           mLiveCallback;
    private AudioConfig            mPenCallback;
    /**
     * Host stream mask: the audio bit is set once host audio starts, the pen bit only when pen was
     * requested and TT_hostStartPen returned 0. Only destoryInternal clears it.
     */
    private int                    hostAVP = 0;
    private boolean                isHostPenEnabled = false;
    /**
     * The three state enums are compared with compareTo, so their declaration order decides which
     * calls are allowed.
     */
    PlayerState                    mPlayerState = PlayerState.DEFAULT;
    private HostState              mHostState = HostState.DEFAULT;
    private RoomState              mRoomState = RoomState.DEFAULT;
    /**
     * uiHandler posts to the main looper for client-facing callbacks; eventHandler posts to a
     * private HandlerThread where state changes and native notifications are processed in order.
     */
    private Handler                uiHandler;
    private Handler                eventHandler;
    /**
     * Counts pen draw events since the last JNI_drawPenStart; the count is logged when the pen
     * board is destroyed.
     */
    private int                    penEventCount = 0;

    private void JNI_capturePenCreate() {
    }

    private void JNI_capturePenDestroy() {
    }

    private void JNI_capturePenPause() {
    }

    private int JNI_capturePenStart() {
        return 0;
    }

    @SuppressWarnings("unused")
    private void JNI_drawPenCreate() {
    }

    @SuppressWarnings("unused")
    private void JNI_drawPenDestroy() {
        // Logs how many events were forwarded since the board started, then stops the pen
        // callback; nothing happens without one.
        if (mPenCallback != null) {
            LiveLog.e( "JNI_drawPenDestroy: penEventCount = " + penEventCount );
            mPenCallback.stop();
        }
    }

    @SuppressWarnings("unused")
    private void JNI_drawPenDraw(final int penType, final int x, final int y, final int pressure, final int tilt,
            final int angle) {
        // Events that arrive while no pen callback is set are dropped and not counted.
        if (mPenCallback == null) {
            LiveLog.e("mPenCallback == null");
            return;
        }

        penEventCount++;
        DrawEvent e = DrawEvent.create(penType, x, y, pressure, tilt, angle);
        mPenCallback.onEvent(e);
    }

    @SuppressWarnings("unused")
    private void JNI_drawPenPause() {
        if (mPenCallback != null) {
            mPenCallback.stop();
        }
    }

    @SuppressWarnings("unused")
    private int JNI_drawPenStart() {
    	// Counting restarts with each start, so the count logged by JNI_drawPenDestroy covers only
    	// events since this call.
    	penEventCount = 0;
        // Without a pen callback this reports 0; otherwise the board starts and reports its state.
        if (mPenCallback == null) {
            return 0;
        }
        mPenCallback.start();
        return mPenCallback.getPlayState();
    }

    @SuppressWarnings("unused")
    private void JNI_notify(final int eventType, final int para) {
        // Hands the event to the background thread, so its handling, and any room exit it
        // triggers, runs in sequence with the queued public requests instead of on the calling
        // thread.
        eventHandler.post(new NotifyRunnable(eventType, para));
    }

    /**
     * Order matters: connectServer rejects SERVER_CONNECTED and everything after it, and
     * destoryInternal uses ROOM_ENTERED and SERVER_CONNECTED as thresholds.
     */
    public enum RoomState {
        DEFAULT, SERVER_CLOSED, SERVER_CONNECTED, ROOM_EXITED, ROOM_ENTERED
    }

    public enum HostState {
        DEFAULT, DESTORYED, CREATED, STARTED
    }

    /**
     * createPlayer accepts only DEFAULT or DESTORYED, the values before CREATING; startPlayer
     * accepts anything before STARTED.
     */
    public enum PlayerState {
        DEFAULT, DESTORYED, CREATING, CREATED, STARTED
    }

    class CallResultRunnable implements Runnable {
        private ResultCallback cb;
        private int            ret;

        public CallResultRunnable(ResultCallback cb, int ret) {
            this.cb = cb;
            this.ret = ret;
        }

        @Override
        public void run() {
            cb.onResult(ret);
        }
    }

    /**
     * A null callback means the caller wants no result; otherwise the result is delivered on the
     * main looper, not on the background thread that produced it.
     */
    final void callResultCallback(int ret, ResultCallback cb) {
        if (cb == null) {
            return;
        }

        uiHandler.post(new CallResultRunnable(cb, ret));
    }


    /**
     * The state moves to SERVER_CLOSED whatever TT_serverClose returns, and since that value sorts
     * before SERVER_CONNECTED, connectServer will accept a new connect.
     */
    private void closeServer() {
        TT_serverClose();
        mRoomState = RoomState.SERVER_CLOSED;
    }

    public interface LiveCallback {
        public void onEvent(int type, Object obj, String msg);
    }

    final int connectServer(String server, int port, int protocol, String token) {

        // Only DEFAULT and SERVER_CLOSED pass; a connect while already connected or in a room
        // returns -1 without touching the native side.
        if (mRoomState.compareTo(RoomState.SERVER_CONNECTED) >= 0) {
            LiveLog.e("connectServer-> wrong state: " + mRoomState);
            return -1;
        }

        // The mode argument is fixed at 0, and the token is passed as the join info.
        int ret = TT_serverConnect(server, port, 0, protocol, token);
        if (ret == 0) {
            // A fresh connection resets host and player state to DEFAULT, so createPlayer is
            // accepted again.
            mRoomState = RoomState.SERVER_CONNECTED;
            mHostState = HostState.DEFAULT;
            mPlayerState = PlayerState.DEFAULT;
        }

        return ret;
    }

    final int createPlayer(int playerId) {
        // CREATING is set before the native calls, so a second request seen during creation is
        // rejected; each native failure path sets the state back to DEFAULT.
        if (mPlayerState.compareTo(PlayerState.CREATING) >= 0) {
            LiveLog.e("createPlayer-> wrong state: " + mPlayerState);
            return -1;
        }
        mPlayerState = PlayerState.CREATING;

        int ret = -1;
        if (playerHandle == null) {
            // The mask goes in an array and para[0] is read back after the call, so whatever the
            // array holds then becomes both playerAVP and playerAVPInit.
            int[] para = { TYPE_MASK_AUDIO | TYPE_MASK_PEN };
            Object handle = TT_playerCreate(playerId, para, null);
            if (handle != null) {
                // A player that is created but fails to start is destroyed at once, so its handle
                // is never kept.
                int r = TT_playerStart(handle);
                if (r < 0) {
                    TT_playerDestroy(handle);
                    mPlayerState = PlayerState.DEFAULT;
                } else {
                    playerAVP = playerAVPInit = para[0];
                    playerHandle = handle;
                    ret = 0;
                    this.playerId = playerId;
                    mPlayerState = PlayerState.CREATED;
                }

            } else {
                mPlayerState = PlayerState.DEFAULT;
            }
        }
        return ret;
    }

    /**
     * Creates the host only when none exists; enableHostInternal itself also returns -1 when a
     * host is present.
     */
    private void onPlayerCreate() {
        if (hostHandle == null) {
            enableHostInternal();
        }
    }

    /**
     * Stops only the streams still flagged in playerAVP, then stops and destroys the player.
     * Returns the destroy result, or 0 when there is no player.
     */
    final int destoryPlayer() {
        int ret = 0;
        if (playerHandle != null) {
            LiveLog.e("PlayerStatus: " + TT_getPlayerStatus(playerHandle));
            if ((playerAVP & TYPE_MASK_AUDIO) != 0) {
                TT_playerStopAudio(playerHandle);
            }
            if ((playerAVP & TYPE_MASK_PEN) != 0) {
                TT_playerStopPen(playerHandle);
            }

            TT_playerStop(playerHandle);
            ret = TT_playerDestroy(playerHandle);
            playerHandle = null;
            playerAVP = 0;
            mPlayerState = PlayerState.DESTORYED;
        }
        return ret;
    }

    /**
     * Synchronized with enableHostInternal and disableHost, so a host cannot be created and torn
     * down at the same time from different threads. Returns TT_hostDestroy's result, or 0 when no
     * host exists.
     */
    private synchronized int destoryHost() {
        int ret = 0;
        if (hostHandle != null) {
            LiveLog.e("HostStatus: " + TT_getHostStatus(hostHandle));
            TT_hostStopAudio(hostHandle);
            TT_hostStop(hostHandle);
            ret = TT_hostDestroy(hostHandle);
            hostHandle = null;
            mHostState = HostState.DESTORYED;
        }
        return ret;
    }

    /**
     * Runs on the background thread through DestoryRunnable.
     */
    final void destoryInternal(int code) {
        LiveLog.e("destoryInternal start...");
        // Exits the room first, which tears down player and host, then closes the server. After a
        // normal exit the state is ROOM_EXITED, still at or above SERVER_CONNECTED, so the server
        // close also runs.
        if (mRoomState.compareTo(RoomState.ROOM_ENTERED) >= 0) {
            exitRoomInternal();
        }

        if (mRoomState.compareTo(RoomState.SERVER_CONNECTED) >= 0) {
            closeServer();
        }

        // Sent before mLiveCallback is cleared below; sendEventToClient captures the listener when
        // it posts, so the client still receives this event.
        sendEventToClient(EVENT_LIVE_DESTORY, code, null);

        mPenCallback = null;
        mLiveCallback = null;

        playerId = -1;
        playerAVP = 0;
        playerAVPInit = 0;
        isHostPenEnabled = false;
        hostAVP = 0;
        LiveLog.e("destoryInternal end...");
    }

    /**
     * The steps run create, start, start audio, then optional pen, and each failure undoes the
     * earlier steps before returning -1. hostHandle is assigned only at the end, so a failed
     * attempt leaves no handle and a later call can retry.
     */
    final synchronized int enableHostInternal() {
        if (hostHandle != null) {
            return -1;
        }

        // Fixed arguments: -1 is passed as the host id and 1 as the mode.
        int id = 1;
        int userId = -1;
        Object h = TT_hostCreate(userId, id);
        if (h == null) {
            return -1;
        }

        mHostState = HostState.CREATED;

        int ret = TT_hostStart(h);

        if (ret < 0) {
            TT_hostDestroy(h);
            return -1;
        }
        ret = TT_hostStartAudio(h);

        if (ret < 0) {
            TT_hostStop(h);
            TT_hostDestroy(h);
            return -1;
        }

        hostAVP |= TYPE_MASK_AUDIO;

        // Pen is optional: a non-zero TT_hostStartPen result leaves the host running with audio
        // only and still returns 0.
        if (isHostPenEnabled) {
            if ((TT_hostStartPen(h)) == 0) {
                hostAVP |= TYPE_MASK_PEN;
            }
        }

        hostHandle = h;
        mHostState = HostState.STARTED;

        sendEventToClient(EVENT_HOST_STATUS_CHANGED, mHostState, "host created");
        return 0;
    }

    final int enterRoomInternal(int roomID, String joinInfo) {
        // Entry is allowed right after connecting or after an earlier exit; from DEFAULT,
        // SERVER_CLOSED or an entered room it returns -1.
        if (mRoomState != RoomState.ROOM_EXITED && mRoomState != RoomState.SERVER_CONNECTED) {
            LiveLog.e("enterRoom-> wrong state: " + mRoomState);
            return -1;
        }

        int ret = TT_enterRoom(roomID, 1, joinInfo);
        if (ret == 0) {
            mRoomState = RoomState.ROOM_ENTERED;
        }
        return ret;
    }

    /**
     * Outside a room this returns 0, so a repeated exit reports success.
     */
    final int exitRoomInternal() {
        if (mRoomState != RoomState.ROOM_ENTERED) {
            LiveLog.e("exitRoom-> wrong state: " + mRoomState);
            return 0;
        }

        // The player is torn down first, then the host; a -1 from either stops the exit with the
        // room still ROOM_ENTERED.
        if (destoryPlayer() == -1) {
            return -1;
        }
        if (destoryHost() == -1) {
            return -1;
        }
        int r = TT_leaveRoom();
        // A -2 from TT_leaveRoom also reports 0 but skips the state change, so the room stays
        // ROOM_ENTERED.
        if (r == -2) {
            return 0;
        }
        mRoomState = RoomState.ROOM_EXITED;
        return 0;
    }

    /**
     * Falls back to a 500 by 600 board when no pen callback is set.
     */
    private int getBoardHeight() {
        return (mPenCallback == null) ? 600 : mPenCallback.getBoardHeight();
    }

    private int getBoardWidth() {
        return (mPenCallback == null) ? 500 : mPenCallback.getBoardWidth();
    }

    /**
     * Runs on the background thread; most event types are only logged.
     */
    class NotifyRunnable implements Runnable {
        private int para;
        private int eventType;

        NotifyRunnable(int eventType, int para) {
            this.para = para;
            this.eventType = eventType;
        }

        public void run() {
            switch (eventType) {
                // TT_LIVE_ERR_PLAYER falls through and is logged the same way as the audio/video
                // network status.
                case Constants.TT_LIVE_ERR_PLAYER:
                case Constants.TT_STATUS_LIVE_NETWORK_VIDEO_AUDIO:
                    LiveLog.w("live network video_audio");
                    break;

                // A positive value is mapped as (5000 - para) / 10, so 1000 becomes 400 and 5200
                // becomes -20; zero or a negative value becomes -1. The mapped value is only
                // logged.
                case Constants.TT_LIVE_EVENT_TEST_NET_RET:
                    LiveLog.i("原：" + para);
                    if (para > 0) {
                        para = (5000 - para) / 10;
                    } else {
                        para = -1;
                    }
                    LiveLog.i("后：" + para);
                    break;
                case Constants.TT_LIVE_EVENT_HOST_UPLOAD_AUDIO_SUCCESS:
                    LiveLog.i("live network upload audio success");
                    break;
                case Constants.TT_STATUS_PLAYER_CONNECTED:
                    LiveLog.w("player state: connected");
                    break;

                // Server loss tells the client first with EVENT_LIVE_OFFLINE, then leaves the
                // room, which tears down player and host; the room state is not set to
                // SERVER_CLOSED here.
                case Constants.TT_STATUS_LIVE_ERR_SERVER_CLOSE:
                    LiveLog.w("server state: disconnect");
                    sendEventToClient(EVENT_LIVE_OFFLINE, null, "live room dismiss!");
                    exitRoomInternal();
                    break;

                case Constants.TT_STATUS_LIVE_MPTSP_TIMEOUT:
                    LiveLog.w("live network mptsp timeout");
                    break;

                case Constants.TT_STATUS_LIVE_NETWORK_NONE:
                    LiveLog.w("live network's not good enough to do Q and A");
                    break;

                case Constants.TT_STATUS_LIVE_NETWORK_GOOD:
                    LiveLog.w("live network is now good!");
                    break;

                case Constants.TT_STATUS_LIVE_NETWORK_INIT:
                    LiveLog.w("player network init");
                    break;

                case Constants.TT_STATUS_LIVE_HTTP_CLOSE:
                    LiveLog.w("HttpClient Disconnect");
                    break;
                case Constants.TT_STATUS_LIVE_ERR_CHANNEL_OFF:
                    LiveLog.e("Test");
                    break;
                // Unlisted types are logged as eventType:para, for example 12:3.
                default:
                    final String msg = "" + eventType + ":" + para;
                    LiveLog.s(msg);
                    break;
            }
        }
    }

    /**
     * Each request runnable below calls its internal method on the background thread and passes
     * the int result to callResultCallback.
     */
    class ConnectServerRunnable implements Runnable {
        private String         server;
        private String         token;
        private ResultCallback cb;
        private int            port;
        private int            protocol;

        public ConnectServerRunnable(String server, int port, int protocol, String token, ResultCallback cb) {
            this.server = server;
            this.port = port;
            this.protocol = protocol;
            this.token = token;
            this.cb = cb;
        }

        @Override
        public void run() {
            LiveLog.d("connectServer-> server=" + server + " " + port + ",protocol=" + protocol + ",cb=" + cb);
            int ret = connectServer(server, port, protocol, token);
            callResultCallback(ret, cb);
        }
    }

    class EnterRoomRunnable implements Runnable {

        private ResultCallback cb;
        private int            roomID;
        private String         token;

        public EnterRoomRunnable(int roomId, String token, ResultCallback cb) {
            this.roomID = roomId;
            this.token = token;
            this.cb = cb;
        }

        @Override
        public void run() {
            LiveLog.d("enterRoom-> roomId=" + roomID + ",cb=" + cb);
            int ret = enterRoomInternal(roomID, token);
            callResultCallback(ret, cb);
        }
    }

    class ExitRoomRunnable implements Runnable {

        private ResultCallback cb;

        public ExitRoomRunnable(ResultCallback cb) {
            this.cb = cb;
        }

        @Override
        public void run() {
            LiveLog.d("exitRoom-> cb=" + cb);
            int ret = exitRoomInternal();
            callResultCallback(ret, cb);
        }
    }

    class DestoryRunnable implements Runnable {

        private ResultCallback cb;

        public DestoryRunnable(ResultCallback cb) {
            this.cb = cb;
        }

        @Override
        public void run() {
            LiveLog.d("destory-> cb=" + cb);
            destoryInternal(0);
            callResultCallback(0, cb);
        }
    }

    class EnableHostRunnable implements Runnable {

        private ResultCallback cb;

        EnableHostRunnable(ResultCallback cb) {
            this.cb = cb;
        }

        @Override
        public void run() {
            LiveLog.d("enableHost-> cb=" + cb);
            int ret = enableHostInternal();
            callResultCallback(ret, cb);
        }
    }

    /**
     * Holds the listener that was current when the event was posted, so the event is delivered
     * even if the callback is replaced or cleared afterwards.
     */
    class ClientEventRunnable implements Runnable {
        private LiveCallback listener;
        private int          eventType;
        private Object       paraObj;
        private String       paraStr;

        public ClientEventRunnable(LiveCallback listener, int eventType, Object paraObj, String paraStr) {
            this.listener = listener;
            this.eventType = eventType;
            this.paraObj = paraObj;
            this.paraStr = paraStr;
        }

        public void run() {
            listener.onEvent(eventType, paraObj, paraStr);
        }
    }

    /**
     * Events are dropped, not queued, while no LiveCallback is set.
     */
    final void sendEventToClient(int type, Object obj, String msg) {
        if (mLiveCallback != null) {
            uiHandler.post(new ClientEventRunnable(mLiveCallback, type, obj, msg));
        }
    }

    /**
     * Double-checked locking: the fast path skips the lock once the instance exists, and the
     * second check inside stops two threads from each creating one. TT_init runs once, right after
     * construction.
     */
    public static LiveMedia getInstance() {
        if (LiveMedia.self != null)
            return LiveMedia.self;

        synchronized (LiveMedia.class) {
            if (LiveMedia.self == null) {
                LiveMedia.self = new LiveMedia();
                LiveMedia.self.TT_init(48);
            }
        }

        return LiveMedia.self;
    }

    /**
     * Private, so getInstance is the only way in; starts the background thread whose looper serves
     * every posted request.
     */
    private LiveMedia() {
        uiHandler = new Handler(Looper.getMainLooper());

        HandlerThread ht = new HandlerThread("LiveUtil eventHandler");
        ht.start();
        eventHandler = new Handler(ht.getLooper());
    }

    public void sendPenEvent(DrawEvent e) {
    }

    /**
     * Needs an entered room and a player not yet STARTED. Each stream flagged in playerAVP is
     * started, and its bit is cleared if that start fails. For example, playerAVP 0x5 with a
     * failing pen start leaves 0x1, so destoryPlayer later stops audio only. The state becomes
     * STARTED even if every start failed.
     */
    final void startPlayer() {
        if (mRoomState != RoomState.ROOM_ENTERED) {
            LiveLog.e("startPlayer-> wrong room state: " + mRoomState);
            return;
        }

        if (mPlayerState.compareTo(PlayerState.STARTED) >= 0) {
            LiveLog.e("startPlayer-> wrong player state: " + mPlayerState);
            return;
        }

        if ((playerAVP & TYPE_MASK_AUDIO) != 0) {
            int ret = startPlayerAudio();
            if (ret < 0) {
                playerAVP &= ~TYPE_MASK_AUDIO;
            }
        }

        if ((playerAVP & TYPE_MASK_PEN) != 0) {
            int ret = startPlayerPen();
            if (ret < 0) {
                playerAVP &= ~TYPE_MASK_PEN;
            }
        }

        mPlayerState = PlayerState.STARTED;
    }

    /**
     * Both stream starters return -1 when there is no player handle.
     */
    private int startPlayerAudio() {
        int ret = -1;
        if (playerHandle != null) {
            ret = TT_playerStartAudio(playerHandle);
        }
        return ret;
    }

    public int startPlayerPen() {
        int ret = -1;
        if (playerHandle != null) {
            ret = TT_playerStartPen(playerHandle);
        }
        return ret;
    }

    public void dumpInfo() {
        if (playerHandle != null) {
            TT_playerDump(playerHandle);
        }
    }

    public void enableHost(ResultCallback cb) {
        eventHandler.post(new EnableHostRunnable(cb));
    }

    /**
     * Unlike the queued requests, this runs on the caller's thread and relies on synchronization
     * with enableHostInternal and destoryHost. It returns -1 without a host, and otherwise 0
     * whatever TT_hostDestroy returned, and notifies the client.
     */
    public synchronized int disableHost() {
        if (hostHandle == null) {
            return -1;
        }
        destoryHost();
        mHostState = HostState.DESTORYED;
        sendEventToClient(EVENT_HOST_STATUS_CHANGED, mHostState, "host destory");
        return 0;
    }

    /**
     * Only queues the request; the result arrives later through cb on the main looper.
     */
    public void connectServer(String server, int port, int protocol, String token, ResultCallback cb) {
        eventHandler.post(new ConnectServerRunnable(server, port, protocol, token, cb));
    }

    public void enterRoom(int roomID, String joinInfo, ResultCallback cb) {
        eventHandler.post(new EnterRoomRunnable(roomID, joinInfo, cb));
    }

    public void exitRoom(ResultCallback cb) {
        eventHandler.post(new ExitRoomRunnable(cb));
    }

    public void destory(ResultCallback cb) {
        eventHandler.post(new DestoryRunnable(cb));
    }

    /**
     * These getters return the last value set. Changes happen on the background thread as queued
     * requests run, so a value read right after connectServer or enterRoom may not reflect that
     * request yet.
     */
    public HostState getHostState() {
        return mHostState;
    }

    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    public RoomState getRoomState() {
        return mRoomState;
    }

    /**
     * Takes effect for events posted afterwards; destoryInternal clears it.
     */
    public void setLiveCallback(LiveCallback cb) {
        mLiveCallback = cb;
    }

    /**
     * Also supplies the board size to getBoardWidth and getBoardHeight; destoryInternal clears it.
     */
    public void setPenCallback(AudioConfig penCallback) {
        this.mPenCallback = penCallback;
    }

    /**
     * Read only when enableHostInternal runs, so it must be set before the host is created to take
     * effect.
     */
    public void setHostPenEnabled(boolean enable) {
        isHostPenEnabled = enable;
    }


    /**
     * Native entry points. Player and host handles are opaque Objects returned by TT_playerCreate
     * and TT_hostCreate and passed back to the matching calls.
     */
    private native int TT_init( int controlPort );
    private native int TT_destroy();

    private native int TT_serverConnect( String serverName, int port, int mode, int protocol, String joinInfo );
    private native int TT_serverClose();

    private native int TT_enterRoom( int teacherId, int mode, String joinInfo );
    private native int TT_leaveRoom();

    private native Object TT_playerCreate( int playerId, int[] para, Object handler );
    private native int TT_playerDestroy( Object h );
    private native String TT_getPlayerStatus( Object h );
    private native int TT_playerStart( Object h );
    private native int TT_playerStop( Object h );
    private native int TT_playerStartVideo( Object h );
    private native int TT_playerStartAudio( Object h );
    private native int TT_playerStartPen( Object h );
    private native int TT_playerStopVideo( Object h );
    private native int TT_playerStopAudio( Object h );
    private native int TT_playerStopPen( Object h );
    private native int TT_playerDump( Object h );

    private native Object TT_hostCreate( int hostId, int mode );
    private native int TT_hostDestroy( Object h );
    private native int TT_hostStart( Object h );
    private native int TT_hostStop( Object h );
    private native String TT_getHostStatus( Object h );
    private native int TT_hostStartVideo( Object h );
    private native int TT_hostStartAudio( Object h );
    private native int TT_hostStartPen( Object h );
    private native int TT_hostStopVideo( Object h );
    private native int TT_hostStopAudio( Object h );
    private native int TT_hostStopPen( Object h );
    private native int TT_hostStartPreview( Object h );
    private native int TT_hostStopPreview( Object h );
    private native void TT_hostSendPenEvent( Object h, int penType, int x, int y, int pressure, int tilt, int angle );

    /**
     * Generic native getter and setter keyed by an int id.
     */
    public native int getValue( int id );
    public native void setValue( int id, int value );

    public static int CMD_TYPE_AECM = 1;
    public static int CMD_TYPE_AECM_COMFORT_NOISE =2;
    public static int CMD_TYPE_NS =3;
    public static int CMD_TYPE_GAIN_CONTROL = 4;
    public static int CMD_TYPE_GAIN_ENABLE_LIMITER = 5;
    public static int CMD_TYPE_HIGH_PASS_FILTER = 6;
    public static int CMD_TYPE_AECM_ROUTING_MODE = 7;
    public static int CMD_TYPE_NS_LEVEL = 8;
    public static int CMD_TYPE_TARGET_LEVEL_DBFS = 9;
    public static int CMD_TYPE_COMPRESSION_GAIN_DB = 10;
    public static int CMD_TYPE_AECM_STREAM_DELAY_MS = 11;

    public static int VALUE_TYPE_AECM_ROUTING_MODE_SPEAKER = 1;
    public static int VALUE_TYPE_AECM_ROUTING_MODE_LOUD_SPEAKER = 2;
    public static int VALUE_TYPE_NS_LEVEL_MODERATE = 3;
	public static int VALUE_TYPE_NS_LEVEL_HIGH = 4;
    public static int VALUE_TYPE_NS_LEVEL_VERY_HIGH = 5;

}
