package com.obbelix.userevent;

import java.io.File;

/**
 * What UserEventLogger needs from the app: its threads, network state, the common arguments
 * that head each log file, the folder the files go to, and a log.
 */
public interface UserEventHelper {

    void logError(String tag, String msg);

    void logInfo(String tag, String msg);

    void postTask(Runnable task);

    boolean isWiFiAvaliable();

    String getMobileNetwork();

    String getCommonArguments();

    File getEventDataDir();
}
