/*
 * Runs queued tasks one at a time, in queue order, on a single daemon thread; execute ignores the
 * task's outcome, while submit returns a Future to wait on or cancel.
 */
package com.obbelix.comm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * One worker thread on which tasks run in the order they are queued.
 */
public class ThreadUtil {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "obbelix-serial-task");
            // The thread is a daemon, so it alone never keeps the JVM running.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        SERIAL.execute(task);
    }

    public static Future<?> submit(Runnable task) {
        return SERIAL.submit(task);
    }
}
