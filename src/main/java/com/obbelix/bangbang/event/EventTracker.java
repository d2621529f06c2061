package com.obbelix.bangbang.event;

/**
 * Hands events to the event log (UserEventHandler) under the names some pages use.
 */
public class EventTracker {

    public static void track(UserEvent event) {
        UserEventHandler.addEvent(event);
    }

    public static void onEvent(UserEvent event) {
        UserEventHandler.addEvent(event);
    }

    public static void addEvent(UserEvent event) {
        UserEventHandler.addEvent(event);
    }
}
