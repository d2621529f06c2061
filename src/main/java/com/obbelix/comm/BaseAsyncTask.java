/*
 * Gives pages executeTask, which runs the task on the shared pool through executeMultiThread, so
 * several tasks can run at once.
 */
package com.obbelix.comm;

import android.os.AsyncTask;

/**
 * MultiThreadAsyncTask under the name some pages use.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends MultiThreadAsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        return executeMultiThread(params);
    }
}
