package com.obbelix.bangbang.common;

import android.content.Context;

import com.obbelix.bangbang.comm.utils.CacheStoreUtil;

import java.io.File;

/**
 * The app's cache folders and the files that the camera and the cropper write, under the names
 * that the older screens use; {@link CacheStoreUtil} keeps them.
 */
public class CacheUtils {

    public static long getCacheSize(Context context) throws Exception {
        return CacheStoreUtil.getCacheSize(context);
    }

    /** Empties the cache, image and audio folders and drops the pending uploads. */
    public static boolean clearFileCache(Context context) throws Exception {
        return CacheStoreUtil.deleteCache(context);
    }

    /** Has the chat drop its cached messages when it next opens. */
    public static void clearDataCache(Context context) {
        PrefsMgr.putBoolean(PrefsMgr.CHAT, PrefsMgr.CHAT_CLEAR_CACHE, true);
    }

    public static String getCachePath(Context context) {
        File dir = CacheStoreUtil.getCacheDir(context);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** A new file for the next camera picture; null without storage. */
    public static String getCameraPath(Context context) {
        return CacheStoreUtil.getCameraPicPath(context);
    }

    public static String getCameraImagePath(Context context) {
        return CacheStoreUtil.getCameraPicPath(context);
    }

    public static String newCameraFilePath(Context context) {
        return CacheStoreUtil.getCameraPicPath(context);
    }

    public static String getCameraTempFilePath(Context context) {
        return CacheStoreUtil.getCameraPicPath(context);
    }

    /** A new empty file for a cropped or rotated picture; null without storage. */
    public static String getThumbPath(Context context) {
        File file = CacheStoreUtil.getCropPicPath(context);
        return file == null ? null : file.getAbsolutePath();
    }

    public static String getTempFilePath(Context context) {
        return getThumbPath(context);
    }
}
