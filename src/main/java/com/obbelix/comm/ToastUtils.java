/*
 * Gathers small page helpers: toasts shown with the application context, dp-to-pixel conversions
 * and camera or notification lookups passed on to APPUtil, and the device model. The several names
 * for each operation all reach the same code.
 */
package com.obbelix.comm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.io.File;

/**
 * Toasts, dp sizes and device facts for the pages of this layer.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context != null && msg != null) {
            // The application context lets the toast outlive a closing activity without holding on
            // to it; a null context or message shows nothing.
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            // Resolves the string resource first, then goes through the null checks of
            // show(Context, String).
            show(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static int dpToPx(Context context, float dp) {
        return APPUtil.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return APPUtil.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return APPUtil.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return APPUtil.dpToPx(context, dp);
    }

    public static Intent getCameraIntent(Context context, String path) {
        return APPUtil.getSystemCameraIntent(context, path);
    }

    public static Intent createCameraIntent(Context context, String path) {
        return APPUtil.getSystemCameraIntent(context, path);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return APPUtil.getNotificationManager(context);
    }

    public static String getModel() {
        // Returns the raw Build.MODEL, while getDeviceModel asks APPUtil for its own form.
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return APPUtil.getPhoneType();
    }

    public static boolean isFileExists(String path) {
        // Returns false for a directory, a missing path or null.
        return path != null && new File(path).isFile();
    }
}
