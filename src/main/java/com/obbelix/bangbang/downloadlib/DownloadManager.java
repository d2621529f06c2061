/*
 * Runs file downloads keyed by their target path, and keeps two maps under that key. One holds the
 * running request, so it can be cancelled; the other, static, holds the listener that
 * DownloadListener.setDownloadKey registered. The listener is looked up when each event arrives,
 * so a listener set after download started still hears it. A finished, failed or cancelled
 * download removes the key from both maps.
 */
package com.obbelix.bangbang.downloadlib;

import android.content.Context;

import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.b.d;
import com.yolanda.nohttp.b.e;
import com.yolanda.nohttp.m;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files by key (the file's path) and tells each key's DownloadListener how it goes.
 */
public class DownloadManager {

    /** The error a failed download reports. */
    public static final int ERROR_DOWNLOAD = 1;

    private static DownloadManager instance;
    /**
     * Static and guarded by the class lock, because setListener is reached from DownloadListener
     * without an instance.
     */
    private static final Map<String, DownloadListener> listeners = new HashMap<String, DownloadListener>();

    private final d queue = m.b(2);
    private final Map<String, e> downloads = new HashMap<String, e>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    static synchronized void setListener(String key, DownloadListener listener) {
        listeners.put(key, listener);
    }

    private static synchronized DownloadListener listener(String key) {
        return listeners.get(key);
    }

    /** Downloads url to path (resuming a partial file if resume) and returns its key. */
    public synchronized String download(String url, final String path, boolean resume) {
        File file = new File(path);
        // The target is split into folder and file name: "/sd/books/a.pdf" becomes folder
        // "/sd/books" and name "a.pdf".
        e request = m.a(url, RequestMethod.GET, file.getParent(), file.getName(), resume, true);
        // A second download to the same path replaces this entry. Whichever of the two ends first
        // removes the key and its listener.
        downloads.put(path, request);
        queue.a(0, request, new com.yolanda.nohttp.b.DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long beforeLength, long allCount) {
                DownloadListener listener = listener(path);
                if (listener != null) {
                    // The library passes bytes already on disk and total size; they are handed on
                    // in the listener's order, total first, then bytes already present.
                    listener.onStart(path, allCount, beforeLength);
                }
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                DownloadListener listener = done(path);
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                DownloadListener listener = done(path);
                if (listener != null) {
                    listener.onFailure(ERROR_DOWNLOAD, String.valueOf(exception));
                }
            }

            @Override
            public void onCancel(int what) {
                // A cancelled download is removed from both maps, but its listener is not told.
                done(path);
            }
        });
        return path;
    }

    /** Forgets the finished download of key and hands back its listener. */
    private synchronized DownloadListener done(String key) {
        // The instance lock is held here and the class lock taken inside. cancel takes the two
        // locks in the same order.
        downloads.remove(key);
        synchronized (DownloadManager.class) {
            return listeners.remove(key);
        }
    }

    /** Stops the download of key; its listener hears nothing more. */
    public synchronized void cancel(String key) {
        // Removing the listener as well means a finish or error that arrives after this call finds
        // no listener to notify.
        e request = downloads.remove(key);
        if (request != null) {
            request.cancel();
        }
        synchronized (DownloadManager.class) {
            listeners.remove(key);
        }
    }
}
