package com.obbelix.userevent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes event lines into files in the helper's folder. Lines are queued and written in order, in
 * the helper's threads, to current.log, which starts with the common arguments line; a snapshot
 * writes what is queued and closes the file under the name snapshot_<time>.log, where it waits
 * for upload. The app names no address that takes the
 * snapshots, so the upload step only reports what waits.
 */
public class UserEventLogger {

    static final String TAG = "UserEventLogger";
    static final String CURRENT = "current.log";
    static final String SNAPSHOT_PREFIX = "snapshot_";

    private final UserEventHelper helper;
    private final boolean uploadOnMobileNetwork;
    private final AtomicLong sequence = new AtomicLong();
    private final Object fileLock = new Object();
    private final List<String> pending = new ArrayList<String>();
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            synchronized (fileLock) {
                flushLocked();
            }
        }
    };
    private volatile boolean released;

    /**
     * uploadOnMobileNetwork lets the upload step run off Wi-Fi too; without it, it waits for
     * Wi-Fi.
     */
    public UserEventLogger(UserEventHelper helper, boolean uploadOnMobileNetwork) {
        this.helper = helper;
        this.uploadOnMobileNetwork = uploadOnMobileNetwork;
    }

    public long nextSequenceNumber() {
        return sequence.incrementAndGet();
    }

    public void addEventLine(final String line) {
        if (released || line == null) {
            return;
        }
        synchronized (fileLock) {
            pending.add(line);
        }
        helper.postTask(flushTask);
    }

    /** Closes the current file as a snapshot, now or in the helper's threads. */
    public void makeSnapshot(boolean async) {
        if (!async) {
            snapshot();
            return;
        }
        helper.postTask(new Runnable() {
            @Override
            public void run() {
                snapshot();
            }
        });
    }

    public void wakeUploadTask() {
        helper.postTask(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /** Stops taking lines and closes what was written as a snapshot. */
    public void release() {
        released = true;
        makeSnapshot(true);
    }

    /** Appends the queued lines to current.log; the caller holds fileLock. */
    private void flushLocked() {
        if (pending.isEmpty()) {
            return;
        }
        File dir = helper.getEventDataDir();
        if (dir == null) {
            helper.logError(TAG, "no event folder, " + pending.size() + " lines dropped");
            pending.clear();
            return;
        }
        File file = new File(dir, CURRENT);
        Writer writer = null;
        try {
            boolean fresh = !file.exists() || file.length() == 0;
            writer = new FileWriter(file, true);
            if (fresh) {
                writer.write(helper.getCommonArguments());
                writer.write('\n');
            }
            for (String line : pending) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            helper.logError(TAG, "write failed: " + e);
        } finally {
            pending.clear();
            close(writer);
        }
    }

    private void snapshot() {
        synchronized (fileLock) {
            flushLocked();
            File dir = helper.getEventDataDir();
            File file = dir == null ? null : new File(dir, CURRENT);
            if (file == null || !file.isFile() || file.length() == 0) {
                return;
            }
            File target = new File(dir, SNAPSHOT_PREFIX + System.currentTimeMillis() + ".log");
            for (int i = 1; target.exists(); i++) {
                target = new File(dir, SNAPSHOT_PREFIX + System.currentTimeMillis() + "_" + i + ".log");
            }
            if (!file.renameTo(target)) {
                helper.logError(TAG, "snapshot failed: " + target);
            }
        }
    }

    private void upload() {
        if (!uploadOnMobileNetwork && !helper.isWiFiAvaliable()) {
            helper.logInfo(TAG, "upload waits for Wi-Fi, network " + helper.getMobileNetwork());
            return;
        }
        File dir = helper.getEventDataDir();
        String[] names = dir == null ? null : dir.list();
        int waiting = 0;
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(SNAPSHOT_PREFIX)) {
                    waiting++;
                }
            }
        }
        helper.logInfo(TAG, waiting + " snapshots wait for upload");
    }

    private void close(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                helper.logError(TAG, "close failed: " + e);
            }
        }
    }
}
