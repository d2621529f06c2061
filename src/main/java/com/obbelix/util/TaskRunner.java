package com.obbelix.util;

import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ObbelixThreadPool;

import java.util.concurrent.Executor;

/**
 * The background task of the older pages (a MultiThreadAsyncTask), and plain background work on
 * the shared pool.
 */
public abstract class TaskRunner<Params, Progress, Result> extends MultiThreadAsyncTask<Params, Progress, Result> {

    public static Executor getExecutor() {
        return ObbelixThreadPool.getExecutor();
    }

    public static Executor getInstance() {
        return ObbelixThreadPool.getExecutor();
    }

    public static void execute(Runnable task) {
        ObbelixThreadPool.poolExecute(task);
    }

    public static void runAsync(Runnable task) {
        ObbelixThreadPool.poolExecute(task);
    }
}
