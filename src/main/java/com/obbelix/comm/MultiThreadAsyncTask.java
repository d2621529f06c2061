package com.obbelix.comm;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs its work on the shared pool, so several run at once.
 */
public abstract class MultiThreadAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeMultiThread(Params... params) {
        return executeOnExecutor(ObbelixThreadPool.getExecutor(), params);
    }

    public static void poolExecute(Runnable task) {
        ObbelixThreadPool.poolExecute(task);
    }
}
