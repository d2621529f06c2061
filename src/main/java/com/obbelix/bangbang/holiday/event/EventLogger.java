/*
 * Wraps an event id in a UserEvent and hands it to UserEventHandler for recording.
 */
package com.obbelix.bangbang.holiday.event;

import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

public class EventLogger {

    public static void logEvent(String eventId) {
        UserEvent event = new UserEvent(eventId);
        UserEventHandler.addEvent(event);
    }
}
