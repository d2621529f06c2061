/*
 * Collects user events into a UserEventLogger and supplies that logger with the app's thread pool,
 * network state, event directory and a JSON line of common arguments. One handler is created
 * lazily, with a random UUID as session id and a sub-session counter starting at 0. Every public
 * static method goes through getInstance, and most then delegate to an instance method. addEvent
 * stamps each event with the logger's next sequence number before writing it as a text line.
 * onUserLogout releases the logger and clears the instance, so the next call builds a fresh
 * handler with a new session id.
 */
package com.obbelix.bangbang.event;

import android.os.Build;

import com.obbelix.userevent.UserEventHelper;
import com.obbelix.userevent.UserEventLogger;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.RtcUtil;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.ObbelixThreadPool;

import java.io.File;
import java.util.UUID;

public class UserEventHandler {

    private static String TAG = "ObbelixUserEvent";

    /**
     * Fixed for the life of one handler; a new handler after logout gets a new UUID.
     */
    private String sessionId = "";

    /**
     * Raised by increaseSubsessionIdInner and reported in every common-arguments line built
     * afterwards.
     */
    private int subSessionId = 0;

    private UserEventLogger logger;

    private static UserEventHandler instance;

    private UserEventHandler() {
        // Both log callbacks discard their messages, and tasks from the logger run on
        // ObbelixThreadPool.
        final UserEventHelper helperInstance = new UserEventHelper() {
            @Override
            public void logError(String tag, String msg) {
            }

            @Override
            public void logInfo(String tag, String msg) {
            }

            @Override
            public void postTask(Runnable task) {
                ObbelixThreadPool.poolExecute(task);
            }

            @Override
            public boolean isWiFiAvaliable() {
                return NetWorkUtils.isWifiActive(ObbelixApplication
                        .getInstance());
            }

            @Override
            public String getMobileNetwork() {
                return RtcUtil
                        .getNetworkClass(ObbelixApplication.getInstance());
            }

            @Override
            public String getCommonArguments() {
                // Rebuilt on every call, so the line reflects the current uid, location and
                // sub-session id at that moment.
                return buildCommonArguments();
            }

            @Override
            public File getEventDataDir() {
                return CacheStoreUtil
                        .getUserEventDir(ObbelixApplication.getInstance());
            }
        };
        logger = new UserEventLogger(helperInstance, false);
        sessionId = UUID.randomUUID().toString();
        subSessionId = 0;
    }

