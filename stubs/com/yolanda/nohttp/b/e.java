package com.yolanda.nohttp.b;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): a download of a URL into a file. It is
 * written to fileName + ".nohttp" first and renamed when complete, so a range download can
 * continue a partial file.
 */
public class e extends BasicRequest {

    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;

    public e(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange,
            boolean isDeleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    /** Runs the download on the calling (worker) thread. */
    void download(final int what, final DownloadListener listener) {
        final File target = new File(fileFolder, fileName);
        File partial = new File(target.getPath() + ".nohttp");
        try {
            if (target.exists() && !isDeleteOld) {
                final long length = target.length();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what, false, length, length);
                        listener.onFinish(what, target.getAbsolutePath());
                    }
                });
                return;
            }
            long before = isRange && partial.exists() ? partial.length() : 0;
            if (before > 0) {
                setHeader("Range", "bytes=" + before + "-");
            }
            HttpURLConnection connection = connect();
            final boolean resume = connection.getResponseCode() == 206;
            if (!resume) {
                before = 0;
            }
            long length = connection.getContentLength();
            final long allCount = length < 0 ? 0 : before + length;
            final long beforeLength = before;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, resume, beforeLength, allCount);
                }
            });
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial, resume);
            long fileCount = before;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (isCanceled()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancel(what);
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, count);
                    fileCount += count;
                    final int progress = allCount == 0 ? 0 : (int) (fileCount * 100 / allCount);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long written = fileCount;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, progress, written);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            target.delete();
            if (!partial.renameTo(target)) {
                throw new java.io.IOException("can't write " + target);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(what, target.getAbsolutePath());
                }
            });
        } catch (Exception failure) {
            final Exception error = toError(failure);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(what, error);
                }
            });
        }
    }
}
