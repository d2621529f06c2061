package com.obbelix.bangbang.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Counts a screen's events in the analytics service, with the event's parameters when it has any.
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        if (context == null) {
            return;
        }
        if (params == null || params.isEmpty()) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, params);
        }
    }

    // The same count under the names that other screens use.
    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void recordEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void logEventWithParams(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void addEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void reportEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }
}
