package com.obbelix.comm.eventlog;

import com.obbelix.comm.eventlog.bi.UserEventContext;
import com.obbelix.userevent.UserEventLogger;

/**
 * The event log writer (UserEventLogger) as the app builds it for UserEventHandler.initEventTask.
 */
public class EventTask extends UserEventLogger {

    public EventTask(UserEventContext context, boolean uploadOnMobileNetwork) {
        super(context, uploadOnMobileNetwork);
    }
}
