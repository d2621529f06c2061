/*
 * Starts a download with ObbelixDownLoader and turns each of its callbacks into a broadcast that
 * pages can listen for. Progress events carry the URL and a percentage; the end event carries the
 * URL, a success flag and a file path. Receivers tell downloads apart by EXTRA_URL alone.
 */
package com.obbelix.bangbang.utils;

import android.content.Context;
import android.content.Intent;

import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.web.ObbelixDownLoader;
import com.obbelix.comm.web.core.ObbelixDownloadListener;

/**
 * Downloads a file through ObbelixDownLoader and tells the pages how it goes by a broadcast to this app:
 * ACTION_DOWNLOADING with EXTRA_PROGRESS (0 to 100) while it runs, ACTION_STOPED with
 * EXTRA_SUCCESS and EXTRA_PATH when it ends. Both carry EXTRA_URL.
 */
public class DownloadHandler {

    public static final String ACTION_DOWNLOADING = "com.obbelix.bangbang.broadcast.download.downloading";
    public static final String ACTION_STOPED = "com.obbelix.bangbang.broadcast.download.stoped";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_PATH = "path";

    /** Starts downloading url to path and returns path. */
    public static String download(final String url, final String path, boolean isCache) {
        // The listener captures url and path, so every broadcast for this download names the same
        // URL.
        ObbelixDownLoader.download(url, path, isCache, new ObbelixDownloadListener() {
            @Override
            public void onStart() {
                // A start is reported as progress 0, so receivers can show a bar before the first
                // real update.
                sendProgress(url, 0);
            }

            @Override
            public void onProgress(int progress, long total) {
                // Only the percentage is passed on; total is dropped.
                sendProgress(url, progress);
            }

            @Override
            public void onDownloadError(String errorInfo) {
                // Both error and cancel report success false with the requested path.
                sendStopped(url, path, false);
            }

            @Override
            public void onFinish(String filePath) {
                // On success the path is the one the loader reports, which can differ from the
                // path asked for.
                sendStopped(url, filePath, true);
            }

            @Override
            public void onCancel() {
                sendStopped(url, path, false);
            }
        });
        // The caller gets back the path it passed, not the one a later onFinish reports.
        return path;
    }

    private static void sendProgress(String url, int progress) {
        Intent intent = new Intent(ACTION_DOWNLOADING);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PROGRESS, progress);
        send(intent);
    }

    private static void sendStopped(String url, String path, boolean success) {
        Intent intent = new Intent(ACTION_STOPED);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_SUCCESS, success);
        send(intent);
    }

    private static void send(Intent intent) {
        Context context = ObbelixApplication.getInstance();
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
