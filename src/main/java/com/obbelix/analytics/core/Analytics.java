package com.obbelix.analytics.core;

import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Step reports of the live audio (step, code, mark, delay, ...). Each goes to the event log as a
 * "live_step" event whose v1 is the report as JSON.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    private final Map<String, Object> pending = new HashMap<String, Object>();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void report(Map<String, Object> params) {
        UserEvent event = new UserEvent("live_step");
        event.addEventArgs("v1", new JSONObject(params).toString());
        UserEventHandler.addEvent(event);
    }

    public void track(Map<String, Object> params) {
        report(params);
    }

    /** A report the audio engine gives as JSON, with its type. */
    public void track(int type, JSONObject report) {
        UserEvent event = new UserEvent("live_step");
        event.addEventArgs("type", String.valueOf(type));
        event.addEventArgs("v1", report.toString());
        UserEventHandler.addEvent(event);
    }

    /** Reports and at once closes the event file, so the report survives a crash that follows. */
    public void reportNow(Map<String, Object> params) {
        report(params);
        UserEventHandler.makeSnapshot(false);
    }

    /** Adds a value to the report that send() makes. */
    public synchronized Analytics put(String key, Object value) {
        pending.put(key, value);
        return this;
    }

    /** Reports the values put since the last send, and starts a new report. */
    public synchronized void send() {
        report(new HashMap<String, Object>(pending));
        pending.clear();
    }
}
