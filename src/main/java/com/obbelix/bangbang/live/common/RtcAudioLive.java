/*
 * Runs a session's audio call in stages. login posts connect, which creates the engine and reports
 * the outcome of the asynchronous connect through onAudioLogin. joinChannel then starts the host
 * and, on success, the heartbeat. Each public call posts its work to the main handler, so the
 * steps run in the order they were called, and rtc and hostStarted are written only there. status
 * is volatile because it is also written and read on other threads. onEvent turns engine events
 * into the listener's codes 1001, 1002 and 1004.
 */
package com.obbelix.bangbang.live.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.live.LiveLog;
import com.obbelix.live.ResultCallback;
import com.obbelix.rtc.RtcStatusListener;
import com.obbelix.rtc.oto.ObbelixRtcManager;

import java.util.HashMap;

/**
 * The audio call of a session on the app's own engine (ObbelixRtcManager). Every engine call runs
 * on the main thread, as the engine asks; results go to the session's LiveEventListener. While
 * the call lasts, a heartbeat checks every HEARTBEAT_MS that audio is sent and received.
 */
public class RtcAudioLive implements IAudioLive, ObbelixRtcManager.Listener {
    /**
     * 10 000 ms between checks.
     */
    static final long HEARTBEAT_MS = 10 * 1000;

    private final Context context;
    private final LiveEventListener events;
    private final String orderId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ObbelixRtcManager rtc;
    private RtcStatusListener board;
    volatile AudioStatus status = AudioStatus.DEFAULT;
    private boolean hostStarted;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // The heartbeat stops rescheduling itself once rtc is null, which happens after
            // stopHeartbeat destroys the engine.
            if (rtc != null) {
                // A negative result in either direction reports 1003. The heartbeat keeps going,
                // so a lasting loss is reported again every 10 s.
                if (rtc.checkSendStatus() < 0 || rtc.checkRecvStatus() < 0) {
                    events.onAudioError(1003, "no audio");
                }
                mainHandler.postDelayed(this, HEARTBEAT_MS);
            }
        }
    };

    public RtcAudioLive(Context context, LiveEventListener events, String orderId) {
        // The application context is kept so the engine does not hold on to a screen.
        this.context = context.getApplicationContext();
        this.events = events;
        this.orderId = orderId;
    }

    @Override
    public void setEventListener(RtcStatusListener listener) {
        board = listener;
    }

    @Override
    public void login(final String roomId, final String userId, final String token) {
        // Set before the post, so getStatus shows LOGINING at once while connect still waits in
        // the queue.
        status = AudioStatus.LOGINING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connect(roomId, userId, token);
            }
        });
    }

    final void connect(String roomId, String userId, String token) {
        rtc = ObbelixRtcManager.create(context);
        rtc.setListener(this);
        // board is read when connect runs, so setEventListener must come before login for this
        // engine to get it.
        rtc.setStatusListener(board);
        ObbelixRtcManager.ConnectParams params = new ObbelixRtcManager.ConnectParams();
        params.appId = UrlConfig.getAppId();
        try {
            params.uid = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            // A user id that is not a number, such as "u12", becomes uid 0.
            params.uid = 0;
        }
        params.roomId = roomId;
        params.token = token;
        params.order = orderId;
        params.clientType = 1;
        params.callConfig = new ObbelixRtcManager.CallConfig();
        int ret = rtc.connect(params, new ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    status = AudioStatus.LOGINED;
                    events.onAudioLogin(1, "");
                } else {
                    status = AudioStatus.DISCONNECT;
                    events.onAudioLogin(0, "connect result " + result);
                }
            }
        });
        // A nonzero return is reported as a failed login here, without waiting for the callback.
        if (ret != 0) {
            status = AudioStatus.DISCONNECT;
            events.onAudioLogin(0, "connect failed " + ret);
        }
    }

    @Override
    public void joinChannel(String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startHost();
            }
        });
    }

    final void startHost() {
        if (rtc == null) {
            events.onAudioCall(0, "not connected");
            return;
        }
        // A result of 0 counts as started. A result of -2, for example, reports code 0 with "start
        // host failed -2".
        int ret = rtc.getDelay();
        hostStarted = ret == 0;
        events.onAudioCall(hostStarted ? 1 : 0, hostStarted ? "" : "start host failed " + ret);
        if (hostStarted) {
            // startHeartbeat posts again, so the first check runs HEARTBEAT_MS after that post is
            // handled.
            startHeartbeat();
        }
    }

    @Override
    public void logout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtc != null) {
                    rtc.disconnect();
                }
                // Only the status changes here. The engine object stays, and so does any running
                // heartbeat, until stopHeartbeat clears rtc.
                status = AudioStatus.END;
            }
        });
    }

    @Override
    public void startHeartbeat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Called before joinChannel, this tries once to start the host if it has not
                // started.
                if (rtc != null && !hostStarted) {
                    hostStarted = rtc.getDelay() == 0;
                }
                // Removing first keeps a single heartbeat chain even when this is called twice.
                mainHandler.removeCallbacks(heartbeat);
                mainHandler.postDelayed(heartbeat, HEARTBEAT_MS);
            }
        });
    }

    /** Ends the call: the heartbeat stops and the engine is destroyed. */
    @Override
    public void stopHeartbeat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(heartbeat);
                if (rtc != null) {
                    rtc.destroy();
                    // With rtc null, a later joinChannel reports "not connected" and getExtraInfo
                    // returns an empty map.
                    rtc = null;
                }
                status = AudioStatus.END;
            }
        });
    }

    /** Pauses the call: the heartbeat and the microphone stop, the connection stays. */
    @Override
    public void release() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(heartbeat);
                if (rtc != null && hostStarted) {
                    rtc.stopHost();
                    // Clearing the flag lets a later startHeartbeat try to start the host again.
                    hostStarted = false;
                }
            }
        });
    }

    @Override
    public HashMap<String, String> getExtraInfo() {
        HashMap<String, String> info = new HashMap<String, String>();
        // rtc is read once into a local, since this may run off the main thread while
        // stopHeartbeat sets it to null.
        ObbelixRtcManager manager = rtc;
        if (manager != null) {
            info.put("netQuality", String.valueOf(manager.getQualityLevel()));
            info.put("tcEnableAecm", String.valueOf(manager.getHeadsetReady()));
        }
        return info;
    }

    @Override
    public AudioStatus getStatus() {
        return status;
    }

    /** Engine events: 1 disconnected, 2 kicked out, 3 the teacher's audio started or stopped. */
    @Override
    public void onEvent(int ev, int err, String msg) {
        switch (ev) {
            case 1:
                // Both a disconnect and a kick mark the call DISCONNECT; event 3 leaves status
                // unchanged.
                status = AudioStatus.DISCONNECT;
                events.onAudioError(1001, msg);
                break;
            case 2:
                status = AudioStatus.DISCONNECT;
                events.onAudioError(1002, msg);
                break;
            case 3:
                // A negative err is reported as 1004, an engine failure; any other value means the
                // audio is connected.
                if (err >= 0) {
                    events.onAudioConnected();
                } else {
                    events.onAudioError(1004, msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLog(String msg) {
        // Engine log lines are passed on at debug level.
        LiveLog.d(msg);
    }
}
