package com.obbelix.bangbang.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One user action for the event log: its id, when it happened, its arguments (v1, v2, status,
 * ...) and the sequence number UserEventHandler gives it. toString is its line in the log.
 */
public class UserEvent {

    public long sequence_number;

    private final String eventId;
    private final long time;
    private final Map<String, String> args = new LinkedHashMap<String, String>();

    public UserEvent(String eventId) {
        this.eventId = eventId;
        this.time = System.currentTimeMillis();
    }

    public void addEventArgs(String key, String value) {
        args.put(key, value);
    }

    public String getEventId() {
        return eventId;
    }

    /** e.g. {"line_type":"event","event_id":"camera_take_click","time":1462250000000,"seq":3,"v1":"1"} */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("line_type", "event");
            json.put("event_id", eventId);
            json.put("time", time);
            json.put("seq", sequence_number);
            for (Map.Entry<String, String> arg : args.entrySet()) {
                json.put(arg.getKey(), arg.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
