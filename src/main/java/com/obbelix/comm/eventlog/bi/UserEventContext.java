package com.obbelix.comm.eventlog.bi;

import com.obbelix.userevent.UserEventHelper;

/**
 * What the app gives its EventTask: UserEventHelper under the name the app implements.
 */
public interface UserEventContext extends UserEventHelper {
}
