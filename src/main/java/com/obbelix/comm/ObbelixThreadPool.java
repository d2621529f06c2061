/*
 * Holds the process's shared background threads: a fixed pool that MultiThreadAsyncTask and
 * poolExecute feed with independent work, and one HandlerThread, started on the first
 * getSerialHandler call, whose handler runs posted work in order.
 */
package com.obbelix.comm;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background threads: a pool for independent work and one serial handler thread.
 */
public class ObbelixThreadPool {

    /**
     * Clamps the processor count to the range 2 to 4, so a 1-core device gets 2 threads and an
     * 8-core one gets 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    private static final ExecutorService POOL;

    static {
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "obbelix-pool-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Even core threads exit after 30 s idle, and the next task starts new ones.
        pool.allowCoreThreadTimeOut(true);
        POOL = pool;
    }

    private static Handler serialHandler;

    public static ExecutorService getExecutor() {
        return POOL;
    }

    public static void poolExecute(Runnable task) {
        POOL.execute(task);
    }

    /** A handler on one background thread: what it is given runs there in order. */
    public static synchronized Handler getSerialHandler() {
        // The synchronized method makes concurrent first calls share one thread and handler.
        if (serialHandler == null) {
            HandlerThread thread = new HandlerThread("obbelix-serial");
            thread.start();
            serialHandler = new Handler(thread.getLooper());
        }
        return serialHandler;
    }
}
