package com.obbelix.live;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The log of a live session. The static calls go to the system log and to the lines of the
 * session's log, the one createInstance made last, which the live manager packs for upload when
 * the session ends.
 */
public class LiveLog {

    private static final String TAG = "LiveLog";
    /** Lines kept a session; older lines give way. */
    private static final int MAX_LINES = 2000;

    private static LiveLog current;

    private final List<String> lines = new ArrayList<String>();
    private LiveLogListener listener;

    /** The owner of a session's log (the live manager). */
    public interface LiveLogListener {
    }

    public static synchronized LiveLog createInstance() {
        current = new LiveLog();
        return current;
    }

    public synchronized void setLiveLogListener(LiveLogListener listener) {
        this.listener = listener;
    }

    /** A copy of the lines logged so far. */
    public synchronized List<String> getLogs() {
        return new ArrayList<String>(lines);
    }

    /** Ends the session's log: its lines are dropped and the static calls stop adding to it. */
    public void destory() {
        synchronized (LiveLog.class) {
            if (current == this) {
                current = null;
            }
        }
        synchronized (this) {
            lines.clear();
            listener = null;
        }
    }

    private synchronized void add(String level, String tag, String msg) {
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
    }

    private static void record(String level, String tag, String msg) {
        LiveLog log;
        synchronized (LiveLog.class) {
            log = current;
        }
        if (log != null) {
            log.add(level, tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        record("E", tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
        record("W", TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        record("I", TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
        record("D", TAG, msg);
    }

    /** A message from the live server. */
    public static void s(String msg) {
        Log.i(TAG, String.valueOf(msg));
        record("S", TAG, msg);
    }
}