    /**
     * Fast path without the lock; the second check inside the lock keeps a racing thread from
     * constructing a second handler.
     */
    private static UserEventHandler getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (UserEventHandler.class) {
            if (instance != null) {
                return instance;
            }
            instance = new UserEventHandler();
        }
        return instance;
    }

    /**
     * Produces one quoted pair with a trailing comma: key os with value 13 gives "os":"13", and
     * the comma after the last pair is removed in buildCommonArguments.
     */
    private static String toJsonPair(String key, String value) {
        StringBuffer sb = new StringBuffer();
        sb.append("\"").append(key).append("\":\"").append(value)
                .append("\",");
        return sb.toString();
    }

    /**
     * Null events are ignored; the sequence number is set before the event is turned into text.
     */
    private void recordEvent(UserEvent event) {
        if (event == null) {
            return;
        }
        event.sequence_number = logger.nextSequenceNumber();
        String value = event.toString();
        logger.addEventLine(value);
    }

    private void makeSnapshotInner(boolean isASyncRun) {
        logger.makeSnapshot(isASyncRun);
    }

    private void wakeUploadTaskInner() {
        logger.wakeUploadTask();
    }

    /**
     * Every value is written as a JSON string, numbers included. uid, province and city are added
     * only when non-empty, and longitude and latitude only when a location is stored.
     */
    private String buildCommonArguments() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        sb.append(toJsonPair("line_type", "common_args"));
        sb.append(toJsonPair("sessionid", sessionId));
        sb.append(toJsonPair("sub_sessionid",
                String.valueOf(subSessionId)));
        sb.append(toJsonPair("format_version",
                String.valueOf(1)));
        sb.append(toJsonPair("os", Build.VERSION.RELEASE));
        sb.append(toJsonPair("model", APPUtil.getPhoneType()));
        String uid = UserManager.getCurUserId();
        if (StringUtil.isNotEmpty(uid)) {
            sb.append(toJsonPair("uid", uid));
        }

        ObbelixApplication app = ObbelixApplication.getInstance();
        String dna = DeviceIdUtil.getDna(app);
        sb.append(toJsonPair("dna", dna));
        sb.append(toJsonPair("deviceid", DeviceIdUtil.getDeviceId()));
        sb.append(toJsonPair("version",
                String.valueOf(AppInfoUtils.getCurrentVersionCode(app))));
        sb.append(toJsonPair("platform", "android"));
        String channel = AppInfoUtils.getChannelByMeta(app);
        sb.append(toJsonPair("channel", channel));
        BBLocation location = ObbelixSetting.getLocation();
        if (location != null) {
            if (StringUtil.isNotEmpty(location.getProvince())) {
                sb.append(toJsonPair("province", location.getProvince()));
            }
            if (StringUtil.isNotEmpty(location.getCityName())) {
                sb.append(toJsonPair("city", location.getCityName()));
            }
            sb.append(toJsonPair("longitude",
                    String.valueOf(location.getLongitude())));
            sb.append(toJsonPair("latitude",
                    String.valueOf(location.getLatitude())));
        }
        // Removes the comma left by the last pair: {"a":"1",} becomes {"a":"1"}.
        String result = sb.append("}").toString().replace(",}", "}");

        return result;
    }

    /**
     * Releases the logger and clears the static instance; the next getInstance builds a new
     * handler with a new session id and a sub-session id of 0.
     */
    private synchronized void onUserLogoutInner() {
        if (instance != null) {
            logger.release();
            instance = null;
        }
    }

    /**
     * Requests an asynchronous snapshot first and only then raises the counter.
     */
    public synchronized void increaseSubsessionIdInner() {
        logger.makeSnapshot(true);
        ++subSessionId;
    }

    private String getSessionIdInner() {
        return sessionId;
    }

    private int getSubSessionIdInner() {
        return subSessionId;
    }

    public static String getSessionId() {
        return UserEventHandler.getInstance().getSessionIdInner();
    }

    public static int getSubSessionId() {
        return UserEventHandler.getInstance().getSubSessionIdInner();
    }

    public static void increaseSubsessionId() {
        UserEventHandler.getInstance().increaseSubsessionIdInner();
    }

    /**
     * Replaces the handler's writer with the app's own, e.g. after a logout started a new
     * session.
     */
    public static void initEventTask(UserEventLogger task) {
        UserEventHandler.getInstance().initEventTaskInner(task);
    }

    /**
     * Passing the logger already in use does nothing; otherwise the old logger is released before
     * the new one replaces it.
     */
    private synchronized void initEventTaskInner(UserEventLogger task) {
        if (logger != task) {
            logger.release();
            logger = task;
        }
    }

    /**
     * Only forces creation, so the session id is fixed at this call.
     */
    public static void init(ObbelixApplication app) {
        UserEventHandler.getInstance();
    }

    public static void makeSnapshot(boolean isASyncRun) {
        UserEventHandler.getInstance().makeSnapshotInner(isASyncRun);
    }

    /**
     * If no handler exists yet, getInstance first creates one, which is then released at once.
     */
    public static void onUserLogout() {
        UserEventHandler.getInstance().onUserLogoutInner();
    }

    public static void wakeUploadTask() {
        UserEventHandler.getInstance().wakeUploadTaskInner();
    }

    public static void addEvent(UserEvent event) {
        UserEventHandler.getInstance().recordEvent(event);
    }
}
