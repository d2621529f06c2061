package com.obbelix.live;

/**
 * The wait of a session for a teacher: what is to stop (the waiting tone) once a teacher takes
 * the order or begins.
 */
public class LiveController {
    private static final LiveController INSTANCE = new LiveController();

    private Runnable stopAction;

    public static LiveController getInstance() {
        return INSTANCE;
    }

    /** Starts a wait; a wait still running is stopped first. */
    public synchronized void startWaiting(Runnable stopAction) {
        stopWaiting();
        this.stopAction = stopAction;
    }

    public synchronized void stopWaiting() {
        if (stopAction != null) {
            Runnable action = stopAction;
            stopAction = null;
            action.run();
        }
    }
}
