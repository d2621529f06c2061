package com.obbelix.bangbang.comp.views.danmu;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends DanMuView's danmu across: every interval it lets the next waiting item onto each row whose
 * last item has fully entered, drops the items that have flown out and redraws the view. The list
 * plays round again once every item has been sent; items added one by one go first, once.
 */
class DanMuScheduler implements Runnable {
    private final DanMuView view;
    private final int interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DanMuItem> list = new ArrayList<DanMuItem>();
    private final LinkedList<DanMuItem> waiting = new LinkedList<DanMuItem>();
    private final List<DanMuItem> flying = new ArrayList<DanMuItem>();
    private boolean running;

    DanMuScheduler(DanMuView view, int interval) {
        this.view = view;
        this.interval = interval;
    }

    synchronized void add(DanMuItem item) {
        waiting.addFirst(item);
    }

    synchronized void setList(List<DanMuItem> items) {
        list.clear();
        list.addAll(items);
        waiting.clear();
        waiting.addAll(items);
    }

    synchronized boolean isRunning() {
        return running;
    }

    synchronized void start() {
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    /** Pauses; start goes on where it stopped. */
    synchronized void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    /** Stops and takes every item off the screen; start plays the list from its beginning. */
    synchronized void shutdown() {
        stop();
        flying.clear();
        waiting.clear();
        waiting.addAll(list);
    }

    /** Puts the items now on screen into visible. */
    synchronized void fillVisible(List<DanMuItem> visible) {
        visible.clear();
        visible.addAll(flying);
    }

    @Override
    public void run() {
        synchronized (this) {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            for (int i = flying.size() - 1; i >= 0; i--) {
                if (flying.get(i).isFinished(now)) {
                    flying.remove(i);
                }
            }
            if (waiting.isEmpty() && flying.isEmpty()) {
                waiting.addAll(list);
            }
            List<Integer> busyRows = new ArrayList<Integer>();
            for (DanMuItem item : flying) {
                if (!item.hasEntered(now)) {
                    busyRows.add(item.getRow());
                }
            }
            for (int i = 0; i < waiting.size(); i++) {
                DanMuItem item = waiting.get(i);
                if (!busyRows.contains(item.getRow())) {
                    busyRows.add(item.getRow());
                    waiting.remove(i--);
                    item.launch(now);
                    flying.add(item);
                }
            }
            handler.postDelayed(this, interval);
        }
        view.refreshVisibility(false);
    }
}
