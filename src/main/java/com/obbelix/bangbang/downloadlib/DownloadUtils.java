package com.obbelix.bangbang.downloadlib;

import android.content.Context;

import java.io.File;

/**
 * Starts downloads into a folder under the last path segment of their URL.
 */
public class DownloadUtils {

    /** Returns the key of the download (the file's path). */
    public static String downloadFile(Context context, String url, String dir, boolean resume) {
        String[] segments = url.split("/");
        String path = new File(dir, segments[segments.length - 1]).getPath();
        return DownloadManager.getInstance(context).download(url, path, resume);
    }
}
