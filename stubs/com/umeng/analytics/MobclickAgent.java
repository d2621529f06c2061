// Stand-in for Umeng analytics: there is no analytics service; in debug mode events are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Configure, encryption, session and duration calls do nothing here, unlike Umeng's agent, which
 * applies them to what it records.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type,
                                 boolean catchUncaughtExceptions) {
        }
    }

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        if (debugMode) {
            Log.d("MobclickAgent", eventId + (params == null ? "" : " " + params));
        }
    }
}
