/*
 * Static aliases that gather toasts, notifications, device and version queries, tap guards and
 * small I/O helpers under one class. Each method forwards to ToastUtils, APPUtil, AppInfoUtils,
 * NetWorkUtils, ViewUtil, StreamUtils or BaseStoreUtil, or reads Build, Camera or system settings
 * directly. The only state is the password alphabet, so the methods do not depend on each other or
 * on call order.
 */
package com.obbelix.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.StreamUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.comm.ViewUtil;

import java.io.Closeable;
import java.security.SecureRandom;

/**
 * ToastUtils with the device, version, tap-guard and notification helpers under the names the
 * older pages use.
 */
public class ToastUtil extends ToastUtils {

    /**
     * Thirty-two characters: the lowercase letters without l and o, and the digits 2 to 9, so 0
     * and 1 never appear.
     */
    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    public static void showText(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showToastText(Context context, String msg) {
        show(context, msg);
    }

    public static void showToastMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showToastById(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showLongToast(Context context, String msg) {
        // A null context or message shows nothing; the toast is made on the application context
        // rather than the caller's.
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /** Shows a notification that opens intent, under id (see APPUtil.generateNotification). */
    public static void showNotification(Context context, String title, String content, Intent intent,
            int id, int flags, boolean withSound) {
        Notification notification = APPUtil.generateNotification(context, title, content, intent, id,
                flags, withSound);
        // The notification is posted under the same id it was built with, so a later call with
        // that id replaces the earlier notification instead of adding another.
        APPUtil.getNotificationManager(context).notify(id, notification);
    }

    public static int dp2px(Context context, float dp) {
        return APPUtil.dpToPx(context, dp);
    }

    public static Intent getSystemCameraIntent(Context context, String path) {
        return APPUtil.getSystemCameraIntent(context, path);
    }

    public static void openMarket(Context context, String noMarketTip) {
        APPUtil.toScore(context, noMarketTip);
    }

    public static boolean isWifi(Context context) {
        return NetWorkUtils.isWifiActive(context);
    }

    public static String getVersionName(Context context) {
        return AppInfoUtils.getCurrentVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return AppInfoUtils.getCurrentVersionCode(context);
    }

    public static String getPhoneModel() {
        return APPUtil.getPhoneType();
    }

    /** A number that stays the same on this device, from its Android id. */
    public static int getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id gives 0, and because a hash is used, two different ids can map to the same
        // code.
        return id == null ? 0 : id.hashCode();
    }

    /** An 8-character password for an account the app registers for the user. */
    public static String createPassword(Context context) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(8);
        // Each of the 8 positions is drawn on its own from 32 characters, which gives 32^8, about
        // 1.1 trillion, possible passwords.
        for (int i = 0; i < 8; i++) {
            sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return sb.toString();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether windows can draw under a translucent status bar (KitKat and later). */
    public static boolean isStatusBarTranslucent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasStatusBar() {
        // This is the same KitKat test as isStatusBarTranslucent, and isImmersiveSupported below
        // uses it too.
        return isStatusBarTranslucent();
    }

    public static boolean isImmersiveSupported() {
        return isStatusBarTranslucent();
    }

    /** A screen of 600 dp or more at its smallest width. */
    public static boolean isTablet() {
        // The system resources report the configuration of the whole screen rather than one app
        // window; a smallest width of 360 dp gives false.
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /** Scanning needs a camera. */
    public static boolean isScanSupported() {
        // Cameras of any facing are counted, so a device with only a front camera also counts as
        // able to scan.
        return Camera.getNumberOfCameras() > 0;
    }

    public static boolean isFastClick() {
        // All three tap-guard names forward to the same ViewUtil.isFastDoubleClick check.
        return ViewUtil.isFastDoubleClick();
    }

    public static boolean isFastDoubleClick() {
        return ViewUtil.isFastDoubleClick();
    }

    public static boolean isDoubleClick() {
        return ViewUtil.isFastDoubleClick();
    }

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    public static String readAsset(String name) {
        // The asset is read through the running application instance rather than a passed Context.
        return BaseStoreUtil.readTextAsset(ObbelixApplication.getInstance(), name);
    }
}
