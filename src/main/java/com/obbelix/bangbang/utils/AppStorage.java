/*
 * Chooses a directory for downloads and builds APK file paths inside it.
 */
package com.obbelix.bangbang.utils;

import android.os.Build;
import android.os.Environment;

import com.obbelix.comm.ObbelixApplication;

public class AppStorage {

    /**
     * Uses a download folder under external storage when it is mounted, except on KitKat (API 19).
     * On KitKat, and whenever external storage is not mounted, it uses the app's internal files
     * directory instead.
     */
    public static String getDownloadDir() {
        String downloadDir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                downloadDir = ObbelixApplication.getInstance().getFilesDir().toString();
            } else {
                downloadDir = Environment.getExternalStorageDirectory() + "/download";
            }
        } else {
            downloadDir = ObbelixApplication.getInstance().getFilesDir().toString();
        }
        return downloadDir;
    }

    /**
     * Version 57 gives 57.apk.
     */
    public static String getApkFileName(int version) {
        return version + ".apk";
    }

    /**
     * For example, version 57 on a non-KitKat device with external storage mounted yields the
     * external storage root plus /download/57.apk.
     */
    public static String getApkPath(int version) {
        String downloadDir = getDownloadDir();
        if (downloadDir != null) {
            return downloadDir + "/" + getApkFileName(version);
        } else {
            return null;
        }
    }

}
